/*
 * Manages paid training stages 2 to 4 through a billing helper that is built with an assembled
 * public key and set up as soon as the manager is constructed. A purchase carries as payload an
 * MD5 of the first Google account's name, the SKU and the stage id, and verification accepts a
 * payload matching the hash of any account on the device. Ownership flags, stage enabling and the
 * saved stage preference are also kept here.
 */
package com.norletix.health.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norletix.health.b.LoadListener;
import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class StageManager {
  private Activity activity;
  BillingHelper billingHelper;

  /**
   * Ownership flags read by isStageOwned; they start false, so every stage reads as unowned until
   * something sets them.
   */
  boolean experiencedOwned;
  boolean advancedOwned;
  boolean beginnerPlusOwned;

  // Verification
  private final String publicKeyHead =
    "jiw+p61auCXDPNwHNpnYMLTZr+XpLEG0lOWB0Hv+" +
    "AXF6vXJb4fg53BzPR0xO/kUs8AIvsMX7jZn";
  private final String publicKeyTail =
    "jwj9Bg+55CI54O5cbRN+BhE3DEMPDGhF+yyVclB" +
    "VBR+vYki9PRiIHBbJNowKciiDLIxpusaIU8NWPR" +
    "q/mbQIdaQIDAQAB";

  InventoryCallback inventoryCallback = new InventoryQueryListener(this);
  PurchaseCallback purchaseCallback = new PurchaseFinishedListener(this);

  public StageManager(Activity a) {
    activity = a;
    setUpHelper();
  }

  /*package*/ void setStageEnabled(long id, boolean enabled) {
    // Disabling a stage also deletes its training sessions before saving; enabling leaves existing
    // sessions alone.
    Stage s = Stage.getStage(id);
    if (enabled) {
      s.enabled = 1;
    } else {
      s.enabled = 0;
      TrainingSession.deleteTrainingSessionsForStage(s);
    }
    s.save();
  }

  private void launchPurchase(String sku, String payload) {
    billingHelper.launchPurchaseFlow(activity, sku, 1101021, purchaseCallback, payload);
  }

  // One MD5 verification string per Google account on the device
  private final String[] computeAccountHashes(String sku, long stageId) {
    AccountManager am = AccountManager.get(activity);
    Account[] accounts = am.getAccountsByType("com.google");
    // Empty when the device has no Google accounts.
    String[] ret = new String[accounts.length];

    for (int i = 0; i < ret.length; i++) {
      Account a = accounts[i];
      // Account name, SKU and stage id are joined with no separator, for example a name followed
      // by health.experienced and 3.
      StringBuilder builder = new StringBuilder(a.name).append(sku).append(stageId);

      // If hashing fails the slot stays null and the loop moves on to the next account.
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Signum 1 keeps the digest non-negative, and %032x pads to 32 hex digits so leading zero
        // bytes are not lost.
        BigInteger bi = new BigInteger(1, md.digest(builder.toString().getBytes()));
        ret[i] = new String(String.format("%032x", bi));
      } catch (Exception e) {
        Log.e("PlayStoreStageManager", e.toString());
      }
    }

    return ret;
  }

  /*package*/ final void syncStagePreference() {
    try {
      SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
      Stage.getStage(Long.valueOf(prefs.getString("stage", "")));
      List<Stage> stages = Stage.getEnabledStages();
      // An empty stage list makes this index -1, which throws; like a failed lookup above, the
      // catch then leaves the preference unchanged.
      String newStagePref = Long.toString(stages.get(stages.size() - 1).getId());

      // Point the preference at the last enabled stage
      prefs.edit().putString("stage", newStagePref).apply();
    } catch (Exception e) {
      Log.e("PlayStoreStageManager", e.toString());
    }
  }

  private final String buildPublicKey() {
    // Only the head is reversed; the tail is appended, and each insert at index 0 lands before the
    // previous one, so the last literal inserted comes first.
    StringBuilder builder = new StringBuilder(publicKeyHead).reverse();
    builder.insert(0, "KEzbvqTULvMuIoE0jPewT0SPXkX/VbA5zqgKBrPGIVxraS6QHvc9UavRTUAq0euzhACXoHwPPJu");
    builder.append(publicKeyTail);
    builder.insert(0, "/kct8BfrJqXyFNOlHLuAKsnradufHKutdMZNJCEdTSQZGjcpQhemW0Cg6GueDMaDlE6VyG4fjog");
    builder.insert(0, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfyv9Hg8T0rNXHPtCcEOWwH8MTWgjg");
    return builder.toString();
  }

  // Maps a product SKU to its stage id, or -1 if unknown
  public final long stageIdForSku(String sku) {
    long stageId = -1;
    if ("health.beginner_plus".equals(sku)) {
      stageId = 2;
    } else if ("health.experienced".equals(sku)) {
      stageId = 3;
    } else if ("health.advanced".equals(sku)) {
      stageId = 4;
    }

    return stageId;
  }

  /**
   * Inverse of stageIdForSku; any id other than 2, 3 or 4 yields null.
   */
  public final String skuForStage(long stageId) {
    if (stageId == 2) {
      return "health.beginner_plus";
    } else if (stageId == 3) {
      return "health.experienced";
    } else if (stageId == 4) {
      return "health.advanced";
    } else {
      return null;
    }
  }

  public void setUpHelper() {
    // Each call replaces the helper and starts setup again, with SetupFinishedListener receiving
    // the outcome.
    billingHelper = new BillingHelper(activity, buildPublicKey());
    billingHelper.setDebugLogging(false);
    billingHelper.startSetup(new SetupFinishedListener(this));
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Needs the helper to exist, so call it only before dispose clears it.
    return billingHelper.handleActivityResult(requestCode, resultCode, data);
  }

  public boolean verifyPurchase(Purchase p) {
    boolean status = false;
    // A null purchase is reported as unverified.
    if (p != null) {
      String sku = p.getSku();
      String[] verificationStrings = computeAccountHashes(sku, stageIdForSku(sku));
      for (String s : verificationStrings) {
        // The payload must equal one account's hash for this SKU and its mapped stage id; a null
        // slot never matches.
        if (p.getDeveloperPayload().equals(s)) {
          status = true;
          break;
        }
      }
    }

    return status;
  }

  public void dispose() {
    if (billingHelper != null) {
      billingHelper.dispose();
      // Clearing the field makes a second dispose call do nothing.
      billingHelper = null;
    }
  }

  public boolean isStageOwned(long id) {
    // Ids other than 2, 3 and 4 always read as unowned.
    boolean status = false;
    if (id == 2) {
      status = beginnerPlusOwned;
    } else if (id == 3) {
      status = experiencedOwned;
    } else if (id == 4) {
      status = advancedOwned;
    }

    return status;
  }

  /**
   * The host activity must implement LoadListener, or the cast throws.
   */
  public void returnToHost() {
    ((LoadListener) activity).onFinished();
  }
  
  public void purchaseStage(long id) {
    // An owned stage, an id without a SKU, or a device with no Google accounts starts no purchase
    // flow.
    if (!isStageOwned(id)) {
      String sku = skuForStage(id);
      if (sku != null) {
        // Fetch verification strings (1 per account)
        String[] verificationStrings = computeAccountHashes(sku, id);
        if (verificationStrings.length >= 1) {
          // Use the first account's string
          launchPurchase(sku, verificationStrings[0]);
        }
      }
    }
  }
}
