/*
 * Scores a tap on the activity's target grid cell by raising the score and rebuilding the grid;
 * taps elsewhere are ignored.
 */
package com.norletix.health;

import android.view.View;
import android.widget.AdapterView;

class TrainingClickListener implements AdapterView.OnItemClickListener {
  final TrainingActivity activity;
  TrainingClickListener(TrainingActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    if (position == activity.targetPosition) {
      activity.score++;
      activity.setupGrid();
    }
  }
}
