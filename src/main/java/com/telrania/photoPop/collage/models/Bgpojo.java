package com.telrania.photoPop.collage.models;

/** One background of a category, as read from the content server's backgrounds JSON. */
public class Bgpojo {
    /**
     * Fields stay null until their setters run; version can be set but has no getter.
     */
    private String name;
    private String version;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** Full URL of the background image. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
