package com.telrania.photoPop.start.models;

/** Told which subscription the user tapped. */
public interface OnProductPurchaseClicked {
    void onProductPurchaseClicked(int mPos, String productId);
}
