package com.prirator.thridparty.calendar.com.roomorama.caldroid;

import java.util.ArrayList;

import com.prirator.studyfun.app.phone.R;

import hirondelle.date4j.DateTime;

/**
 * Caldroid's calendar with valid dates: the days that have courses, shown marked.
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

    /**
     * Marks the given dates as valid, keeping the dates marked before, and redraws the calendar.
     */
    public void addValidDates(ArrayList<DateTime> dates) {
        // Before the fragment is attached, getResources would throw, so nothing is marked.
        if (!isAdded()) {
            return;
        }
        for (DateTime date : dates) {
            setBackgroundDrawableForDateTime(getResources().getDrawable(R.drawable.bg_calendar_valid_date), date);
            setTextColorForDateTime(R.color.calendar_valid_date_text, date);
        }
        // The calendar is redrawn once after all dates are styled, not once per date.
        refreshView();
    }
}
