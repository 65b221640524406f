/*
 * Tests the touch effects under Robolectric's native graphics, so the service's overlay draws into
 * a real bitmap whose pixels can be counted and read. connect makes the service look running and
 * connected, with overlay permission. Tests then pick an effect through the
 * AccessibilityController singleton and advance the main looper's clock. They feed click events
 * straight into the service and render the overlay view the service added to its window manager.
 * frames pauses the choreographer so animation frames arrive only as the clock is idled, which
 * makes what is drawn after each played or idle call predictable. The service controller is kept
 * in a field so the @After method can unbind it.
 */
package com.velrimex.effects.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrimex.effects.Backend;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.ToolBean;
import com.velrimex.effects.ui.activity.EffectsSettingsActivity;
import com.velrimex.effects.ui.amain.MainActivity;
import com.velrimex.effects.ui.fragment.GifFragment;
import com.velrimex.effects.view.effects.HeartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The home list's gate, a click in any app playing the active effect in the service's overlay, and
 * the preview from a settings screen, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    /** A 16 x 16 GIF: a red frame, then a blue one, 100 ms each. */
    private static final String GIF = "R0lGODlhEAAQAIEAAP8AAAAA/////wAAACH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAEAAQAAAC"
            + "DoSPqcvtD6OctNqLsz4FACH5BAAKAAAALAAAAAAQABAAAAIOjI+py+0Po5y02ouzPgUAOw==";
    /** The red frame alone, without a frame delay, as still GIFs are. */
    private static final String STILL_GIF = "R0lGODlhEAAQAIEAAP8AAAAA/////wAAACwAAAAAEAAQAAACDoSPqcvtD6OctNqLsz4FADs=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton the service also reports to; its state is the active effect type, and 0 means
     * none.
     */
    private final AccessibilityController controller = AccessibilityController.getInstance();
    private ServiceController<TouchAccessibilityService> service;

    @After
    public void unbind() {
        // Unbinding ends the service so the next test starts without an active effect or overlay.
        if (service != null) {
            service.unbind().destroy();
        }
    }

    /**
     * Only this test needs the Backend rule, so it is applied by hand around gate rather than held
     * as a rule field.
     */
    @Test
    public void homeToolTapPassesTheGateOnlyWithServicePermissionAndController() throws Throwable {
        // The stub backend answers MainActivity's start-up calls.
        new Backend().apply(new Statement() {
            @Override
            public void evaluate() {
                gate();
            }
        }, Description.EMPTY).evaluate();
    }

    /**
     * Each tap meets the next unmet condition. With no service running, the tap opens
     * accessibility settings. Once running, it asks for the overlay permission for this package.
     * With the permission but no connection, a failure toast is shown. Only after connect does the
     * tap open EffectsSettingsActivity.
     */
    private void gate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        tapTool(activity, "闪电特效");
        assertEquals("找到\uD83D\uDC47全局指尖特效\uD83D\uDC47服务并且开启", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());

        running();
        tapTool(activity, "闪电特效");
        assertEquals("请先授予悬浮窗权限", ShadowToast.getTextOfLatestToast());
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        tapTool(activity, "闪电特效");
        assertEquals("无障碍服务开启失败，请重新开启!", ShadowToast.getTextOfLatestToast());

        connect();
        tapTool(activity, "闪电特效");
        Intent settings = nextStarted();
        assertEquals(EffectsSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // This tool's effect type travels to the settings screen as the effectsType extra, 100.
        assertEquals(100, settings.getIntExtra("effectsType", 0));
    }

    @Test
    public void clickInAnyAppPlaysTheActiveEffectInTheOverlay() throws Exception {
        connect();
        frames();
        // An accessibility overlay that is not touchable, so touches fall through to the app
        // underneath while effects draw above it.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // Gives the GIF effect a file to draw.
        SpUtils.put("gifPath", new HashSet<>(Collections.singleton(gifFile(GIF, "two.gif"))));
        // Pairs of effect type and play time after the click before rendering; for example, {102,
        // 300} renders 300 ms after the click.
        int[][] typeAndTime = {{100, 50}, {102, 300}, {104, 50}, {201, 300}, {202, 800}};
        for (int[] t : typeAndTime) {
            if (t[0] == 202) {
                // The explosion's preview config comes from the server.
                controller.showEffect(202, JSON.parseObject(
                        "{\"explosionBgColor\":-256,\"explosionType\":1,\"explosionSize\":50}"));
            } else {
                controller.sendCommand(t[0]);
            }
            assertEquals(t[0], controller.getState());
            // Starting an effect plays a preview first, and 3000 ms lets it finish, so the overlay
            // is blank before the click.
            played(3000);
            assertEquals("preview over", 0, painted(render(null)));
            click(new Rect(60, 380, 260, 430), "Hello");
            played(t[1]);
            // Also writes the frame under target as a PNG to look at.
            Bitmap bitmap = render("target/effect-" + t[0] + ".png");
            assertTrue("effect " + t[0], painted(bitmap) > 50);
        }
        // Unbinding clears the controller's service flag and state and removes the overlay view.
        service.unbind();
        assertFalse(controller.isServiceEnabled());
        assertEquals(0, controller.getState());
        assertTrue(shadowWm().getViews().isEmpty());
    }

    @Test
    public void previewFromSettingsScreenPlaysAtTheCentre() {
        connect();
        // The effectsType extra of 102 selects the heart effect's settings.
        EffectsSettingsActivity activity = Robolectric.buildActivity(EffectsSettingsActivity.class,
                new Intent(app, EffectsSettingsActivity.class).putExtra("effectsType", 102)).setup().get();
        idle(0);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = fragment.getListView();
        // Finds the preview preference's adapter position by its key, so the test does not depend
        // on the preference order.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("keyPreview");
        list.scrollToPosition(position);
        idle(0);
        // Paused only after setup, so the screen's own start-up work is not held back.
        frames();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
        assertEquals(102, controller.getState());
        assertTrue(overlay().getChildAt(0) instanceof HeartView);
        Bitmap bitmap = render(null);
        // A non-transparent pixel at the screen's centre shows the preview played there rather
        // than at a click point.
        assertTrue(Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0);
    }

    @Test
    public void gifShowsOnlyForClicksInTheBottomArea() {
        connect();
        frames();
        // With gifArea at 30, the first click lies wholly in the top 60% of the screen and the
        // second between 70% and 90%, on either side of the bottom 30%.
        SpUtils.put("gifArea", 30);
        controller.sendCommand(104);
        played(3000);
        int height = render(null).getHeight();
        click(new Rect(100, 0, 200, (int) (height * 0.6)), "top");
        played(50);
        assertEquals(0, painted(render(null)));
        click(new Rect(100, (int) (height * 0.7), 200, (int) (height * 0.9)), "bottom");
        played(50);
        assertTrue(painted(render(null)) > 0);
    }

    @Test
    public void onePlayShowsTheGifOnceElseForTheDuration() throws Exception {
        connect();
        frames();
        SpUtils.put("gifPath", new HashSet<>(Collections.singleton(gifFile(GIF, "two.gif"))));
        SpUtils.put("onePlay", true);
        controller.sendCommand(104);
        played(3000);
        Rect rect = new Rect(100, 400, 200, 440);
        click(rect, null);
        played(40);
        // The GIF's bottom sits gifOffset (10) above the click's centre.
        int y = rect.centerY() - 10 - 8;
        // played(40) is 60 ms after the click: the first, red frame (0 to 100 ms).
        assertEquals(Color.RED, opaque(render(null).getPixel(rect.centerX(), y)));
        idle(120);
        // At 180 ms the second, blue frame (100 to 200 ms) is showing.
        assertEquals(Color.BLUE, opaque(render(null).getPixel(rect.centerX(), y)));
        idle(140);
        // At 320 ms the one pass has ended and nothing is drawn.
        assertEquals(0, painted(render(null)));

        // A still GIF's pass is 0 ms of delays: it shows for one still picture's pass, preview and click alike.
        SpUtils.put("gifPath", new HashSet<>(Collections.singleton(gifFile(STILL_GIF, "still.gif"))));
        controller.sendCommand(104);
        played(40);
        assertTrue("preview", painted(render(null)) > 0);
        played(3000);
        click(rect, null);
        played(40);
        assertEquals(Color.RED, opaque(render(null).getPixel(rect.centerX(), y)));
        idle(1000);
        assertEquals(0, painted(render(null)));

        // With onePlay off, the GIF shows for gifDuration: it is still drawn at 1520 ms and gone
        // at 2120 ms.
        SpUtils.put("onePlay", false);
        SpUtils.put("gifDuration", 2000);
        controller.sendCommand(104);
        played(3000);
        click(rect, null);
        played(1500);
        assertTrue(painted(render(null)) > 0);
        idle(600);
        assertEquals(0, painted(render(null)));
    }

    @Test
    public void gifSavedOnTheSaveThreadReachesTheActiveGifEffect() throws Exception {
        connect();
        frames();
        controller.sendCommand(104);
        played(3000);
        // Saving straight into the GIF list while type 104 is active.
        new GifFragment().saveImage(app, gifFile(STILL_GIF, "saved"), true);
        // The effect takes the new list on the main thread and previews the saved GIF.
        Backend.await(() -> painted(render(null)) > 0);
        assertEquals("已加入GIF列表", ShadowToast.getTextOfLatestToast());
        played(3000);
        Rect rect = new Rect(100, 400, 200, 440);
        click(rect, null);
        played(40);
        // The same middle row, 402, as for a click on this rect above.
        assertEquals(Color.RED, opaque(render(null).getPixel(rect.centerX(), rect.centerY() - 10 - 8)));
    }

    @Test
    public void heartsTakeRandomPaletteColoursOnlyWhenAsked() {
        connect();
        Set<Integer> palette = new HashSet<>();
        for (String c : app.getResources().getStringArray(R.array.colors)) {
            // The allowed colours come from the R.array.colors resource.
            palette.add(Color.parseColor(c));
        }
        SpUtils.put("loveColorRandom", true);
        assertTrue(palette.containsAll(heartColours()));
        // Ten clicks gave more than one colour, so the choice varies per click.
        assertTrue(heartColours().size() > 1);
        SpUtils.put("loveColorRandom", false);
        SpUtils.put("loveColor", Color.GREEN);
        assertEquals(Collections.singleton(Color.GREEN), heartColours());
    }

    /** The colour at the heart's centre after each of ten clicks. */
    private Set<Integer> heartColours() {
        // Sending the command again each time restarts the heart effect.
        controller.sendCommand(102);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            click(new Rect(100, 200, 200, 240), null);
            // Read at the click rect's centre right after the click, without advancing the clock.
            colours.add(render(null).getPixel(150, 220));
        }
        return colours;
    }

    /** As the system has it: the service among the running ones. */
    private void running() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TouchAccessibilityService.class);
        // The running services list is replaced rather than added to, and holds only this one
        // service.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    /** The system starts and connects the service; the user has granted the overlay permission. */
    private void connect() {
        running();
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(TouchAccessibilityService.class).create();
        // Called directly, as the system would call it; this test shares the service's package, so
        // the protected method is reachable.
        service.get().onServiceConnected();
        // Runs the work the connection posted, such as adding the overlay, before the test goes
        // on.
        idle(0);
    }

    /**
     * Builds a view-clicked event whose source node has these screen bounds and text, and hands it
     * to the service as the system would for a click in any app. The shadow supplies the source
     * node, which the event cannot take directly here.
     */
    private void click(Rect bounds, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setBoundsInScreen(bounds);
        node.setText(text);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        service.get().onAccessibilityEvent(event);
    }

    private void tapTool(MainActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.rv_tool);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int i = 0;
        while (!((ToolBean) adapter.getData().get(i)).getTitle().equals(title)) {
            i++;
        }
        // The header count shifts data indexes to adapter positions.
        int position = i + adapter.getHeaderLayoutCount();
        list.scrollToPosition(position);
        idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    private Intent nextStarted() {
        // Does not wait, and gives null when nothing was started; the taps in gate start
        // activities before tapTool returns.
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowWindowManagerImpl shadowWm() {
        // The overlay window lives on the service's window manager, not the application's.
        return Shadow.extract(service.get().getSystemService(WindowManager.class));
    }

    private FrameLayout overlay() {
        // The first view the service added, which the tests treat as the overlay.
        return (FrameLayout) shadowWm().getViews().get(0);
    }

    /** The overlay drawn at screen size; saved as a PNG when a path is given. */
    private Bitmap render(String png) {
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        FrameLayout overlay = overlay();
        // Measured and laid out explicitly at the display's size, so each call draws the current
        // state full size.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        if (png != null) {
            new File(png).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // Fails the test instead of dropping the write error.
                throw new AssertionError(e);
            }
        }
        return bitmap;
    }

    private static int painted(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Counts pixels with a non-zero alpha; 0 means the overlay is wholly transparent.
        return (int) Arrays.stream(pixels).filter(p -> Color.alpha(p) != 0).count();
    }

    private static int opaque(int pixel) {
        // Forces full alpha so a half-faded pixel still compares by its colour, e.g. 0x80FF0000
        // becomes 0xFFFF0000, equal to Color.RED.
        return pixel | 0xFF000000;
    }

    private String gifFile(String base64, String name) throws Exception {
        // Written to the cache directory; the returned path is what gifPath and saveImage take.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
        return file.getPath();
    }

    /** Animation frames come only as the clock advances: one at the end of each idle. */
    private static void frames() {
        ShadowChoreographer.setPaused(true);
    }

    private static void idle(long millis) {
        // Advances the paused clock by millis and runs what falls due; idle(0) runs only what is
        // due already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** After an effect starts: its first frame (a frame interval on; its clock's zero), then millis later. */
    private static void played(long millis) {
        // So played(40) renders 60 ms after the effect started.
        idle(20);
        idle(millis);
    }
}
