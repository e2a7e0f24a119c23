/*
 * Shows an offline-map manager with two pages: a province list of cities to download and a list of
 * downloaded or downloading cities, driven by the map SDK's OfflineMapManager. onCreate first
 * builds the province list on a background thread, which ends with message 1 to mhand to install
 * the province adapter; init then wires the pager and the download page. Download progress arrives
 * through the OfflineMapDownloadListener callbacks, which update the shared loading flag, the
 * progress text and the update-all button label, then ask handler to refresh the visible list.
 * Opening page 1 reloads mapCitys in the background through getDownCityList and mhand message 0.
 */
package com.cyvitro.hudlite.offlinemap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.cyvitro.H4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图的管理
 */

public class OfflineMapActivity extends Activity implements
        OfflineMapManager.OfflineMapDownloadListener, View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private ListView mDownLoadedList;
    private ExpandableListView mAllOfflineMapList;
    private ViewPager mContentViewPage;
    private PagerAdapter mPageAdapter;
    private ImageView mBackImage;
    /**
     * Message codes understood by handler; mhand uses its own codes 0 and 1, which are separate
     * from these.
     */
    private final static int UPDATE_LIST = 0;
    private final static int SHOW_MSG = 1;
    private final static int DISMISS_INIT_DIALOG = 2;
    private final static int SHOW_INIT_DIALOG = 3;

    /**
     * Created in initAllCityList with this activity as download listener; every download, list and
     * remove call goes through it, and onDestroy destroys it.
     */
    private OfflineMapManager amapManager = null;
    /**
     * Filled once by initProvinceListAndCityMap: three merged groups at positions 0 to 2, followed
     * by every province with more than one city.
     */
    private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();

    private ProgressDialog initDialog = null;
    private OfflineListAdapter adapter;
    Button btnUpdateAll;
    List<OfflineMapCity> cities;
    List<OfflineMapCity> citys;
    LinearLayout lin_progress;
    View downLoad;
    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread; listener callbacks route list refreshes and toasts through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    // Only the adapter of the visible page is refreshed. Page 0 holds the province
                    // list, whose adapter exists once the list has loaded, and any other page holds
                    // the downloaded list.
                    if (mContentViewPage.getCurrentItem() == 0) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        downAdapter.notifyDataSetChanged();
                    }
                    break;
                case SHOW_MSG:
                    ToastUtil.showShortToast(OfflineMapActivity.this,
                            (String) msg.obj);
                    break;
                // Dismissing the init dialog also refreshes the list, because the list data is
                // ready by the time this message is sent.
                case DISMISS_INIT_DIALOG:
                    initDialog.dismiss();
                    handler.sendEmptyMessage(UPDATE_LIST);
                    break;
                case SHOW_INIT_DIALOG:
                    if (initDialog != null) {
                        initDialog.show();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAllCityList must run before init: it creates amapManager, which
        // initDownLoadManagerList reads, and inflates mAllOfflineMapList, which the pager adapter
        // receives.
        setContentView(R.layout.offline_map_layout);
        initAllCityList();
        init();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a spinner that cannot be cancelled, then runs init on a short-lived thread that has
     * its own Looper and finishes by sending DISMISS_INIT_DIALOG to hide the spinner.
     */
    private void initDialog() {
        initDialog = new ProgressDialog(this);
        initDialog.setMessage("正在获取离线城市列表");
        initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initDialog.setCancelable(false);
        initDialog.show();
        handler.sendEmptyMessage(SHOW_INIT_DIALOG);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                Handler startHandler = new Handler();
                // The 10 ms delayed task calls init, asks the main handler to dismiss the dialog,
                // and then quits this thread's Looper so that Looper.loop returns and the thread
                // ends.
                startHandler.postDelayed(new Runnable() {
                    public void run() {

                        init();
                        handler.sendEmptyMessage(DISMISS_INIT_DIALOG);
                        handler.removeCallbacks(this);
                        Looper.myLooper().quit();
                    }
                }, 10);

                Looper.loop();
            }
        }).start();
    }

    /**
     * Binds the back button, builds the download-manager page, and gives the pager both pages,
     * with the province list first, so page 0 is the province list and page 1 the download
     * manager.
     */
    private void init() {
        mBackImage = findViewById(R.id.back_image_view);
        mBackImage.setOnClickListener(this);
        mContentViewPage = findViewById(R.id.content_viewpage);
        initDownLoadManagerList();
        mPageAdapter = new OfflinePagerAdapter(mContentViewPage,
                mAllOfflineMapList, downLoad);
        mContentViewPage.setAdapter(mPageAdapter);
        mContentViewPage.setCurrentItem(0);
        mContentViewPage.setOnPageChangeListener(this);
    }

    /**
     * 待下载列表初始化
     */
    public void initAllCityList() {

        View allOffline = LayoutInflater.from(this).inflate(
                R.layout.offline_province_listview, null);
        mAllOfflineMapList = allOffline
                .findViewById(R.id.province_download_list);

        // The manager is created before the thread starts because initProvinceListAndCityMap reads
        // its province list.
        amapManager = new OfflineMapManager(this, this);
        // The province list is built off the main thread; message 1 then creates the adapter on
        // the main thread, after provinceList is complete.
        new Thread() {
            @Override
            public void run() {
                initProvinceListAndCityMap();
                mhand.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Backing list for downAdapter; only mhand message 0 replaces its contents, on the main
     * thread, so the adapter never sees a list that is half filled.
     */
    List<OfflineMapCity> mapCitys = new ArrayList<OfflineMapCity>();

    /**
     * Collects the cities on a background thread; message 0 then refills mapCitys with them on the
     * main thread. The progress bar stays visible until message 0 arrives.
     */
    private void getDownCityList() {
        lin_progress.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                citys = amapManager.getOfflineMapCityList();
                List<OfflineMapCity> found = new ArrayList<OfflineMapCity>();
                for (OfflineMapCity offlineMapCity : citys) {
                    // Cities in the CHECKUPDATES state are left out; all others, whatever their
                    // download state, appear on the download page.
                    if (offlineMapCity.getState() != OfflineMapStatus.CHECKUPDATES) {
                        found.add(offlineMapCity);
                    }
                }
                mhand.obtainMessage(0, found).sendToTarget();
            }
        }.start();
    }

    Handler mhand = new Handler() {

        // what 0 comes from getDownCityList and refills the downloaded list. Any other value
        // builds the province adapter, so adapter stays null until the province list has loaded.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                mapCitys.clear();
                mapCitys.addAll((List<OfflineMapCity>) msg.obj);
                downAdapter.notifyDataSetChanged();
                lin_progress.setVisibility(View.INVISIBLE);
            } else {
                adapter = new OfflineListAdapter(provinceList, amapManager,
                        OfflineMapActivity.this);
                mAllOfflineMapList.setAdapter(adapter);
                mAllOfflineMapList.setOnGroupCollapseListener(adapter);
                mAllOfflineMapList.setOnGroupExpandListener(adapter);
                mAllOfflineMapList.setGroupIndicator(null);
            }
        }
    };

    ListView list_down;
    /**
     * Rows are read straight from mapCitys by position; getItem and getItemId return placeholders,
     * so item clicks look up mapCitys themselves.
     */
    BaseAdapter downAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(OfflineMapActivity.this).inflate(
                        R.layout.item_downed_manager, null);
                viewHolder = new ViewHolder();
                viewHolder.city = convertView.findViewById(R.id.textView1);
                viewHolder.size = convertView.findViewById(R.id.textView2);
                viewHolder.progress = convertView
                        .findViewById(R.id.textView3);
                viewHolder.image = convertView
                        .findViewById(R.id.imageView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.city.setText(mapCitys.get(position).getCity());
            // Size is divided by 10240 and then by 100, so 5242880 becomes 512 and then 5.12,
            // shown as "5.12M".
            float size = mapCitys.get(position).getSize() / 10240;
            size = size / 100;
            viewHolder.size.setText(size + "M");
            viewHolder.progress.setTextColor(Color.DKGRAY);
            // The update marker shows only for NEW_VERSION, and a SUCCESS row hides it again
            // below; the label is reset to dark gray first so a recycled error row does not stay
            // red.
            if (mapCitys.get(position).getState() == OfflineMapStatus.NEW_VERSION) {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.progress.setText("点击更新");
            } else {
                viewHolder.image.setVisibility(View.INVISIBLE);

            }
            // Every row in the LOADING state shows the same text, the last percentage reported to
            // onDownload.
            if (mapCitys.get(position).getState() == OfflineMapStatus.LOADING) {
                viewHolder.progress.setText(progress);

            } else if (mapCitys.get(position).getState() == OfflineMapStatus.UNZIP) {
                viewHolder.progress.setText("解压...");
            } else if (mapCitys.get(position).getState() == OfflineMapStatus.SUCCESS) {
                viewHolder.progress.setText("已完成");
                viewHolder.image.setVisibility(View.INVISIBLE);
            } else if (mapCitys.get(position).getState() == OfflineMapStatus.ERROR) {
                viewHolder.progress.setText("下载失败");
                viewHolder.progress.setTextColor(0xffee1111);
            }
            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public int getCount() {
            return mapCitys.size();
        }
    };

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView city;
        TextView size;
        TextView progress;
        ImageView image;
    }

    /**
     * Inflates the download-manager page and binds its update-all button, progress bar and city
     * list; it needs amapManager, so it must run after initAllCityList.
     */
    public void initDownLoadManagerList() {
        downLoad = LayoutInflater.from(this).inflate(
                R.layout.offline_download_manager, null);
        btnUpdateAll = downLoad.findViewById(R.id.button1);
        btnUpdateAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles on the shared loading flag, which onDownload sets: stop
                // everything while downloads run, otherwise start every unfinished city.
                if (loading) {
                    stopAll();
                } else {
                    updateAll();
                }
            }
        });
        lin_progress = downLoad.findViewById(R.id.lin_progress);
        lin_progress.setVisibility(View.INVISIBLE);
        list_down = downLoad.findViewById(R.id.listView1);
        cities = amapManager.getDownloadOfflineMapCityList();
        list_down.setAdapter(downAdapter);
        list_down.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking a city that is already downloaded does nothing; any other state starts
                // or resumes its download.
                if (mapCitys.get(position).getState() == OfflineMapStatus.SUCCESS) {
                    return;
                } else {
                    try {
                        amapManager.downloadByCityName(mapCitys.get(position)
                                .getCity());
                        // The city is marked LOADING locally so its row shows progress before the
                        // first callback. If the request throws, the state is left as it was and a
                        // toast says the download failed.
                        mapCitys.get(position).setState(
                                OfflineMapStatus.LOADING);
                    } catch (AMapException e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast(OfflineMapActivity.this, "下载失败");
                    }
                }
            }
        });

    }

    /**
     * Latest percentage from a LOADING callback, for example completeCode 42 gives "42%"; getView
     * shows it in every loading row.
     */
    String progress = "";

    /**
     * Keeps the button label and the loading flag matched to the last reported status: LOADING and
     * WAITING mean downloads are running, while SUCCESS, PAUSE, STOP and ERROR mean they are not.
     * Cases that break fall through to a single list refresh at the end.
     */
    @Override
    public void onDownload(int status, int completeCode, String downName) {
        switch (status) {
            case OfflineMapStatus.SUCCESS:
                btnUpdateAll.setText("全部更新");
                loading = false;
                break;

            case OfflineMapStatus.LOADING:
                loading = true;
                Log.i("zou", "download: " + completeCode + "%," + downName);
                btnUpdateAll.setText("全部暂停");
                progress = completeCode + "%";
                break;

            case OfflineMapStatus.UNZIP:
                Log.i("zou", "unzip: " + completeCode + "%," + downName);
                break;

            case OfflineMapStatus.WAITING:
                Log.i("zou", "WAITING: " + completeCode + "%," + downName);
                loading = true;
                btnUpdateAll.setText("全部暂停");
                break;

            case OfflineMapStatus.PAUSE:
                loading = false;
                btnUpdateAll.setText("全部更新");
                Log.i("zou", "pause: " + completeCode + "%," + downName);
                break;

            case OfflineMapStatus.STOP:
                btnUpdateAll.setText("全部更新");
                loading = false;
                break;

            case OfflineMapStatus.ERROR:
                Log.i("zou", "download:  ERROR " + downName);
                btnUpdateAll.setText("全部更新");
                loading = false;
                break;

            // The exception cases refresh the list themselves and return, leaving loading and the
            // button as they were, except the network case, which resets them.
            case OfflineMapStatus.EXCEPTION_AMAP:
                Log.e("amap-download",
                        "download:  EXCEPTION_AMAP " + downName);
                handler.sendEmptyMessage(UPDATE_LIST);
                return;

            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING "
                        + downName);

                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                btnUpdateAll.setText("全部更新");
                loading = false;
                // On a network failure all downloads are paused, so loading is cleared and the
                // button offers update-all again.
                amapManager.pause();
                handler.sendEmptyMessage(UPDATE_LIST);
                return;

            case OfflineMapStatus.EXCEPTION_SDCARD:
                Log.i("zou", "download:  EXCEPTION_SDCARD " + downName);
                handler.sendEmptyMessage(UPDATE_LIST);
                return;

            default:
                break;

        }
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    /**
     * Reports the update check result as a toast, sent through handler like onRemove.
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        Log.i("offmap", "onCheckUpdate " + name + " : " + hasNew);
        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "CheckUpdate " + name + " : " + hasNew;
        handler.sendMessage(message);
    }

    /**
     * Refreshes the list before the toast so the removed city's row reflects the new state.
     */
    @Override
    public void onRemove(boolean success, String name, String describe) {
        Log.i("amap-demo", "onRemove " + name + " : " + success + " , "
                + describe);
        handler.sendEmptyMessage(UPDATE_LIST);
        Message message = new Message();
        message.what = SHOW_MSG;
        message.obj = "onRemove " + name + " : " + success + " , " + describe;
        handler.sendMessage(message);
    }

    /**
     * 构建省份列表：前三项为概要图、直辖市、港澳的合并分组
     */
    private void initProvinceListAndCityMap() {
        List<OfflineMapProvince> list = amapManager.getOfflineMapProvinceList();
        // The three null placeholders reserve positions 0 to 2 for the merged groups set at the
        // end of this method.
        provinceList.add(null);
        provinceList.add(null);
        provinceList.add(null);
        int index = 0;
        ArrayList<OfflineMapCity> hotCitys = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> otherCitys = new ArrayList<OfflineMapCity>();
        ArrayList<OfflineMapCity> specialCitys = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince offlineMapProvince : list) {
            // A province with more than one city is inserted at index plus 3, which keeps such
            // provinces in source order after the placeholders; one-city provinces are grouped by
            // name instead.
            if (offlineMapProvince.getCityList().size() != 1) {
                provinceList.add(index + 3, offlineMapProvince);
                index++;
            } else {
                String name = offlineMapProvince.getProvinceName();
                // Hong Kong and Macau go to one group, the national overview map to another, and
                // every other one-city province to the municipality group.
                if (name.contains("香港")) {
                    otherCitys.addAll(offlineMapProvince.getCityList());
                } else if (name.contains("澳门")) {
                    otherCitys.addAll(offlineMapProvince.getCityList());
                } else if (name.contains("全国概要图")) {
                    specialCitys.addAll(offlineMapProvince.getCityList());
                } else {
                    hotCitys.addAll(offlineMapProvince.getCityList());
                }
            }
        }

        // Overwrites the three placeholders with the merged groups, so no null stays in
        // provinceList after this method.
        OfflineMapProvince gaiyao = new OfflineMapProvince();
        gaiyao.setProvinceName("概要图");
        gaiyao.setCityList(specialCitys);
        provinceList.set(0, gaiyao);

        OfflineMapProvince hot = new OfflineMapProvince();
        hot.setProvinceName("直辖市");
        hot.setCityList(hotCitys);
        provinceList.set(1, hot);

        OfflineMapProvince other = new OfflineMapProvince();
        other.setProvinceName("港澳");
        other.setCityList(otherCitys);
        provinceList.set(2, other);
    }

    /**
     * Does nothing when the manager is missing; otherwise stopping lets the manager report STOP
     * through onDownload, which resets the button.
     */
    private void stopAll() {
        if (amapManager == null) {
            return;
        }
        amapManager.stop();
    }

    /**
     * Works from mapCitys, so it does nothing until page 1 has loaded at least one city.
     */
    private void updateAll() {

        if (amapManager == null) {
            return;
        }
        if (mapCitys == null || mapCitys.size() == 0) {
            return;
        }
        getNetWorkType();
        // Every city not in SUCCESS is requested again; a request that throws is only printed, and
        // the loop goes on to the next city.
        for (OfflineMapCity offlineMapCity : mapCitys) {
            if (offlineMapCity.getState() != OfflineMapStatus.SUCCESS) {
                try {
                    amapManager.downloadByCityName(offlineMapCity.getCity());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resumes only the cities the manager reports as paused among its downloading cities.
     */
    private void startAllInPause() {
        if (amapManager == null) {
            return;
        }
        List<OfflineMapCity> citys = amapManager.getDownloadingCityList();

        for (OfflineMapCity offlineMapCity : citys) {
            if (offlineMapCity.getState() == OfflineMapStatus.PAUSE) {
                try {
                    amapManager.downloadByCityName(offlineMapCity.getCity());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes only paused cities from the downloading list; results arrive through onRemove.
     */
    private void cancelAll() {
        if (amapManager == null) {
            return;
        }
        List<OfflineMapCity> citys = amapManager.getDownloadingCityList();
        for (OfflineMapCity offlineMapCity : citys) {
            if (offlineMapCity.getState() == OfflineMapStatus.PAUSE) {
                amapManager.remove(offlineMapCity.getCity());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 退出时销毁
        if (amapManager != null) {
            amapManager.destroy();
        }
        if (initDialog != null) {
            initDialog.dismiss();
            initDialog.cancel();
        }
    }

    /**
     * Logs each downloading city and then each downloaded city with its state code.
     */
    private void logList() {

        List<OfflineMapCity> loading = amapManager.getDownloadingCityList();
        for (OfflineMapCity offlineMapCity : loading) {
            Log.i("amap-city-loading: ",
                    offlineMapCity.getCity() + ","
                            + offlineMapCity.getState());
        }

        List<OfflineMapCity> loaded = amapManager
                .getDownloadOfflineMapCityList();
        for (OfflineMapCity offlineMapCity : loaded) {
            Log.i("amap-city-loaded: ",
                    offlineMapCity.getCity() + ","
                            + offlineMapCity.getState());
        }
    }

    /**
     * Only the back image is handled here; other views have their own listeners.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mBackImage)) {
            finish();
        }
    }

    /**
     * Shared between onDownload, which sets it, and the update-all button, which reads it to
     * choose between stop and update.
     */
    boolean loading = false;

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Entering page 1 reloads the downloaded list in the background; any page change also
     * refreshes whichever adapter is now visible.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                getDownCityList();

                break;
        }
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Returns 1 for a connected Wi-Fi network, 0 for a connected mobile network, and -1 when
     * nothing is connected or the type is neither.
     */
    public int getNetWorkType() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            String type = networkInfo.getTypeName();

            if (type.equalsIgnoreCase("WIFI")) {
                Log.i("mylog", "WIFI.......");
                return 1;
            }
            if (type.equalsIgnoreCase("MOBILE")) {
                Log.i("mylog", "MOBILE.......");
                return 0;
            }
        }
        Log.i("mylog", "-1.......");
        return -1;
    }
}
