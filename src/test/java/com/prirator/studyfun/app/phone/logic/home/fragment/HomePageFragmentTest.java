/*
 * Robolectric tests of the home page header and of its survival across recreation. The header must
 * show the user's name, school and class, and an avatar image fetched from the test server.
 * Tapping the avatar swaps in the profile screen, and the back key brings the header back. After a
 * recreate and a wait longer than the auto-login throttle, the container, the course area and the
 * list must each hold one copy.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.home.OnHomePage;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomePageFragmentTest extends OnHomePage {

    @Test
    public void headerShowsTheUserAndAvatarWhichOpensTheProfile() throws Exception {
        openHome();
        assertTrue(Screen.texts().containsAll(Arrays.asList("张三", "实验小学", "三年级二班")));
        final ImageView avatar = (ImageView) activity.findViewById(R.id.iv_home_avatar);
        // The avatar file that the test server serves.
        final Bitmap served = BitmapFactory.decodeStream(new java.io.FileInputStream("stubs/data/files/avatar1.png"));
        // The avatar loads in the background, so the check polls for up to 5 s. Only the centre
        // pixels are compared, which lets the shown bitmap differ in size from the file.
        assertTrue(Screen.waitFor(5000, () -> {
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        }));

        avatar.performClick();
        Screen.run(1000);
        assertTrue(Screen.texts().contains("个人资料"));
        // The profile replaces the header, so the school name is no longer shown.
        assertFalse(Screen.texts().contains("实验小学"));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(Screen.texts().contains("个人资料"));
        assertTrue(Screen.texts().contains("实验小学"));
    }

    @Test
    public void turningThePhoneKeepsOneCourseList() throws Exception {
        openHome();
        controller.recreate();
        activity = controller.get();
        Screen.run(4000); // longer than the auto-login's 3 s throttle
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount()); // no splash or second home page
        // One child in course_info means recreation did not add a second course list.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.course_info)).getChildCount());
        assertEquals(10, rows());
    }
}
