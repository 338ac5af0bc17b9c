/*
 * On creation the app stores itself in a static field, then runs one library setup call and
 * ignores any exception it throws.
 */
package org.dralelia.android.yatsewidgetcallplugin;

import android.app.Application;

import b.a.a.a.e;

public class YatseCallPlugin extends Application {
    private static YatseCallPlugin instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            e.a(this, new a.a.a.a_2());
        } catch (Exception e) {}
    }
}
