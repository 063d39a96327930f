/*
 * Covers billing from setup to purchase: setUp builds a BillingHelper and drains the main looper
 * so its connection callback runs, the sync test lets ProgressActivity query a store that owns
 * nothing, and the purchase test calls PurchaseFinishedListener directly. accountHash and
 * purchaseJson are shared with ProgressActivityTest for building payloads and purchase data.
 */
package com.norletix.health.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.norletix.health.AppStart;
import com.norletix.health.ProgressActivity;
import com.norletix.health.R;
import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
  /**
   * accountHash and addAccount both use this name, so a payload hashed here matches the account
   * added to the device.
   */
  static final String ACCOUNT = "player@example.com";

  /** The payload the app asks the store to keep for this account, SKU and stage. */
  public static String accountHash(String sku, long stageId) throws Exception {
    // Hashes the name, SKU and stage id concatenated, with stage 2 appended as the text 2;
    // BigInteger with signum 1 reads the digest as positive, and %032x zero-pads to 32 lowercase
    // hex digits so a leading zero byte is kept.
    byte[] digest = MessageDigest.getInstance("MD5").digest((ACCOUNT + sku + stageId).getBytes());
    return String.format("%032x", new BigInteger(1, digest));
  }

  public static void addAccount(Application app) {
    shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
  }

  private static List<BillingResult> setUp(Application app) {
    List<BillingResult> results = new ArrayList<BillingResult>();
    // Each call makes a new helper and a new binding, and results collects every setup callback.
    new BillingHelper(app, "key").startSetup(results::add);
    // Binding results are delivered through the main looper, and idling makes them arrive before
    // the list is read.
    shadowOf(Looper.getMainLooper()).idle();
    return results;
  }

  @Test
  public void setupFailsCleanlyWithoutTheStoreAndSucceedsWithIt() {
    Application app = RuntimeEnvironment.getApplication();
    List<BillingResult> results = setUp(app);
    assertEquals(1, results.size());
    // No service is registered for the bind intent yet, so setup reports failure.
    assertTrue(results.get(0).isFailure());

    AppStart.installStore(app);
    results = setUp(app);
    assertEquals(1, results.size());
    assertTrue(results.get(0).isSuccess());
  }

  @Test
  public void storeSyncWithNothingOwnedLocksLaterStagesAndRefreshesTheHost() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppStart.installStore(app);
    // Stages 2 and 3 are marked enabled, each with a session; the store owns nothing, so the sync
    // should lock them again.
    for (long id = 2; id <= 3; id++) {
      Stage stage = Stage.getStage(id);
      stage.enabled = 1;
      stage.save();
      new TrainingSession(stage, new Date(), 10, 60).save();
    }
    new TrainingSession(Stage.getStage(1), new Date(), 10, 60).save();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    prefs.edit().putString("stage", "3").apply();

    ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
    // Progress showed stage 3 at its start; only the host's refresh after the sync hides it.
    for (int i = 0; i < 500 && !"1".equals(prefs.getString("stage", "")); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertEquals("1", prefs.getString("stage", ""));
    assertEquals(1, Stage.getEnabledStages().size());
    assertEquals("1", TrainingSession.getTrainingLength()); // only stage 1's minute is left
    assertEquals(View.INVISIBLE, progress.findViewById(R.id.stage3_progress).getVisibility());
  }

  /** The store's JSON for a purchased, not refunded product. */
  public static String purchaseJson(String sku, String payload) {
    // purchaseState 0 marks the item as purchased; sku and payload are inserted as given.
    return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\"" + payload + "\"}";
  }

  private static Purchase purchase(String sku, String payload) throws Exception {
    // The signature is never checked here, because Purchase keeps only the parsed fields and the
    // listener is called directly, bypassing handleActivityResult.
    return new Purchase("inapp", purchaseJson(sku, payload), "signature");
  }

  @Test
  public void aVerifiedPurchaseEnablesItsStageOnlyWithTheAccountsPayload() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    addAccount(app);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stage", "1").apply();
    ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
    StageManager manager = new StageManager(progress);
    PurchaseCallback listener = new PurchaseFinishedListener(manager);
    BillingResult ok = new BillingResult(0, "ok");

    // Right SKU but the wrong payload: the hash was made for stage 2's SKU, so stage 3 stays
    // locked.
    listener.onPurchase(ok, purchase("health.experienced", accountHash("health.beginner_plus", 2)));
    assertFalse(manager.isStageOwned(3));
    assertEquals(0, Stage.getStage(3).enabled);

    // With the payload hashed for its own SKU and stage, the purchase enables stage 3, selects it
    // and shows its progress row.
    listener.onPurchase(ok, purchase("health.experienced", accountHash("health.experienced", 3)));
    assertTrue(manager.isStageOwned(3));
    assertEquals(1, Stage.getStage(3).enabled);
    assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("stage", ""));
    assertEquals(View.VISIBLE, progress.findViewById(R.id.stage3_progress).getVisibility());
  }
}
