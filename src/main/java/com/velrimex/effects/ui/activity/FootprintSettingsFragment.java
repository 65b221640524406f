/*
 * Shows the footprint heart settings, puts size, count and duration in the seek bar titles, and
 * copies those values plus color and random color into SpUtils. Size, count and duration are
 * copied once when the screen is built and again on every change while the listener is attached.
 * That listener is registered in onCreatePreferences and removed in onDestroy. Color and random
 * color are copied only when they change.
 */
package com.velrimex.effects.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;

public class FootprintSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.footprint_settings, rootKey);
        preferences = getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        updateLoveSize();
        updateLoveNumber();
        updateLoveDuration();
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey() != null) {
            if (preference.getKey().equals("keyReset")) {
                ToastUtils.showShortToast("已经恢复默认参数");
                SharedPreferences.Editor editor = preferences.edit();
                // Removing the keys lets later reads fall back to their defaults, e.g. loveSize
                // then reads as 50.
                editor.remove("loveSize");
                editor.remove("loveNumber");
                editor.remove("loveDuration");
                editor.remove("loveColor");
                editor.remove("loveColorRandom");
                editor.apply();
                // Finishing the screen means the reset values show only when it is opened again.
                getActivity().finish();
            } else if (preference.getKey().equals("keyPreview")) {

            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            default:
                break;
            case "loveSize":
                updateLoveSize();
                break;
            case "loveColor":
                // The fallback values here are used only when the key is absent.
                SpUtils.putInt("loveColor", sharedPreferences.getInt("loveColor", -1426629));
                break;
            case "loveColorRandom":
                SpUtils.putBoolean("loveColorRandom", sharedPreferences.getBoolean("loveColorRandom", false));
                break;
            case "loveNumber":
                updateLoveNumber();
                break;
            case "loveDuration":
                updateLoveDuration();
                break;
        }
    }

    /**
     * Each update method reads the value, titles the seek bar with it and writes it to SpUtils, so
     * the copy matches even before the bar is touched; e.g. with no saved duration the title reads
     * 1011ms and 1011 is stored.
     */
    private void updateLoveDuration() {
        int value = preferences.getInt("loveDuration", 1011);
        SeekBarPreference seekBarPreference = findPreference("loveDuration");
        // Saves while dragging, so the title and the SpUtils copy follow the bar live.
        seekBarPreference.setUpdatesContinuously(true);
        seekBarPreference.setTitle("爱心时长：" + value + "ms");
        SpUtils.putInt("loveDuration", value);
    }

    private void updateLoveNumber() {
        // One heart is the fallback when nothing is saved.
        int value = preferences.getInt("loveNumber", 1);
        SeekBarPreference seekBarPreference = findPreference("loveNumber");
        seekBarPreference.setUpdatesContinuously(true);
        seekBarPreference.setTitle("爱心数量：" + value + "个");
        SpUtils.putInt("loveNumber", value);
    }

    private void updateLoveSize() {
        int value = preferences.getInt("loveSize", 50);
        SeekBarPreference seekBarPreference = findPreference("loveSize");
        seekBarPreference.setUpdatesContinuously(true);
        seekBarPreference.setTitle("爱心大小：" + value);
        SpUtils.putInt("loveSize", value);
    }
}
