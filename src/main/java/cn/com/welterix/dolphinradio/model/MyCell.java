package cn.com.welterix.dolphinradio.model;

/**
 * One cell of Home's nine-cell grid: its image resource, title and channel type ID
 * (the screen it opens, Music, is reached through Main).
 */
public class MyCell {
    private int imageID;
    private String name;
    private String typeID;

    public MyCell(int imageID, String name, Class<?> target, String typeID) {
        this.imageID = imageID;
        this.name = name;
        this.typeID = typeID;
    }

    public int getImageID() {
        return imageID;
    }
    public String getName() {
        return name;
    }
    public String getTypeID() {
        return typeID;
    }
}
