/*
 * Checks the update prompt that appears when the home activity starts. An optional update offers
 * update and cancel and leads to an install intent. A forced update offers no cancel and ignores
 * back. A current version shows no dialog at all. The installed version name is changed through
 * the shadow package manager before the activity is built, so each start sees that version.
 */
package com.prirator.studyfun.util;

import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.app.phone.logic.settings.SettingsUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.button;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check the home screen makes at start. */
public class UpdateCheckObserverTest extends WithServer {

    @Test
    public void optionalUpdateIsOfferedAtStartAndInstalled() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Screen.waitFor(5000, () -> button("更新") != null));
        assertTrue(Screen.texts().contains("发现新版本，是否更新？"));
        assertNotNull(button("取消"));
        for (String text : new String[] {"发现新版本，是否更新？", "1. 课程日历"}) {
            ArrayList<View> found = new ArrayList<>();
            // Collects the views in the latest dialog's window that show this text. The first
            // match is the one checked.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Color.luminance runs from 0 for black to 1 for white, so above 0.5 means light text.
            assertTrue(text + " is light on the dark dialog", Color.luminance(((TextView) found.get(0)).getCurrentTextColor()) > 0.5f);
        }
        button("更新").performClick();
        // A volume key sent to the download dialog must not stop the download.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(Screen.waitFor(5000, () -> shadowOf(home).peekNextStartedActivity() != null));
        SettingsUser.assertInstalls(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNoUpdateShowsNothing() throws Exception {
        // With version 0.8.0 the offer is forced, which shows as the missing cancel button.
        version("0.8.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Screen.waitFor(5000, () -> button("更新") != null));
        assertNull(button("取消"));
        Dialog forced = ShadowDialog.getLatestDialog();
        // Both the down and up halves of a back press are sent. The dialog must still be showing
        // 200 ms later.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen.run(200);
        assertTrue(forced.isShowing());
        forced.dismiss();

        // Clears the recorded dialogs, so a null latest dialog afterwards means the second start
        // showed none.
        ShadowDialog.reset();
        version("1.1.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the installed version equal to the offered one, 2000 ms pass with no dialog.
        Screen.run(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void version(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }
}
