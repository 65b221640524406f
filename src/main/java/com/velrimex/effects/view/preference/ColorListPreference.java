/*
 * A dialog preference with no behaviour of its own; its constructors only pass through to
 * DialogPreference, the two-argument one using the dialog preference style attribute.
 */
package com.velrimex.effects.view.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.velrimex.effects.R;

public class ColorListPreference extends DialogPreference {
    public ColorListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColorListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing 0 applies no default style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }
}
