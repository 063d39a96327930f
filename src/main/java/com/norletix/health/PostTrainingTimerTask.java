/*
 * Runs on the Timer thread once PostTrainingActivity's delay has passed. It closes that screen and
 * opens the home screen through the context field set in that activity's onCreate.
 */
package com.norletix.health;

import android.content.Intent;

import java.util.TimerTask;

class PostTrainingTimerTask extends TimerTask {
  final PostTrainingActivity activity;

  PostTrainingTimerTask(PostTrainingActivity activity) {
    this.activity = activity;
  }

  public void run() {
    activity.finish();

    // Go back to the main activity.
    Intent mainIntent = new Intent(activity.context, MainActivity.class);
    activity.startActivity(mainIntent);
  }
}
