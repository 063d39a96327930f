/*
 * Calendar screen for the stage stored in preferences. It reads the starting date from the
 * intent's "date" extra, builds a CalendarAdapter around currentMonth, and posts
 * CalendarRefreshTask to a Handler to load the trained days. The previous and next listeners
 * change currentMonth and call refreshCalendar, which rebuilds the labels at once and reloads
 * trained days through the same task. These fields are shared with the helper classes, so
 * currentMonth, calendarAdapter, handler and trainedDays must all be set before any helper runs.
 */
package com.norletix.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.norletix.health.models.Stage;

import java.util.ArrayList;
import java.util.Calendar;

public class SeinCalendarActivity extends Activity {

  Stage stage;

  private SharedPreferences prefs;

  public Calendar currentMonth;

  public CalendarAdapter calendarAdapter;

  public Handler handler;
  public ArrayList<String> trainedDays;

  /**
   * One instance is reused for every refresh. It can be built at field time because it only keeps
   * this reference.
   */
  private final Runnable refreshTask = new CalendarRefreshTask(this);

  private Context context;

  /**
   * Labels are redrawn right away, while the trained-day icons load later, when the posted task
   * runs on the main thread's queue.
   */
  public void refreshCalendar() {
    TextView title = (TextView) findViewById(R.id.title);

    calendarAdapter.rebuildDays();
    calendarAdapter.notifyDataSetChanged();
    handler.post(refreshTask);

    title.setText(DateFormat.format("MMMM yyyy", currentMonth));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    context = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.calendar);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    stage = Stage.getStage(Integer.parseInt(prefs.getString("stage", "1")));

    currentMonth = Calendar.getInstance();

    // Sets currentMonth from the extra before the adapter is built, because the adapter pins that
    // same calendar to day 1 of its month.
    onNewIntent(getIntent());

    // Must be non-null before the posted refresh task runs, because the task clears it first.
    trainedDays = new ArrayList<String>();
    calendarAdapter = new CalendarAdapter(this, currentMonth);

    GridView gridview = (GridView) findViewById(R.id.gridview);
    gridview.cancelLongPress();
    gridview.setAdapter(calendarAdapter);

    handler = new Handler();
    handler.post(refreshTask);
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(DateFormat.format("MMMM yyyy", currentMonth));

    TextView previous = (TextView) findViewById(R.id.previous);

    previous.setOnClickListener(new PreviousMonthClickListener(this));

    TextView next = (TextView) findViewById(R.id.next);
    next.setOnClickListener(new NextMonthClickListener(this));
  }

  @Override
  public void onNewIntent(Intent newIntent) {
    // Expects "year-month-day" with a zero-based month, as built by MainActivity; the three parts
    // go straight into Calendar.set.
    String date = newIntent.getStringExtra("date");
    String[] dateArray = date.split("-");
    currentMonth
        .set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Report this activity's start to the tracker
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Report this activity's stop to the tracker
    EasyTracker.getInstance(this).activityStop(this);
  }
}
