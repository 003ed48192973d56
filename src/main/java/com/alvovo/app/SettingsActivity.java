/*
 * Inflates the preference screen from R.xml.settings; PreferenceActivity keeps the values in the
 * default SharedPreferences.
 */
package com.alvovo.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the notifications preference, prefs_gcm_enabled, which MainActivity applies at launch.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
