/*
 * Checks the viewer on the source tab's "gif" page. One image is marked VIP and one is free, and a
 * second MockWebServer serves the image bytes. Saving the VIP picture without VIP offers VIP and
 * starts VipActivity. Saving the free one writes Pictures/effects/free2.gif and adds its absolute
 * path to the stored gifPath set. The text and click helpers find a shown TextView by its text
 * anywhere under a dialog's window.
 */
package com.velrimex.effects.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velrimex.effects.Backend;
import com.velrimex.effects.R;
import com.velrimex.effects.ui.amain.MainActivity;
import com.velrimex.effects.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The GIF page's viewer, its save action with the VIP gate, and a saved GIF joining the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GifFragmentTest {
    /**
     * Answers the app's API calls.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Serves the image files at its own URLs, which the /images reply points to.
     */
    @Rule
    public final MockWebServer files = new MockWebServer();

    @Test
    public void viewerSavesFreeGifIntoGifListAndSendsVipPictureToVip() {
        // Every path gets the same short GIF body, so the saved file's name comes from the URL
        // path: /free2 becomes free2.gif.
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().writeUtf8("GIF89a\1\0\1\0\0\0\0;"));
            }
        });
        backend.reply("/images", "[{\"imageUrl\":\"" + files.url("/vip1") + "\",\"isVip\":1},"
                + "{\"imageUrl\":\"" + files.url("/free2") + "\",\"isVip\":0}]");
        // Granted up front so saving goes ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_source);
        shadowOf(Looper.getMainLooper()).idle();
        GifFragment page = null;
        // The source tab holds several GifFragment pages, told apart by their "type" argument.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GifFragment && "gif".equals(f.getArguments().getString("type"))) {
                page = (GifFragment) f;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Waits until the first row is bound; it is the VIP image.
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept because later dialogs open on top of it, and the next steps go back to it.
        Dialog viewer = ShadowDialog.getLatestDialog();

        // A VIP picture, no VIP: the save action offers VIP instead.
        click(viewer, "保存");
        // Choosing to open VIP from the offer starts VipActivity.
        click(ShadowDialog.getLatestDialog(), "立即开通");
        assertEquals("com.velrimex.effects.ui.amain.VipActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next picture is the free one.
        click(viewer, "下一张");
        click(viewer, "保存");
        click(ShadowDialog.getLatestDialog(), "保存图片");
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/effects/free2.gif");
        // The save finishes after the click returns, so the test waits on the stored set.
        Backend.await(() -> !SpUtils.getStringSet("gifPath", new HashSet<>()).isEmpty());
        assertTrue(saved.isFile());
        // The set holds exactly the one saved file, by absolute path.
        assertEquals(Collections.singleton(saved.getAbsolutePath()), SpUtils.getStringSet("gifPath", null));
    }

    /** The shown view with this text under root, or a failure. */
    public static TextView text(View root, String text) {
        // The searched text is the assertion's message, so a failure names what was missing.
        TextView found = find(root, text);
        assertNotNull(text, found);
        return found;
    }

    public static void click(Dialog dialog, String text) {
        // Searches from the decor view so content, title and buttons are all reached; the idle
        // runs the click's effects.
        text(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first match in child order. contentEquals compares the
     * text whatever CharSequence type holds it. Visibility is checked on the matching view alone,
     * not on its parents.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
