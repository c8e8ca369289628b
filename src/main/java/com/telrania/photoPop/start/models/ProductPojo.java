package com.telrania.photoPop.start.models;

/** One subscription of the content server's "AppSettings" row. */
public class ProductPojo {
    private String productId;
    private boolean set_default;
    private String trial_text;
    private String trial_days;
    private String name;
    private String discount_text;
    private String subText;
    private String button_title;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public boolean getSet_default() { return set_default; }
    public void setSet_default(boolean set_default) { this.set_default = set_default; }
    public String getTrial_text() { return trial_text; }
    public void setTrial_text(String trial_text) { this.trial_text = trial_text; }
    public String getTrial_days() { return trial_days; }
    public void setTrial_days(String trial_days) { this.trial_days = trial_days; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDiscount_text() { return discount_text; }
    public void setDiscount_text(String discount_text) { this.discount_text = discount_text; }
    public String getSubText() { return subText; }
    public void setSubText(String subText) { this.subText = subText; }
    public String getButton_title() { return button_title; }
    public void setButton_title(String button_title) { this.button_title = button_title; }
}
