/*
 * Holds the token, nickname and email that login returns; AuthUtils also rebuilds one from stored
 * values, and MyApp.getToken treats a null token as signed out.
 */
package com.velrimex.effects.bean;

/**
 * The signed-in account, as login returns it.
 */
public class User {
    private String token;
    private String nickname;
    private String email;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
