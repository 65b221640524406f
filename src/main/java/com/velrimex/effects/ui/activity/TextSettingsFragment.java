/*
 * Shows the text-float settings screen from an XML preference resource and keeps each slider's
 * title, and a copy of each setting in SpUtils, in step with the fragment's shared preferences.
 * onCreatePreferences loads the screen, registers the fragment as a change listener, and runs the
 * three slider updaters once so the titles and copies match the stored values before anything
 * changes. onDestroy unregisters the listener. After that, every change to a handled key goes
 * through onSharedPreferenceChanged, which either reruns an updater or copies the new value
 * across. Clicks on three keys open the effects activity, send a preview command, or write the
 * default settings.
 */
package com.velrimex.effects.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.preference.ChipDialogFragmentCompat;
import com.velrimex.effects.view.preference.ChipPreference;

public class TextSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreatePreferences and dereferenced by onDestroy and every updater, so nothing here
     * may run before creation.
     */
    private SharedPreferences mPreferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.text_preferences, rootKey);
        mPreferences = getPreferenceManager().getSharedPreferences();
        // Registered here so that slider writes made while dragging reach
        // onSharedPreferenceChanged; the matching unregister is in onDestroy.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        // The first run uses only the stored values, so the titles and the SpUtils copies are
        // correct even if the user changes nothing.
        updateFloatDuration();
        updateFloatSize();
        updateFloatHeight();
    }

    @Override
    public void onDestroy() {
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void updateFloatDuration() {
        // The default of 2000 applies when the key was never written, and it equals the value the
        // reset branch writes.
        int duration = mPreferences.getInt("textFloatDuration", 2000);
        SeekBarPreference seekBarPreference = findPreference("textFloatDuration");
        // With continuous updates the slider saves its value while the thumb moves, so the
        // listener and this title follow the drag rather than waiting for release.
        seekBarPreference.setUpdatesContinuously(true);
        // For example, a stored 1500 gives the title "动画时长：1500 ms".
        seekBarPreference.setTitle("动画时长：" + duration + " ms");
        SpUtils.put("textFloatDuration", duration);
    }

    private void updateFloatHeight() {
        int height = mPreferences.getInt("textFloatHeight", 600);
        // findPreference gives null if text_preferences lacks this key, and the next call would
        // then throw, so the key must stay in the XML.
        SeekBarPreference seekBarPreference = findPreference("textFloatHeight");
        seekBarPreference.setUpdatesContinuously(true);
        seekBarPreference.setTitle("漂浮高度：" + height + "px");
        SpUtils.put("textFloatHeight", height);
    }

    private void updateFloatSize() {
        int size = mPreferences.getInt("textFloatSize", 15);
        SeekBarPreference seekBarPreference = findPreference("textFloatSize");
        seekBarPreference.setUpdatesContinuously(true);
        // Unlike the other two titles, the size title has no unit suffix.
        seekBarPreference.setTitle("文字大小：" + size);

        SpUtils.put("textFloatSize", size);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The base class throws IllegalArgumentException for dialog preferences it does not know,
        // so ChipPreference needs its own dialog here.
        if (preference instanceof ChipPreference) {
            ChipDialogFragmentCompat dialogFragment = ChipDialogFragmentCompat.newInstance(preference.getKey());
            // Sets this fragment as the dialog's target, so the dialog can reach this fragment
            // and, through it, the preference named by the key.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "chip_dialog");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference without a key skips the switch entirely.
        if (preference.getKey() != null) {
            String key = preference.getKey();
            // Every branch falls through to the super call, so the return value always comes from
            // the base class, even for keys handled here.
            switch (key) {
                case "textSettings":
                    Intent intent = new Intent(getContext(), EffectsSettingsActivity.class);
                    // Passes effectsType 301 to the settings activity.
                    intent.putExtra("effectsType", 301);
                    startActivity(intent);
                    break;

                case "keyPreview":
                    // Sends command 201 through the AccessibilityController singleton; the reset
                    // branch sends the same command after it writes the defaults.
                    AccessibilityController.getInstance().sendCommand(201);
                    break;

                case "keyReset":
                    ToastUtils.showShortToast("已经恢复默认参数");
                    // All defaults go through one editor. apply updates memory at once and fires
                    // onSharedPreferenceChanged for each key whose value changes, which refreshes
                    // the titles and the SpUtils copies.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt("textFloatHeight", 600);
                    editor.putInt("textFloatSize", 15);
                    editor.putInt("textFloatDuration", 2000);
                    editor.putInt("textFloatColor", -1812694);
                    editor.putBoolean("textFloatColorRandom", false);
                    editor.putBoolean("textFloatTextClick", true);
                    editor.apply();
                    // textFloatTextRandom is not among these preferences, so it is cleared only in
                    // SpUtils; the cast picks the String overload for the null.
                    SpUtils.put("textFloatTextRandom", (String) null);
                    AccessibilityController.getInstance().sendCommand(201);
                    // Closes the host activity, which destroys this fragment and unregisters the
                    // listener.
                    getActivity().finish();
                    break;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed here are ignored, so their values are not copied into SpUtils.
        switch (key) {
            case "textFloatDuration":
                updateFloatDuration();
                break;

            case "textFloatSize":
                updateFloatSize();
                break;

            case "textFloatHeight":
                updateFloatHeight();
                break;

            case "textFloatColor":
                // The default matches the color the reset branch writes.
                int color = sharedPreferences.getInt("textFloatColor", -1812694);
                SpUtils.put("textFloatColor", color);
                break;

            case "textFloatColorRandom":
                boolean textFloatColorRandom = sharedPreferences.getBoolean("textFloatColorRandom", false);
                SpUtils.put("textFloatColorRandom", textFloatColorRandom);
                break;

            case "textFloatTextClick":
                // The default of true matches the reset value.
                boolean textFloatClick = sharedPreferences.getBoolean("textFloatTextClick", true);
                SpUtils.put("textFloatTextClick", textFloatClick);
                break;
        }
    }
}
