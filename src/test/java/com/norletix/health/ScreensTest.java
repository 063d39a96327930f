/*
 * Each test builds one screen with Robolectric and checks it through its views, the intents it
 * starts, shared preferences and the saved TrainingSession records. Timed behaviour is driven two
 * ways: idleFor advances the main looper's clock, while the summary screen's return home is waited
 * for with real sleeps. prefs is the default preference file the screens read, for example for the
 * chosen stage.
 */
package com.norletix.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norletix.health.models.Stage;
import com.norletix.health.models.TrainingSession;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each screen from the app's start, with the manifest's Application and seeded database. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  private static String text(android.app.Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Advances the main looper's clock and runs every message due within that span, so timers fire
   * without real waiting.
   */
  private static void idleFor(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void homeButtonsAndMenuOpenTheirScreens() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    int[] buttons = { R.id.train_button, R.id.tutorial_button, R.id.progress_button, R.id.about_button };
    Class<?>[] screens = { TrainingActivity.class, TutorialActivity.class, ProgressActivity.class, AboutActivity.class };
    // buttons[i] pairs with screens[i]; getNextStartedActivity removes the intent it returns, so
    // each click is checked against its own intent.
    for (int i = 0; i < buttons.length; i++) {
      home.findViewById(buttons[i]).performClick();
      assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
    home.findViewById(R.id.calendar_button).performClick();
    Intent calendar = shadowOf(home).getNextStartedActivity();
    Calendar today = Calendar.getInstance();
    assertEquals(SeinCalendarActivity.class.getName(), calendar.getComponent().getClassName());
    // Calendar.MONTH is zero-based and nothing is padded, so the fifth day of the third month of
    // year y is expected as y-2-5.
    assertEquals(today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DATE),
        calendar.getStringExtra("date"));
    home.findViewById(R.id.feedback_button).performClick();
    Intent feedback = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, feedback.getAction());
    assertTrue(feedback.getDataString().startsWith("http"));
    assertTrue(shadowOf(home).clickMenuItem(R.id.settings));
    assertEquals(BasicTrainingPrefs.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void homeStoresTheDefaultStageOnceAndKeepsTheUsers() {
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals("1", prefs.getString("stage", null));
    prefs.edit().putString("stage", "3").apply();
    // The first launch wrote 1 because no stage was stored; this one finds 3 and must leave it.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals("3", prefs.getString("stage", null));
  }

  @Test
  public void homeSyncsTheStoreOnlyWithAConnectedNetwork() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // One launch with the default connected network binds one billing connection.
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network AdsEnabledChecker.isEnabled is false; the count stays 1 because the
    // first activity's binding remains and this launch adds none.
    shadowOf(network).setActiveNetworkInfo(null);
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
  }

  @Test
  public void trainingScoresTargetTapsAndSavesTheSessionWhenTimeRunsOut() {
    TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
    GridView grid = training.findViewById(R.id.gridview);
    ListAdapter cells = grid.getAdapter();
    assertEquals(9, cells.getCount());
    int target = training.targetPosition;
    for (int i = 0; i < 9; i++) {
      ImageView cell = (ImageView) cells.getView(i, null, grid);
      int image = shadowOf(cell.getDrawable()).getCreatedFromResId();
      // Exactly the target cell shows pos1, and every other cell shows something else.
      assertEquals(i == target, image == R.drawable.pos1);
    }
    // (target + 1) % 9 is always a different cell, wrapping from 8 to 0; a miss leaves both the
    // score and the adapter unchanged.
    grid.performItemClick(null, (target + 1) % 9, 0);
    assertEquals(0, training.score);
    assertSame(cells, grid.getAdapter());
    grid.performItemClick(null, target, 0);
    assertEquals(1, training.score);
    assertNotSame(cells, grid.getAdapter());

    // 61 seconds passes the default 60-second length, so the session is saved with score 1 and a
    // total length of 1.
    idleFor(61);
    assertEquals("1", TrainingSession.getLatestScore(Stage.getStage(1)));
    assertEquals("1", TrainingSession.getTrainingLength());
    assertEquals(PostTrainingActivity.class.getName(), shadowOf(training).getNextStartedActivity().getComponent().getClassName());
    assertTrue(training.isFinishing());
  }

  @Test
  public void trainingLeftAndResumedEndsWhenTheTimeLeftRunsOut() {
    ActivityController<TrainingActivity> training = Robolectric.buildActivity(TrainingActivity.class).setup();
    // The activity runs 20 seconds and is then stopped; the next 61 seconds must not end the
    // session, so nothing is saved.
    idleFor(20);
    training.pause().stop();
    idleFor(61);
    assertEquals("0", TrainingSession.getTrainingLength());
    training.restart().resume();
    // Once resumed, only the 40 seconds left are needed: 20 + 40 = 60, and 41 goes just past it.
    idleFor(41);
    assertEquals("1", TrainingSession.getTrainingLength());
    assertTrue(training.get().isFinishing());
  }

  @Test
  public void backCancelsTheTrainingCountdownAndReportsIt() {
    TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
    // Back is pressed at 12 seconds; the further 61 would have ended the session, yet nothing is
    // saved and nothing is started.
    idleFor(12);
    training.onBackPressed();
    idleFor(61);
    assertEquals("0", TrainingSession.getTrainingLength());
    assertNull(shadowOf(training).getNextStartedActivity());
    // ShadowLog keeps what was logged under the Tracker tag, and the cancel must be reported with
    // the session length 60.
    String hits = ShadowLog.getLogsForTag("Tracker").toString();
    assertTrue(hits, hits.contains("cancel_game") && hits.contains("Session_Length-60"));
  }

  @Test
  public void summaryShowsTheStageResultsAndReturnsHomeByItself() throws Exception {
    Stage first = Stage.getStage(1);
    // Two stage-1 sessions: score 20 over 60 seconds, then 12 over 90. The latest score is 12, the
    // best is 20, and the 150 seconds together are expected as a length of 2.
    new TrainingSession(first, new Date(), 20, 60).save();
    new TrainingSession(first, new Date(), 12, 90).save();
    PostTrainingActivity summary = Robolectric.buildActivity(PostTrainingActivity.class).setup().get();
    assertEquals("38%", text(summary, R.id.stage_progress_text));
    assertEquals("12", text(summary, R.id.score));
    assertEquals("20", text(summary, R.id.top_score));
    assertEquals("2", text(summary, R.id.training_length));
    Intent next = null;
    // Real sleeps rather than looper idling, up to 80 × 100 ms = 8 seconds; if nothing starts,
    // next stays null and the getComponent call below fails the test.
    for (int i = 0; i < 80 && next == null; i++) {
      Thread.sleep(100);
      next = shadowOf(summary).getNextStartedActivity();
    }
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(summary.isFinishing());
  }

  @Test
  public void backCancelsTheSummarysReturnHome() throws Exception {
    PostTrainingActivity summary = Robolectric.buildActivity(PostTrainingActivity.class).setup().get();
    summary.onBackPressed();
    // 6.5 seconds of real time, within the 8 seconds the previous test waits, must pass with no
    // activity started.
    Thread.sleep(6500);
    assertNull(shadowOf(summary).getNextStartedActivity());
  }

  private static SeinCalendarActivity openCalendar(String date) {
    SeinCalendarActivity calendar = Robolectric.buildActivity(SeinCalendarActivity.class,
        new Intent().putExtra("date", date)).setup().get();
    // The date extra picks the month, and idling runs the work the activity posted while loading
    // it.
    shadowOf(Looper.getMainLooper()).idle();
    return calendar;
  }

  @Test
  public void calendarHighlightsTodayAndMarksTrainedDaysAfterTheLeadingBlanks() {
    Calendar today = Calendar.getInstance();
    new TrainingSession(Stage.getStage(1), today.getTime(), 10, 60).save();
    SeinCalendarActivity calendar = openCalendar(
        today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DATE));
    Calendar first = (Calendar) today.clone();
    first.set(Calendar.DAY_OF_MONTH, 1);
    // DAY_OF_WEEK counts from Sunday = 1, so a month starting on a Wednesday (4) needs 3 blank
    // cells and one starting on a Sunday needs none.
    int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
    String[] labels = calendar.calendarAdapter.dayLabels;
    for (int i = 0; i < blanks; i++) {
      assertEquals("", labels[i]);
    }
    assertEquals("1", labels[blanks]);
    // Blanks plus one label per day: 3 blanks and a 31-day month give 34 labels.
    assertEquals(blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH), labels.length);

    GridView grid = calendar.findViewById(R.id.gridview);
    // Cells are zero-based, so with 3 blanks the tenth day is cell 12.
    int todayCell = blanks + today.get(Calendar.DATE) - 1;
    View cell = calendar.calendarAdapter.getView(todayCell, null, grid);
    assertEquals(R.drawable.item_background_focused, shadowOf(cell.getBackground()).getCreatedFromResId());
    assertEquals(View.VISIBLE, cell.findViewById(R.id.date_icon).getVisibility());
    // The comparison cell is the first day, or the second when today is the first, so it is never
    // today and, with only today trained, carries no mark.
    View other = calendar.calendarAdapter.getView(todayCell == blanks ? blanks + 1 : blanks, null, grid);
    assertEquals(R.drawable.list_item_background, shadowOf(other.getBackground()).getCreatedFromResId());
    assertEquals(View.INVISIBLE, other.findViewById(R.id.date_icon).getVisibility());
  }

  @Test
  public void calendarStepsAcrossYearEndsAndReloadsTheMarks() {
    Calendar day = Calendar.getInstance();
    day.set(2026, Calendar.JANUARY, 2);
    new TrainingSession(Stage.getStage(1), day.getTime(), 10, 60).save();
    // The month field is zero-based, so the 11 here opens December; the session saved above lies
    // in the following January, so December has no marks.
    SeinCalendarActivity calendar = openCalendar("2025-11-20");
    assertEquals("December 2025", text(calendar, R.id.title));
    assertTrue(calendar.trainedDays.isEmpty());
    calendar.findViewById(R.id.next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("January 2026", text(calendar, R.id.title));
    assertEquals(List.of("02"), calendar.trainedDays);
    calendar.findViewById(R.id.previous).performClick();
    // Stepping back across the year end reloads the marks for December, which has none.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("December 2025", text(calendar, R.id.title));
    assertTrue(calendar.trainedDays.isEmpty());
  }

  @Test
  public void settingsOfferOnlyEnabledStagesAndTheChosenLengthTimesTheNextSession() {
    Stage third = Stage.getStage(3);
    // Stage 3 is enabled and stage 2 is not, so only Beginner and Experienced, with values 1 and
    // 3, are offered.
    third.enabled = 1;
    third.save();
    BasicTrainingPrefs settings = Robolectric.buildActivity(BasicTrainingPrefs.class).setup().get();
    ListPreference stage = (ListPreference) settings.findPreference("stage");
    assertArrayEquals(new String[] { "Beginner", "Experienced" }, stage.getEntries());
    assertArrayEquals(new String[] { "1", "3" }, stage.getEntryValues());
    ((ListPreference) settings.findPreference("training_length")).setValue("30");
    TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
    assertEquals(30000, training.durationMillis);
  }

  private static View content(android.app.Activity screen) {
    // The first child of android.R.id.content is the root of the activity's content view.
    return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void tutorialLoadsTheBundledPageAndAboutAndTipsShowTheirLayouts() throws Exception {
    WebView page = (WebView) content(Robolectric.buildActivity(TutorialActivity.class).setup().get());
    assertEquals("file:///android_asset/tutorial.html", shadowOf(page).getLastLoadedUrl());
    try (Scanner html = new Scanner(app.getAssets().open("tutorial.html"))) {
      // The \A delimiter matches only at the start of input, so next returns the whole asset.
      assertTrue(html.useDelimiter("\\A").next().contains("How to play"));
    }
    assertEquals(app.getString(R.string.about_text),
        ((TextView) content(Robolectric.buildActivity(AboutActivity.class).setup().get())).getText().toString());
    assertEquals(app.getString(R.string.tips_text),
        ((TextView) content(Robolectric.buildActivity(TipsActivity.class).setup().get())).getText().toString());
  }
}
