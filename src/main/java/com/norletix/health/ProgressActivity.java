/*
 * Progress screen: onFinished reads all stages, shows a progress bar with a percentage for each
 * enabled stage and hides the rows of the others. It then offers a purchase button for the first
 * locked stage that is ready to advance. Views are found by names built from the stage id, such as
 * "stage2_progress_bar", so the layout needs matching ids for every stage. The StageManager is
 * created in onCreate before onFinished runs, handles store results in onActivityResult, and is
 * disposed of in onDestroy.
 */
package com.norletix.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.norletix.health.billing.StageManager;
import com.norletix.health.b.LoadListener;
import com.norletix.health.models.Stage;

import java.util.Iterator;
import java.util.List;

public class ProgressActivity extends Activity implements LoadListener {

  private List stages;

  Stage nextStage;

  StageManager stageManager;

  /**
   * Resolves a view from the text of its id name at run time instead of a compiled R.id constant.
   */
  private View findViewByName(String key) {
    String packageName = getApplicationContext().getPackageName();
    int resID = getResources().getIdentifier(key, "id", packageName);
    return findViewById(resID);
  }

  /**
   * For key "stage2" this fills stage2_progress_bar and stage2_progress_text from
   * getTrainingPercent and shows the stage2_progress row.
   */
  private void updateStageProgress(Stage stage, String key) {
    String progressKey = key + "_progress";
    String progressBarKey = key + "_progress_bar";
    String progressTextKey = key + "_progress_text";

    ProgressBar pb = (ProgressBar) findViewByName(progressBarKey);
    pb.setProgress(stage.getTrainingPercent());
    ((TextView) findViewByName(progressTextKey)).setText(stage.getTrainingPercent() + "%");
    ((LinearLayout) findViewByName(progressKey)).setVisibility(View.VISIBLE);
  }

  /**
   * INVISIBLE keeps the hidden row's space in the layout, so the other rows do not shift.
   */
  private void hideStageProgress(Stage stage, String key) {
    String progressKey = key + "_progress";
    ((LinearLayout) findViewByName(progressKey)).setVisibility(View.INVISIBLE);
  }

  /**
   * Starts with stages.get(1), so at least two stages must exist. Walking from index 1, the
   * purchase views of stages that are enabled or not yet ready are hidden. The loop stops at the
   * first stage that is locked and ready, leaving stagePurchaseKey on that stage; index 0 never
   * gets a purchase button.
   */
  private void updatePurchasePrompt() {
    // Show stage purchase option if next stage isn't yet enabled
    nextStage = (Stage) stages.get(1);

    boolean foundNextStage = false;
    String stagePurchaseKey = "";
    for (int i = 1; i < stages.size(); i++) {
      Stage stage = (Stage) stages.get(i);

      stagePurchaseKey = "stage" + stage.getId() + "_purchase";

      if (stage.enabled == 0 && stage.readyToAdvance()) {
        // Show purchase option on next stage if it's not enabled
        nextStage = (Stage) stages.get(i);
        foundNextStage = true;
        break;
      } else {
        findViewByName(stagePurchaseKey).setVisibility(View.INVISIBLE);
      }
    }

    // The button is shown only if StageManager does not already own that stage. Its click listener
    // reads nextStage from this activity.
    if (foundNextStage && stageManager.isStageOwned(nextStage.getId()) == false) {
      View purchaseView = findViewByName(stagePurchaseKey);
      purchaseView.setVisibility(View.VISIBLE);
      purchaseView.setOnClickListener(new ProgressPurchaseClickListener(this));
    }
  }

  @Override
  public void onFinished() {
    stages = Stage.getAll();

    // Iterate over stages and update associated progress bar
    for (Iterator i = stages.iterator(); i.hasNext();) {
      Stage stage = (Stage) i.next();
      String key = "stage" + stage.getId();

      // Any value of enabled above 0 shows the stage's progress; 0 hides its row.
      if (stage.enabled > 0) {
        updateStageProgress(stage, key);
      } else {
        hideStageProgress(stage, key);
      }
    }

    updatePurchasePrompt();
  }

  public void showStoreError() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(R.string.store_error_title);
    // setCancelable(false) means the dialog closes only through its single button.
    builder.setMessage(R.string.store_error_text).setCancelable(false)
        .setPositiveButton(R.string.store_error_cancel, new ProgressDialogCancelListener(this));

    builder.create().show();
  }

  /**
   * Only results with this request code go to StageManager; if StageManager does not handle one,
   * the default handling runs. Any exception along the way is printed and reported to the user
   * with the store error dialog.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      if (requestCode == 1101021) {
        if (!stageManager.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      showStoreError();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.progress);

    stageManager = new StageManager(this);

    // Called directly, so the screen is filled as soon as the layout is set, right after the
    // StageManager exists.
    onFinished();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (stageManager != null) {
      stageManager.dispose();
    }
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
