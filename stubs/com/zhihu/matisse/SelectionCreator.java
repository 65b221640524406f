// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse), written from its callers: the
// picker's options, then forResult starts the picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
    /** The options of the picker last started; MatisseActivity reads them. */
    public static SelectionCreator current;

    private final Matisse matisse;
    public final Set<MimeType> mimeTypes;
    public boolean countable;
    public int maxSelectable = 1;
    public int gridExpectedSize = 240;
    public int orientation = -1;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /** Chosen pictures show their order number instead of a tick. */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Width in pixels each grid cell aims at. */
    public SelectionCreator gridExpectedSize(int size) {
        gridExpectedSize = size;
        return this;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value; -1 leaves it free. */
    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Thumbnail size as a share of the cell size. */
    public SelectionCreator thumbnailScale(float scale) {
        thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /** The picker knows only the chosen types, so it lists just them either way. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /** Opens the picker; the chosen paths come back to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        current = this;
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
