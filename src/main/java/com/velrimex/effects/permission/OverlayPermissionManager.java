package com.velrimex.effects.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and requests the "draw over other apps" permission. Before Android M it is granted at
 * install time.
 */
public class OverlayPermissionManager {
    private static final OverlayPermissionManager INSTANCE = new OverlayPermissionManager();

    private OverlayPermissionManager() {
    }

    public static OverlayPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the system screen where the user grants the permission to this package. Nothing
     * waits for the answer.
     */
    public void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
