/*
 * Describes one row of the home tool list: the texts and colours ToolAdapter draws, plus what the
 * click handling reads, which is an effect type, login and VIP flags and a target class.
 */
package com.velrimex.effects.bean;

/**
 * One row of the home tool list. effectType > 0 opens that effect's settings; otherwise the row is
 * matched by title or opens clazz.
 */
public class ToolBean {
    private String title;
    private String content;
    /**
     * icon is a drawable resource id, while titleColor and contentColor are colour ints;
     * ToolAdapter passes all three to the row's views as they are.
     */
    private int icon;
    private int titleColor;
    private int contentColor;
    /**
     * Defaults to 0, so unless a positive type is set the row falls to the title match or clazz
     * branch.
     */
    private int effectType;
    private boolean needLogin;
    private boolean vip;
    private Class<?> clazz;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getContentColor() {
        return contentColor;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }
}
