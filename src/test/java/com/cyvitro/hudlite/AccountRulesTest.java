/*
 * Checks how the register and login screens validate input and handle failure, against a local
 * BackendServer. The local checks must refuse bad input with a toast before any request is made,
 * which shows in the progress view staying invisible. A request in flight disables the inputs and
 * shows the progress view, and a refusal or a network error must undo both without finishing the
 * screen.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.AccountJobTest.type;
import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvitro.H4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import server.BackendServer;

/** The account screens' own checks and their answers to a refusal or a dead network. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Differing passwords or a bad e-mail send nothing; a refused e-mail gives every input back. */
    @Test
    public void registerChecksAndRefusal() throws Exception {
        // The address is registered once directly over HTTP, so the app's own attempt with it is
        // refused later.
        new URL(server.url() + "/user/register.php?email=taken@example.com&password=x").openStream().close();
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View progress = r.findViewById(R.id.linProgess);
        int[] inputs = {R.id.btnRegist, R.id.edtEmail, R.id.edtPwd, R.id.edtRPwd};
        type(r, "taken@example.com", R.id.edtEmail, "pw1", R.id.edtPwd, "pw2", R.id.edtRPwd);
        r.findViewById(R.id.btnRegist).performClick();
        assertEquals("The password you entered is inconsistent", ShadowToast.getTextOfLatestToast());
        // Only the e-mail and the repeat password change here. The password field keeps pw1, so
        // both passwords now match and the e-mail check is the one that fails.
        type(r, "taken@example.c", R.id.edtEmail, "pw1", R.id.edtRPwd);
        r.findViewById(R.id.btnRegist).performClick();
        assertEquals("Email format is not correct", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        type(r, "taken@example.com", R.id.edtEmail);
        r.findViewById(R.id.btnRegist).performClick();
        // These are checked right after the click, before any reply, to catch the in-flight state.
        assertEquals(View.VISIBLE, progress.getVisibility());
        for (int id : inputs) assertFalse(r.findViewById(id).isEnabled());
        until(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        for (int id : inputs) assertTrue(r.findViewById(id).isEnabled());
        assertFalse(r.isFinishing());
    }

    /** Empty fields send nothing; a dead network shows its toast and gives the button back. */
    @Test
    public void loginEmptyAndNetworkDown() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = l.findViewById(R.id.btnLogin), progress = l.findViewById(R.id.linProgess);
        type(l, "tc@example.com", R.id.edtEmail);
        button.performClick();
        assertEquals("请输入邮箱和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        // The property is changed after the screen was built, so the test relies on the address
        // being read when the button is pressed. Nothing is expected to answer there.
        System.setProperty("hud.server", "http://127.0.0.1:1");
        type(l, "pw", R.id.edtPwd);
        button.performClick();
        // The button is disabled as soon as the request starts, before the failure comes back.
        assertFalse(button.isEnabled());
        until(() -> "网络异常，登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertFalse(l.isFinishing());
    }
}
