/*
 * Reloads the days trained in the activity's current month for its stage and pushes them into the
 * calendar adapter. SeinCalendarActivity posts it to its Handler after every month change.
 */
package com.norletix.health;

import com.norletix.health.models.TrainingSession;

import java.util.Calendar;

class CalendarRefreshTask implements Runnable {
  final SeinCalendarActivity activity;

  CalendarRefreshTask(SeinCalendarActivity seinCalendarActivity) {
    activity = seinCalendarActivity;
  }

  public void run() {
    activity.trainedDays.clear();
    // Calculate the dates on which the user has trained
    activity.trainedDays = TrainingSession.getDaysTrainedInMonth(activity.stage,
        activity.currentMonth.get(Calendar.YEAR), activity.currentMonth.get(Calendar.MONTH));
    // setMarkedDays pads the new list in place, and notifyDataSetChanged then redraws the grid
    // with the icons on those days.
    activity.calendarAdapter.setMarkedDays(activity.trainedDays);
    activity.calendarAdapter.notifyDataSetChanged();
  }
}
