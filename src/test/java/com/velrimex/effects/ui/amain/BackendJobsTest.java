/*
 * Drives MainActivity and VipActivity under Robolectric, with the Backend rule answering the app's
 * requests. Each test queues replies or refusals per path, starts the screen, and acts on dialogs,
 * tabs and list rows. It then checks the parameters and headers the app sent, the toasts, the
 * values stored in SpUtils and the intents it started. The helpers share one order of steps. start
 * seeds the stored user before the activity is built, and tab idles after switching so the
 * fragment's views exist. dialog, confirm, started and tap then act on what the previous step
 * produced. failThenRetry is shared by the source and course lists to check that a failed page is
 * requested again.
 */
package com.velrimex.effects.ui.amain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velrimex.effects.Backend;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.PersonalBean;
import com.velrimex.effects.bean.ToolBean;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.TouchAccessibilityService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Update, activation, login, feedback, the source, course and profile tabs and the VIP screen, against the test's server. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * A fresh rule per test, so replies never carry over; tests that need a reply at launch, such
     * as the update check, set it before start.
     */
    @Rule
    public Backend backend = new Backend();
    /**
     * Gives the clipboard, the system services and the queue of started activities that started()
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; tab and several tests look views up through it.
     */
    private MainActivity activity;

    /**
     * Runs the tasks now due on the paused main looper, so clicks, tab switches and posted
     * callbacks have taken effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stored token, nickname and email must be in place before setup, because the screens read
     * them while being built. Tests pass "" to start logged out and "t1" where a request must
     * carry that token header.
     */
    private MainActivity start(String token) {
        SpUtils.putString("REFRESH_TOKEN", token);
        SpUtils.putString("nickname", "小明");
        SpUtils.putString("bindEmail", "a@b.com");
        // Also keeps the activity in the field that tab and the tests use.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a bottom-bar tab; gives the view of that id in the window. */
    private <T extends View> T tab(int tab, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // Without this idle the newly selected fragment's views are not attached yet, and
        // findViewById would return null.
        idle();
        return activity.findViewById(id);
    }

    /**
     * Some dialogs appear only after a server reply, so this waits until the latest dialog is an
     * AlertDialog before casting.
     */
    private static AlertDialog dialog() {
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the dialog's field with this id and presses the positive button; the idle lets
     * the click's handlers and any posted work run.
     */
    private static void confirm(int input, String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Waits for the next started activity and removes its intent from the queue, so consecutive
     * calls each see a different intent.
     */
    private Intent started() {
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the row with this title in a BRVAH list. */
    private static void tap(RecyclerView list, String title) {
        // A row's item is either a ToolBean (home list) or a PersonalBean (profile menu); the scan
        // walks data indexes from 0 until the title matches.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int i = 0;
        while (!title.equals(adapter.getItem(i) instanceof ToolBean ? ((ToolBean) adapter.getItem(i)).getTitle()
                : ((PersonalBean) adapter.getItem(i)).getTitle())) {
            i++;
        }
        // Adapter positions count header views first. For example, with one header, data index 3
        // is adapter position 4. Scrolling there first binds the row, so the view holder lookup is
        // not null.
        list.scrollToPosition(i + adapter.getHeaderLayoutCount());
        idle();
        list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView.performClick();
        idle();
    }

    @Test
    public void forcedUpdateHasNoCancelAndOpensTheDownload() throws Exception {
        // Version 1.3 against the app's 1.2, which the request check below confirms, with
        // forceUpdate set.
        backend.reply("/app/update", "{\"version\":\"1.3\",\"forceUpdate\":true,\"apkUrl\":\"http://d/a\"}");
        start("");
        AlertDialog dialog = dialog();
        assertTrue(backend.params("/app/update").contains("appVersion=1.2"));
        // A forced update hides the cancel button, so the dialog offers no way past it.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Confirming opens apkUrl as the intent's data and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://d/a", started().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardCodeIsOfferedSentAndRefused() throws Exception {
        // The refusal's message is expected back as a toast.
        backend.refuse("/vip/activate", "激活码无效");
        // The clipboard holds text with the code inside it, and the dialog start offers for it is
        // confirmed with the bare code typed in.
        ClipData clip = ClipData.newPlainText("", "码effects1234567890");
        app.getSystemService(android.content.ClipboardManager.class).setPrimaryClip(clip);
        start("");
        confirm(R.id.input, "effects1234567890");
        Backend.await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.params("/vip/activate").contains("activeCode=effects1234567890"));
        // A refused code leaves the stored vip value at its default of 0.
        assertEquals(0L, SpUtils.getLong("vip", 0L));
    }

    @Test
    public void loginRefusesBadEmailStoresUserAndLogoutClearsIt() throws Exception {
        // reply returns the rule, so replies for several paths chain.
        backend.reply("/user/login", "{\"token\":\"t1\",\"nickname\":\"小红\",\"email\":\"c@d.com\"}")
                .reply("/user/logout", "\"ok\"");
        start("");
        // With no token, opening the personal tab shows the login dialog; nav_view is looked up
        // only to satisfy tab.
        tab(R.id.navigation_personal, R.id.nav_view);
        // "c@d" has no dot after the @, so it is refused with a toast.
        confirm(R.id.editText, "c@d");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // Selecting the tab again brings the login dialog back for the second attempt.
        tab(R.id.navigation_personal, R.id.nav_view);
        confirm(R.id.editText, "c@d.com");
        Backend.await(() -> "t1".equals(MyApp.getToken()));
        assertTrue(backend.params("/user/login").contains("email=c@d.com"));
        assertEquals("t1小红c@d.com", SpUtils.getString("REFRESH_TOKEN", "")
                + SpUtils.getString("nickname", "") + SpUtils.getString("bindEmail", ""));

        tap(tab(R.id.navigation_personal, R.id.recyclerview), "重新登录");
        Backend.await(() -> MyApp.getToken().isEmpty());
        // Logout is sent with the token that was current before it was cleared.
        assertEquals("t1", backend.request("/user/logout").getHeader("token"));
        assertEquals("", SpUtils.getString("REFRESH_TOKEN", "") + SpUtils.getString("nickname", "")
                + SpUtils.getString("bindEmail", ""));
        // After logout the login dialog opens again.
        assertTrue(dialog().findViewById(R.id.editText).isShown());
    }

    @Test
    public void feedbackIsCheckedThenSubmitted() throws Exception {
        backend.reply("/feedback", "\"ok\"");
        // The tool list checks that the service is running, that overlays are allowed and that the
        // service is connected before acting on a tap, so all three are set up here.
        // onServiceConnected is protected and this test sits in another package, so it is called
        // by reflection.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TouchAccessibilityService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<TouchAccessibilityService> service = Robolectric.buildService(TouchAccessibilityService.class).create();
        java.lang.reflect.Method connected = TouchAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
        // The finally block unbinds and destroys the service even when an assertion fails.
        try {
            tap(start("t1").findViewById(R.id.rv_tool), "建议反馈");
            AlertDialog dialog = dialog();
            ((EditText) dialog.findViewById(R.id.et_content)).setText("希望加入更多的特效样式");
            confirmFeedback(dialog, "a@b");
            assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
            // The bad email is caught on the device: nothing reached /feedback.
            assertNull(backend.request("/feedback"));
            confirmFeedback(dialog, "a@b.com");
            Backend.await(() -> "提交建议成功！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(backend.params("/feedback").contains("content=希望加入更多的特效样式"));
            // A successful submit dismisses the dialog.
            assertFalse(dialog.isShowing());
        } finally {
            service.unbind().destroy();
        }
    }

    /**
     * Feedback uses the dialog's own submit view rather than a dialog button.
     */
    private static void confirmFeedback(AlertDialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.findViewById(R.id.submit).performClick();
        idle();
    }

    @Test
    public void gifPageLoadsByCodeAndPagesOnToTheEnd() throws Exception {
        String item = "{\"imageUrl\":\"http://127.0.0.1:8089/g.gif\",\"isVip\":0}";
        // Eight identical items make the first page; the wait then expects exactly eight rows.
        backend.reply("/images", "[" + String.join(",", Collections.nCopies(8, item)) + "]");
        start("");
        // The first page of the source tab is the "gif" one.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) this.<RecyclerView>tab(R.id.navigation_source, R.id.recyclerView).getAdapter();
        Backend.await(() -> adapter.getData().size() == 8);
        assertTrue(backend.params("/images").contains("code=gif"));
        failThenRetry(adapter, "/images");
    }

    /** A later page fails; the retry asks for that page again and ends the list. */
    private void failThenRetry(BaseQuickAdapter<?, ?> adapter, String path) throws Exception {
        // From here on the path is refused, so the next page request fails.
        backend.refuse(path, "down");
        // Forces a load-more now instead of waiting for a scroll.
        adapter.getLoadMoreModule().loadMoreToLoading();
        Backend.await(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        // The list may have loaded more pages on its own before the failure.
        String failed = backend.request(path).getRequestUrl().queryParameter("page");
        // An empty array as the next page moves the list to End.
        backend.reply(path, "[]");
        adapter.getLoadMoreModule().loadMoreToLoading();
        Backend.await(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        // The retry asked for the same page number that failed.
        assertEquals(failed, backend.request(path).getRequestUrl().queryParameter("page"));
    }

    @Test
    public void courseTabListsCoursesAndACoverOpensItsLink() throws Exception {
        backend.reply("/courses", "[{\"title\":\"入门\",\"cover\":\"http://127.0.0.1:8089/c.png\",\"comment\":\"http://p/c1\"}]");
        start("");
        RecyclerView list = tab(R.id.navigation_course, R.id.rv_course);
        Backend.await(() -> list.getAdapter().getItemCount() > 2);
        // Position 0 is the header.
        list.scrollToPosition(1);
        idle();
        // A course's cover opens its comment field as a URL.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cover).performClick();
        assertEquals("http://p/c1", started().getDataString());
        failThenRetry((BaseQuickAdapter<?, ?>) list.getAdapter(), "/courses");
    }

    @Test
    public void emptyFirstCoursePageStopsTheSpinner() {
        backend.reply("/courses", "[]");
        start("");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) this.<RecyclerView>tab(R.id.navigation_course, R.id.rv_course).getParent();
        // An empty first page must still stop the refresh. Waiting for the request first keeps the
        // check from passing before the load has started.
        Backend.await(() -> backend.request("/courses") != null && !refresh.isRefreshing());
    }

    @Test
    public void storedUserIsShownAndRenameGoesToTheServer() throws Exception {
        backend.reply("/user/nickname", "\"ok\"");
        start("t1");
        TextView name = tab(R.id.navigation_personal, R.id.tv_name);
        // Both texts come from the values start seeded, the email behind a "邮箱：" prefix.
        assertEquals("小明邮箱：a@b.com", name.getText() + ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
        // Tapping the name opens the rename dialog; the label changes only once the server's reply
        // arrives.
        name.performClick();
        confirm(R.id.editText, "小红");
        Backend.await(() -> "小红".equals(name.getText().toString()));
        assertEquals("t1", backend.request("/user/nickname").getHeader("token"));
        assertTrue(backend.params("/user/nickname").contains("nickname=小红"));
    }

    @Test
    public void profileMenuSharesQueriesCodeRatesAndJoinsQq() {
        // The two lookups differ only by the code query, so each key gets its own reply.
        backend.reply("/lookup?code=eff_share", "{\"content\":\"快来试试\"}")
                .reply("/lookup?code=eff_qq", "{\"content\":\"key1\"}")
                .reply("/pay/info", "{\"orderUrl\":\"http://o/q\"}");
        start("t1");
        RecyclerView menu = tab(R.id.navigation_personal, R.id.recyclerview);
        tap(menu, "分享软件");
        Intent chooser = started();
        // The share intent is wrapped in a chooser, and the text sits in the inner intent's
        // EXTRA_TEXT.
        assertEquals("快来试试", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        tap(menu, "查询激活码");
        // The activation code query opens orderUrl from /pay/info.
        assertEquals("http://o/q", started().getDataString());
        tap(menu, "五星好评");
        // Rating starts an intent addressed to a fixed store package.
        assertEquals("com.coolapk.market", started().getPackage());
        tap(menu, "加入QQ群");
        // The key ends the link URL-encoded, k=key1 becoming k%3Dkey1.
        assertTrue(started().getDataString().endsWith("k%3Dkey1"));
    }

    @Test
    public void vipShowsPricesAndBuyOpensTheChosenPlan() {
        backend.reply("/pay/info", "{\"monthPrice\":6.8,\"yearPrice\":18.8,\"maxPrice\":38.8,\"payContent\":\"说明\","
                + "\"monthUrl\":\"http://p/m\",\"yearUrl\":\"http://p/y\",\"maxUrl\":\"http://p/x\"}");
        // Built on its own without start, so no stored user is seeded.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView max = vip.findViewById(R.id.tv_max_price);
        // The prices have arrived once the max price text is set; the max plan is the one chosen
        // at first, so buying opens maxUrl.
        Backend.await(() -> max.getText().toString().equals("¥38.8 / 永久"));
        vip.findViewById(R.id.btn_open).performClick();
        assertEquals("http://p/x", started().getDataString());
        // Choosing the month card switches the buy button to monthUrl.
        vip.findViewById(R.id.cv_month).performClick();
        idle();
        vip.findViewById(R.id.btn_open).performClick();
        assertEquals("http://p/m", started().getDataString());
        vip.findViewById(R.id.iv_close).performClick();
        assertTrue(vip.isFinishing());
    }
}
