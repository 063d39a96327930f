/*
 * Moves the calendar activity's shared currentMonth back by one month and redraws it, rolling the
 * first month back into the last month of the previous year.
 */
package com.norletix.health;

import android.view.View;

import java.util.Calendar;

/**
 * Go to the previous month.
 */
class PreviousMonthClickListener implements View.OnClickListener {
  final SeinCalendarActivity activity;

  PreviousMonthClickListener(SeinCalendarActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // getActualMinimum(MONTH) is the first month of the year, so from it the calendar goes to the
    // last month of the year before, day 1.
    if (activity.currentMonth.get(Calendar.MONTH) == activity.currentMonth.getActualMinimum(Calendar.MONTH)) {
      activity.currentMonth.set((activity.currentMonth.get(Calendar.YEAR) - 1), activity.currentMonth
          .getActualMaximum(Calendar.MONTH), 1);
    } else {
      // The day of month was pinned to 1 when the adapter was built, so stepping back lands inside
      // the previous month.
      activity.currentMonth.set(Calendar.MONTH, activity.currentMonth.get(Calendar.MONTH) - 1);
    }
    // Rebuilds the day labels and reloads the trained days for the new month.
    activity.refreshCalendar();
  }
}
