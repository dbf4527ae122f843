package cn.com.welterix.dolphinradio.model;

/**
 * One cell of Home's nine-cell grid: its image resource, title, screen and channel type ID.
 */
public class MyCell {
    private int imageID;
    private String name;
    private Class<?> target;
    private String typeID;

    public MyCell(int imageID, String name, Class<?> target, String typeID) {
        this.imageID = imageID;
        this.name = name;
        this.target = target;
        this.typeID = typeID;
    }

    public int getImageID() {
        return imageID;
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
