/*
 * Each test starts with the store bound, an account added, stage 1 chosen and two stage-1 sessions
 * saved, then opens ProgressActivity. The first test checks which rows and offers are shown; the
 * second drives the stage 2 offer through a launch, a foreign request code, a cancel, a result
 * with a bad signature and a result after dispose.
 */
package com.norletix.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletix.health.billing.BillingTest;
import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
  private ProgressActivity progress;

  @Before
  public void openWithStageTwoReady() {
    Application app = RuntimeEnvironment.getApplication();
    AppStart.installStore(app);
    // Adds the account that BillingTest.accountHash hashes, so the payload built in the second
    // test belongs to this device's account.
    BillingTest.addAccount(app);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stage", "1").apply();
    // Two days in the period and an improvement of 60: stage 1 reaches 80 of its 60 percent.
    Stage first = Stage.getStage(1);
    // 86400000 ms is one day, so this session falls on the day before.
    new TrainingSession(first, new Date(System.currentTimeMillis() - 86400000L), 10, 60).save();
    new TrainingSession(first, new Date(), 16, 60).save();
    progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
  }

  @Test
  public void enabledStagesShowTheirPercentAndTheReadyLockedStageIsOffered() {
    assertEquals(View.VISIBLE, progress.findViewById(R.id.stage1_progress).getVisibility());
    assertEquals(80, ((ProgressBar) progress.findViewById(R.id.stage1_progress_bar)).getProgress());
    assertEquals("80%", ((TextView) progress.findViewById(R.id.stage1_progress_text)).getText().toString());
    // Stages 2 to 4 are locked, so their progress rows are hidden, and of the offers only stage
    // 2's is shown.
    for (int id : new int[] { R.id.stage2_progress, R.id.stage3_progress, R.id.stage4_progress,
        R.id.stage3_purchase, R.id.stage4_purchase }) {
      assertEquals(View.INVISIBLE, progress.findViewById(id).getVisibility());
    }
    assertEquals(View.VISIBLE, progress.findViewById(R.id.stage2_purchase).getVisibility());
  }

  @Test
  public void purchaseFlowRunsThroughTheStoreAndRefusesWhatIsNotAVerifiedPurchase() throws Exception {
    View offer = progress.findViewById(R.id.stage2_purchase);
    offer.performClick();
    // The offer's click is expected to launch the buy intent with this request code.
    assertEquals(1101021, shadowOf(progress).getLastIntentSenderRequest().requestCode);
    // A different request code is not taken, matching the first check in
    // BillingHelper.handleActivityResult.
    assertFalse(progress.stageManager.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
    // A cancel reaches the callback as RESULT_USER_CANCELLED and clears the pending flow, so stage
    // 2 stays disabled and the next result needs a fresh click.
    shadowOf(progress).callOnActivityResult(1101021, Activity.RESULT_CANCELED, null);
    assertEquals(0, Stage.getStage(2).enabled);

    // The account's payload, but a signature the app's key didn't make.
    offer.performClick();
    Intent data = new Intent()
        .putExtra("INAPP_PURCHASE_DATA", BillingTest.purchaseJson("health.beginner_plus",
            BillingTest.accountHash("health.beginner_plus", 2)))
        .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
    // The signature fails verify, so the callback gets RESULT_VERIFICATION_FAILED and no purchase;
    // the stage stays locked and its offer stays visible.
    shadowOf(progress).callOnActivityResult(1101021, Activity.RESULT_OK, data);
    assertEquals(0, Stage.getStage(2).enabled);
    assertFalse(progress.stageManager.isStageOwned(2));
    assertEquals(View.VISIBLE, offer.getVisibility());

    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    progress.stageManager.dispose();
    // The same result now arrives with no pending flow, and the test expects it to end in a shown
    // alert dialog rather than a purchase.
    shadowOf(progress).callOnActivityResult(1101021, Activity.RESULT_OK, data);
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
