/*
 * Checks the course screen opened as a timeline row opens it: its header and its one card per
 * resource group, the retry block and pull-down reload after a failed load, and the mapping of
 * file extensions to kind numbers by judgmentCategory. Each test logs in and fetches the course
 * through timelineCourse, then opens the screen with openCourse, which waits until either cards or
 * the error block appear.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.course.CourseScreens;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseMainActivityTest extends CourseScreens {

    @Test
    public void courseShowsHeaderAndOneCardPerGroup() throws Exception {
        CourseMainActivity a = openCourse(timelineCourse());
        // The first six texts are the back button, the screen title, then the subject, lesson,
        // teacher and time of the course passed in.
        assertEquals(Arrays.asList("返回", "我要上课", "语文", "静夜思", "老师 王老师", "08:00-08:40"),
                texts(a.findViewById(R.id.network_wrong).getRootView()).subList(0, 6));
        // The subject label's background is chosen from the course subject.
        assertEquals(R.drawable.bg_subject_chinese,
                shadowOf(a.findViewById(R.id.tv_course_type).getBackground()).getCreatedFromResId());
        // Each card gives a name and a count; the two participation cards give joined out of total
        // instead.
        assertEquals(Arrays.asList("课件", "6", "课堂练习", "2", "网络资源", "1", "投影", "1",
                "解答题", "已参与1/1", "投票", "已参与0/1"), texts(cards(a)));
        // The loading dialog is closed once the cards are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadShowsRetryBlockThatReloadsAndPullDownReloads() throws Exception {
        TeachingSnapshotResult.Course course = timelineCourse();
        // Opening and closing a socket yields a local port nothing listens on; used as the proxy
        // port, it makes every request fail.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        // Drops pooled connections so that no request can reuse one opened before the port change.
        ConnectionPool.getDefault().evictAll();
        CourseMainActivity a;
        try {
            a = openCourse(course);
            assertTrue(a.findViewById(R.id.network_wrong).isShown());
        } finally {
            // Restores the proxy before the retry, so the reload below can succeed.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // After a failed load the card area is hidden, not merely empty.
        assertEquals(View.GONE, cards(a).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the error image reloads, this time with the server reachable.
        a.findViewById(R.id.iv_network_wrong).performClick();
        assertTrue(Screen.waitFor(10000, () -> cards(a).isShown()));
        assertFalse(a.findViewById(R.id.network_wrong).isShown());
        // Keeps the first card to tell later whether the cards were rebuilt.
        View first = cards(a).getChildAt(0);

        View scroll = a.findViewById(R.id.sv_scroll);
        // Pulls the list down: a press at y 100, fifteen moves from 120 to 400 in steps of 20, and
        // a release at 400 after 500 ms, a 300 pixel drag.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // A reload replaces the card views, so the first child changes.
        assertTrue(Screen.waitFor(10000, () -> cards(a).getChildAt(0) != first));
        assertEquals(6, cards(a).getChildCount());
        assertEquals(Arrays.asList("课件", "6"), texts(cards(a).getChildAt(0)));
    }

    @Test
    public void fileKindsByExtension() throws Exception {
        CourseMainActivity a = openCourse(timelineCourse());
        // The row index is the expected kind; the last row, index 7, holds extensions that must
        // give -1, the empty one included. Upper-case entries such as PPTX and BMP must map like
        // lower case.
        String[][] kinds = {{"ppt", "PPTX", "pptm"}, {"doc", "DOCX"}, {"jpg", "jpeg", "gif", "png", "ico", "tiff", "BMP"},
                {"wma", "aac", "mp3", "ape"}, {"avi", "mp4", "wmv", "flv", "mov", "rmvb", "rm"}, {"pdf"}, {"swf"}, {"txt", ""}};
        for (int kind = 0; kind < kinds.length; kind++) {
            for (String ext : kinds[kind]) {
                // The failure message names the extension under test.
                assertEquals(ext, kind == 7 ? -1 : kind, a.judgmentCategory(ext));
            }
        }
    }
}
