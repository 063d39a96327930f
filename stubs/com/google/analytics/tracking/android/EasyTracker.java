// Plain stand-in for the analytics tracker service, which is not rebuilt: it logs what the
// screens give it and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
  private static EasyTracker tracker;

  /** The one tracker. */
  public static synchronized EasyTracker getInstance(Context context) {
    // The context goes unused; the real tracker loads its settings through it.
    if (tracker == null) {
      tracker = new EasyTracker();
    }
    return tracker;
  }

  /** A screen's start. */
  public void activityStart(Activity activity) {
    Log.i("Tracker", "start " + activity.getClass().getSimpleName());
  }

  /** A screen's stop. */
  public void activityStop(Activity activity) {
    Log.i("Tracker", "stop " + activity.getClass().getSimpleName());
  }

  /** A hit. */
  public void send(Map<String, String> hit) {
    Log.i("Tracker", "hit " + hit);
  }
}
