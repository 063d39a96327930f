/*
 * Purchase button handler: asks the activity's StageManager to buy nextStage, as chosen by
 * updatePurchasePrompt, and hides the button if the stage is owned right after the call.
 */
package com.norletix.health;

import android.view.View;

class ProgressPurchaseClickListener implements View.OnClickListener {
  final ProgressActivity activity;

  ProgressPurchaseClickListener(ProgressActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    long nextTrainingStage = activity.nextStage.getId();
    activity.stageManager.purchaseStage(nextTrainingStage);

    if (activity.stageManager.isStageOwned(nextTrainingStage)) {
      view.setVisibility(View.INVISIBLE);
    }
  }
}
