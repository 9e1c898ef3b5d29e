package com.prirator.studyfun.app.phone.logic.home;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.util.DefaultSharedPreferences;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertTrue;

/** Home-page tests: zhangsan's saved login (China time comes from the pom's argLine), started as a user starts the app. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OnHomePage extends WithServer {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @After
    public void forget() {
        controller.pause().stop().destroy(); // drops its subscription to the process-wide account
        Account.current.setUser(null); // the next test starts logged out
    }

    /** The user presses and releases a key. */
    protected void key(int code) {
        // The press needs both the down and the up event, then 500 ms for the app to answer, for
        // example with a toast.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Screen.run(500);
    }

    /** Later run with a saved login: splash, auto-login, then the home page with its first course page. */
    protected MainActivity openHome(String password) throws Exception {
        DefaultSharedPreferences prefs = DefaultSharedPreferences.getInstance();
        // These saved values make the start a later run with a saved login. A wrong password makes
        // auto-login fail.
        prefs.putInt(Configuration.getAppKeyWithLocale(), 1);
        prefs.putString(Account.KEY, Account.KEY);
        prefs.putString(Account.USERNAME, "zhangsan");
        prefs.putString(Account.PASSWORD, password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screen.run(300);
        // Every shown dialog is dismissed, not only the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss(); // the update offer (another area)
        }
        return activity;
    }

    /**
     * Uses the right password, then waits up to 20 s for the first page of 10 course rows.
     */
    protected MainActivity openHome() throws Exception {
        openHome("123456");
        assertTrue(Screen.waitFor(20000, () -> rows() == 10));
        return activity;
    }

    /** The shown view with this id, in any window, or null. */
    protected static View shown(int id) {
        // Windows are searched in the order Screen.windows() gives, and the first match wins.
        for (View root : Screen.windows()) {
            View v = shown(root, id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View shown(View v, int id) {
        // A view that is not visible hides its whole subtree, so the search stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static ListView list() {
        // Callers must make sure the list is shown, because shown() returns null otherwise.
        return ((PullToRefreshListView) shown(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Course rows in the shown list (its pull header and footer left out), -1 while there is none. */
    protected static int rows() {
        if (shown(R.id.pull_refresh_list) == null) {
            return -1;
        }
        ListView l = list();
        // For example, 12 items with one header and one footer give 10 course rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Drags a finger down (from < to) or up across the course list, then lets the app answer. */
    protected void drag(float fromY, float toY) {
        View v = shown(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves 20 ms apart, evenly spaced. For example, from 20 to 300 each step is 28 px.
        // The up comes 250 ms after the down.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, toY, 0));
        // The 2 s wait gives a page load time to finish.
        Screen.run(2000);
    }
}
