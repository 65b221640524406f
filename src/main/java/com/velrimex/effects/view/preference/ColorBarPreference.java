/*
 * Adds a ColorSeekBar below the summary of a preference row and stores the picked colour as an int
 * under the preference key. The constructor reads the starting colour, with a default chosen by
 * key. onBindViewHolder creates or moves the bar and seeds it with that colour, and onColorChanged
 * records each change in the field and through persistInt.
 */
package com.velrimex.effects.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

public class ColorBarPreference extends Preference implements ColorSeekBar.OnColorChangeListener {
    private int color;
    private ColorSeekBar colorSeekBar;

    public ColorBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The key must be set, because a switch on a null String throws; explosionColor is read
        // straight from the default shared preferences and the other keys through SpUtils, each
        // with its own default.
        switch (getKey()) {
            case "explosionColor":
                color = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("explosionColor", -10534985);
                break;
            case "loveColor":
                color = SpUtils.getInt(getKey(), -1426629);
                break;
            case "textFloatColor":
                color = SpUtils.getInt(getKey(), -1812694);
                break;
            default:
                color = SpUtils.getInt(getKey(), -10534985);
                break;
        }
    }

    @Override
    public void onColorChanged(int position, int color, int contrastingColor) {
        // The contrastingColor argument, not color, is what is kept and persisted, so that value
        // seeds the bar when it is rebuilt.
        this.color = contrastingColor;
        persistInt(contrastingColor);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // The title's parent must be a RelativeLayout, since the bar is added there with a BELOW
        // rule.
        RelativeLayout titleBar = (RelativeLayout) titleView.getParent();
        // A bind into another row takes the bar out of the old row and builds it again here, with
        // the colour kept in this preference.
        if (colorSeekBar != null && colorSeekBar.getParent() != titleBar) {
            ((ViewGroup) colorSeekBar.getParent()).removeView(colorSeekBar);
            colorSeekBar = null;
        }
        // Binds into the same row keep the bar, and with it the enabled state set here.
        if (colorSeekBar == null) {
            colorSeekBar = new ColorSeekBar(getContext());
            colorSeekBar.setColorSeeds(R.array.custom_colors);
            colorSeekBar.setColor(color);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, android.R.id.summary);
            titleBar.addView(colorSeekBar, params);
            colorSeekBar.setOnColorChangeListener(this);
            colorSeekBar.setEnabled(isEnabled());
        }
    }

    @Override
    protected void onSetInitialValue(@Nullable Object defaultValue) {
        super.onSetInitialValue(defaultValue);
    }

    public ColorBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorBarPreference(Context context, AttributeSet attrs) {
        // Uses the dialog preference style attribute as the default style, as ChipPreference does.
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public ColorBarPreference(Context context) {
        this(context, null);
    }
}
