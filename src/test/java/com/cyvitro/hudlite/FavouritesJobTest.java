/*
 * Tests the home and company places and the favourites list through the map, search and favourites
 * screens. NavigationJobTest's helpers reach the screens and a local BackendServer supplies the
 * data. Before each test a logged-in user is written to the preferences, and the AMapNavi
 * singleton is destroyed before and after, so no route carries over from another test. Results are
 * read from MyApplication's shared fields, the database and the list views. Each read waits behind
 * until, because searches and saves finish in the background.
 */
package com.cyvitro.hudlite;

import static com.cyvitro.hudlite.HomeJobTest.until;
import static com.cyvitro.hudlite.NavigationJobTest.home;
import static com.cyvitro.hudlite.NavigationJobTest.openSearch;
import static com.cyvitro.hudlite.NavigationJobTest.pick;
import static com.cyvitro.hudlite.NavigationJobTest.planTo;
import static com.cyvitro.hudlite.NavigationJobTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.sqllite.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("hud.server", server.url());
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("userId", "7").putString("userName", "tc@example.com").commit();
    }

    @After
    public void tearDown() {
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
        server.stop();
    }

    /** Home set, then edited, and company set, through the search screen; a tap on home plans the route there, saved as a favourite. */
    @Test
    public void homeAndCompany() throws Exception {
        Main home = home();
        home.findViewById(R.id.rlNavi).performClick();
        // The map screen is built from the intent that the navigation tile started.
        MainActivity map = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        map.findViewById(R.id.ivCollect).performClick();
        setPlace(map, R.id.tvHome, "天安门");
        // The test waits for the first home to be saved, so the edit cannot race that save.
        until(() -> MyApplication.getInstance().home != null);
        setPlace(map, R.id.ivEditHome, "北京大学");
        setPlace(map, R.id.tvCompany, "北京南站");
        // Editing changes the existing home, so only its title is expected to change here.
        until(() -> MyApplication.getInstance().companny != null && "北京大学".equals(MyApplication.getInstance().home.getTitle()));
        assertEquals("北京南站", MyApplication.getInstance().companny.getTitle());

        map.findViewById(R.id.ivCollect).performClick();
        // Reopening the panel must show the edited home.
        assertEquals("北京大学", text(map, R.id.tvHome));
        map.findViewById(R.id.tvHome).performClick();
        until(() -> map.findViewById(R.id.llStart).getVisibility() == View.VISIBLE);
        assertEquals("北京大学", text(map, R.id.tvSearch));
        MyApplication.getInstance().PoiList.clear(); // no search results, as after a restart
        map.findViewById(R.id.ivFavorite).performClick(); // the shown place is saved, not a search result
        until(() -> MyApplication.getInstance().collections.size() == 1);
        assertEquals("北京大学", MyApplication.getInstance().collections.get(0).getTitle());
        map.findViewById(R.id.btnStart).performClick();
        // The destination of the started route must be what DBManager.getTop returns.
        assertEquals("北京大学", new DBManager(map).getTop().getTitle());
    }

    /** Favourites added on the map and the search screen, listed, one deleted by swipe, one navigated to, then cleared. */
    @Test
    public void favourites() throws Exception {
        Main home = home();
        MainActivity map = planTo(home, "天安门");
        ImageView star = map.findViewById(R.id.ivFavorite);
        star.performClick();
        // The star counts as on only when its drawable was created from the collected image.
        until(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.favarite_collected);
        SearchActivity search = openSearch(map);
        ((EditText) search.findViewById(R.id.edtSearch)).setText("北京南");
        ListView found = search.findViewById(R.id.lvResult);
        // The test waits for exactly one result row with the expected title before tapping its
        // collect control.
        until(() -> found.getChildCount() == 1 && title(found).equals("北京南站"));
        found.getChildAt(0).findViewById(R.id.tvCollect).performClick();
        until(() -> MyApplication.getInstance().collections.size() == 2);

        ListView rows = openFavourites(home);
        until(() -> rows.getChildCount() == 2);
        // The first row is the favourite added on the map, listed under a title that differs from
        // the keyword used to plan that route.
        assertEquals("天安门广场", title(rows));
        // Tapping the row's collect control removes that favourite, leaving one row.
        rows.getChildAt(0).findViewById(R.id.tvCollect).performClick();
        until(() -> rows.getChildCount() == 1);
        assertEquals("北京南站", title(rows));
        rows.getChildAt(0).findViewById(R.id.llList).performClick();
        // A row tap starts the map screen from the favourites screen, so the intent is taken from
        // that activity.
        Intent nav = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        MainActivity route = Robolectric.buildActivity(MainActivity.class, nav).setup().get();
        until(() -> route.findViewById(R.id.llStart).getVisibility() == View.VISIBLE);
        assertEquals("北京南站", text(route, R.id.tvSearch));
        // The planned path must end at the saved station's latitude, to within 1e-6.
        assertEquals(39.865195, AMapNavi.getInstance(route).getNaviPath().getEndPoint().getLatitude(), 1e-6);

        ListView left = openFavourites(home);
        until(() -> left.getChildCount() == 1);
        ((Activity) left.getContext()).findViewById(R.id.tvInfo).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> left.getChildCount() == 0);
        // A newly opened list must also be empty, so the clear reached further than the adapter of
        // the open screen.
        assertEquals(0, openFavourites(home).getAdapter().getCount());
    }

    static ListView openFavourites(Main home) {
        home.findViewById(R.id.rlFavorite).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Returns the list of a freshly built favourites screen, filled from whatever is stored
        // now.
        return Robolectric.buildActivity(CollectActivity.class, intent).setup().get().findViewById(R.id.lvList);
    }

    static void setPlace(MainActivity map, int view, String keyword) throws Exception {
        map.findViewById(view).performClick();
        // The search is started for a result, so its intent is taken from the for-result queue.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // pick chooses the keyword's result. The search screen must finish for the chosen place to
        // go back to the map.
        pick(search, keyword);
        until(search::isFinishing);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
