/*
 * Drives MainActivity through its bottom navigation and checks which ViewPager2 page each item
 * selects. The main looper is idled after every selection so the page change, toast and dialog
 * have run before the asserts. The personal item is tried twice. With no user in MyApp it leaves
 * the pager where it was and opens the login prompt. After MyApp.setUser with a token it moves to
 * page 3. The user is set back to null at the end, undoing the sign-in made for the second check.
 */
package com.velrimex.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velrimex.effects.bean.User;
import com.velrimex.effects.ui.amain.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bottom bar switches the four pages; the personal page needs a token.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarSwitchesPagesAndPersonalAsksForLoginWithoutToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // There are four pages, one per bottom item. The asserts below tie them to indices: home
        // 0, source 1, course 2, personal 3.
        assertEquals(4, pager.getAdapter().getItemCount());

        nav.setSelectedItemId(R.id.navigation_source);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_course);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // Signed out: the pager stays where it is, a toast asks to log in and the login prompt opens.
        nav.setSelectedItemId(R.id.navigation_personal);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 2: the course page selected just before stays current when the personal item is
        // refused.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login);
        assertTrue(login.isShowing());
        login.dismiss();

        // Signing in through MyApp alone, with token t1, is enough for the same selection to reach
        // page 3.
        User user = new User();
        user.setToken("t1");
        MyApp.setUser(user);
        nav.setSelectedItemId(R.id.navigation_personal);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // tv_name is looked up on the activity, so it is only found once the personal page's views
        // are attached.
        assertNotNull(activity.findViewById(R.id.tv_name));
        nav.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        MyApp.setUser(null);
    }
}
