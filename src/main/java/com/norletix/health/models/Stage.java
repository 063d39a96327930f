/*
 * Persisted training stage, loaded through ActiveAndroid queries, whose progress is derived from
 * its TrainingSession records. Progress averages capped diligence with improvement in successes,
 * and only the best value reached is kept and saved in topTrainingPercent. A stage is ready when
 * the stage with the next lower ID has reached its required percentage, and the image lists map
 * index ranges to drawable resource IDs.
 */
package com.norletix.health.models;

import android.content.Context;
import android.content.res.Resources;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table(name = "Stage")
public class Stage extends Model
{

    public Stage()
    {
    }

    public static final List<Stage> getAll()
    {
        return (new Select()).from(Stage.class).execute();
    }

    public static final List<Stage> getEnabledStages()
    {
        ArrayList<Stage> enabledStages = new ArrayList<Stage>();
        for(Iterator<Stage> iterator = getAll().iterator(); iterator.hasNext();)
        {
            Stage stage = iterator.next();
            if(stage.enabled == 1)
            {
                enabledStages.add(stage);
            }
        }

        return enabledStages;
    }

    private double getPercentage(double value, int percent)
    {
        // Returns percent of value, for example 50 percent of 84 gives 42.
        return percent * value / 100D;
    }

    public static final Stage getStage(long id)
    {
        return new Select().from(Stage.class).where("id=" + id).executeSingle();
    }

    /**
     * Compares the share of the period actually trained with the share required. Example:
     * daysRequired 4, period 7 and 2 distinct days trained give a required 57.14 percent and
     * 2/4*100/57.14*100 = 87.5; 3 days give 131.25, capped to 100.
     */
    private double getTrainingDiligence()
    {
        double daysTrained = TrainingSession.getDaysTrainedInPeriod(this, daysTrainingPeriod);
        double requiredPercent = (double)daysRequired / daysTrainingPeriod * 100D;
        double diligence = daysTrained / daysRequired * 100D / requiredPercent * 100D;
        if(diligence > 100D)
        {
            return 100D;
        } else
        {
            return diligence;
        }
    }

    // Only ever raises the stored top percentage, capped at 100.
    private void setTrainingPercent(int percent)
    {
        if(percent >= topTrainingPercent)
        {
            int cappedPercent = percent;
            if(percent > 100)
            {
                cappedPercent = 100;
            }
            topTrainingPercent = cappedPercent;
            save();
        }
    }

    /**
     * Builds drawable IDs named neg plus each index from negativeStart through negativeLength
     * inclusive, so negativeLength is used as an end index. getIdentifier gives 0 for a name with
     * no drawable, and a start past the end gives an empty array.
     */
    public Integer[] getNegativeImages(Context context)
    {
        ArrayList arraylist = new ArrayList();
        Resources resources = context.getResources();
        for(int i = negativeStart; i <= negativeLength; i++)
        {
            arraylist.add(Integer.valueOf(resources.getIdentifier((new StringBuilder()).append("neg").append(i).toString(), "drawable", context.getApplicationContext().getPackageName())));
        }

        return (Integer[])arraylist.toArray(new Integer[arraylist.size()]);
    }

    /**
     * Same as getNegativeImages, with the pos prefix and the positive range.
     */
    public Integer[] getPositiveImages(Context context)
    {
        ArrayList arraylist = new ArrayList();
        Resources resources = context.getResources();
        for(int i = positiveStart; i <= positiveLength; i++)
        {
            arraylist.add(Integer.valueOf(resources.getIdentifier((new StringBuilder()).append("pos").append(i).toString(), "drawable", context.getApplicationContext().getPackageName())));
        }

        return (Integer[])arraylist.toArray(new Integer[arraylist.size()]);
    }

    /**
     * Averages diligence and improvement, weighting each by half, and truncates. Example: 87.5 and
     * 40 give 43.75 + 20 = 63. The returned value is the stored best, which may be higher, and
     * this call may save the row.
     */
    public int getTrainingPercent()
    {
        int percent = (int)(getPercentage(getTrainingDiligence(), 50) + getPercentage(TrainingSession.getImprovementPercent(this), 50));
        setTrainingPercent(percent);
        return topTrainingPercent;
    }

    public boolean hasTrainedDiligently()
    {
        // True exactly when the capped diligence is 100, which includes values above 100 before
        // the cap.
        return getTrainingDiligence() == 100D;
    }

    // A stage can be entered once the previous stage reached its required percentage.
    public boolean readyToAdvance()
    {
        // Only IDs above 1 can qualify, so the lowest stage returns false; checking the previous
        // stage can also raise and save that stage's top percentage.
        if(getId().longValue() - 1L > 0L)
        {
            Stage stage = getStage(getId().longValue() - 1L);
            if(stage.getTrainingPercent() >= stage.percentRequired)
            {
                return true;
            }
        }
        return false;
    }

    @Column(name = "daysRequired")
    public int daysRequired;
    @Column(name = "daysTrainingPeriod")
    public int daysTrainingPeriod;
    @Column(name = "enabled")
    public int enabled;
    @Column(name = "negativeLength")
    public int negativeLength;
    @Column(name = "negativeStart")
    public int negativeStart;
    @Column(name = "passed")
    public int passed;
    @Column(name = "percentRequired")
    public int percentRequired;
    @Column(name = "positiveLength")
    public int positiveLength;
    @Column(name = "positiveStart")
    public int positiveStart;
    @Column(name = "topTrainingPercent")
    public int topTrainingPercent;
}
