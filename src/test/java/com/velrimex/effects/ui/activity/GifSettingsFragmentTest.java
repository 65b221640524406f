/*
 * Runs the GIF settings screen (type 104) against the Backend rule and the real picker activity to
 * check how many GIFs gifPath lets a user pick. It puts two .gif files and one .png in
 * Pictures/effects and grants storage permission. It then waits for the VIP lookup the screen
 * sends on open. Next it picks as a non-VIP user, after the limit popup, and again after writing a
 * future VIP expiry to SpUtils. pickBoth drives MatisseActivity from the intent the screen started
 * and feeds its result back, so the summary shows what the screen stored. Reset must then clear
 * both the summary and the stored set.
 */
package com.velrimex.effects.ui.activity;

import static com.velrimex.effects.ui.fragment.GifFragmentTest.click;
import static com.velrimex.effects.ui.fragment.GifFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velrimex.effects.Backend;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Picking GIFs within the VIP limit, and the reset confirm dropping the picks.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSettingsFragmentTest {
    @Rule
    public final Backend backend = new Backend();
    private EffectsSettingsActivity activity;
    private Preference path;

    @Test
    public void nonVipPicksOneVipPicksMoreResetDropsThem() throws Exception {
        // The lookup marks GIF effects VIP-only with "Y", which is what brings up the limit popup
        // on the non-VIP click.
        backend.reply("/lookup", "{\"code\":\"vip_effects_gif\",\"content\":\"Y\"}");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "effects");
        dir.mkdirs();
        // The picker grid must list only the two .gif files, which pickBoth checks, so the .png
        // shows it filters by type.
        for (String name : new String[]{"a.gif", "b.gif", "c.png"}) {
            Files.write(new File(dir, name).toPath(), "GIF89a".getBytes());
        }
        // Granted before the activity starts, so the permission holds from the first click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EffectsSettingsActivity.class)
                .putExtra("effectsType", 104);
        activity = Robolectric.buildActivity(EffectsSettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        path = fragment.findPreference("gifPath");
        // The quiet VIP lookup answers 500 ms after the reply.
        Backend.await(() -> backend.request("/lookup") != null);
        // Real time passes beyond the 500 ms delay, then an idle delivers the delayed answer
        // before the first click.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();

        // Not VIP and the lookup says "Y": the limit popup, then a picker of one GIF.
        path.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "继续使用");
        // Both GIFs are ticked but the button reads 1/1, so the second tick is refused: the
        // non-VIP limit is one.
        assertEquals("已选中1张图片，随机显示", pickBoth("确定(1/1)"));

        // An expiry one hour ahead makes the user VIP for this pick, and the picker then allows up
        // to 20.
        SpUtils.put("vip", System.currentTimeMillis() + 3600_000L);
        path.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选中2张图片，随机显示", pickBoth("确定(2/20)"));

        // keyReset asks first; the reset happens only when 确定 is clicked in its dialog.
        fragment.findPreference("keyReset").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(ShadowToast.showedToast("已经恢复默认参数"));
        assertEquals("默认图片", path.getSummary().toString());
        // The stored picks are removed rather than emptied, so the null default comes back.
        assertNull(SpUtils.getStringSet("gifPath", null));
    }

    /** Ticks both GIFs in the picker just started, confirms, and hands the result back. */
    private String pickBoth(String okText) {
        // The same request intent is reused below when the result is handed back to the screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, request).setup().get();
        // The layout is reached by position: the first child of the content view, whose second
        // child is the grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        assertEquals(2, grid.getCount());
        // Clicks on grid positions 0 and 1 tick the two GIFs in order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        text(root, okText).performClick();
        // The two activities are not linked here, so the picker's result code and intent are
        // delivered by hand, as onActivityResult would receive them.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return path.getSummary().toString();
    }
}
