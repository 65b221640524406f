/*
 * Hosts one preference fragment chosen by the "effectsType" int extra, sets the toolbar title to
 * match, and shows an up arrow that closes the screen. The chosen fragment is kept so that
 * activity results arriving here can be passed on to it.
 */
package com.velrimex.effects.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.velrimex.effects.R;

public class EffectsSettingsActivity extends AppCompatActivity {

    /**
     * Set only by showFragment; stays null when the extra matches no case.
     */
    private PreferenceFragmentCompat currentFragment;
    private Toolbar toolbar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Forwarding lets the active settings fragment react to results that arrive at the
            // activity.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        if (getIntent() == null) {
            finish();
            return;
        }
        // A missing extra falls back to 100, so the lightning settings are shown by default; for
        // example, ExplosionSettingsFragment opens this activity with 301 to reach the common text
        // settings.
        int effectType = getIntent().getIntExtra("effectsType", 100);
        // Any other value adds no fragment, leaving the content area empty and the toolbar title
        // unset.
        switch (effectType) {
            case 100:
                showFragment("闪电特效", new LightningSettingsFragment());
                break;
            case 102:
                showFragment("爱心发射特效", new ShootSettingsFragment());
                break;
            case 104:
                showFragment("GIF图片特效", new GifSettingsFragment());
                break;
            case 201:
                showFragment("文字飘飘特效", new TextSettingsFragment());
                break;
            case 202:
                showFragment("文字爆炸特效", new ExplosionSettingsFragment());
                break;
            case 301:
                showFragment("文字通用设置", new CommonTextFragment());
                break;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is enabled only when an action bar exists; pressing it is handled in
        // onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 设置fragment
     */
    private void showFragment(String title, PreferenceFragmentCompat fragment) {
        toolbar.setTitle(title);
        currentFragment = fragment;
        // replace discards any fragment already in the content container, so only one settings
        // screen is shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow just finishes the activity, returning to whichever screen launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
