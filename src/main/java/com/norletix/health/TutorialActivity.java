/*
 * Shows the bundled tutorial.html asset in a NoCacheWebView that fills the screen, and reports
 * start and stop to the tracker. A back press runs the default handling and then finish.
 */
package com.norletix.health;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.norletix.health.b.NoCacheWebView;

public class TutorialActivity extends Activity {

  private NoCacheWebView webView;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new NoCacheWebView(this, "file:///android_asset/tutorial.html");
    setContentView(webView);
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
