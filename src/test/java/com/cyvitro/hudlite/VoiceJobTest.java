/*
 * Tests the voice screen MicStartActivity by sending it semantic results through the app's AIUI
 * listener, as the speech cloud would. setUp clears the TTSController singleton and the static
 * mic_result list, and puts a fixed location in the app. listen() opens the screen and runs its
 * start-up, say() wraps a semantic JSON in an AIUIEvent and delivers it, and spoken() completes
 * the fake speech engine's start and returns its last utterance. The tests cover picking a place
 * from a result list and choosing a route type, nearby search with and without a fix, music
 * commands, opening and closing navigation, and a weather answer.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Mp3Bean;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.util.TTSController;
import com.iflytek.aiui.AIUIEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // TTSController keeps a static instance; clearing it by reflection makes each test create
        // a fresh TextToSpeech, so spoken() reads this test's engine.
        Field tts = TTSController.class.getDeclaredField("instance");
        tts.setAccessible(true);
        tts.set(null, null);
        // mic_result is static, so answers from an earlier test would otherwise stay in the list.
        MicStartActivity.mic_result.clear();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        app.amapLocation = fix;
    }

    /** Opens the voice screen and lets its mic start listening. */
    static MicStartActivity listen() {
        MicStartActivity mic = Robolectric.buildActivity(MicStartActivity.class).setup().get();
        // 600 ms on the main looper clock lets the screen's delayed start of listening run before
        // any result is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return mic;
    }

    /** The speech cloud delivers a semantic result (the "intent" object of an nlp result) to the app's listener. */
    static void say(MyApplication app, String semantic) throws Exception {
        Bundle data = new Bundle();
        // The bundle key "1" must match the cnt_id in the info JSON below; that is how the event's
        // content entry finds its bytes, which hold {"intent": semantic} in UTF-8.
        data.putByteArray("1", new JSONObject().put("intent", new JSONObject(semantic)).toString().getBytes("utf-8"));
        String info = "{\"data\":[{\"params\":{\"sub\":\"nlp\"},\"content\":[{\"cnt_id\":\"1\"}]}]}";
        app.mAIUIListener.onEvent(new AIUIEvent(1, 0, 0, info, data));
        // Runs whatever the listener posted to the main thread, so the screen has reacted before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String semantic(String text, String service, String intent, String slots) {
        // Built by string concatenation with no escaping, so text or slots containing a double
        // quote would give invalid JSON; slots is the inside of the array and may be empty.
        return "{\"text\":\"" + text + "\",\"service\":\"" + service + "\",\"semantic\":[{\"intent\":\"" + intent
                + "\",\"slots\":[" + slots + "]}]}";
    }

    /** The phone's speech engine finishes starting (if it had not) and tells what it last said. */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calling onInit(SUCCESS) by hand stands in for the engine finishing its start, so speech
        // queued while it was starting is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private String row(ListView list, int i, int id) {
        // Inflates a fresh row view from the adapter for index i and reads the TextView with the
        // given id.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void navigatesToAPickedResultOrANearbyPlace() throws Exception {
        MicStartActivity mic = listen();
        say(app, semantic("导航到北京", "mapU", "QUERY", "{\"name\":\"endLoc.ori_loc\",\"normValue\":\"北京\"}"));
        ListView list = mic.findViewById(R.id.listView2);
        // A place query first shows a pick list; here it has two entries, the second being 北京大学.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("北京大学", row(list, 1, R.id.textView1));
        say(app, semantic("第二个", "DRAGONSCAR.select", "select", "{\"name\":\"num\",\"normValue\":\"2\"}"));
        // This result has only text and no service or semantic part; after a pick it still selects
        // the route type, which must be "0001".
        say(app, "{\"text\":\"高速优先\"}");
        Intent navi = shadowOf(mic).getNextStartedActivity();
        assertEquals(NaviBaseActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("0001", navi.getStringExtra("roateType"));
        // The chosen end point is stored in mEndList; its latitude is matched to 1e-6 degrees.
        assertEquals(39.992806, app.mEndList.get(0).getLatitude(), 1e-6);
        assertTrue(mic.isFinishing());

        mic = listen();
        say(app, semantic("导航到北京", "mapU", "QUERY", "{\"name\":\"endLoc.ori_loc\",\"normValue\":\"北京\"}"));
        say(app, semantic("第二个", "DRAGONSCAR.select", "select", "{\"name\":\"num\",\"normValue\":\"2\"}"));
        // Here a second number follows the pick of place 2, and the navigation screen must still
        // start with route type "0001".
        say(app, semantic("第四个", "DRAGONSCAR.select", "select", "{\"name\":\"num\",\"normValue\":\"4\"}"));
        assertEquals("0001", shadowOf(mic).getNextStartedActivity().getStringExtra("roateType"));

        mic = listen();
        // A LOCATE request for nearby places navigates straight away, with no pick list.
        say(app, semantic("附近的广场", "mapU", "LOCATE", "{\"name\":\"endLoc.ori_loc\",\"normValue\":\"广场\"}"));
        navi = shadowOf(mic).getNextStartedActivity();
        assertEquals(NaviBaseActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(39.903182, app.mEndList.get(0).getLatitude(), 1e-6);
    }

    /** Leaving the screen before the car app's hand-off drops it; places nearby asked for before the first fix are listed. */
    @Test
    public void leavingBeforeTheHandOffAndSearchWithoutAFix() throws Exception {
        // mapSelect = 1 routes navigation to the car app, which is not installed here, so the
        // toast checked below is expected.
        app.mapSelect = 1;
        ActivityController<MicStartActivity> screen = Robolectric.buildActivity(MicStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        say(app, semantic("导航到天安门", "mapU", "QUERY", "{\"name\":\"endLoc.ori_loc\",\"normValue\":\"天安门\"}"));
        assertEquals("应用包名不存在", ShadowToast.getTextOfLatestToast()); // the car app is launched, if there
        screen.pause().stop().destroy();
        // Three seconds of looper time pass after destroy(); the hand-off broadcast must not go
        // out once the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "AUTONAVI_STANDARD_BROADCAST_RECV".equals(i.getAction())));

        // With no fix stored, a nearby search must still produce the two-entry list.
        app.amapLocation = null;
        MicStartActivity mic = listen();
        say(app, semantic("附近的北京", "mapU", "LOCATE", "{\"name\":\"endLoc.ori_loc\",\"normValue\":\"北京\"}"));
        assertEquals(2, ((ListView) mic.findViewById(R.id.listView2)).getAdapter().getCount());
    }

    @Test
    public void playsStopsMusicOpensExitsNavigationAndTellsTheWeather() throws Exception {
        MusicService.list.clear();
        // Two tracks are listed so the song and the artist each match only index 1.
        for (String[] t : new String[][]{{"小苹果", "筷子兄弟"}, {"晴天", "周杰伦"}}) {
            Mp3Bean bean = new Mp3Bean();
            bean.setTitle(t[0]);
            bean.setArt(t[1]);
            MusicService.list.add(bean);
        }
        MicStartActivity mic = listen();
        say(app, semantic("播放晴天", "musicX", "PLAY", "{\"name\":\"song\",\"value\":\"晴天\"}"));
        // A play request must start MusicService with the matching track's index and then open
        // MusicActivity.
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("index", -1));
        assertEquals(MusicActivity.class.getName(), shadowOf(mic).getNextStartedActivity().getComponent().getClassName());
        mic = listen();
        say(app, semantic("播放周杰伦的歌", "musicX", "PLAY", "{\"name\":\"artist\",\"value\":\"周杰伦\"}"));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("index", -1));
        mic = listen();
        say(app, semantic("暂停音乐", "musicX", "INSTRUCTION", "{\"name\":\"insType\",\"value\":\"pause\"}"));
        // A pause instruction sends "stop" to the service and closes the voice screen.
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("state"));
        assertTrue(mic.isFinishing());

        mic = listen();
        say(app, semantic("打开导航", "mapU", "OPEN_MAP", ""));
        ListView answers = mic.findViewById(R.id.lvResult);
        // With no navigation running, the last answer row must say so; the last row is found by
        // count - 1.
        assertEquals("没有正在进行的导航", row(answers, answers.getAdapter().getCount() - 1, R.id.tvResult));
        app.naving = true;
        say(app, semantic("打开导航", "mapU", "OPEN_MAP", ""));
        assertEquals(NaviBaseActivity.class.getName(), shadowOf(mic).getNextStartedActivity().getComponent().getClassName());
        mic = listen();
        say(app, semantic("退出导航", "mapU", "CLOSE_MAP", ""));
        // Closing navigation must clear naving and speak its end phrase through the TTS engine.
        assertTrue(!app.naving);
        assertEquals("导航结束", spoken());

        mic = listen();
        say(app, semantic("今天天气怎么样", "weather", "QUERY", "{\"name\":\"datetime\",\"normValue\":\"今天\"}"));
        answers = mic.findViewById(R.id.lvResult);
        String answer = row(answers, answers.getAdapter().getCount() - 1, R.id.tvResult);
        // The weather answer for the stored fix must start with the city name, report sunny
        // weather, and be spoken word for word.
        assertTrue(answer, answer.startsWith("北京市") && answer.contains("天气晴"));
        assertEquals(answer, spoken());
    }
}
