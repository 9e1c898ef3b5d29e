package com.prirator.studyfun.app.phone.logic.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.standin.StandInServer;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The account tests' way of using the screen as a user does: find, type, click, read toasts. */
public abstract class AccountTestBase extends WithServer {

    protected final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void closeApp() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        Account.current.setUser(null); // a new process starts without a user
    }

    protected ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c;
    }

    /** The stand-in started again from its seed data (users and registration codes as seeded). */
    protected static void freshServer() throws Exception {
        // The same port is reused because the proxy property still points at it.
        int port = server.port();
        server.stop();
        server = StandInServer.start(port, 0);
    }

    /** The step asks the stand-in, which holds back its answers until the user has switched to another app; then the user comes back. */
    protected void awayWhileAnswering(Runnable step) {
        ActivityController<?> c = started.get(0);
        synchronized (server.store()) {
            step.run();
            c.pause().stop();
        }
        // The lock is released by now; this gives the answer 2 s to arrive while the activity is
        // stopped.
        Screen.run(2000);
        c.restart().start().resume();
    }

    /** The app started and its welcome or splash login button pressed: the login dialog. */
    protected MainActivity openLogin() {
        MainActivity home = start().get();
        Screen.run(300);
        click(R.id.btn_home_login);
        Screen.run(300);
        return home;
    }

    /** Name and password typed into the login dialog and confirmed. */
    protected static void login(String name, String password) {
        type(R.id.editText1, name);
        type(R.id.editText2, password);
        click(R.id.btn_confirm);
    }

    /** The shown view with this id in the top-most window holding one. */
    public static View find(int id) {
        List<View> windows = Screen.windows();
        // Searches from the top window down, so a dialog's view wins over one in the activity
        // beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), id, null);
            if (v != null) {
                return v;
            }
        }
        // The failure message lists what is on screen.
        throw new AssertionError("not on screen: " + id + " " + Screen.texts());
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null text matches by id; otherwise the id is ignored and the match is by exact text.
        if (text == null ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** Clicks; the toasts seen so far are forgotten, so toast() tells what this click brought. */
    public static void click(int id) {
        // Resetting first means toast() reports only what this click produced.
        ShadowToast.reset();
        find(id).performClick();
    }

    /** Clicks the top-most shown view with this text (buttons made in code have no id). */
    public static void click(String text) {
        List<View> windows = Screen.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), 0, text);
            if (v != null) {
                ShadowToast.reset();
                v.performClick();
                return;
            }
        }
        throw new AssertionError("not on screen: " + text + " " + Screen.texts());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the app run until this toast shows (server answers come on background threads). */
    public static void awaitToast(final String text) throws Exception {
        // Server answers come on background threads, so the test waits up to 8 s.
        assertTrue("toast " + text + ", saw " + toast(), Screen.waitFor(8000, () -> text.equals(toast())));
    }

    public static void awaitText(final String text) throws Exception {
        assertTrue("screen shows " + text + ": " + Screen.texts(), Screen.waitFor(8000, () -> Screen.texts().contains(text)));
    }
}
