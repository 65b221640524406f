/*
 * Shows the common text settings from an XML resource and keeps the "textFloatTextClick" switch
 * copied into SpUtils whenever it changes. The change listener is registered in
 * onCreatePreferences and removed in onDestroy, so copying only happens while the fragment lives.
 * Chip preferences get their own dialog instead of the library's default one.
 */
package com.velrimex.effects.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.view.preference.ChipDialogFragmentCompat;
import com.velrimex.effects.view.preference.ChipPreference;

public class CommonTextFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.text_common_settings, rootKey);
        // Without this registration, edits to the switch would be saved to the preference file but
        // never copied to SpUtils.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        boolean handled = false;
        //callback to create dialog
        if (preference instanceof ChipPreference) {
            ChipDialogFragmentCompat dialogFragment = ChipDialogFragmentCompat.newInstance(preference.getKey());
            // The dialog can reach this fragment again through getTargetFragment; request code 0
            // is not checked here.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "chip_dialog");
            handled = true;
        }
        // Any other dialog preference falls back to the library's default dialog.
        if (!handled) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            default:
                break;
            case "textFloatTextClick":
                // The fallback of true is used only if the key is absent.
                SpUtils.putBoolean("textFloatTextClick", sharedPreferences.getBoolean("textFloatTextClick", true));
                break;
        }
    }

}
