/*
 * Lets the user tune a lightning effect on a preference screen and copies each stored value into
 * SpUtils under the same key. onCreatePreferences inflates the screen, registers this fragment as
 * the SharedPreferences listener and runs the three refresh methods once. After that,
 * onSharedPreferenceChanged reruns the refresh for each changed key, and onDestroy unregisters.
 * Reset and preview both end by sending command 100 through AccessibilityController.
 */
package com.velrimex.effects.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;

public class LightningSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    /**
     * 刷新闪电颜色
     */
    private void refreshColor() {
        // The color has no title to update, so its value is only copied into SpUtils, read with
        // the same default the reset writes.
        int color = preferences.getInt("lightningColor", -10534985);
        SpUtils.put("lightningColor", color);
    }

    /**
     * 刷新闪电时长
     */
    private void refreshDuration() {
        int duration = preferences.getInt("lightningDuration", 200);
        SeekBarPreference durationPreference = findPreference("lightningDuration");
        // Continuous updates make the slider write while dragging, so the title tracks the thumb
        // instead of changing only on release.
        durationPreference.setUpdatesContinuously(true);
        durationPreference.setTitle("闪电时长：" + duration + " ms");
        SpUtils.put("lightningDuration", duration);
    }

    /**
     * 刷新闪电粗细
     */
    private void refreshWidth() {
        // Defaults to 0, the same value the reset writes.
        int width = preferences.getInt("lightningWidth", 0);
        SeekBarPreference widthSeekBar= findPreference("lightningWidth");
        widthSeekBar.setTitle("线条粗细："+width);
        widthSeekBar.setUpdatesContinuously(true);
        SpUtils.put("lightningWidth", width);
    }



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.lightning_preferences, rootKey);
        preferences = getPreferenceManager().getSharedPreferences();
        // The listener is added once the preferences are loaded and is removed in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);

        refreshWidth();
        refreshDuration();
        refreshColor();
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey() != null) {
            if(preference.getKey().equals("keyReset")) {
                ToastUtils.showShortToast("已经恢复默认参数");
                // Each put whose value differs fires onSharedPreferenceChanged, which refreshes
                // the titles and the SpUtils copies.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("lightningRandom", false);
                editor.putInt("lightningWidth", 0);
                editor.putInt("lightningDuration", 200);
                editor.putInt("lightningColor", -10534985);
                editor.apply();
                // The sliders and the switch keep their own values, so they are set to the same
                // defaults, or they would show and drag on from the old ones.
                ((SwitchPreferenceCompat) findPreference("lightningRandom")).setChecked(false);
                ((SeekBarPreference) findPreference("lightningWidth")).setValue(0);
                ((SeekBarPreference) findPreference("lightningDuration")).setValue(200);
                AccessibilityController.getInstance().sendCommand(100);
            } else if(preference.getKey().equals("keyPreview")){
                AccessibilityController.getInstance().sendCommand(100);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        switch (key) {
            case "lightningWidth":
                refreshWidth();
                break;
            case "lightningDuration":
                refreshDuration();
                break;
            case "lightningColor":
                refreshColor();
                break;
            case "lightningRandom":
                // The random switch has no title, so its value is only copied across.
                SpUtils.put("lightningRandom", sharedPreferences.getBoolean("lightningRandom",false));
                break;
        }
    }
}
