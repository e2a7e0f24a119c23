/*
 * Picks a car brand, series and model through the list screen and checks that the choice is saved
 * and shown again. setUp stores a logged-in user both in the user preferences and on
 * MyApplication. pick handles one level: it taps the level's row, builds the CarInfoListActivity
 * that tap started, waits for its adapter, and clicks the child whose CarInfo name matches. It
 * then passes the finished list's result back to the car screen. The levels must therefore be
 * picked in order, each one after the one above it.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.CarInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Brand, series and model are picked from the server's lists (CarInfoListActivity) and saved (CarInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class CarModelJobTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("userId", "9").putString("userName", "c@d.e").commit();
        MyApplication.getInstance().userID = "9";
        MyApplication.getInstance().userName = "c@d.e";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a level's row on the label, lets the list screen load, taps the entry named name and hands the result back. */
    private void pick(CarInfoActivity screen, int row, String name) throws Exception {
        screen.findViewById(row).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        CarInfoListActivity list = Robolectric.buildActivity(CarInfoListActivity.class, request).setup().get();
        ExpandableListView view = list.findViewById(R.id.listview);
        // The list fills in the background, so waiting for a non-null adapter keeps the search
        // from scanning an empty list.
        until(() -> view.getExpandableListAdapter() != null);
        ExpandableListAdapter a = view.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((CarInfo) a.getChild(g, c)).getName().equals(name)) {
                    // The click uses the flat position, which turns a group and child pair into
                    // the row index the list view uses. A name that matches nothing clicks
                    // nothing, so the list never finishes.
                    view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        until(list::isFinishing);
        // Passes the list's result code and intent to the car screen, as onActivityResult would
        // receive them.
        shadowOf(screen).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static String text(CarInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseBrandSeriesModelAndSave() throws Exception {
        CarInfoActivity screen = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        pick(screen, R.id.llSettingsCar1, "宝马");
        pick(screen, R.id.llSettingsCar2, "X1");
        pick(screen, R.id.llSettingsCar3, "X1 2019 xDrive25Li");
        screen.findViewById(R.id.btnadd).performClick();
        until(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

        // A freshly built screen must show the saved choice once it has loaded.
        CarInfoActivity again = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        until(() -> text(again, R.id.brand_text).equals("宝马"));
        assertEquals("X1", text(again, R.id.brand_text2));
        assertEquals("X1 2019 xDrive25Li", text(again, R.id.brand_text3));
    }
}
