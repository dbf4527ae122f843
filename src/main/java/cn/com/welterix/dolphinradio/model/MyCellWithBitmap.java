package cn.com.welterix.dolphinradio.model;

import android.graphics.Bitmap;

/**
 * One cell of Home's nine-cell grid under a custom skin: its image comes from the skin's files.
 */
public class MyCellWithBitmap extends MyCell {
    private Bitmap image;

    public MyCellWithBitmap(Bitmap image, String name, Class<?> target, String typeID) {
        super(0, name, target, typeID);
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
