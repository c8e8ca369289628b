package com.telrania.photoPop.collage.models;

/** One sticker category of the content server's list (AppXML 201): its id is the refCode of its own list. */
public class StickerCategoryPojo {
    /**
     * Fields stay null until their setters run; version can be set but has no getter.
     */
    private String name;
    private String version;
    private String image;
    private String packageId;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Sent as the refCode when loading this category's sticker list.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
