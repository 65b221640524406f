package com.velrimex.effects.bean;

/**
 * A server-side setting read by its code.
 */
public class Lookup {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
