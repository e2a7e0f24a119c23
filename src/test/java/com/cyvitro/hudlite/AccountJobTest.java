/*
 * Runs the account journey under Robolectric against a local BackendServer started on port 0,
 * whose URL reaches the app through the hud.server system property. Each screen is reached as a
 * user would reach it: opened taps a view and builds the activity the tap started, type fills in
 * fields, and until waits for background requests. Every step shares one Main instance and relies
 * on the server state the step before it left, so registration has to come before login.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvitro.H4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Favourites ask for a login first; register, log in (a wrong password fails), then log out from the settings. */
    @Test
    public void registerLogInLogOut() throws Exception {
        Main home = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(LoginActivity.class, opened(home, R.id.rlFavorite).getClass());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Activity regist = opened(opened(home, R.id.ivMy), R.id.tvRegist);
        type(regist, "tc@example.com", R.id.edtEmail, "pw1234", R.id.edtPwd, "pw1234", R.id.edtRPwd);
        regist.findViewById(R.id.btnRegist).performClick();
        until(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        Activity login = opened(opened(home, R.id.ivMy), R.id.llLoginState);
        // A wrong password must leave the login screen open with the failure toast, so the same
        // activity is used again for the right password.
        type(login, "tc@example.com", R.id.edtEmail, "wrong", R.id.edtPwd);
        login.findViewById(R.id.btnLogin).performClick();
        until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "pw1234", R.id.edtPwd);
        login.findViewById(R.id.btnLogin).performClick();
        until(login::isFinishing);
        assertEquals(CollectActivity.class, opened(home, R.id.rlFavorite).getClass());

        Activity settings = opened(home, R.id.ivMy);
        assertEquals("tc@example.com", ((TextView) settings.findViewById(R.id.tvLoginState)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnLogout).getVisibility());
        settings.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the logout work started from the dialog finish before the
        // checks run.
        shadowOf(Looper.getMainLooper()).idle();
        // After logout userId holds an empty string, not nothing, so a null default would not
        // match.
        assertEquals("", settings.getSharedPreferences("user", 0).getString("userId", null));
        assertEquals(LoginActivity.class, opened(home, R.id.rlFavorite).getClass());
    }

    /** Taps the view and builds the screen it starts. */
    static Activity opened(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent gives the screen's class name. That class is loaded and built with
        // the same intent, so its extras reach onCreate.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, Object... textAndId) {
        // The arguments come as text and id pairs. An odd count throws when it reaches the missing
        // id.
        for (int i = 0; i < textAndId.length; i += 2) {
            ((EditText) screen.findViewById((Integer) textAndId[i + 1])).setText((String) textAndId[i]);
        }
    }
}
