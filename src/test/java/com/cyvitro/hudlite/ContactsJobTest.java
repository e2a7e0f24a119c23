/*
 * Tests the voice contact features: calling by name or by number, choosing among several matches,
 * keeping found contacts while the voice screen is stopped, and uploading contacts as hot words.
 * setUp registers TableProvider for the contacts authority, inserts three contacts, grants the
 * contact and call permissions, and gives the device one modem with one active subscription.
 * Speech is fed in through VoiceJobTest's listen, say and semantic helpers, and dialled polls the
 * voice screen for the call intent it starts.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.VoiceJobTest.listen;
import static com.cyvitro.hudlite.VoiceJobTest.say;
import static com.cyvitro.hudlite.VoiceJobTest.semantic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.util.TableProvider;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private MyApplication app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Registering TableProvider for the contacts authority lets the ordinary ContactsContract
        // inserts below go through the content resolver.
        TableProvider.register("com.android.contacts");
        // The first number is stored with dashes. The call test expects the dashes to be gone from
        // the dialled tel: URI.
        addContact(1, "张三", "138-0000-0001");
        addContact(2, "王小明", "13800000002");
        addContact(3, "王小红", "13800000003");
        // One modem and one active subscription in slot 0 leave the app exactly one SIM to call
        // from.
        shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addContact(int id, String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, phone);
    }

    /** Waits (up to 5 s) for the call the app places. */
    private Intent dialled(MicStartActivity mic) throws InterruptedException {
        // 250 rounds of idling the main looper and sleeping 20 ms make up the 5 s limit. Null
        // means no call started in that time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Peeking leaves the intent queued on the activity instead of taking it off.
            Intent call = shadowOf(mic).peekNextStartedActivity();
            if (call != null) return call;
            Thread.sleep(20);
        }
        return null;
    }

    private String call(String slots) {
        return semantic("打电话", "telephone", "DIAL", slots);
    }

    @Test
    public void callsAContactByNameOrANumber() throws Exception {
        MicStartActivity mic = listen();
        say(app, call("{\"name\":\"name\",\"value\":\"张三\"}"));
        Intent call = dialled(mic);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        mic = listen();
        // A partial name that matches two contacts must show a list instead of calling.
        say(app, call("{\"name\":\"name\",\"value\":\"王小\"}"));
        ListView list = null;
        for (int i = 0; i < 250 && list == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = mic.findViewById(R.id.lvContacts);
        }
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second match, the one that the spoken choice of 2 should call.
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.tvName);
        assertEquals("王小红", name.getText().toString());
        // The num slot of the select intent counts from 1, so 2 picks the contact in row 1 and
        // dials 13800000003.
        say(app, semantic("第二个", "DRAGONSCAR.select", "select", "{\"name\":\"num\",\"normValue\":\"2\"}"));
        assertEquals("tel:13800000003", dialled(mic).getDataString());

        mic = listen();
        // A code slot holding a bare number is dialled exactly as given.
        say(app, call("{\"name\":\"code\",\"value\":\"10086\"}"));
        assertEquals("tel:10086", dialled(mic).getDataString());
    }

    /** The user leaves the voice screen before the lookup of a name ends; the contacts found show on return. */
    @Test
    public void contactsFoundAfterLeavingShowOnReturn() throws Exception {
        ActivityController<MicStartActivity> screen = Robolectric.buildActivity(MicStartActivity.class).setup();
        // Advances the main looper by 600 ms, so work the screen scheduled at start has run before
        // it is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // State is saved between pause and stop, the order a real stop uses. The lookup then
        // finishes while the screen is stopped.
        screen.pause().saveInstanceState(new Bundle()).stop();
        say(app, call("{\"name\":\"name\",\"value\":\"王小\"}"));
        ListView list = null;
        for (int i = 0; i < 250 && list == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = screen.get().findViewById(R.id.lvContacts);
        }
        // After the restart, the list found while the screen was stopped must still hold both
        // matches.
        screen.start().resume();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void uploadsTheContactsAsHotWords() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.llUpLoadContacts).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AIUIMessage sync = null;
        for (int i = 0; i < 250 && sync == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Keeps the last sent message of type 13, the same value answerSync passes as
            // CMD_SYNC. Its data holds the JSON checked below.
            for (AIUIMessage m : app.mAIUIAgent.getSentMessages()) if (m.msgType == 13) sync = m;
        }
        JSONObject json = new JSONObject(new String(sync.data, "utf-8"));
        assertEquals("IFLYTEK.telephone_contact", json.getJSONObject("param").getString("res_name"));
        // The contact list travels base64-encoded inside the JSON. The first contact must appear
        // with the dashes removed from its number.
        String words = new String(Base64.decode(json.getString("data"), Base64.DEFAULT), "utf-8");
        assertTrue(words, words.contains("{\"name\": \"张三\", \"phoneNumber\": \"13800000001\" }"));
        assertTrue(words, words.contains("\"王小红\""));

        // A return code of 0 counts as success and sets upLoaded. A nonzero code such as 10019
        // reports failure and clears it.
        answerSync(0);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("contacts", 0).getBoolean("upLoaded", false));
        answerSync(10019);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("contacts", 0).getBoolean("upLoaded", true));
    }

    /** The speech cloud's answer to the sync: EVENT_CMD_RETURN with arg1 CMD_SYNC and the return code. */
    private void answerSync(int code) {
        Bundle data = new Bundle();
        data.putInt("sync_dtype", 0);
        // Calls the listener the app registered with the agent directly, then idles the looper so
        // any work it posts runs before the checks.
        app.mAIUIAgent.getListener().onEvent(new AIUIEvent(8, 13, code, "", data));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
