/*
 * Builds the settings screen from the preferences XML resource, so the framework shows, edits and
 * saves each declared preference with no code here.
 */
package org.dralelia.android.yatsewidgetcallplugin.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.dralelia.android.yatsewidgetcallplugin.R;

/**
 * Edits the default SharedPreferences that CallPreferences and CallReceiver read.
 */
public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
