/*
 * Robolectric tests of the home MainActivity: the first-run welcome pages, a manual login after a
 * failed auto-login, a logout and login while the screen is stopped, a launch from a notification,
 * and the double back press that exits. Each test assigns the inherited controller and activity
 * fields, so the base class's @After teardown destroys whichever activity the test built last. The
 * helpers below work on the screen as a user would: swipe drives the welcome pager, logInByHand
 * fills in the latest dialog, and page reads the fragment in the container.
 */
package com.prirator.studyfun.app.phone.logic.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.home.OnHomePage;
import com.prirator.studyfun.app.phone.logic.home.fragment.HomePageFragment;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends OnHomePage {

    /**
     * Sends a down, one midway move and an up at y 300, 50 ms apart. swipe(300, 50) moves the
     * finger left to reach the next page; swipe(50, 300) goes back.
     */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        Screen.run(500);
    }

    /**
     * The login dialog must already be the latest dialog. The helper returns once the first page
     * of ten course rows has loaded, or fails after 20 s.
     */
    private void logInByHand() throws Exception {
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editText1)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.editText2)).setText("123456");
        login.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screen.waitFor(20000, () -> rows() == 10));
    }

    /**
     * The fragment in the container, used to tell the home page apart from the splash and welcome
     * screens.
     */
    private Object page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstRunFlipsWelcomePagesAndSwipePastTheLastOpensLogin() throws Exception {
        // This test does not call openHome, so no saved login is written and the first-run path is
        // taken.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screen.run(300);
        ShadowDialog.getLatestDialog().dismiss(); // the update offer (another area)
        assertTrue(Screen.texts().contains("随时查看每天的课程"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_home_login).getVisibility());
        swipe(300, 50);
        assertTrue(Screen.texts().contains("回顾课堂上的每一份资料"));
        swipe(300, 50);
        assertTrue(Screen.texts().contains("学习更轻松，更有趣"));
        // A right swipe returns to the previous page, so the pager goes both ways.
        swipe(50, 300);
        assertTrue(Screen.texts().contains("回顾课堂上的每一份资料"));
        swipe(300, 50);
        // Reaching the last welcome page does not open the login dialog; the latest dialog is
        // still the dismissed update offer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Only a swipe past the last page opens the login dialog.
        swipe(300, 50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        logInByHand();
        assertTrue(page() instanceof HomePageFragment);
    }

    @Test
    public void loginByHandAfterFailedAutoLoginKeepsTheHomePage() throws Exception {
        // The saved password is wrong, so auto-login fails and the login button appears.
        openHome("changed elsewhere");
        assertTrue(Screen.waitFor(20000, () -> activity.findViewById(R.id.btn_home_login).getVisibility() == View.VISIBLE));
        Thread.sleep(4000); // the user takes a while to type (real time: the auto-login result is throttled 3 s)
        activity.findViewById(R.id.btn_home_login).performClick();
        Screen.run(500);
        logInByHand();

        controller.pause().stop(); // a course is opened, then the user comes back
        controller.restart().start().resume();
        // The manual login's home page must survive the stop and restart.
        assertTrue(page() instanceof HomePageFragment);
    }

    @Test
    public void logoutAndLoginWhileAwayLeaveOneHomePage() throws Exception {
        openHome();
        controller.pause().stop(); // another screen is open
        // The User object is kept so that the same user can be restored after the logout.
        User user = Account.current.getUser();
        Account.current.logout(); // as the settings screen logs out
        Account.current.setUser(user); // and the login dialog logs in again
        Account.current.login();
        // The activity only sees the logout and the login once it resumes, after both have
        // happened.
        controller.restart().start().resume();
        Screen.run(500);
        // A single child shows that the logout and re-login did not stack a second home page.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        assertTrue(page() instanceof HomePageFragment);
    }

    @Test
    public void notificationOpensTheHomePageWhileLoggedIn() throws Exception {
        openHome();
        controller.pause().stop().destroy(); // the user left the app; it stays logged in
        // A notification launch is imitated by the "NOTIFICATION_ID" extra. The account is still
        // logged in because only the activity was destroyed.
        Intent notice = new Intent(activity, MainActivity.class).putExtra("NOTIFICATION_ID", "7");
        controller = Robolectric.buildActivity(MainActivity.class, notice).setup();
        activity = controller.get();
        Screen.run(300);
        assertTrue(page() instanceof HomePageFragment);
    }

    @Test
    public void backKeyTwiceFinishes() throws Exception {
        openHome();
        // key waits 500 ms after each press, so the second back press comes within the window that
        // the toast announces.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
