/*
 * Robolectric tests of the calendar dialog opened from the home page's calendar button. The dialog
 * is a child fragment of the "home" fragment, and it holds a Caldroid calendar. A day with courses
 * is marked by white text, and the helpers find that day's cell by walking the dialog's views to
 * the grid for the wanted month. Tapping a day closes the dialog and narrows the course list to
 * that day; going back restores the ten-row first page. A recreate, as when the phone turns, must
 * leave a single calendar.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.home.OnHomePage;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.GregorianCalendar;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CalendarDialogFragmentTest extends OnHomePage {

    /** Taps the calendar button and shows the given month as the user would reach it. */
    private void openCalendarAt(int year, int month) throws Exception {
        openHome();
        activity.findViewById(R.id.btn_home_calendar).performClick();
        Screen.run(1000);
        // The dialog fragment is nested under the "home" fragment's child manager with the tag
        // "dialog". Caldroid sits in the dialog's own container.
        CalendarDialogFragment dialog = (CalendarDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("home").getChildFragmentManager().findFragmentByTag("dialog");
        CaldroidFragment caldroid = (CaldroidFragment) dialog.getChildFragmentManager().findFragmentById(R.id.container);
        // GregorianCalendar counts months from 0, so (2016, 2) becomes 1 February 2016.
        caldroid.moveToDate(new GregorianCalendar(year, month - 1, 1).getTime());
        Screen.run(1500);
    }

    /** The cell of a day in the month grid on show (month, day of month). */
    private static View cell(int month, int day) {
        // Only the latest dialog's window is searched.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), month, day);
    }

    private static View find(View v, int month, int day) {
        // each month page of the pager has a grid; the middle of a six-week grid lies in its own month
        if (v instanceof GridView && v.getId() == R.id.calendar_gridview) {
            GridView g = (GridView) v;
            // For example, if a grid starts on 31 January, position 15 is 15 February, so the grid
            // belongs to February. Grids of the neighbouring pages fail this check.
            if (((DateTime) g.getItemAtPosition(15)).getMonth() != month) {
                return null;
            }
            // Child i is taken as the cell of item i. Leading and trailing days from other months
            // are skipped by the month test.
            for (int i = 0; i < g.getChildCount(); i++) {
                DateTime d = (DateTime) g.getItemAtPosition(i);
                if (d.getMonth() == month && d.getDay() == day) {
                    return g.getChildAt(i);
                }
            }
        }
        // The search is depth-first, and the first grid that matches wins.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), month, day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View cell) {
        GridView g = (GridView) cell.getParent();
        // The child index serves as both the position and the id.
        int position = g.indexOfChild(cell);
        g.performItemClick(cell, position, position);
        Screen.run(2000);
    }

    private static boolean marked(int month, int day) {
        // Any colour other than white counts as unmarked.
        return ((TextView) cell(month, day)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void marksCourseDaysAndPickedDayShowsItsCourses() throws Exception {
        openCalendarAt(2016, 2);
        assertEquals("2016年2月", ((TextView) shown(R.id.calendar_month_year_textview)).getText().toString());
        // Courses fall on 22, 24 and 26 February but not on the 23rd.
        assertTrue(marked(2, 22) && marked(2, 24) && marked(2, 26));
        assertFalse(marked(2, 23));

        shown(R.id.calendar_left_arrow).performClick(); // January: December is fetched now, January's marks stay
        Screen.run(1500);
        // marked(12, 28) finds the December day in the January grid's leading cells, which checks
        // that December's marks arrived.
        assertTrue(marked(1, 4) && marked(1, 6) && marked(1, 13) && marked(1, 20) && marked(12, 28));
        assertFalse(marked(1, 5) || marked(12, 29));

        // Picking 6 January closes the dialog and lists only that day's two courses.
        tap(cell(1, 6));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, rows());
        assertTrue(Screen.texts().containsAll(Arrays.asList("2016年01月06日", "作文：我的家", "08:00-08:40", "水的三态", "14:00-14:40")));

        // The back button restores the first page of ten rows.
        activity.findViewById(R.id.btn_back_home).performClick();
        Screen.run(500);
        assertEquals(10, rows());
        assertTrue(Screen.texts().contains("图形的运动"));
    }

    @Test
    public void dayWithoutCoursesShowsNoCourseAndBackKeyReturns() throws Exception {
        openCalendarAt(2016, 1);
        // 5 January has no courses, so the list is empty and shows the no-course hint.
        tap(cell(1, 5));
        assertEquals(0, rows());
        assertTrue(Screen.texts().contains("暂无课程"));

        // Back from the day view returns to the full list with no exit toast and without
        // finishing, unlike back on the plain home page.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(10, rows());
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void turningThePhoneKeepsOneCalendar() throws Exception {
        openHome();
        activity.findViewById(R.id.btn_home_calendar).performClick();
        Screen.run(1000);
        // recreate() rebuilds the activity as a rotation does, and the controller's get() then
        // returns the new instance.
        controller.recreate();
        activity = controller.get();
        Screen.run(1000);
        int calendars = 0;
        for (Object f : activity.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager()
                .findFragmentByTag("dialog").getChildFragmentManager().getFragments()) {
            // getFragments may hold null slots, so only non-null fragments are counted.
            calendars += f == null ? 0 : 1;
        }
        assertEquals(1, calendars);
    }
}
