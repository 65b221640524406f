/*
 * Static helpers for the app's Android plumbing: scaling a resource's density to the screen,
 * checking that the touch-effect accessibility service runs and that the overlay permission is
 * granted, building launch and browser intents, formatting times and moving work onto the main
 * thread. checkServicesReady chains the two permission checks and sends the user to a settings
 * screen or shows a toast when one is missing. The only shared state is the main-thread Handler,
 * which ToastUtils also relies on through runOnMainThread.
 */
package com.velrimex.effects.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.velrimex.effects.MyApp;
import com.velrimex.effects.permission.OverlayPermissionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppUtils {
    /**
     * Bound to the main looper, so tasks posted to it run on the UI thread whichever thread posts
     * them.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the screen density divided by the density of the folder the resource came from, e.g.
     * a drawable from a 320 dpi folder on a 480 dpi screen gives 480 / 320 = 1.5.
     */
    public static float getDensityScale(@NonNull Resources resources, @DrawableRes @RawRes int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        int density = value.density;
        // A resource with no density qualifier is treated as 160 dpi, so on a 480 dpi screen it
        // scales by 3.
        if (density == TypedValue.DENSITY_DEFAULT) {
            density = DisplayMetrics.DENSITY_DEFAULT;
        } else if (density == TypedValue.DENSITY_NONE) {
            // Density-independent resources become 0, which makes the check below fall back to a
            // scale of 1.
            density = 0;
        }
        int densityDpi = resources.getDisplayMetrics().densityDpi;
        if (density > 0 && densityDpi > 0) {
            return (float) densityDpi / density;
        } else {
            return 1f;
        }
    }

    public static boolean ensureAccessibilityService(Context context) {
        if (!isServiceRunning(context, TouchAccessibilityService.class.getName())) {
            // When the service is not running, the accessibility settings screen opens and false
            // is returned; the user must enable the service there, so callers have to check again
            // later.
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ToastUtils.showShortToast("找到\uD83D\uDC47全局指尖特效\uD83D\uDC47服务并且开启");
            return false;
        }
        return true;

    }

    public static boolean ensureOverlayPermission(Context context) {
        if (OverlayPermissionManager.getInstance().hasPermission(context)) {
            return true;
        } else {
            // The request is only started here; false is returned without waiting for the user's
            // answer.
            OverlayPermissionManager.getInstance().requestPermission(context);
            return false;
        }
    }

    public static void launchSelfApp() {
        Intent launchIntent = AppUtils.getLaunchIntent(MyApp.getContext(), "com.velrimex.effects", null);
        MyApp.getContext().startActivity(launchIntent);
    }

    /**
     * Uses the first launcher activity found for the package and returns null if there is none. A
     * non-empty className is appended to the package name, so it must start with a dot:
     * ".MainActivity" gives "com.velrimex.effects.MainActivity".
     */
    public static Intent getLaunchIntent(Context context, String sourcePackname, String className) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Every launcher activity on the device is returned and scanned in order; the first one
        // from the requested package wins.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);

        String targetActivity = null;
        for (int i = 0; i < infos.size(); i++) {
            ResolveInfo rInfo = infos.get(i);
            String pkgName = rInfo.activityInfo.packageName;
            if (pkgName.equals(sourcePackname)) {
                targetActivity = rInfo.activityInfo.name;
                break;
            }
        }

        if (TextUtils.isEmpty(targetActivity)) {
            return null;
        }

        if (TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(sourcePackname, targetActivity));
        } else {
            // Even with a className, the package must have a launcher activity; the component is
            // then package name plus className instead of the found activity.
            intent.setComponent(new ComponentName(sourcePackname, sourcePackname + className));
        }

        return intent;
    }

    public static boolean checkServicesReady(Context context) {
        //开启无障碍服务，开启全局指尖特效,所需要的悬浮窗,显示toast,相关服务
        if (ensureAccessibilityService(context)) {
            if(ensureOverlayPermission(context)){
               if(AccessibilityController.getInstance().isServiceEnabled()){
                  return true;
               }else{
                   ToastUtils.showLongToast("无障碍服务开启失败，请重新开启!");
               }
            }else{
                ToastUtils.showShortToast("请先授予悬浮窗权限");
            }
        }

        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (runningServices.size() < 0) {
            return false;
        }
        for (int i = 0; i < runningServices.size(); i++) {
            // A substring match, so callers pass a fully qualified class name to avoid matching
            // unrelated services.
            if (runningServices.get(i).service.getClassName().contains(serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static String formatTime(long millis, @NonNull String pattern) {
        String formatStr;
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
            // it uses the default locale and time zone.
            formatStr = new SimpleDateFormat(pattern).format(new Date(millis));
        } catch (Exception e) {
            // An invalid pattern throws, and the raw millisecond count is returned as text
            // instead, e.g. 1500 becomes "1500".
            formatStr = String.valueOf(millis);
        }

        return formatStr;
    }

    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The application context is not an Activity, so the browser intent needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(intent);
    }
}
