/*
 * Timed training round: setupGrid shows a grid of images with one target at a random cell, and a
 * countdown runs for the number of seconds stored under "training_length". onStop cancels the
 * countdown and onRestart starts a new one for the time left. A back press cancels it and sends a
 * "cancel_game" event with the elapsed seconds. saveSession stores a TrainingSession for the
 * current stage with the given score and length.
 */
package com.norletix.health;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.util.Date;
import java.util.Random;

public class TrainingActivity extends Activity {

  private SharedPreferences prefs;

  private CountDownTimer countDownTimer;

  private Stage stage;

  /**
   * Nine cells, so the target index is drawn from 0 to 8.
   */
  private int gridSize = 9;

  int durationMillis;
  int targetPosition;
  int score = 0;

  long elapsedMillis;

  private int lengthSeconds;

  /**
   * Creates a fresh adapter and target on each call, so calling it again redraws the grid with a
   * new target position.
   */
  final void setupGrid() {
    GridView gridView = (GridView) findViewById(R.id.gridview);
    TrainingGridAdapter trainingGridAdapter = new TrainingGridAdapter(this, gridSize);
    targetPosition = new Random().nextInt(gridSize);
    trainingGridAdapter.setHighlightPosition(targetPosition);
    gridView.setAdapter(trainingGridAdapter);

    // Enable clicking
    gridView.setOnItemClickListener(new TrainingClickListener(this));
  }

  /**
   * Any failure while creating or saving the session is printed and not rethrown, so the caller
   * carries on without a stored result.
   */
  final void saveSession(int score) {
    Date now = new Date();
    try {
      final TrainingSession trainingSession = new TrainingSession(stage, now, score, lengthSeconds);
      trainingSession.save();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    countDownTimer.cancel();
    // The label carries the configured length, such as "Session_Length-60", and the value is whole
    // seconds elapsed: 25400 ms gives 25.
    EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui_action", "cancel_game",
        "Session_Length-" + lengthSeconds, Long.valueOf(elapsedMillis / 1000L)).build());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sixteen);
    // Runs before the preferences are read here; the adapter reads the stage preference itself.
    setupGrid();

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    lengthSeconds = Integer.parseInt(prefs.getString("training_length", "60"));
    // The stored string must parse as an int; "60" gives 60000 ms.
    durationMillis = lengthSeconds * 1000;
    stage = Stage.getStage(Integer.parseInt(prefs.getString("stage", "1")));

    countDownTimer = new TrainingTimer(this, durationMillis, 1000L).start();
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Back from hidden: the countdown that onStop cancelled goes on with the time that was left.
    countDownTimer = new TrainingTimer(this, durationMillis - elapsedMillis, 1000L).start();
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
    // Cancelling here keeps the countdown from finishing while the screen is hidden; onRestart
    // starts it again.
    countDownTimer.cancel();
    // Report this activity's stop to the tracker
    EasyTracker.getInstance(this).activityStop(this);
  }
}
