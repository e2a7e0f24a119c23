/*
 * Runs navigation against a local backend and the AMap navigation singleton, from the home screen
 * through search and route planning to guidance and its end. The static helpers chain together:
 * home() grants permissions, starts NaviService by hand and waits for a first fix. planTo() opens
 * the map from home, searches, picks a row, hands the result back, and waits until a route is
 * planned. setUp and tearDown destroy the AMapNavi instance so that no navigation state carries
 * over from one test to the next.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.service.NavListener;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.CityGeocoder;
import com.cyvitro.hudlite.util.FakeHud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {
    BackendServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. Its URL is published through the hud.server
        // system property before any screen is built.
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AMapNavi.getInstance(app).destroy();
    }

    @After
    public void tearDown() {
        AMapNavi.getInstance(app).destroy();
        server.stop();
    }

    /** Search, plan, change the preference, start simulated navigation; the destination is then the first recent one. */
    @Test
    public void searchPlanAndStartNavigation() throws Exception {
        Main home = home();
        MainActivity map = planTo(home, "天安门");
        assertEquals("天安门广场", ((TextView) map.findViewById(R.id.tvSearch)).getText().toString());
        assertTrue(((TextView) map.findViewById(R.id.tvDistance)).getText().length() > 0);

        TextView time = map.findViewById(R.id.tvTime);
        time.setText("");
        // The time view is cleared first, so text appearing again proves that the tap chose a
        // route.
        map.findViewById(R.id.mapView).performClick(); // a tap on the drawn route picks it
        assertTrue(time.getText().length() > 0);

        // The path object is kept so that the later replan can be detected by reference: until
        // waits for getNaviPath to return a different object.
        AMapNaviPath planned = AMapNavi.getInstance(app).getNaviPath();
        map.findViewById(R.id.ivPlan).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.radio1).performClick();
        until(() -> AMapNavi.getInstance(app).getNaviPath() != planned);

        map.findViewById(R.id.tvSimulate).performClick();
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals(NaviBaseActivity.class.getName(), navi.getComponent().getClassName());
        Robolectric.buildActivity(NaviBaseActivity.class, navi).setup();
        until(() -> MyApplication.getInstance().naving);
        // A simulated start leaves navigation type 2. The real start in inNavigation leaves type
        // 1.
        assertEquals(2, AMapNavi.getInstance(app).getNaviType());

        // A fresh map and search screen show recent destinations, and the first row must be the
        // destination just used.
        SearchActivity again = openSearch(Robolectric.buildActivity(MainActivity.class).setup().get());
        ListView recent = again.findViewById(R.id.lvResult);
        until(() -> recent.getChildCount() > 0);
        assertEquals("天安门广场", title(recent));
    }

    /** In navigation: the next road on HUD and home screen, mute, north-up, leave through the exit view, resume, stop. */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void inNavigation() throws Exception {
        // CityGeocoder is installed as a shadow for this test, and Bluetooth is switched on before
        // the fake HUD connects.
        FakeHud.bluetoothOn(app);
        Main home = home();
        FakeHud hud = FakeHud.connect();
        planTo(home, "北京南站").findViewById(R.id.btnStart).performClick();
        NaviBaseActivity navi = Robolectric.buildActivity(NaviBaseActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        until(() -> MyApplication.getInstance().naving);
        assertEquals(1, AMapNavi.getInstance(app).getNaviType());
        fix(39.885, 116.39);
        // One second of main-looper time after the fix lets the road name reach both the home tile
        // and the HUD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("车站路", ((TextView) home.findViewById(R.id.navInfo)).getText().toString());
        // The octal escape \1 puts one byte of value 1 before the UTF-8 road name in the expected
        // 0x14 payload.
        assertArrayEquals("\1车站路".getBytes("UTF-8"), hud.last(0x14));

        ImageView mic = navi.findViewById(R.id.imageView3);
        mic.performClick();
        assertEquals(R.mipmap.nav_mute, shadowOf(mic.getDrawable()).getCreatedFromResId());
        navi.findViewById(R.id.checkBox).performClick();
        assertEquals(AMapNaviView.NORTH_UP_MODE, ((AMapNaviView) navi.findViewById(R.id.navi_view)).getNaviMode());

        // The negative button closes the screen but keeps guidance running, so the type stays 1.
        // Mute and north-up are then expected back on the resumed screen.
        exit(navi, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(navi.isFinishing());
        assertEquals(1, AMapNavi.getInstance(app).getNaviType());
        home.findViewById(R.id.rlNavi).performClick();
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(NaviBaseActivity.class.getName(), resume.getComponent().getClassName());
        NaviBaseActivity again = Robolectric.buildActivity(NaviBaseActivity.class, resume).setup().get();
        assertEquals(R.mipmap.nav_mute, shadowOf(((ImageView) again.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
        assertEquals(AMapNaviView.NORTH_UP_MODE, ((AMapNaviView) again.findViewById(R.id.navi_view)).getNaviMode());

        // The positive button ends guidance: the type drops to 0, naving clears and the home tile
        // goes back to "NAVIGATION".
        exit(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertEquals(0, AMapNavi.getInstance(app).getNaviType());
        assertFalse(MyApplication.getInstance().naving);
        assertEquals("NAVIGATION", ((TextView) home.findViewById(R.id.navInfo)).getText().toString());
    }

    /** Voice style chosen in settings is what the next navigation uses. */
    @Test
    public void navigationVoiceStyle() {
        // The first voice row starts checked. Tapping the second row unchecks it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.speech_mode).performClick();
        SpeechModeActivity mode = Robolectric.buildActivity(SpeechModeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(((RadioButton) mode.findViewById(R.id.checkbox1)).isChecked());
        mode.findViewById(R.id.obd_two_layout).performClick();
        assertFalse(((RadioButton) mode.findViewById(R.id.checkbox1)).isChecked());

        // The SDK is set to broadcast mode 2 first, so reading 1 after a NaviBaseActivity is built
        // proves that the screen applied the stored choice.
        AMapNavi.getInstance(app).setBroadcastMode(2);
        Robolectric.buildActivity(NaviBaseActivity.class).setup();
        assertEquals(1, AMapNavi.getInstance(app).getBroadcastMode());
        SpeechModeActivity reopened = Robolectric.buildActivity(SpeechModeActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.checkbox2)).isChecked());
    }

    /** A route asked for before the first fix: the screen says so and its spinner stops. */
    @Test
    public void routeAskedBeforeTheFirstFix() {
        // With no location known, asking for a route must show a toast and hide the spinner rather
        // than keep it running.
        MyApplication.getInstance().amapLocation = null;
        Intent route = new Intent(app, NaviBaseActivity.class).putExtra("roateType", "1000");
        NaviBaseActivity navi = Robolectric.buildActivity(NaviBaseActivity.class, route).setup().get();
        assertEquals("未定位成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, navi.findViewById(R.id.progressBar1).getVisibility());
    }

    /** The navigation callbacks before NaviService has joined them: the end of navigation is still broadcast. */
    @Test
    public void navigationEndsBeforeTheServiceJoins() {
        // NavListener is built alone, without NaviService. Both the emulator end and the arrival
        // must each broadcast naviInfo with type 2. An intent without the extra counts as type 0
        // and is not counted.
        NavListener sdk = new NavListener();
        sdk.OnUpdateTrafficFacility(new AMapNaviTrafficFacilityInfo[]{new AMapNaviTrafficFacilityInfo(60, 4, 400)});
        sdk.onEndEmulatorNavi();
        sdk.onArriveDestination();
        long ends = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.cyvitro.H4.naviInfo".equals(i.getAction()) && i.getIntExtra("type", 0) == 2).count();
        assertEquals(2, ends);
    }

    static void exit(NaviBaseActivity navi, int button) {
        navi.findViewById(2147479582).performClick();
        // The confirm dialog is found through ShadowAlertDialog and its message is checked before
        // a button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要退出导航吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button's handler and the work it posts finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the home screen's navigation tile: search the keyword, take the first row; the route is planned. */
    static MainActivity planTo(Main home, String keyword) throws Exception {
        home.findViewById(R.id.rlNavi).performClick();
        MainActivity map = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SearchActivity search = openSearch(map);
        pick(search, keyword);
        ShadowActivity s = shadowOf(search);
        // Robolectric does not carry a result between separately built activities, so the search
        // screen's result code and intent are handed to the map by hand.
        shadowOf(map).receiveResult(search.getIntent(), s.getResultCode(), s.getResultIntent());
        // llStart becomes visible only once a route has been planned.
        until(() -> map.findViewById(R.id.llStart).getVisibility() == View.VISIBLE);
        return map;
    }

    /** The home screen with NaviService running and a first fix in Beijing. */
    static Main home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location and Bluetooth are granted up front. resetController clears the fake HUD state
        // left by earlier tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        FakeHud.resetController();
        Main home = Robolectric.buildActivity(Main.class).setup().get();
        // Robolectric only records the service that Main starts, so NaviService is created from
        // that recorded intent.
        Robolectric.buildService(NaviService.class, shadowOf(app).getNextStartedService()).create();
        // Request code 1 with a granted result stands in for the user accepting the location
        // prompt.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A fix in central Beijing, which home() waits on until MyApplication holds it.
        fix(39.9042, 116.4074);
        until(() -> MyApplication.getInstance().amapLocation != null);
        return home;
    }

    /** Types the keyword on the search screen and taps the only row found. */
    static void pick(SearchActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(keyword);
        ListView rows = search.findViewById(R.id.lvResult);
        // The wait needs exactly one row whose title contains the keyword, so stale rows from an
        // earlier query are never tapped.
        until(() -> rows.getChildCount() == 1 && title(rows).contains(keyword));
        rows.getChildAt(0).findViewById(R.id.llList).performClick();
    }

    static String title(ListView rows) {
        return ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
    }

    static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Wall time and elapsed-realtime are both set to now, so the fix carries the current time
        // when it is simulated.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    static SearchActivity openSearch(MainActivity map) {
        map.findViewById(R.id.tvSearch).performClick();
        // The search screen is started for a result, so its intent is taken from the for-result
        // record.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }
}
