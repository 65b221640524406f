package com.velrimex.effects.bean;

/**
 * One picture of the source pages. isVip is 1 when saving it needs VIP, else 0.
 */
public class ImageModel {
    private String imageUrl;
    private int isVip;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
}
