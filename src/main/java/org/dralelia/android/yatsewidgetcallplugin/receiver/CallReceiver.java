/*
 * Reacts to phone-state broadcasts by sending media commands to another package's service. On
 * ringing it pauses or mutes according to the saved call action and may send a caller
 * notification. On off-hook with no prior ring it does the same for outgoing calls, and on idle it
 * resumes or unmutes. A flag kept in shared preferences carries the ringing state between separate
 * broadcasts, which lets the off-hook branch tell incoming calls from outgoing ones. Each service
 * start is wrapped so that a failed start is ignored.
 */
package org.dralelia.android.yatsewidgetcallplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.dralelia.android.yatsewidgetcallplugin.CallPreferences;
import org.dralelia.android.yatsewidgetcallplugin.R;
import org.dralelia.android.yatsewidgetcallplugin.utils.StringUtils;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new wrapper is created for each broadcast because the receiver keeps no fields; the
        // ringing state persists only through shared preferences.
        CallPreferences preferences = new CallPreferences(context);

        String action = intent.getAction();
        // Broadcasts with any other action do nothing.
        if (!StringUtils.isEmpty(action) && (action.equals ("android.intent.action.PHONE_STATE"))) {
            // The number may be absent, and the notification branch checks for that.
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // Set before acting, so a later OFFHOOK broadcast for the same answered call sees
                // it and skips the outgoing-call branch.
                preferences.setRinging(true);
                // Only "pause" and "mute" send a command; any other stored value leaves playback
                // alone.
                if (StringUtils.equals("pause", preferences.getCallAction())) {
                    // Setting the package makes the intent explicit, so only that package's
                    // service receives the command.
                    Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                    cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                    cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "pause");
                    try {
                        context.startService(cmdIntent);
                    } catch (Exception ex) {}
                } else if (StringUtils.equals("mute", preferences.getCallAction())) {
                    Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                    cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                    cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "mute");
                    try {
                        context.startService(cmdIntent);
                    } catch (Exception ex) {}
                }

                // Notifications are on by default when this preference was never set.
                if (preferences.preferences.getBoolean("preferences_notificationoncall", true)) {
                    // Trace: number 555 with no matching contact gives the name "555"; with no
                    // number, the placeholder stays.
                    String name = "???";
                    if(!StringUtils.isEmpty(phoneNumber)) {
                        name = lookupContactName(context, phoneNumber);
                        if (StringUtils.isEmpty(name)) name = phoneNumber;
                    }

                    // The payload joins the localized label and the caller name with a pipe, for
                    // example "<label>|Alice".
                    String notification = "";
                    notification += context.getString(R.string.call_from)+"|";
                    notification += name;
                    if (!StringUtils.isEmpty(notification)) {
                        Intent notificationIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_NOTIFICATION");
                        notificationIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                        notificationIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", notification);
                        try {
                            context.startService(notificationIntent);
                        } catch (Exception ex) {}
                    }
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Off hook without a preceding ring: outgoing call
                if (!preferences.preferences.getBoolean("preferences_isringing", false)) {
                    // Answering a ringing call also produces OFFHOOK, and the stored flag stops
                    // the command from being sent a second time then.
                    if (StringUtils.equals("pause", preferences.getCallAction())) {
                        Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                        cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                        cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "pause");
                        try {
                            context.startService(cmdIntent);
                        } catch (Exception ex) {}
                    } else if (StringUtils.equals("mute", preferences.getCallAction())) {
                        Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                        cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                        cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "mute");
                        try {
                            context.startService(cmdIntent);
                        } catch (Exception ex) {}
                    }
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Cleared on idle, so the next OFFHOOK without ringing is again treated as an
                // outgoing call.
                preferences.setRinging(false);
                // Call ended: resume playback or unmute unless disabled
                if (!preferences.preferences.getBoolean("preferences_nohangupaction", false)) {
                    // Reverses the ring-time action (pause becomes play, mute becomes unmute)
                    // using the current setting, so changing the setting during a call changes
                    // which reverse command is sent.
                    if (StringUtils.equals("pause", preferences.getCallAction())) {
                        Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                        cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                        cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "play");
                        try {
                            context.startService(cmdIntent);
                        } catch (Exception ex) {}
                    } else if (StringUtils.equals("mute", preferences.getCallAction())) {
                        Intent cmdIntent = new Intent("org.dralelia.android.yatsewidget.ACTION_MEDIA_COMMAND");
                        cmdIntent.setPackage("org.dralelia.android.yatsewidgetfree");
                        cmdIntent.putExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS", "unmute");
                        try {
                            context.startService(cmdIntent);
                        } catch (Exception ex) {}
                    }
                }
            }
        }
    }

    /**
     * Queries the contacts phone-lookup provider with the URL-encoded number and returns the
     * display name of the first match. It returns null when the query throws, yields no cursor or
     * finds no row.
     */
    private static String lookupContactName(Context context,String phoneNumber) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)), new String[]{android.provider.ContactsContract.PhoneLookup._ID,
                    android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
                    null, null);
        } catch (Exception e) { }

        if (c == null) {
            return null;
        }

        try {
            if (c.moveToFirst()) {
                // Column 1 is DISPLAY_NAME by the projection order; index 0 is _ID.
                return c.getString(1);
            }
        }
        finally {
            // Closing in finally releases the cursor even if reading the row throws.
            c.close();
        }
        return null;
    }
}
