/*
 * Moves the calendar activity's shared currentMonth forward by one month and redraws it, rolling
 * the last month over into the first month of the next year.
 */
package com.norletix.health;

import android.view.View;

import java.util.Calendar;

/**
 * Go to the next month.
 */
class NextMonthClickListener implements View.OnClickListener {
  final SeinCalendarActivity activity;

  NextMonthClickListener(SeinCalendarActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // getActualMaximum(MONTH) is the last month of the year, so from it the calendar goes to the
    // first month of the following year, day 1.
    if (activity.currentMonth.get(Calendar.MONTH) == activity.currentMonth.getActualMaximum(Calendar.MONTH)) {
      activity.currentMonth.set((activity.currentMonth.get(Calendar.YEAR) + 1), activity.currentMonth
          .getActualMinimum(Calendar.MONTH), 1);
    } else {
      // The day of month was pinned to 1 when the adapter was built, so adding a month never
      // spills into the month after.
      activity.currentMonth.set(Calendar.MONTH, activity.currentMonth
          .get(Calendar.MONTH) + 1);
    }
    // Rebuilds the day labels and reloads the trained days for the new month.
    activity.refreshCalendar();
  }
}
