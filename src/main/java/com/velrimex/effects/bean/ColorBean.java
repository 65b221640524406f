package com.velrimex.effects.bean;

/**
 * One background colour of the explosion screen: the colour and its name.
 */
public class ColorBean {
    private int color;
    private String colorStr;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }
}
