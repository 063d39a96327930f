package com.norletix.health;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Static about screen; besides showing the layout it only reports start and stop to the tracker.
 */
public class AboutActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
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
