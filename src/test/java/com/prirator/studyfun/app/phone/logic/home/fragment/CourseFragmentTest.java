/*
 * Robolectric tests of the home course timeline. They cover grouping by day, subject backgrounds,
 * opening a course, loading more pages by pulling up, starting over by pulling down, and failures
 * while loading. A network failure is made by stopping the inherited test server and restarting it
 * on the same port, so the app reaches it again at the same address. Row lookups convert a course
 * index into a child of the ListView, which holds only the rows on screen.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirator.standin.StandInServer;
import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.course.activity.CourseMainActivity;
import com.prirator.studyfun.app.phone.logic.home.OnHomePage;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseFragmentTest extends OnHomePage {

    /**
     * For example, with one header row and the first visible position at 0, course 1 is child 2.
     * The course must be on screen.
     */
    private static View row(int course) {
        ListView l = list();
        return l.getChildAt(l.getHeaderViewsCount() + course - l.getFirstVisiblePosition());
    }

    /**
     * Robolectric's shadow gives the resource that the subject label's background was created
     * from.
     */
    private static int tag(int course) {
        return shadowOf(row(course).findViewById(R.id.tv_subject).getBackground()).getCreatedFromResId();
    }

    @Test
    public void timelineShowsNewestCoursesByDayAndOpensOne() throws Exception {
        openHome();
        assertTrue(Screen.texts().containsAll(Arrays.asList("2016年02月26日", "数学", "图形的运动", "09:00-09:40",
                "李老师", "英语", "Unit 6 Food", "10:00-10:40", "2016年02月24日", "语文", "08:00-08:40")));
        // Rows 0 and 1 share 26 February, so only the first row of a day shows its date.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.tv_date).getVisibility());
        // Courses 0 to 3 are expected with the math, English, Chinese and "other" backgrounds in
        // that order.
        assertEquals(Arrays.asList(R.drawable.bg_subject_math, R.drawable.bg_subject_english,
                R.drawable.bg_subject_chinese, R.drawable.bg_subject_other), Arrays.asList(tag(0), tag(1), tag(2), tag(3)));

        ListView l = list();
        // The position counts the header row; the id is unused here.
        l.performItemClick(row(1), l.getHeaderViewsCount() + 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseMainActivity.class.getName(), started.getComponent().getClassName());
        // The course is passed to CourseMainActivity as the Serializable extra "item".
        assertEquals("ts025", ((TeachingSnapshotResult.Course) started.getSerializableExtra("item")).getTeachingSnapshotId());
    }

    @Test
    public void pullUpLoadsPagesUntilCountThenPullDownStartsAgain() throws Exception {
        openHome();
        // Each pull up appends a page: 10, then 20, then 25. The last page holds 5 rows, which
        // reaches the total.
        for (int expected : new int[] {20, 25}) {
            list().setSelection(list().getCount() - 1); // the user scrolls to the end
            Screen.run(300);
            drag(300, 20);
            assertEquals(expected, rows());
        }
        list().setSelection(list().getCount() - 1);
        Screen.run(300);
        assertTrue(Screen.texts().containsAll(Arrays.asList("2015年12月07日", "静夜思")));
        // Once every course has loaded, only pulling from the start is left.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) shown(R.id.pull_refresh_list)).getMode());

        list().setSelection(0);
        Screen.run(300);
        // Pulling down reloads from the first page, so the count drops back to 10.
        drag(20, 300);
        assertEquals(10, rows());
    }

    @Test
    public void failedFirstPageShowsNetworkHintUntilAPullSucceeds() throws Exception {
        openHome();
        int port = server.port();
        server.stop();
        drag(20, 300);
        // The failed refresh empties the list and shows the network hint with its exception icon.
        assertEquals(0, rows());
        assertTrue(Screen.texts().contains("网络异常"));
        assertEquals(R.drawable.ic_network_exception, shadowOf(((android.widget.ImageView) shown(R.id.iv_icon)).getDrawable()).getCreatedFromResId());

        server = StandInServer.start(port, 0);
        drag(20, 300);
        assertEquals(10, rows());
        // shown returns null once the hint is hidden or removed.
        assertNull(shown(R.id.rl_hint));
    }

    @Test
    public void failedLaterPageIsLoadedByTheNextPullUp() throws Exception {
        openHome();
        int port = server.port();
        server.stop();
        list().setSelection(list().getCount() - 1);
        Screen.run(300);
        drag(300, 20);
        // The failed page adds no rows.
        assertEquals(10, rows());

        server = StandInServer.start(port, 0);
        list().setSelection(list().getCount() - 1);
        Screen.run(300);
        drag(300, 20);
        assertEquals(20, rows()); // page 2 again, not page 3
    }
}
