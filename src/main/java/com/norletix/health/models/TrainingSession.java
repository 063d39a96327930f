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

    public TrainingSession(Stage stage, Date date, int i, int j)
    {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // The date is stored as yyyy-MM-dd text so the SQL range checks compare it as a string.
        this.date = convertDateToString(date);
        successes = i;
        seconds = j;
        this.stage = stage;
    }

    public static final String convertDateToString(Date date)
    {
        return getSimpleDateFormat().format(date);
    }

    public static final Date convertStringToDate(String s)
    {
        try
        {
            return getSimpleDateFormat().parse(s);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Parse failures become an Error, so callers never handle a checked exception.
            throw new Error(e);
        }
    }

    public static final void deleteTrainingSessionsForStage(Stage stage)
    {
        // Each matching row is deleted one at a time in the loop's update step.
        for(Iterator iterator = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("stage='").append(stage.getId()).append("'").toString()).execute().iterator(); iterator.hasNext(); ((TrainingSession)iterator.next()).delete()) { }
    }

    // Returns the day-of-month (as text) of every session of the stage in the given year and
    // zero-based month.
    public static final ArrayList getDaysTrainedInMonth(Stage stage, int i, int j)
    {
        ArrayList arraylist = new ArrayList();
        Calendar calendar = new GregorianCalendar();
        // The month is zero-based, and setting day 1 makes getActualMaximum apply to that month.
        // For example, j=1 builds the bounds -02-01 and -02-28 in a non-leap year.
        calendar.set(i, j, 1);
        // 5 == Calendar.DAY_OF_MONTH
        int k = calendar.getActualMaximum(5);
        String s = (new StringBuilder()).append(i).append("-").append(String.format("%02d", new Object[] {
            Integer.valueOf(j + 1)
        })).append("-01").toString();
        String s1 = (new StringBuilder()).append(i).append("-").append(String.format("%02d", new Object[] {
            Integer.valueOf(j + 1)
        })).append("-").append(String.format("%02d", new Object[] {
            Integer.valueOf(k)
        })).toString();
        List list = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("DATE >= date('").append(s).append("') and ").append("DATE <= date('").append(s1).append("') and stage='").append(stage.getId()).append("'").toString()).execute();
        // With no matching sessions, an empty list is returned.
        if(list.size() == 0)
        {
            return arraylist;
        }
        for(int l = 0; l < list.size(); l++)
        {
            calendar.setTime(convertStringToDate(((TrainingSession)list.get(l)).date));
            // Several sessions on one day add that day more than once.
            arraylist.add((new StringBuilder()).append("").append(calendar.get(5)).toString());
        }

        return arraylist;
    }

    public static final int getDaysTrainedInPeriod(Stage stage, int i)
    {
        Calendar calendar = new GregorianCalendar();
        // The cutoff is i days before now and is inclusive, so i=7 can count up to 8 distinct days
        // including today. Grouping by DATE counts each day only once.
        calendar.add(5, -i);
        return (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("DATE >='").append(convertDateToString(calendar.getTime())).append("' and ").append("stage='").append(stage.getId()).append("'").toString()).groupBy("DATE").execute().size();
    }

    public static final int getImprovementPercent(Stage stage)
    {
        double d = 0.0D;
        // Only sessions with more than 5 successes count, ordered by id, so the first and last
        // rows are the earliest and latest saved. The first value is therefore never zero.
        List list = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("successes>5 and stage='").append(stage.getId()).append("'").toString()).orderBy("id").execute();
        int i = list.size();
        if(i > 0)
        {
            double d2 = ((TrainingSession)list.get(0)).successes;
            double d3 = ((TrainingSession)list.get(i - 1)).successes;
            // A latest score above 35 counts as full improvement.
            if(d3 > 35D)
            {
                return 100;
            }
            if(d2 < d3)
            {
                // First 10 and last 15 give 50. No gain, or a drop, leaves 0, and the result is
                // capped at 100.
                d = (d3 - d2) / d2 * 100D;
                if(d > 100D)
                {
                    return 100;
                }
            }
        }
        return (int)d;
    }

    public static final String getLatestScore(Stage stage)
    {
        List list = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("Id=(select max(Id) from ").append(getTableName()).append(" where stage='").append(stage.getId()).append("')").toString()).execute();
        if(list.size() != 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            int i = ((TrainingSession)list.get(0)).successes;
            return stringbuilder.append("").append(i).toString();
        } else
        {
            // An empty string is returned when the stage has no session.
            return "";
        }
    }

    private static SimpleDateFormat getSimpleDateFormat()
    {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // It uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static final String getTableName()
    {
        // This must match the @Table name, because raw subqueries embed it.
        return "TrainingSession";
    }

    public static final int getTopScore(Stage stage)
    {
        Long id = stage.getId();
        List list = (new Select()).from(TrainingSession.class).where((new StringBuilder()).append("successes=(select max(successes) from ").append(getTableName()).append(" where stage='").append(id).append("')").toString()).execute();
        if(list.size() != 0)
        {
            return ((TrainingSession)list.get(0)).successes;
        } else
        {
            // Returns 0 when no session matches.
            return 0;
        }
    }

    // Total training time in whole minutes.
    public static final String getTrainingLength()
    {
        List list = (new Select()).from(TrainingSession.class).execute();
        int j;
        if(list.size() != 0)
        {
            int i = 0;
            for(int k = 0; k < list.size(); k++)
            {
                i += ((TrainingSession)list.get(k)).seconds;
            }

            if(i == 0)
            {
                j = 0;
            } else
            {
                // Seconds are summed across all stages, and integer division truncates, so 119
                // seconds gives 1.
                j = i / 60;
            }
            return (new StringBuilder()).append("").append(j).toString();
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
    @Column(name = "stage")
    public Stage stage;

}
