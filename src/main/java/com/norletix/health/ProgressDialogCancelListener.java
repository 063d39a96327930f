/*
 * Closes ProgressActivity's store error dialog by cancelling it when its only button is pressed.
 */
package com.norletix.health;

import android.content.DialogInterface;

class ProgressDialogCancelListener implements DialogInterface.OnClickListener {
  final ProgressActivity activity;

  ProgressDialogCancelListener(ProgressActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
