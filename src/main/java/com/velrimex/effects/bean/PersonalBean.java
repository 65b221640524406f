/*
 * Pairs a menu title with a drawable resource id that PersonalAdapter sets as the cell's icon.
 */
package com.velrimex.effects.bean;

/**
 * One entry of the profile menu grid.
 */
public class PersonalBean {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
