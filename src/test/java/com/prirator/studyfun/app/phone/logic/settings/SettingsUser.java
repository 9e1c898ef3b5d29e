package com.prirator.studyfun.app.phone.logic.settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: zhangsan logged in on the home page, and the settings screen opened from it. */
public final class SettingsUser {
    /**
     * Creating a SettingsUser already starts the home activity.
     */
    public final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
    public ActivityController<com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity> settings;

    /** Starts the app, cancels the optional update offered at start and logs in through the login dialog. */
    public static SettingsUser login() throws Exception {
        SettingsUser u = new SettingsUser();
        // The update offer may show a little later, so the test waits up to 5 s for its cancel
        // button.
        Screen.waitFor(5000, () -> button("取消") != null);
        button("取消").performClick();
        click(R.id.btn_home_login);
        ((EditText) view(R.id.editText1)).setText("zhangsan");
        ((EditText) view(R.id.editText2)).setText("123456");
        click(R.id.btn_confirm);
        // The settings button appears once the home page is shown after login.
        Screen.waitFor(8000, () -> view(R.id.btn_home_settting) != null);
        return u;
    }

    /** Taps the home page's settings button and starts the activity it asks for. */
    public com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity open() {
        click(R.id.btn_home_settting);
        // The started intent is only recorded, so the settings activity is built from it by hand.
        // Home is paused and stopped first, as when a screen opens on top.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        settings = Robolectric.buildActivity(com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity.class, intent).setup();
        Screen.run(300);
        return settings.get();
    }

    public void close() {
        // Each controller is destroyed at most once. This works whether or not open() was called.
        if (settings != null && !settings.get().isDestroyed()) settings.pause().stop().destroy();
        if (!home.get().isDestroyed()) home.destroy();
    }

    /** The top-most shown view with this id, in any window. */
    public static View view(int id) {
        List<View> windows = Screen.windows();
        // Windows are searched last to first, so a dialog wins over the activity under it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), id, null);
            if (v != null) return v;
        }
        return null;
    }

    /** The top-most shown button with this text. */
    public static Button button(String text) {
        List<View> windows = Screen.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), 0, text);
            if (v != null) return (Button) v;
        }
        return null;
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // With no text, the match is on id. With text, only a Button with exactly that text
        // matches, and the id is ignored.
        if (text == null ? v.getId() == id : v instanceof Button && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Children are also searched last to first, so the one drawn on top wins.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view and lets the app answer; taps are 1 s apart, as the screens ignore faster ones. */
    public static void click(int id) {
        // Waiting 1050 ms first keeps this tap more than 1 s after the previous one.
        Screen.run(1050);
        view(id).performClick();
        Screen.run(300);
    }

    /** Asserts the installer intent for the downloaded APK (the stand-in's file), then deletes the download. */
    public static void assertInstalls(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File apk = new File(intent.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/studyfun.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertTrue(apk.delete());
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
