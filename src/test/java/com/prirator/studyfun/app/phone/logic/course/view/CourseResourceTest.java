/*
 * Robolectric tests for a course's resource screens and for PointView. The first test opens the
 * timeline course and taps its cards in turn: the projection screen lists one image that opens an
 * image pager, and the network-resource screen lists one link that fires a browser intent. The
 * answer and vote cards are expected to open no screen. The second test checks that PointView's
 * laid-out width grows in step with its dot count.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.CourseScreens;
import com.prirator.studyfun.app.phone.logic.course.activity.CourseMainActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.NetworkResourceActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.ShowFileActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.ShowImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseResourceTest extends CourseScreens {

    @Test
    public void projectionNetworkAnswerAndVoteCards() throws Exception {
        CourseMainActivity course = openCourse(timelineCourse());

        ShowFileActivity projection = tapCard(course, "投影");
        assertEquals(Arrays.asList("返回", "投影"), texts(projection.getWindow().getDecorView()));
        ListView images = (ListView) projection.findViewById(R.id.lv_show_file);
        assertEquals(1, images.getCount());
        // A null view at position 0 clicks the only image row.
        images.performItemClick(null, 0, 0);
        ShowImageActivity pager = next(projection);
        // "1/1" is the pager's position over its total, which agrees with the single row counted
        // above.
        assertTrue(texts(pager.getWindow().getDecorView()).contains("1/1"));

        NetworkResourceActivity network = tapCard(course, "网络资源");
        ListView links = (ListView) network.findViewById(R.id.lv_network);
        assertEquals(Arrays.asList("返回", "网络资源", "语文学习网站"), texts(network.getWindow().getDecorView()));
        links.performItemClick(null, 0, 0);
        // Robolectric starts no browser, so only the recorded intent is checked.
        Intent browser = shadowOf(network).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/语文", browser.getDataString());

        assertNull(tapCard(course, "解答题"));
        assertNull(tapCard(course, "投票"));
    }

    @Test
    public void moreDotsWidenTheLaidOutPointView() {
        // setup() takes the plain Activity through create, start and resume, so its content view
        // gets laid out.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PointView dots = new PointView(a);
        dots.setPointNum(1);
        FrameLayout frame = new FrameLayout(a);
        // WRAP_CONTENT lets PointView measure itself, so its width follows the dot count.
        frame.addView(dots, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        a.setContentView(frame);
        // Layout runs on the main looper, so the width stays 0 until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        int one = dots.getWidth();
        dots.setPointNum(3);
        shadowOf(Looper.getMainLooper()).idle();
        // For example, if one dot lays out 20 px wide, three dots must be exactly 60 px wide, with
        // no extra fixed margin.
        assertEquals(3 * one, dots.getWidth());
    }
}
