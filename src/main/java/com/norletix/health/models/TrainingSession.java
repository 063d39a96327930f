/*
 * Persisted record of one training session with a date string, a success count, a duration in
 * seconds and its Stage. Static helpers query these records through ActiveAndroid for one stage's
 * calendar days, distinct days in a recent period, improvement, latest and top score, plus total
 * time across all stages. Dates are stored as zero-padded yyyy-MM-dd text, so text comparison in
 * queries orders them like the dates.
 */
package com.norletix.health.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

@Table(name = "TrainingSession")
public class TrainingSession extends Model
{

    public TrainingSession()
    {
    }

    /**
     * The date is kept as yyyy-MM-dd text with no time of day, so all sessions of one day share
     * one value.
     */
    public TrainingSession(Stage stage, Date date, int successes, int seconds)
    {
        this.date = convertDateToString(date);
        this.successes = successes;
        this.seconds = seconds;
        this.stage = stage;
    }

    public static final String convertDateToString(Date date)
    {
        return getSimpleDateFormat().format(date);
    }

    public static final Date convertStringToDate(String s)
    {
        // Any parse failure is printed and rethrown wrapped in an Error, so callers never see a
        // checked exception.
        try
        {
            return getSimpleDateFormat().parse(s);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new Error(e);
        }
    }

    public static final void deleteTrainingSessionsForStage(Stage stage)
    {
        // The deletion happens in the loop's update clause, which removes each of the stage's
        // sessions as the iterator visits it.
        for(Iterator iterator = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("stage='").append(stage.getId()).append("'").toString()).execute().iterator(); iterator.hasNext(); ((TrainingSession)iterator.next()).delete()) { }
    }

    // Returns the day-of-month (as text) of every session of the stage in the given year and
    // zero-based month.
    public static final ArrayList<String> getDaysTrainedInMonth(Stage stage, int year, int month)
    {
        ArrayList<String> days = new ArrayList<String>();
        Calendar calendar = new GregorianCalendar();
        // The month is zero-based, and setting day 1 makes getActualMaximum apply to that month.
        // For example, month=1 builds the bounds -02-01 and -02-28 in a non-leap year.
        calendar.set(year, month, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String firstDate = year + "-" + String.format("%02d", month + 1) + "-01";
        String lastDate = year + "-" + String.format("%02d", month + 1) + "-"
            + String.format("%02d", lastDay);
        // Both bounds are inclusive, and the stage ID is bound as a parameter.
        List<TrainingSession> list = new Select().from(TrainingSession.class).where("DATE >= date('" + firstDate + "') and "
            + "DATE <= date('" + lastDate + "') and stage=?", stage.getId()).execute();
        if(list.size() == 0)
        {
            return days;
        }
        for(int l = 0; l < list.size(); l++)
        {
            // One entry is added per session, so two sessions on the same day yield a duplicate
            // day.
            calendar.setTime(convertStringToDate(list.get(l).date));
            days.add("" + calendar.get(Calendar.DAY_OF_MONTH));
        }

        return days;
    }

    public static final int getDaysTrainedInPeriod(Stage stage, int days)
    {
        Calendar calendar = new GregorianCalendar();
        // The cutoff is that many days before now and is inclusive, so 7 days can count up to 8
        // distinct days including today. Grouping by DATE counts each day only once.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new Select().from(TrainingSession.class).where("DATE >='" + convertDateToString(calendar.getTime()) + "' and "
            + "stage='" + stage.getId() + "'").groupBy("DATE").execute().size();
    }

    public static final int getImprovementPercent(Stage stage)
    {
        double improvement = 0.0D;
        // Only sessions with more than 5 successes count, ordered by ID, so the first and last are
        // the earliest and latest qualifying sessions and the first is never zero.
        List<TrainingSession> list = new Select().from(TrainingSession.class).where("successes>5 and stage='" + stage.getId() + "'").orderBy("id").execute();
        int count = list.size();
        if(count > 0)
        {
            double first = list.get(0).successes;
            double last = list.get(count - 1).successes;
            // Example: a last of 50 returns 100 here; first 10 and last 14 give (14-10)/10*100 =
            // 40; a last not above the first leaves 0.
            if(last > 35D)
            {
                return 100;
            }
            if(first < last)
            {
                improvement = (last - first) / first * 100D;
                if(improvement > 100D)
                {
                    return 100;
                }
            }
        }
        return (int)improvement;
    }

    public static final String getLatestScore(Stage stage)
    {
        // The subquery takes the highest ID among the stage's sessions as the latest one.
        List<TrainingSession> list = new Select().from(TrainingSession.class).where("Id=(select max(Id) from " + getTableName() + " where stage=?)", stage.getId()).execute();
        if(list.size() != 0)
        {
            return "" + list.get(0).successes;
        } else
        {
            // An empty string is returned when the stage has no session.
            return "";
        }
    }

    /**
     * A new formatter is built on each call, so no instance is shared between callers.
     */
    private static SimpleDateFormat getSimpleDateFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static final String getTableName()
    {
        return "TrainingSession";
    }

    public static final int getTopScore(Stage stage)
    {
        Long id = stage.getId();
        // Any row whose successes equal the stage's maximum matches, and all such rows carry the
        // same value; with no sessions the result is 0.
        List<TrainingSession> list = new Select().from(TrainingSession.class).where("successes=(select max(successes) from " + getTableName() + " where stage='" + id + "')").execute();
        if(list.size() != 0)
        {
            return list.get(0).successes;
        } else
        {
            return 0;
        }
    }

    // Total training time in whole minutes.
    public static final String getTrainingLength()
    {
        // Sums seconds over the sessions of every stage; integer division drops the remainder, so
        // 150 seconds gives 2.
        List<TrainingSession> list = new Select().from(TrainingSession.class).execute();
        int minutes;
        if(list.size() != 0)
        {
            int totalSeconds = 0;
            for(int k = 0; k < list.size(); k++)
            {
                totalSeconds += list.get(k).seconds;
            }

            if(totalSeconds == 0)
            {
                minutes = 0;
            } else
            {
                minutes = totalSeconds / 60;
            }
            return "" + minutes;
        } else
        {
            return "0";
        }
    }

    @Column(name = "date")
    public String date;
    @Column(name = "successes")
    public int successes;
    @Column(name = "seconds")
    public int seconds;
    /**
     * Queries compare this column with the stage's getId(), so it holds the stage's ID.
     */
    @Column(name = "stage")
    public Stage stage;

}
