package cn.com.welterix.dolphinradio.model;

import android.graphics.Bitmap;

/**
 * One cell of Home's nine-cell grid under a custom skin: its image comes from the skin's files.
 */
public class MyCellWithBitmap {
    private Bitmap image;
    private String name;
    private Class<?> target;
    private String typeID;

    public MyCellWithBitmap(Bitmap image, String name, Class<?> target, String typeID) {
        this.image = image;
        this.name = name;
        this.target = target;
        this.typeID = typeID;
    }

    public Bitmap getImage() {
        return image;
    }
    public String getName() {
        return name;
    }
    public Class<?> getTarget() {
        return target;
    }
    public String getTypeID() {
        return typeID;
    }
}
