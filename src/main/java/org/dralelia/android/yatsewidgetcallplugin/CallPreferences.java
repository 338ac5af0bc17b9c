/*
 * Wraps the app's default shared preferences. It stores the ringing flag and reads the chosen call
 * action, which falls back to "pause" when it was never set.
 */
package org.dralelia.android.yatsewidgetcallplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class CallPreferences {
    public final SharedPreferences preferences;

    public CallPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final Boolean setRinging(Boolean isRinging) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preferences_isringing", isRinging);
        // commit writes synchronously and reports success, so the next broadcast reads the updated
        // flag.
        return editor.commit();
    }

    public final String getCallAction() {
        return preferences.getString("preferences_callaction", "pause");
    }
}
