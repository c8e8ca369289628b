/*
 * Plain data holder for one overlay entry of a category list from the content server: its name,
 * image URL, change tag and product id. It has no logic, and each field stays null until its
 * setter is called.
 */
package com.telrania.photoPop.collage.models;

/** One overlay of a category's list on the content server. */
public class SubBannerOverlaypojo {
    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
