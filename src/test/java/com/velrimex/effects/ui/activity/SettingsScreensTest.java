/*
 * Opens EffectsSettingsActivity with one effect type per test and works its preference list as a
 * user would. Sliders are set through SeekBarPreference, rows are clicked through their
 * RecyclerView holders, and colour bars get a synthetic ACTION_DOWN. Each check reads the title or
 * summary the screen shows and the value stored in SpUtils or the default SharedPreferences. It
 * then presses keyReset and checks that the defaults come back. The explosion test starts its own
 * MockWebServer on the address the Backend rule uses, so it can answer the VIP lookup and inspect
 * the preview post.
 */
package com.velrimex.effects.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.chip.Chip;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.view.preference.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The settings screens as the home list opens them, by effect type.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Replaced by each open(), so pref, row and click act on the screen opened most recently.
     */
    private EffectsSettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    @Test
    public void lightningSlidersColourSwitchAndReset() {
        open(100);
        assertEquals("线条粗细：0", pref("lightningWidth").getTitle().toString());
        // Read before any slide: the duration already holds 200 once the screen is open.
        assertEquals(200, SpUtils.getInt("lightningDuration", -1));
        assertEquals("线条粗细：7", slide("lightningWidth", 7));
        assertEquals(7, SpUtils.getInt("lightningWidth", -1));
        assertEquals("闪电时长：500 ms", slide("lightningDuration", 500));
        // The bar's colour at the touched point is what the preference keeps.
        assertEquals(touchColourBarMiddle("lightningColor"), SpUtils.getInt("lightningColor", 0));
        click("lightningRandom");
        assertTrue(SpUtils.getBoolean("lightningRandom", false));

        // No confirm dialog here: the reset toast appears straight after the click, unlike on the
        // GIF screen.
        click("keyReset");
        assertTrue(ShadowToast.showedToast("已经恢复默认参数"));
        assertEquals("线条粗细：0", pref("lightningWidth").getTitle().toString());
        assertEquals(0, SpUtils.getInt("lightningWidth", -1));
        assertEquals(200, SpUtils.getInt("lightningDuration", -1));
        // Compared as a packed ARGB int, which is negative when the alpha's top bit is set.
        assertEquals(-10534985, SpUtils.getInt("lightningColor", 0));
        assertFalse(SpUtils.getBoolean("lightningRandom", true));
    }

    @Test
    public void heartsSlidersColourSwitchAndResetCloses() {
        open(102);
        assertEquals("爱心数量：5个", slide("loveNumber", 5));
        assertEquals(5, SpUtils.getInt("loveNumber", -1));
        assertEquals("爱心时长：2000ms", slide("loveDuration", 2000));
        assertEquals(touchColourBarMiddle("loveColor"), SpUtils.getInt("loveColor", 0));
        click("loveColorRandom");
        assertTrue(SpUtils.getBoolean("loveColorRandom", false));

        click("keyReset");
        assertEquals(1, SpUtils.getInt("loveNumber", -1));
        assertEquals(1011, SpUtils.getInt("loveDuration", -1));
        assertEquals(-1426629, SpUtils.getInt("loveColor", 0));
        assertFalse(SpUtils.getBoolean("loveColorRandom", true));
        // On this screen reset also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gifSlidersTakeNegativeOffsetAndOnePlayLocksDuration() {
        open(104);
        // gifSpeed is an int slider shown and stored as a float: the value 100 gives 2.0 both in
        // the title and in SpUtils.
        assertEquals("播放倍数：2.0", slide("gifSpeed", 100));
        assertEquals(2.0f, SpUtils.getFloat("gifSpeed", 0f), 0f);
        // The slider takes a negative value, and -150 also turns the summary into a warning.
        assertEquals("高度偏移：-150像素", slide("gifOffset", -150));
        assertEquals(-150, SpUtils.getInt("gifOffset", 0));
        assertTrue(pref("gifOffset").getSummary().toString().startsWith("偏移设置过高"));
        // gifDuration starts disabled. Clicking onePlay switches onePlay off and enables the
        // duration.
        assertFalse(pref("gifDuration").isEnabled());
        click("onePlay");
        assertTrue(pref("gifDuration").isEnabled());
        assertFalse(SpUtils.getBoolean("onePlay", true));
    }

    @Test
    public void floatingTextSlidersColourCommonSettingsAndReset() {
        open(201);
        assertEquals("文字大小：30", slide("textFloatSize", 30));
        assertEquals(30, SpUtils.getInt("textFloatSize", -1));
        assertEquals("漂浮高度：800px", slide("textFloatHeight", 800));
        assertEquals(touchColourBarMiddle("textFloatColor"), SpUtils.getInt("textFloatColor", 0));
        click("textFloatColorRandom");
        assertTrue(SpUtils.getBoolean("textFloatColorRandom", false));
        // textSettings starts another settings screen with type 301, the common text screen tested
        // below.
        click("textSettings");
        assertEquals(301, shadowOf(activity).getNextStartedActivity().getIntExtra("effectsType", 0));

        click("keyReset");
        assertEquals(15, SpUtils.getInt("textFloatSize", -1));
        assertEquals(600, SpUtils.getInt("textFloatHeight", -1));
        assertEquals(-1812694, SpUtils.getInt("textFloatColor", 0));
        assertFalse(SpUtils.getBoolean("textFloatColorRandom", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void explosionVipGatingBackgroundColourPreviewAndReset() throws Exception {
        // One-element arrays let the dispatcher, which runs on the server's thread, read the
        // current lookup answer and hand back the config body.
        final String[] lookup = {"Y"};
        final String[] configBody = {""};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path except /explosion/config gets the lookup's content, where Y marks the
                // options as VIP-only.
                String data = "{\"content\":\"" + lookup[0] + "\"}";
                if (request.getPath().startsWith("/explosion/config")) {
                    configBody[0] = request.getBody().readUtf8();
                    data = "{\"explosionSize\":80}";
                }
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
            }
        });
        // The address the Backend rule binds. This class uses no such rule, so this server answers
        // the app's calls.
        server.start(InetAddress.getByName("127.0.0.1"), 8089);
        try {
            // VIP-only options and no VIP: locked, and the VIP prompt shows.
            open(202);
            // The VIP prompt appearing is the sign that the lookup has answered.
            await(() -> ShadowDialog.getLatestDialog() != null);
            assertFalse(pref("explosionType").isEnabled());
            assertEquals("VIP用户可以设置此功能", pref("explosionBgColor").getSummary());
            // A VIP user whose expiry lies ahead has them at once.
            SpUtils.putLong("vip", System.currentTimeMillis() + 86400000L);
            open(202);
            assertTrue(pref("explosionType").isEnabled());
            assertTrue(pref("explosionColorRandom").isEnabled());
            // Options the lookup does not mark VIP-only unlock for everyone.
            SpUtils.putLong("vip", 0L);
            lookup[0] = "N";
            open(202);
            // Waits for the N answer to unlock the option.
            await(() -> pref("explosionBgColor").isEnabled());
            assertEquals("方块", pref("explosionType").getSummary());

            click("explosionBgColor");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            RecyclerView grid = dialog.findViewById(R.id.recyclerView);
            idle();
            // Position 2 of the colour grid. Its name is read from default_color_title_list at the
            // same index, so the grid and the title list share one order.
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            idle();
            String red = activity.getResources().getStringArray(R.array.default_color_title_list)[2];
            assertEquals("当前颜色：" + red, pref("explosionBgColor").getSummary());
            // Picking a colour also closes the dialog.
            assertFalse(dialog.isShowing());

            assertEquals("文字大小：80", slide("explosionSize", 80));
            click("keyPreview");
            // The preview posts the settings as a form body to /explosion/config, and that body
            // must carry the value just slid.
            await(() -> configBody[0].contains("explosionSize=80"));

            click("keyReset");
            // Read through PreferenceManager's default SharedPreferences: reset brings
            // explosionSize back to 60.
            assertEquals(60, PreferenceManager.getDefaultSharedPreferences(activity).getInt("explosionSize", 0));
            assertTrue(activity.isFinishing());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void commonTextChipsEditedAndSavedOnOkAndClickedTextSwitch() {
        open(301);
        click("textFloatTextRandom");
        AlertDialog chips = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = chips.findViewById(R.id.chipList);
        idle();
        List<String> texts = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.float_default)));
        // One chip per default text, all bound at once.
        assertEquals(texts.size(), list.getChildCount());
        // The chips wrap into rows.
        assertTrue(list.getChildAt(texts.size() - 1).getTop() > list.getChildAt(0).getTop());
        ((Chip) list.getChildAt(0)).performCloseIconClick();
        chips.findViewById(R.id.add).performClick();
        idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.text)).setText("你好");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only OK on the chip dialog saves the list, as a JSON array, under textFloatTextRandom.
        chips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        texts.set(0, "你好");
        assertEquals(texts, JSON.parseArray(SpUtils.getString("textFloatTextRandom", ""), String.class));

        click("textFloatTextClick");
        assertFalse(SpUtils.getBoolean("textFloatTextClick", true));
    }

    /**
     * setup creates and resumes a fresh activity, and an idle runs its posted work. Only then is
     * the fragment in R.id.content looked up.
     */
    private void open(int effectsType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsSettingsActivity.class)
                .putExtra("effectsType", effectsType);
        activity = Robolectric.buildActivity(EffectsSettingsActivity.class, intent).setup().get();
        idle();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /**
     * Sets a slider as a drag does and gives its title.
     */
    private String slide(String key, int value) {
        ((SeekBarPreference) pref(key)).setValue(value);
        // Idles so the title reflects the new value before it is read.
        idle();
        return pref(key).getTitle().toString();
    }

    /**
     * A RecyclerView binds only rows near the visible area. Scrolling to the row and idling first
     * means findViewHolderForAdapterPosition finds a holder for rows far down the list.
     */
    private View row(String key) {
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(String key) {
        row(key).performClick();
        idle();
    }

    /**
     * Touches the middle of a colour bar, where the middle one of the (odd number of) seeds lies,
     * and gives that seed.
     */
    private int touchColourBarMiddle(String key) {
        // The bar sits somewhere inside the row's layout, so it is searched for.
        ColorSeekBar bar = findBar(row(key));
        idle();
        // A touch at half the width maps to position (x - r) / (width - 2r) = 0.5. With 5 seeds,
        // colorAt scales 0.5 by 4 to 2.0, giving i = 2 with blend weight 0, so the colour is
        // exactly seeds[2].
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        idle();
        TypedArray seeds = activity.getResources().obtainTypedArray(R.array.custom_colors);
        // length / 2 is the middle index only for an odd count, for example 5 gives 2.
        return seeds.getColor(seeds.length() / 2, 0);
    }

    /**
     * Depth-first search; returns the first ColorSeekBar found, or null when there is none.
     */
    private static ColorSeekBar findBar(View view) {
        if (view instanceof ColorSeekBar) {
            return (ColorSeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorSeekBar bar = findBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /**
     * Up to 50 rounds of 100 ms real time, idling after each, so about 5 s pass before the assert
     * fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs what is due on the main looper now; delayed tasks that are not yet due stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
