// Plain stand-in for the analytics tracker service, which is not rebuilt: it logs what the
// screens give it and sends nothing.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class p {
  private static p tracker;

  /** The one tracker. */
  public static synchronized p a(Context context) {
    if (tracker == null) {
      tracker = new p();
    }
    return tracker;
  }

  /** A screen's start. */
  public void a(Activity activity) {
    Log.i("Tracker", "start " + activity.getClass().getSimpleName());
  }

  /** A screen's stop. */
  public void b(Activity activity) {
    Log.i("Tracker", "stop " + activity.getClass().getSimpleName());
  }

  /** A hit. */
  public void a(Map<String, String> hit) {
    Log.i("Tracker", "hit " + hit);
  }
}
