/*
 * installStore registers StoreStandIn with Robolectric for the store's bind intent, and the other
 * tests call it before building activities so that billing setup finds a service. start resolves
 * the launcher activity from the manifest, drives it through setup, drains the main looper and
 * walks the visible view tree.
 */
package com.norletix.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, not a test (the test run leaves it out): Robolectric is the host. It
 * makes the store's billing stand-in reachable, as a device with the store would, launches the
 * manifest's launcher activity with the manifest's Application and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  /** Binds the store stand-in to the store's billing action, as the store app does on a device. */
  public static void installStore(Application app) {
    // Action and package must both match the intent BillingHelper.startSetup binds with; otherwise
    // bindService fails and setup reports code 3.
    Intent bind = new Intent(StoreStandIn.BIND_ACTION).setPackage("com.android.vending");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending", StoreStandIn.class.getName()), new StoreStandIn(app));
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    installStore(app);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // asSubclass throws ClassCastException if the launcher class is not an Activity.
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
    // Runs what the activity posted during setup, such as replies delivered through the main
    // looper, before the screen is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    System.out.println("== " + app.getClass().getName() + " / " + launcher.getSimpleName()
        + ": " + screen.getTitle() + " ==");
    print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
  }

  private static void print(View view) {
    // A hidden view hides its whole subtree, so nothing beneath it prints.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Button is tested before TextView because it extends TextView; other leaf views, such as
    // images, print nothing.
    if (view instanceof Button) {
      System.out.println("[ " + ((Button) view).getText() + " ]");
    } else if (view instanceof TextView) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
