package com.velrimex.effects.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.velrimex.effects.MyApp;

/**
 * Reads and clears the system clipboard.
 */
public class ClipboardUtils {

    private static ClipboardManager manager() {
        return (ClipboardManager) MyApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The text of the primary clip's first item, or "" when there is none.
     */
    public static String getText() {
        ClipboardManager manager = manager();
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(MyApp.getContext());
        return text == null ? "" : text.toString();
    }

    /**
     * Replaces the clip with an empty one.
     */
    public static void clear() {
        ClipboardManager manager = manager();
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
