/*
 * Drives a timed training round: each tick records elapsed time on the activity, and when time
 * runs out the score is saved and the post-training screen replaces the activity.
 */
package com.norletix.health;

import android.content.Intent;
import android.os.CountDownTimer;

class TrainingTimer extends CountDownTimer {
  final TrainingActivity activity;

  TrainingTimer(TrainingActivity a, long durationMillis, long updateFrequency) {
    super(durationMillis, updateFrequency);
    activity = a;
  }

  @Override
  public void onFinish() {
    activity.saveSession(activity.score);
    Intent postTrainingIntent = new Intent(activity, PostTrainingActivity.class);
    activity.startActivity(postTrainingIntent);
    activity.finish();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Elapsed time is measured against the activity's own durationMillis, so it should match the
    // duration given to the timer; for example 60000 with 45000 left gives 15000.
    activity.elapsedMillis = activity.durationMillis - millisUntilFinished;
  }
}
