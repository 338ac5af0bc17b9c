/*
 * Shows the plugin screen with two buttons. One opens a store link taken from a string resource
 * through a view intent, and the other starts the preferences screen. Failures from either launch
 * are swallowed.
 */
package org.dralelia.android.yatsewidgetcallplugin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.dralelia.android.yatsewidgetcallplugin.R;

public class PluginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_activity);
        findViewById(R.id.plugin_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // ACTION_VIEW lets whichever installed app handles this URI open it; if none
                    // does, startActivity throws and the catch leaves the screen unchanged.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_market)));
                    startActivity(marketIntent);
                } catch (Exception ex) {

                }
            }
        });
        findViewById(R.id.plugin_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    Intent preferencesActivity = new Intent(PluginActivity.this, PreferencesActivity.class);
                    startActivity(preferencesActivity);
                } catch (Exception ex) {

                }
            }
        });
    }
}
