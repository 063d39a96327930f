package com.norletix.health;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.util.Timer;

/**
 * Summary shown after a session; it returns to the main screen by itself after redirectDelay
 * milliseconds.
 */
public class PostTrainingActivity extends Activity {

  private SharedPreferences prefs;
  private Timer timer;
  Context context;

  private Stage stage;

  /**
   * Milliseconds before the timer task closes this screen, i.e. 6 seconds.
   */
  private int redirectDelay = 6000;

  private void showStageProgress(Stage stage) {
    ProgressBar pb = (ProgressBar) findViewById(R.id.stage_progress_bar);
    pb.setProgress(stage.getTrainingPercent());
    ((TextView) findViewById(R.id.stage_progress_text)).setText(stage.getTrainingPercent() + "%");
    ((LinearLayout) findViewById(R.id.stage_progress)).setVisibility(View.VISIBLE);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Cancelling stops the pending task from opening the main screen after the user has already
    // left with Back.
    timer.cancel();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before anything else because PostTrainingTimerTask builds its Intent from this field.
    context = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.post_training);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Stage id comes from the "stage" preference stored as text; a missing value falls back to
    // stage 1.
    stage = Stage.getStage(Integer.parseInt(prefs.getString("stage", "1")));

    // Show progress on the current stage
    showStageProgress(stage);

    // Show latest score, top score and training length
    TextView scoreView = (TextView) findViewById(R.id.score);
    scoreView.setText(TrainingSession.getLatestScore(stage));

    TextView topScoreView = (TextView) findViewById(R.id.top_score);
    topScoreView.setText(String.valueOf(TrainingSession.getTopScore(stage)));

    TextView trainingLengthView = (TextView) findViewById(R.id.training_length);
    trainingLengthView.setText(TrainingSession.getTrainingLength());

    timer = new Timer();
    timer.schedule(new PostTrainingTimerTask(this), redirectDelay);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Back from hidden: the return home that onStop cancelled is scheduled again.
    timer = new Timer();
    timer.schedule(new PostTrainingTimerTask(this), redirectDelay);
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
    // Hidden or left: the pending return home is cancelled and the timer's thread ends.
    timer.cancel();
    // Report this activity's stop to the tracker
    EasyTracker.getInstance(this).activityStop(this);
  }
}
