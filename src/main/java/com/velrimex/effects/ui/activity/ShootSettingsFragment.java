/*
 * Lets the user tune a heart effect on a preference screen: size, number, duration and color. Each
 * stored value is copied into SpUtils under the same key. onCreatePreferences inflates the screen,
 * registers this fragment as the listener and runs the three refresh methods once. After that,
 * onSharedPreferenceChanged keeps the titles and copies current until onDestroy unregisters. Reset
 * writes the defaults, sends command 102 as preview does, then closes the screen.
 */
package com.velrimex.effects.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;

public class ShootSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    /**
     * 刷新爱心的时长
     */
    private void refreshDuration() {
        // Defaults to 1011 ms, the same value the reset writes.
        int duration = preferences.getInt("loveDuration", 1011);
        SeekBarPreference durationPreference = findPreference("loveDuration");
        // Continuous updates make the slider write while dragging, so the title follows the thumb
        // instead of changing only on release.
        durationPreference.setUpdatesContinuously(true);
        durationPreference.setTitle("爱心时长：" + duration + "ms");
        SpUtils.put("loveDuration", duration);
    }

    /**
     * 刷新爱心数量
     */
    private void refreshNumber() {
        int number = preferences.getInt("loveNumber", 1);
        SeekBarPreference numberPreference = findPreference("loveNumber");
        numberPreference.setUpdatesContinuously(true);
        numberPreference.setTitle("爱心数量：" + number + "个");
        SpUtils.put("loveNumber", number);
    }

    /**
     * 刷新爱心大小
     */
    private void refreshSize() {
        int size = preferences.getInt("loveSize", 50);
        SeekBarPreference sizePreference = findPreference("loveSize");
        sizePreference.setUpdatesContinuously(true);
        sizePreference.setTitle("爱心大小：" + size);
        SpUtils.put("loveSize", size);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.shoot_preferences, rootKey);
        preferences = getPreferenceManager().getSharedPreferences();
        // The listener is added once the preferences are loaded and is removed in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);
        refreshSize();
        refreshNumber();
        refreshDuration();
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
                // Each put whose value differs fires onSharedPreferenceChanged, which updates the
                // titles and SpUtils copies before the activity is finished.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("loveColorRandom", false);
                editor.putInt("loveColor", -1426629);
                editor.putInt("loveNumber", 1);
                editor.putInt("loveDuration", 1011);
                editor.putInt("loveSize", 50);
                editor.apply();
                AccessibilityController.getInstance().sendCommand(102);
                // Finishing the host activity closes this screen instead of updating its widgets
                // to the defaults.
                getActivity().finish();
            } else if(preference.getKey().equals("keyPreview")){
                AccessibilityController.getInstance().sendCommand(102);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        switch (key) {
            case "loveSize":
                refreshSize();
                break;
            case "loveNumber":
                refreshNumber();
                break;
            case "loveDuration":
                refreshDuration();
                break;
            // The two color keys have no titles, so their values are only copied. loveColor is
            // read with the same default the reset writes.
            case "loveColorRandom":
                SpUtils.put("loveColorRandom", sharedPreferences.getBoolean("loveColorRandom",false));
                break;
            case "loveColor":
                SpUtils.put("loveColor",sharedPreferences.getInt("loveColor",-1426629));
                break;
        }
    }
}
