/*
 * Checks end to end that notifications are read aloud only while the settings switch is on. setUp
 * starts a local BackendServer, puts its url in the hud.server property and clears TTSController's
 * static instance. The test lists the accessibility service as enabled and flips the switch on
 * SettingsMoreActivity. It then feeds notification events straight into BaseAccessibilityService
 * and reads what the shadow TextToSpeech last spoke. Flipping the switch again must stop any
 * further speech.
 */
package com.cyvitro.hudlite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.SettingsMoreActivity;
import com.cyvitro.hudlite.util.TTSController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudJobTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the url is only known after start.
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        // Clearing the singleton makes TTSController build a new TextToSpeech in this test.
        // getLastTextToSpeechInstance then returns that engine, not one left by an earlier test.
        Field tts = TTSController.class.getDeclaredField("instance");
        tts.setAccessible(true);
        tts.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the event the system sends for a posted notification: one text entry and the sender's
     * package. It hands the event to the service directly.
     */
    private static void notify(BaseAccessibilityService service, String pkg, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.getText().add(text);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void readsAMessengerNotificationAloudWhenSwitchedOn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The service is listed as enabled before the settings screen is set up, as it would be
        // once the user allowed it in the system settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, BaseAccessibilityService.class).flattenToString());
        SettingsMoreActivity settings = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        // The click flips the switch, which the next line checks is stored as wxqqBroadcast=true
        // in the "setting" preferences.
        settings.findViewById(R.id.cxWXQQBroadcast).performClick();
        assertTrue(app.getSharedPreferences("setting", 0).getBoolean("wxqqBroadcast", false));

        BaseAccessibilityService service = Robolectric.buildService(BaseAccessibilityService.class).create().get();
        notify(service, "com.tencent.mm", "张三: 晚上一起吃饭");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never finishes initialising by itself, so SUCCESS is reported by hand.
        // Idling the looper then runs the speech the controller queued.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三: 晚上一起吃饭", shadowOf(tts).getLastSpokenText());

        // The second click turns the switch off. The next message must not be spoken, so the last
        // spoken text stays the first message.
        settings.findViewById(R.id.cxWXQQBroadcast).performClick();
        notify(service, "com.tencent.mm", "李四: 明天见");
        assertEquals("张三: 晚上一起吃饭", shadowOf(tts).getLastSpokenText());
    }
}
