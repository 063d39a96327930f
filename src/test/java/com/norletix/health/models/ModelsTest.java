/*
 * Checks the stage and training-session models against the freshly seeded database: each test
 * saves sessions through train, dated whole days back from now, then reads derived figures such as
 * training percent, improvement, days trained, scores and minutes. The assertions assume four
 * seeded stages with only stage 1 enabled and no session when a test begins. Stage 2 sessions are
 * mixed in to show that per-stage queries leave them out.
 */
package com.norletix.health.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models through the seeded database of a fresh install and the ORM replacement. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

  /**
   * The L suffix keeps daysAgo * 86400000L in long arithmetic: 30 days is 2592000000 ms, more than
   * an int holds.
   */
  static TrainingSession train(Stage stage, int daysAgo, int successes, int seconds) {
    TrainingSession session = new TrainingSession(stage,
        new Date(System.currentTimeMillis() - daysAgo * 86400000L), successes, seconds);
    session.save();
    return session;
  }

  @Test
  public void trainingPercentIsHalfDiligenceHalfImprovementAndNeverFalls() {
    Stage stage = Stage.getStage(1);
    assertEquals(0, stage.getTrainingPercent());
    // One day of the three required in seven: 77.7 diligence; no improvement yet.
    train(stage, 0, 10, 60);
    // Half of 77.7 is 38.85, asserted as 38, so the fraction is dropped.
    assertEquals(38, stage.getTrainingPercent());
    // Same day again: diligence stays; improvement 10 -> 15 is 50.
    train(stage, 0, 15, 60);
    // (77.7 + 50) / 2 = 63.85, again cut to 63.
    assertEquals(63, stage.getTrainingPercent());
    // A drop to 6 leaves no improvement, but the stored top stays, in the row too.
    train(stage, 0, 6, 60);
    assertEquals(63, stage.getTrainingPercent());
    assertEquals(63, Stage.getStage(1).topTrainingPercent);
    // Two days reach diligence's cap of 100; a latest score over 35 is full improvement.
    train(stage, 1, 40, 60);
    assertTrue(stage.hasTrainedDiligently());
    assertEquals(100, stage.getTrainingPercent());
  }

  /**
   * The asserted values fit (latest − first) / first over sessions with more than five successes,
   * held to 0..100: 10 to 12 gives 20, 10 to 30 gives 200 and is capped, 10 to 8 gives −20 and
   * shows 0.
   */
  @Test
  public void improvementComparesFirstAndLatestCountedSession() {
    Stage stage = Stage.getStage(1);
    train(stage, 0, 5, 60); // five or fewer successes don't count
    train(stage, 0, 10, 60);
    // Only the 10 counts, so it is both first and latest and improvement is 0.
    assertEquals(0, TrainingSession.getImprovementPercent(stage));
    train(stage, 0, 12, 60);
    assertEquals(20, TrainingSession.getImprovementPercent(stage));
    train(stage, 0, 30, 60);
    assertEquals(100, TrainingSession.getImprovementPercent(stage));
    train(stage, 0, 8, 60);
    assertEquals(0, TrainingSession.getImprovementPercent(stage));
  }

  @Test
  public void daysTrainedCountEachDayOnceInPeriodAndListThemInMonth() {
    Stage stage = Stage.getStage(1);
    train(stage, 0, 10, 60);
    train(stage, 0, 11, 60);
    train(stage, 2, 12, 60);
    train(stage, 30, 13, 60);
    train(Stage.getStage(2), 1, 9, 60);
    // Today's two sessions make one day and two days ago another; 30 days ago lies outside the 7,
    // and stage 2's session is left out.
    assertEquals(2, TrainingSession.getDaysTrainedInPeriod(stage, 7));

    Calendar month = Calendar.getInstance();
    // February 29 and March 1 straddle the month's end; only 29 is listed for February 2024, as
    // text, and stage 2's February 10 is left out.
    month.set(2024, Calendar.FEBRUARY, 29);
    new TrainingSession(stage, month.getTime(), 7, 60).save();
    month.set(2024, Calendar.MARCH, 1);
    new TrainingSession(stage, month.getTime(), 7, 60).save();
    month.set(2024, Calendar.FEBRUARY, 10);
    new TrainingSession(Stage.getStage(2), month.getTime(), 7, 60).save();
    assertEquals(Arrays.asList("29"), TrainingSession.getDaysTrainedInMonth(stage, 2024, Calendar.FEBRUARY));
    assertTrue(TrainingSession.getDaysTrainedInMonth(stage, 2024, Calendar.JANUARY).isEmpty());
  }

  @Test
  public void scoresAndMinutesComeFromTheSavedSessions() {
    Stage stage = Stage.getStage(1);
    assertEquals("", TrainingSession.getLatestScore(stage));
    assertEquals(0, TrainingSession.getTopScore(stage));
    assertEquals("0", TrainingSession.getTrainingLength());
    train(stage, 1, 20, 60);
    train(stage, 0, 12, 59);
    // The session dated today gives the latest score, though yesterday's 20 is higher.
    assertEquals("12", TrainingSession.getLatestScore(stage));
    assertEquals(20, TrainingSession.getTopScore(stage));
    // 60 + 59 = 119 seconds shows as 1, so minutes are rounded down.
    assertEquals("1", TrainingSession.getTrainingLength());
    train(Stage.getStage(2), 0, 30, 90);
    assertEquals("12", TrainingSession.getLatestScore(stage));
    assertEquals(20, TrainingSession.getTopScore(stage));
    // getTrainingLength takes no stage: stage 2's 90 seconds make 209 in all, 3.48 minutes, shown
    // as 3.
    assertEquals("3", TrainingSession.getTrainingLength());
  }

  @Test
  public void deletingAStagesSessionsKeepsTheOthers() {
    Stage first = Stage.getStage(1);
    Stage second = Stage.getStage(2);
    train(first, 0, 10, 60);
    train(second, 0, 11, 60);
    train(second, 1, 12, 60);
    TrainingSession.deleteTrainingSessionsForStage(second);
    List<TrainingSession> left = new com.activeandroid.query.Select().from(TrainingSession.class).execute();
    assertEquals(1, left.size());
    // The session's stage is loaded as a new object, so ids are compared, not references.
    assertEquals(first.getId(), left.get(0).stage.getId());
    assertEquals(10, left.get(0).successes);
  }

  @Test
  public void onlyStageOneIsEnabledAndTheNextIsReadyOnceItsPercentIsReached() {
    List<Stage> enabled = Stage.getEnabledStages();
    assertEquals(1, enabled.size());
    assertEquals(Long.valueOf(1), enabled.get(0).getId());
    assertNull(Stage.getStage(5));
    Stage first = Stage.getStage(1);
    Stage second = Stage.getStage(2);
    assertFalse(first.readyToAdvance());
    assertFalse(second.readyToAdvance());
    train(first, 0, 10, 60);
    train(first, 1, 16, 60);
    // Diligence 100 and improvement 60: 80 >= 60 required.
    assertTrue(second.readyToAdvance());
    assertFalse(Stage.getStage(3).readyToAdvance());

    // enabled is an int column; once 1 is saved, getEnabledStages, reading the table, finds two.
    second.enabled = 1;
    second.save();
    assertEquals(2, Stage.getEnabledStages().size());
    assertEquals(4, Stage.getAll().size());
  }
}
