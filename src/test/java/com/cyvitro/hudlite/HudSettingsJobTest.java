/*
 * Drives each HUD settings screen through Robolectric and checks two things: the command frames
 * that reach the fake HUD through the base class's hud, last and framesOf, and what the screens
 * show when frames come back through hud.send. Each test builds its screen, acts on it, and then
 * calls run so that queued work is done before the assertions read last(cmd). Screens that answer
 * the HUD are built before hud.send is called, because the reply is checked on the view that is
 * already up.
 */
package com.cyvitro.hudlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The HUD settings screens and what reaches the HUD. */
@RunWith(RobolectricTestRunner.class)
public class HudSettingsJobTest extends HudJobBase {

    /**
     * Moves a slider the way a finger release would. setProgress alone only reaches the progress
     * listener, so onStopTrackingTouch is called directly on the registered listener; the code
     * under test reacts to that call.
     */
    private void slide(SeekBar bar, int value) {
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(200);
    }

    @Test
    public void brightnessSliderAndAutoSwitch() {
        // The first click on cxHandAdjust makes the first byte of the 0x43 payload 1. A slide to
        // 40 then sends {1, 40}. A second click sends {2, 0} and hides light_bg.
        LightAdjustActivity a = Robolectric.buildActivity(LightAdjustActivity.class).setup().get();
        CheckBox auto = a.findViewById(R.id.cxHandAdjust);
        auto.performClick();
        run(200);
        assertEquals(1, last(0x43)[0]);
        slide((SeekBar) a.findViewById(R.id.sbAutoAdjust), 40);
        assertArrayEquals(new byte[]{1, 40}, last(0x43));
        auto.performClick();
        run(200);
        assertArrayEquals(new byte[]{2, 0}, last(0x43));
        assertEquals(View.GONE, a.findViewById(R.id.light_bg).getVisibility());
    }

    /**
     * Building SettingsActivity sends a single {0} under 0x33. The answer is shown on
     * SettingsMoreActivity, so that screen is built before frame(0x32, 1, 1, 2) arrives.
     */
    @Test
    public void stateQueryAnswerIsShown() {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        run(50);
        assertArrayEquals(new byte[]{0}, last(0x33));
        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        hud.send(frame(0x32, 1, 1, 2));
        // The three answer bytes 1, 1 and 2 appear in the toast in the order they were sent.
        assertEquals("背光：1,OBD类型：1,汽车模式:2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.findViewById(R.id.obd_mod_layout).getVisibility());
    }

    @Test
    public void obdTypeAsksThenSends() {
        // Tapping a row must not send anything at once: a confirm dialog comes first, and no
        // dialog exists before the tap.
        OBDTypeActivity a = Robolectric.buildActivity(OBDTypeActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.findViewById(R.id.obd_one_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // On this dialog the negative button is the one that goes ahead and sends {1} under 0x44.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(200);
        assertArrayEquals(new byte[]{1}, last(0x44));
        assertTrue(((RadioButton) a.findViewById(R.id.checkbox1)).isChecked());
        // The default passed to getBoolean is true, so reading false proves the screen wrote
        // obdChoose as false.
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("obdChoose", true));
    }

    @Test
    public void carModeSentAndConfirmed() {
        // The third row sends the value 2. The echo frame(0x32, 1, 2, 2) carries that 2 in its
        // middle byte, and with it the success toast appears and checkbox3 stays checked.
        OBDModeActivity a = Robolectric.buildActivity(OBDModeActivity.class).setup().get();
        a.findViewById(R.id.obd_three_layout).performClick();
        run(200);
        assertArrayEquals(new byte[]{2}, last(0x31));
        hud.send(frame(0x32, 1, 2, 2));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) a.findViewById(R.id.checkbox3)).isChecked());
    }

    @Test
    public void hudAndMcuVersionsShown() {
        // Opening the screen asks first with {1} under 0x02. After an answer and another 400 ms it
        // asks again with {2}.
        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        run(200);
        assertArrayEquals(new byte[]{1}, last(0x02));
        // The ten bytes after the first byte are shown as digits, with dots after the first two:
        // 1,0,2,3,0,0,0,0,0,0 becomes "1.0.23000000".
        hud.send(frame(0x03, 1, 1, 0, 2, 3, 0, 0, 0, 0, 0, 0));
        assertEquals("1.0.23000000", ((TextView) more.findViewById(R.id.tvHudVersion)).getText().toString());
        run(400);
        assertArrayEquals(new byte[]{2}, last(0x02));
        // Traced the same way, 2,1,0,5,0,0,0,0,0,1 becomes "2.1.05000001". This answer also makes
        // llMcuUpdate visible.
        hud.send(frame(0x03, 3, 2, 1, 0, 5, 0, 0, 0, 0, 0, 1));
        assertEquals("2.1.05000001", ((TextView) more.findViewById(R.id.tvmcuVersion)).getText().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.llMcuUpdate).getVisibility());
    }

    /** Leaving the car-mode screen before the HUD answers: no failure is shown and no mode is sent after it. */
    @Test
    public void carModeScreenLeftBeforeTheAnswer() {
        // The controller is kept so that the screen can be paused, stopped and destroyed while a
        // mode request is still unanswered.
        ActivityController<OBDModeActivity> screen = Robolectric.buildActivity(OBDModeActivity.class).setup();
        screen.get().findViewById(R.id.obd_three_layout).performClick();
        run(200);
        assertArrayEquals(new byte[]{2}, last(0x31));
        screen.pause().stop().destroy();
        // The 9000 ms run after destroy gives anything the screen had scheduled time to fire.
        // last(0x31) must still hold the {2} sent before, and the failure toast must not be the
        // latest one.
        run(9000);
        assertArrayEquals(new byte[]{2}, last(0x31));
        assertFalse("设置失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A version broadcast whose MCU version has fewer than ten digits is not shown, and the screen stays up. */
    @Test
    public void shortMcuVersionIsNotShown() {
        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        // "2105" has four digits, fewer than the ten a full version has. run(0) only lets the
        // broadcast be handled, and the text view must stay empty.
        app.sendBroadcast(new Intent("com.cyvitro.H4.hudVersion").putExtra("mcuVersion", "2105"));
        run(0);
        assertEquals("", ((TextView) more.findViewById(R.id.tvmcuVersion)).getText().toString());
        assertFalse(more.isFinishing());
    }

    @Test
    public void speedModeSent() {
        // Each row sends its own number under 0x42: the second row sends 2 and the first row sends
        // 1. The default true in getBoolean shows that choosing the first row stored speed_mode as
        // false.
        SpeedModeActivity a = Robolectric.buildActivity(SpeedModeActivity.class).setup().get();
        a.findViewById(R.id.speed_two_layout).performClick();
        run(200);
        assertArrayEquals(new byte[]{2}, last(0x42));
        a.findViewById(R.id.speed_one_layout).performClick();
        run(200);
        assertArrayEquals(new byte[]{1}, last(0x42));
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("speed_mode", true));
    }

    @Test
    public void titleTappedThriceSendsDebugCommand() {
        SettingsMoreActivity more = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        // Four taps still give exactly one 0x49 frame, so any tap after the third must not send it
        // again.
        for (int i = 0; i < 4; i++) more.findViewById(R.id.tvTitle).performClick();
        assertEquals(1, hud.framesOf(0x49).size());
        assertArrayEquals(new byte[]{0}, last(0x49));
    }

    @Test
    public void hiddenLightSensorLog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Three taps on this title start SettingActivity, a different class from SettingsActivity.
        // The recorded intent is used to build it.
        for (int i = 0; i < 3; i++) settings.findViewById(R.id.tvTitle).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity log = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // The two payload bytes read big-endian: 0x01 * 256 + 0x2C = 300.
        hud.send(frame(0x46, 0x01, 0x2C));
        assertEquals("光感值：300", ((TextView) log.findViewById(R.id.textView_title)).getText().toString());
        slide((SeekBar) log.findViewById(R.id.seekBar), 80);
        assertArrayEquals(new byte[]{1, 80}, last(0x43));
        log.findViewById(R.id.save_button).performClick();
        ListView list = log.findViewById(R.id.listview);
        // getView is called with a null convertView so that a fresh row is inflated from the
        // adapter, whether or not the list has been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("300", ((TextView) row.findViewById(R.id.textView21)).getText().toString());
        assertEquals("80", ((TextView) row.findViewById(R.id.textView22)).getText().toString());
    }
}
