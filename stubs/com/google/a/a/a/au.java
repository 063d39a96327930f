// Plain stand-in for the analytics tracker service's event builder, which is not rebuilt: it
// only turns an event into the hit map that p.a(Map) logs.
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class au {
  private final Map<String, String> hit = new HashMap<String, String>();

  public static au a(String category, String action, String label, Long value) {
    au event = new au();
    event.hit.put("category", category);
    event.hit.put("action", action);
    event.hit.put("label", label);
    event.hit.put("value", String.valueOf(value));
    return event;
  }

  /** The event as a hit. */
  public Map<String, String> a() {
    return hit;
  }
}
