package com.velrimex.effects;

import android.app.Application;
import android.content.Context;

import com.velrimex.effects.bean.User;

/**
 * Holds the application context and the signed-in user for the whole process.
 */
public class MyApp extends Application {
    private static Context context;
    private static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A new process starts signed out; AuthUtils.checkLogin restores the stored user.
        user = null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The signed-in user's token, or "" when nobody is signed in.
     */
    public static String getToken() {
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public static void setUser(User u) {
        user = u;
    }
}
