/*
 * Tests the offline-map screen end to end: province and city lists, downloading one city, pausing
 * and resuming all downloads, and the downloaded list on the second page. A Wi-Fi network is
 * reported as active first, and the screen is then built and left to load its data. The work runs
 * on other threads, so waitFor() advances the main looper and also sleeps in real time. Views are
 * checked through their adapters, with text() reading a TextView out of a row.
 */
package com.cyvitro.hudlite.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapJobTest {

    /**
     * Reads the text of the TextView with the given id inside an adapter row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(long ms) throws InterruptedException {
        // Runs ms / 20 steps, each 20 ms of looper time plus 20 ms of real sleep, so background
        // threads and posted callbacks both move on; waitFor(1200) is 60 steps, and any ms below
        // 20 does nothing.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void listsDownloadsPausesUpdatesAndShowsACity() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // Also sets the type name string to "WIFI"; newInstance sets only the type constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView provinces = activity.findViewById(R.id.province_download_list);
        // Polls up to 250 short waits for the adapter, since the province list is only attached
        // once its data has loaded.
        for (int i = 0; i < 250 && provinces.getExpandableListAdapter() == null; i++) waitFor(20);
        ExpandableListAdapter adapter = provinces.getExpandableListAdapter();
        // Group 3 is 广东省 and child 0 of group 1 is 北京市; child 2 of group 3 is 珠海市 at 30.72M.
        assertEquals("广东省", text(adapter.getGroupView(3, false, null, provinces), R.id.tvProvince));
        assertEquals("北京市", text(adapter.getChildView(1, 0, false, null, provinces), R.id.tvCity));
        View zhuhai = adapter.getChildView(3, 2, false, null, provinces);
        assertEquals("珠海市", text(zhuhai, R.id.tvCity));
        assertEquals("30.72M", text(zhuhai, R.id.tvSize));

        // Clicking the city starts its download; the all-button must then read pause-all, and the
        // downloaded page lists the city at 25%.
        zhuhai.performClick();
        waitFor(300);
        Button all = activity.findViewById(R.id.button1);
        assertEquals("全部暂停", all.getText().toString());
        ((ViewPager) activity.findViewById(R.id.content_viewpage)).setCurrentItem(1);
        waitFor(100);
        ListView downloaded = activity.findViewById(R.id.listView1);
        assertEquals(1, downloaded.getAdapter().getCount());
        View row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("珠海市", text(row, R.id.textView1));
        assertEquals("25%", text(row, R.id.textView3));

        // The first press of the all-button pauses, so the label changes and the city must not be
        // complete after 1.2 s.
        all.performClick();
        waitFor(1200);
        assertEquals("全部更新", all.getText().toString());
        assertNotEquals("已完成", text(downloaded.getAdapter().getView(0, null, downloaded), R.id.textView3));

        // The second press resumes, and the city finishes within 1.2 s.
        all.performClick();
        waitFor(1200);
        assertEquals("已完成", text(downloaded.getAdapter().getView(0, null, downloaded), R.id.textView3));
        assertEquals("全部更新", all.getText().toString());

        ViewPager pages = activity.findViewById(R.id.content_viewpage);
        pages.setCurrentItem(0);
        // Switching pages back and forth with no wait in between must not list the city twice.
        pages.setCurrentItem(1); // back and forth at once: each pass lists the city once
        pages.setCurrentItem(0);
        pages.setCurrentItem(1);
        waitFor(100);
        assertEquals(1, downloaded.getAdapter().getCount());
    }
}
