// Stand-in for Matisse's entry point (com.zhihu.matisse, not served by any registry here), written
// from its callers: GifSettingsFragment picks GIFs, MainActivity reads a picker result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Result extra of the picker: the chosen files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final WeakReference<Activity> activity;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** The picker's result goes to this activity's onActivityResult. */
    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    Activity getActivity() {
        return activity.get();
    }
}
