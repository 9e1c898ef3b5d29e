/*
 * Builds MainActivity twice in one process. The first start shows the welcome text with a login
 * button. After the default locale is switched to Taiwan, the second start shows the splash
 * fragment with the login button still visible, and it leaves the default locale as China.
 */
package com.prirator.studyfun.app.phone;

import android.view.View;

import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends WithServer {

    @Test
    public void firstStartShowsWelcomeThenSplash() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.run(500);
        assertTrue(Screen.texts().contains("随时查看每天的课程"));
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.btn_home_login).getVisibility());
        first.pause().stop().destroy();

        Locale.setDefault(Locale.TAIWAN); // the device's country changed, its language did not
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's startup resets the default locale, so the Taiwan setting does not survive.
        assertEquals(Locale.CHINA, Locale.getDefault());
        Screen.run(500);
        assertFalse(Screen.texts().contains("随时查看每天的课程"));
        assertEquals("com.prirator.studyfun.app.phone.logic.home.fragment.SplashScreenFragment",
                next.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getName());
        assertEquals(View.VISIBLE, next.findViewById(R.id.btn_home_login).getVisibility());
    }
}
