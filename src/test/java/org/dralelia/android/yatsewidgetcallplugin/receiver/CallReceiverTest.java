/*
 * Robolectric tests drive CallReceiver with phone-state broadcasts and collect every service
 * intent it starts toward the Yatse package, turning each into a "COMMAND:x" or "NOTIFICATION:y"
 * string. A contacts provider registered under the contacts authority answers the receiver's name
 * lookups. Each test writes preferences through CallPreferences' own SharedPreferences before
 * sending, and the order of sends matters: the assertions expect the receiver to remember an
 * earlier ringing state when it decides what an OFFHOOK or IDLE broadcast sends.
 */
package org.dralelia.android.yatsewidgetcallplugin.receiver;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.dralelia.android.yatsewidgetcallplugin.CallPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    /** Stands in for the device's contacts: one contact, Alice, at 5551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a lookup whose last path segment is 5551234 gets a row, so any other number
            // yields an empty cursor and the receiver shows the raw number. The row holds two
            // values, so it fits only a two-column projection, because MatrixCursor rejects a row
            // of another length.
            if ("5551234".equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {1, "Alice"});
            return cursor;
        }

        /**
         * The receiver only queries, so the remaining members return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Registering under ContactsContract.AUTHORITY routes the receiver's contact queries to
        // Contacts, and the registration is redone before every test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Sends a phone-state broadcast; returns what was sent, as "COMMAND:param" or "NOTIFICATION:param". */
    private List<String> send(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return receive(intent);
    }

    private List<String> receive(Intent intent) {
        new CallReceiver().onReceive(application, intent);
        List<String> sent = new ArrayList<>();
        // Drains every service the single onReceive call started, in start order, until
        // getNextStartedService returns null. As a result, nothing carries over into the next
        // send's list.
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null; ) {
            assertEquals("org.dralelia.android.yatsewidgetfree", service.getPackage());
            // Strips the shared prefix from the action. For example, an action ending in
            // ACTION_MEDIA_COMMAND with params "pause" becomes "COMMAND:pause".
            sent.add(service.getAction().replace("org.dralelia.android.yatsewidget.ACTION_MEDIA_", "") + ":"
                    + service.getStringExtra("org.dralelia.android.yatsewidget.EXTRA_STRING_PARAMS"));
        }
        return sent;
    }

    private void set(String key, Object value) {
        // Writes to the same store CallPreferences reads. commit is synchronous, so the next send
        // already sees the value. Only Boolean and String values are handled, and any other type
        // fails the String cast.
        SharedPreferences.Editor editor = new CallPreferences(application).preferences.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    @Test
    public void ringingPausesAndNotifiesTheCaller() {
        // A known number is replaced by the contact name, an unknown one is shown as dialed, and a
        // null number shows as "???".
        assertEquals(asList("COMMAND:pause", "NOTIFICATION:Call from|Alice"), send(EXTRA_STATE_RINGING, "5551234"));
        assertEquals(asList("COMMAND:pause", "NOTIFICATION:Call from|5559999"), send(EXTRA_STATE_RINGING, "5559999"));
        assertEquals(asList("COMMAND:pause", "NOTIFICATION:Call from|???"), send(EXTRA_STATE_RINGING, null));
    }

    @Test
    public void answeringSendsNothingOutgoingPausesAndHangingUpPlays() {
        // Ringing first makes the following OFFHOOK an answered call, which sends nothing. The
        // later OFFHOOK comes after IDLE with no ringing, so it is treated as an outgoing call and
        // pauses.
        send(EXTRA_STATE_RINGING, "5551234");
        assertEquals(emptyList(), send(EXTRA_STATE_OFFHOOK, null));
        assertEquals(asList("COMMAND:play"), send(EXTRA_STATE_IDLE, null));
        assertEquals(asList("COMMAND:pause"), send(EXTRA_STATE_OFFHOOK, null));
    }

    @Test
    public void preferencesChooseWhatIsSent() {
        set("preferences_callaction", "mute");
        // With "mute" as the call action, hanging up sends the opposite command, "unmute".
        assertEquals(asList("COMMAND:mute", "NOTIFICATION:Call from|Alice"), send(EXTRA_STATE_RINGING, "5551234"));
        assertEquals(asList("COMMAND:unmute"), send(EXTRA_STATE_IDLE, null));
        assertEquals(asList("COMMAND:mute"), send(EXTRA_STATE_OFFHOOK, null));

        set("preferences_callaction", "none");
        // "none" drops the command but still sends the caller notification.
        assertEquals(asList("NOTIFICATION:Call from|Alice"), send(EXTRA_STATE_RINGING, "5551234"));

        set("preferences_notificationoncall", false);
        set("preferences_callaction", "pause");
        // Turning off the call notification leaves only the command.
        assertEquals(asList("COMMAND:pause"), send(EXTRA_STATE_RINGING, "5551234"));

        set("preferences_nohangupaction", true);
        // The no-hang-up-action flag suppresses the command that IDLE would otherwise send.
        assertEquals(emptyList(), send(EXTRA_STATE_IDLE, null));
    }

    @Test
    public void otherBroadcastsSendNothing() {
        // A wrong action and a missing action are both ignored, even though the intent carries a
        // ringing state extra.
        assertEquals(emptyList(), receive(new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra(TelephonyManager.EXTRA_STATE, EXTRA_STATE_RINGING)));
        assertEquals(emptyList(), receive(new Intent().putExtra(TelephonyManager.EXTRA_STATE, EXTRA_STATE_RINGING)));
    }
}
