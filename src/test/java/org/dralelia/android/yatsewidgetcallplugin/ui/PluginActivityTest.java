/*
 * Robolectric tests of the plugin's launcher activity. They check the application class the
 * manifest declares, the market button's view intent, and the settings button. Then they follow
 * the settings intent into PreferencesActivity and back out through CallPreferences, showing that
 * both use one preference store.
 */
package org.dralelia.android.yatsewidgetcallplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;

import org.dralelia.android.yatsewidgetcallplugin.CallPreferences;
import org.dralelia.android.yatsewidgetcallplugin.R;
import org.dralelia.android.yatsewidgetcallplugin.YatseCallPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
    @Test
    public void applicationFromManifestIsYatseCallPlugin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YatseCallPlugin);
    }

    @Test
    public void marketButtonViewsMarketUrl() {
        // setup() runs the create, start and resume steps, so the layout's buttons exist before
        // findViewById.
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        activity.findViewById(R.id.plugin_market).performClick();

        // The click does not launch anything under Robolectric, so the test reads back the intent
        // it recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=org.dralelia.android.yatsewidgetfree", started.getDataString());
    }

    @Test
    public void settingsButtonOpensPreferencesThatCallPreferencesReads() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        activity.findViewById(R.id.plugin_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());

        // Building PreferencesActivity from the recorded intent shows that the click leads to a
        // screen defining the three keys CallReceiver depends on.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
        assertNotNull(preferences.findPreference("preferences_notificationoncall"));
        assertNotNull(preferences.findPreference("preferences_nohangupaction"));
        ((ListPreference) preferences.findPreference("preferences_callaction")).setValue("mute");
        // ListPreference.setValue persists the value, so a fresh CallPreferences reads "mute" back
        // from the same shared store.
        assertEquals("mute", new CallPreferences(preferences).getCallAction());
    }
}
