/*
 * Keeps the floating-text candidates as a JSON string array under the textFloatTextRandom key, the
 * same key TextFloatView reads. loadChips seeds and saves the resource defaults when nothing is
 * stored, and saveChips writes an edited list back.
 */
package com.velrimex.effects.view.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.alibaba.fastjson.JSON;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class ChipPreference extends DialogPreference {

    public ChipPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void saveChips(List<String> chips) {
        // A null or empty list is not written, so the previous stored value stays.
        if (chips != null && chips.size() > 0) {
            SpUtils.putString("textFloatTextRandom", JSON.toJSONString(chips));
        }
    }

    public ChipPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChipPreference(Context context, AttributeSet attrs) {
        // Uses the dialog preference style attribute as the default style.
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public ArrayList<String> loadChips() {
        ArrayList<String> chips = new ArrayList<>();
        String cache = SpUtils.getString("textFloatTextRandom", "");
        // Writing the defaults back makes later loads and TextFloatView see the same list.
        if (TextUtils.isEmpty(cache)) {
            String[] texts = getContext().getResources().getStringArray(R.array.float_default);
            for (String text : texts) {
                chips.add(text);
            }
            SpUtils.putString("textFloatTextRandom", JSON.toJSONString(chips));
        } else {
            chips = (ArrayList<String>) JSON.parseArray(cache, String.class);
        }
        return chips;
    }

    public ChipPreference(Context context) {
        this(context, null);
    }

}
