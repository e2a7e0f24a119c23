/*
 * Runs the licence plate flow against a local backend. Plates are added on LimitActivity, chosen
 * and deleted on LicenceActivity, and read back from the route AMapNavi plans. Each helper builds
 * a fresh screen and waits until its dialog d is hidden, so a screen's load from the server has
 * finished before it is read. setUp writes the same user id "7" to preferences and to
 * MyApplication, and clears the car info that plannedPlate reads.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCarInfo;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Collection;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Plates are added on LimitActivity, selected and deleted on LicenceActivity; the selected one goes into route planning. */
@RunWith(RobolectricTestRunner.class)
public class PlateJobTest {
    private BackendServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        app.getSharedPreferences("user", 0).edit().putString("userId", "7").putString("userName", "a@b.c").commit();
        MyApplication.getInstance().userID = "7";
        MyApplication.getInstance().userName = "a@b.c";
        // Without this reset, a car info left by an earlier test could answer plannedPlate.
        AMapNavi.getInstance(app).setCarInfo(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    private void addPlate(String input) throws Exception {
        LimitActivity limit = Robolectric.buildActivity(LimitActivity.class).setup().get();
        TextView current = limit.findViewById(R.id.tvLicence);
        // The load is finished when tvLicence has text and the loading dialog is closed.
        until(() -> current.getText().length() > 0 && !limit.d.isShowing());
        ((EditText) limit.findViewById(R.id.editText1)).setText(input);
        // The toast count is taken before the click, so the wait needs a new toast rather than one
        // left from the load.
        int toasts = ShadowToast.shownToastCount();
        View add = limit.findViewById(R.id.btnAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        until(() -> ShadowToast.shownToastCount() > toasts && !limit.d.isShowing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    private String selectedPlate() throws Exception {
        LimitActivity limit = Robolectric.buildActivity(LimitActivity.class).setup().get();
        until(() -> !limit.d.isShowing());
        return ((TextView) limit.findViewById(R.id.tvLicence)).getText().toString();
    }

    private ListView licences() throws Exception {
        LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        ListView list = licence.findViewById(R.id.lvLicence);
        until(() -> list.getAdapter().getCount() > 0);
        // populateItems lays out the rows, so getChildAt and performItemClick find real row views.
        shadowOf(list).populateItems();
        return list;
    }

    /** Plans a route to a favourite from the home screen and answers the plate it carries. */
    private String plannedPlate() {
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(39.90);
        here.setLongitude(116.40);
        // A current location and a single favourite at index 0 let the collectionNav intent plan a
        // route at once. Clearing the list keeps selection 0 on this destination.
        MyApplication.getInstance().amapLocation = here;
        Collection dest = new Collection();
        dest.setTitle("Dest");
        dest.setAddress("Road 1");
        dest.setLat(39.95);
        dest.setLng(116.45);
        MyApplication.getInstance().collections.clear();
        MyApplication.getInstance().collections.add(dest);
        Intent go = new Intent(app, MainActivity.class).setAction("collectionNav").putExtra("selection", 0);
        Robolectric.buildActivity(MainActivity.class, go).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AMapCarInfo car = AMapNavi.getInstance(app).getCarInfo();
        assertTrue(car.isRestriction());
        return car.getCarNumber();
    }

    @Test
    public void addSelectDeleteAndPlanWithThePlate() throws Exception {
        assertEquals("未设置", selectedPlate());
        addPlate("ab1234");
        addPlate("cd5678");
        // Input is stored uppercased with a prefix: "cd5678" becomes "京CD5678". The latest plate
        // added is the one selected.
        assertEquals("京CD5678", plannedPlate());
        LimitActivity limit = Robolectric.buildActivity(LimitActivity.class).setup().get();
        until(() -> !limit.d.isShowing());
        ((EditText) limit.findViewById(R.id.editText1)).setText("cd5678");
        limit.findViewById(R.id.btnAdd).performClick();
        // Adding an existing plate shows the exists toast and leaves the selection unchanged.
        assertEquals("车牌号已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("京CD5678", selectedPlate());

        ListView list = licences();
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 0 selects "京AB1234" and finishes LicenceActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        LicenceActivity screen = (LicenceActivity) list.getContext();
        until(screen::isFinishing);
        assertEquals("京AB1234", selectedPlate());

        addPlate("ef9012");
        ListView again = licences();
        // After a third plate is added, deleting row 0 leaves two plates, and the selected
        // "京EF9012" survives as the planned plate.
        again.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        until(((LicenceActivity) again.getContext())::isFinishing);
        assertEquals(2, licences().getAdapter().getCount());
        assertEquals("京EF9012", selectedPlate());
        assertEquals("京EF9012", plannedPlate());
    }
}
