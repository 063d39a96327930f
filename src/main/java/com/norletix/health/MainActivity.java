/*
 * Home screen: six buttons each open another screen or the feedback web page, and the options menu
 * opens the settings screen. On creation it writes a default "stage" value of "1" if none is
 * stored, so the screens that parse that preference find one. It creates a StageManager only when
 * AdsEnabledChecker.isEnabled allows it and disposes of it in onDestroy. Start and stop are
 * reported to the tracker.
 */
package com.norletix.health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.norletix.health.billing.StageManager;
import com.norletix.health.b.AdsEnabledChecker;
import com.norletix.health.b.LoadListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MainActivity extends Activity implements View.OnClickListener, LoadListener {

  private SharedPreferences prefs;

  private StageManager stageManager;

  String tag = "Main";

  @Override
  public void onClick(View v) {
    // Any view id not listed here does nothing. All six buttons are registered with this listener
    // in onCreate.
    switch (v.getId()) {
    case R.id.train_button:
      startActivity(new Intent(this, TrainingActivity.class));
      break;
    case R.id.tutorial_button:
      startActivity(new Intent(this, TutorialActivity.class));
      break;
    case R.id.progress_button:
      startActivity(new Intent(this, ProgressActivity.class));
      break;
    case R.id.calendar_button:
      GregorianCalendar currentDay = new GregorianCalendar();
      Intent calendarIntent = new Intent(this, SeinCalendarActivity.class);
      // Calendar.MONTH is zero-based, so January 5 becomes YEAR-0-5.
      // SeinCalendarActivity.onNewIntent hands the month straight back to Calendar.set, which is
      // zero-based too, so neither side converts it.
      String dateString = currentDay.get(Calendar.YEAR) + "-" + currentDay.get(Calendar.MONTH) + "-"
          + currentDay.get(Calendar.DATE);
      calendarIntent.putExtra("date", dateString);
      startActivity(calendarIntent);
      break;
    case R.id.about_button:
      startActivity(new Intent(this, AboutActivity.class));
      break;
    case R.id.feedback_button:
      String url = "http://www.app-site.example/feedback/";
      // An ACTION_VIEW intent with the page address lets the system pick an app that can open it.
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      startActivity(i);
      break;
    }
  }

  /**
   * Callback from LoadListener; nothing happens on this screen when it fires.
   */
  @Override
  public void onFinished() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    findViewById(R.id.train_button).setOnClickListener(this);
    findViewById(R.id.tutorial_button).setOnClickListener(this);
    findViewById(R.id.progress_button).setOnClickListener(this);
    findViewById(R.id.calendar_button).setOnClickListener(this);
    findViewById(R.id.about_button).setOnClickListener(this);
    findViewById(R.id.feedback_button).setOnClickListener(this);

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.getString("training_length", "60");

    // The stage manager is only created when AdsEnabledChecker allows it, so stageManager can
    // stay null and onDestroy must check for that.
    if (AdsEnabledChecker.isEnabled(this)) {
      stageManager = new StageManager(this);
    }

    // Give the stage preference a default value
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Writes only when the key is absent, so a stage picked in the settings screen is not reset
    // here. apply writes in the background.
    if (!prefs.contains("stage")) {
      prefs.edit().putString("stage", "1").apply();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (stageManager != null) {
      stageManager.dispose();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true only for the settings item, marking the selection as handled; any other item
    // returns false.
    boolean result = false;

    switch (item.getItemId()) {
    case R.id.settings:
      Intent intent = new Intent(this, BasicTrainingPrefs.class);
      startActivity(intent);
      result = true;
      break;
    }

    return result;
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
