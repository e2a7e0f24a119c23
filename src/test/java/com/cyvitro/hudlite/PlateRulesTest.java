/*
 * Runs the plate screen against a backend that refuses every request, because no user id is set
 * here, and then against an address where nothing listens. Each step taps a view and waits for a
 * new toast and a closed dialog before checking the toast text.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The plate screen when the backend refuses (no user_id: code 1) or cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class PlateRulesTest {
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

    /**
     * Counts toasts before the click so that only a toast caused by this tap ends the wait.
     */
    private void tap(LimitActivity limit, int id, String toast) throws Exception {
        int shown = ShadowToast.shownToastCount();
        limit.findViewById(id).performClick();
        until(() -> ShadowToast.shownToastCount() > shown && !limit.d.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoadAndSaveDuplicateAndOffline() throws Exception {
        LimitActivity limit = Robolectric.buildActivity(LimitActivity.class).setup().get();
        until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()) && !limit.d.isShowing());
        // With no plate set, tapping the current plate asks for one and starts no screen.
        tap(limit, R.id.llCurrentLicence, "请输入车牌号");
        assertNull(shadowOf(limit).getNextStartedActivity());
        EditText plate = limit.findViewById(R.id.editText1);
        plate.setText("ab1234");
        tap(limit, R.id.btnAdd, "操作失败");
        assertEquals("未设置", ((TextView) limit.findViewById(R.id.tvLicence)).getText().toString());
        tap(limit, R.id.btnAdd, "操作失败"); // the refused plate was not kept, so the retry is sent
        // A hyphen in the input hides the add button.
        plate.setText("ab-1234");
        assertEquals(View.GONE, limit.findViewById(R.id.btnAdd).getVisibility());

        // Port 1 on loopback has no listener here, so the load fails with the network toast
        // instead of the refusal toast.
        System.setProperty("hud.server", "http://127.0.0.1:1");
        LimitActivity offline = Robolectric.buildActivity(LimitActivity.class).setup().get();
        until(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !offline.d.isShowing());
    }
}
