// Plain stand-in for the analytics tracker service's event builder, which is not rebuilt: it
// only turns an event into the hit map that EasyTracker.send logs.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  private final Map<String, String> hit = new HashMap<String, String>();

  public static MapBuilder createEvent(String category, String action, String label, Long value) {
    MapBuilder event = new MapBuilder();
    // Plain keys; the real builder uses &ec, &ea, &el, &ev.
    event.hit.put("category", category);
    event.hit.put("action", action);
    event.hit.put("label", label);
    event.hit.put("value", String.valueOf(value));
    return event;
  }

  /** The event as a hit. */
  public Map<String, String> build() {
    return hit;
  }
}
