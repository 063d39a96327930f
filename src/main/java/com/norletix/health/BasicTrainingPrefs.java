/*
 * Settings screen that loads its preferences from R.xml.settings and then fills the "stage" list
 * with one entry per enabled stage. The choices match Stage.getEnabledStages() at the time the
 * screen opens.
 */
package com.norletix.health;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.norletix.health.models.Stage;

import java.util.ArrayList;
import java.util.List;

public class BasicTrainingPrefs extends PreferenceActivity {

  /**
   * Builds parallel title and id lists: entry i shows the title and stores the id as a string, the
   * same form that other screens read back with Integer.parseInt.
   */
  private void populateStages() {
    List<Stage> stages = Stage.getEnabledStages();
    List<String> stageTitles = new ArrayList<String>();
    List<String> stageIds = new ArrayList<String>();

    ListPreference stagePreference = (ListPreference) findPreference("stage");

    // Map stage resource names to IDs
    Resources res = getResources();
    for (Stage stage : stages) {
      // For a stage with id 2 the key is "stage2_title". If no such string resource exists,
      // getIdentifier returns 0 and getString throws.
      String key = "stage" + stage.getId() + "_title";
      String title = getString(res.getIdentifier(key, "string",
          getApplicationContext().getPackageName()));
      stageTitles.add(title);
      stageIds.add(String.valueOf(stage.getId()));
    }

    String[] stageTitlesArray = new String[stageTitles.size()];
    stageTitlesArray = stageTitles.toArray(stageTitlesArray);
    String[] stageIdsArray = new String[stageIds.size()];
    stageIdsArray = stageIds.toArray(stageIdsArray);

    stagePreference.setEntries(stageTitlesArray);
    stagePreference.setEntryValues(stageIdsArray);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);

    // Must follow addPreferencesFromResource, because findPreference only sees preferences that
    // are already loaded.
    populateStages();
  }
}
