/*
 * Shows point-of-interest search results from MyApplication.PoiList on an AMap map and in a list,
 * picks one as the destination and hands it to navigation. doSearchQuery refills the list. A
 * single hit, or a title equal to the query, is chosen at once; otherwise a countdown on the first
 * row ends by choosing entry 0. select sets the end and start points and posts nav, which calls
 * caculate. That either opens NaviBaseActivity or launches another app by package name and
 * broadcasts the destination to it two seconds later. All timed steps share one Handler, so
 * lifecycle methods cancel them there.
 */
package com.cyvitro.hudlite.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.MicStartActivity;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.NaviBaseActivity;
import com.cyvitro.hudlite.sqllite.DBManager;
import com.cyvitro.hudlite.util.POISearchUtil;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.List;

/**
 * Acts as the load listener of its own map and as the listener of the drive route search it
 * starts. The host activity must be a MicStartActivity, since mContext and getActivity() are cast
 * to it to restart microphones or report errors.
 */
public class NavFragment extends Fragment implements AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private RouteSearch routeSearch;
    /**
     * Current position, refreshed from MyApplication.amapLocation in select, showOnMap and
     * cacuilateRoate; while there is no location fix it keeps its earlier value, which starts as
     * null.
     */
    private LatLonPoint startPoint = null;
    private Marker locationMarker;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private RouteOverLay mRouteOverLay;
    /**
     * Last drive route that came back with at least one path, stored by onDriveRouteSearched.
     */
    private DriveRouteResult driveRouteResult;
    /**
     * Destination of the chosen entry; caculate reads it for in-app navigation, so select or
     * showOnMap must have run first.
     */
    private LatLonPoint endPoint = null;

    //搜索起终点
    private Marker mStartMarker;
    private Marker mEndMarker;
    RouteSearch.FromAndTo fromAndTo;
    /**
     * Host activity captured in onAttach; used to inflate rows, build the route search, start
     * activities and reach MicStartActivity.
     */
    Context mContext;
    private TextView title;
    ProgressBar progress;
    ListView listView;
    RelativeLayout relaNavi;
    LinearLayout linList;
    LinearLayout lin_plan_type1;
    LinearLayout lin_plan_type2;
    LinearLayout lin_plan_type3;
    LinearLayout lin_plan_type4;
    TextView tvNavi;
    MyAdapter adapter;
    /**
     * Plan index kept for startNavi, which reads it two seconds after caculate stores it.
     */
    int routeTypeSelect;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_fragment, container, false);
        mapView=view.findViewById(R.id.map);
        title=view.findViewById(R.id.textView8);
        title.setVisibility(View.INVISIBLE);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // Comes after mapView.onCreate because init reads the map from the view.
        init();
        listView=view.findViewById(R.id.listView2);
        adapter=new MyAdapter();
        listView.setAdapter(adapter);
        progress=view.findViewById(R.id.search_progressBar1);
        // Stays visible until a search reports its result.
        progress.setVisibility(View.VISIBLE);
        linList=view.findViewById(R.id.lin);
        relaNavi=view.findViewById(R.id.rela_nav);
        relaNavi.setVisibility(View.INVISIBLE);
        lin_plan_type1=view.findViewById(R.id.lin_plan_type1);
        lin_plan_type1.setOnClickListener(click);
        lin_plan_type2=view.findViewById(R.id.lin_plan_type2);
        lin_plan_type2.setOnClickListener(click);
        lin_plan_type3=view.findViewById(R.id.lin_plan_type3);
        lin_plan_type3.setOnClickListener(click);
        lin_plan_type4=view.findViewById(R.id.lin_plan_type4);
        lin_plan_type4.setOnClickListener(click);
        tvNavi=view.findViewById(R.id.textView10);
        tvNavi.setOnClickListener(click);
        // Row positions equal PoiList indices, so a tap selects that entry directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                select(i);
            }
        });
        return view;
    }
    /**
     * Index into MyApplication.PoiList of the chosen destination; caculate saves that entry to the
     * database and startNavi broadcasts its title and coordinates.
     */
    int selection;
    /**
     * textView10 and lin_plan_type1 both pick plan 0, and types 2 to 4 pick 1 to 3. For example,
     * lin_plan_type3 gives 2, which caculate turns into mroates[2] "0010" or mroates2[2] 1. The
     * same number is written to selection, so the PoiList entry at that index is the one saved or
     * broadcast afterwards.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textView10:
                    selection=0;
                    caculate(0);
                    break;
                case R.id.lin_plan_type1:
                    selection=0;
                    caculate(0);
                    break;
                case R.id.lin_plan_type2:
                    selection=1;
                    caculate(1);
                    break;
                case R.id.lin_plan_type3:
                    selection=2;
                    caculate(2);
                    break;
                case R.id.lin_plan_type4:
                    selection=3;
                    caculate(3);
                    break;
            }
        }
    };
    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes the map setup and overlay creation happen once per fragment
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            Log.i("mylog","aMap::"+aMap);
            setUpMap();
            mRouteOverLay=new RouteOverLay(aMap,null,mContext);
        }

    }
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // The load callback is what first draws entry 0 and centers the camera.
        aMap.setOnMapLoadedListener(this);
    }
    /**
     * Lets outside code refresh the list after changing PoiList; before onCreateView the adapter
     * is null and nothing happens.
     */
    public void updateData(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so updateTime cannot touch the adapter or call select after
        // the fragment is destroyed.
        hand.removeCallbacks(updateTime);
        mapView.onDestroy();
    }

    /**
     * Cancels the countdown first so it cannot fire select(0) after a choice has been made. If
     * match is set, the search already settled on this entry and nav runs on the next pass of the
     * message loop. Otherwise the host restarts its microphones and nav runs after 2000 ms. In
     * both cases nav calls caculate(0), unless a plan click calls caculate before then.
     */
    public void select(int i) {
                hand.removeCallbacks(updateTime);
                selection=i;
                progress.setVisibility(View.VISIBLE);
                // i must be a valid PoiList index.
                endPoint= MyApplication.getInstance().PoiList.get(i).getLatLonPoint();
                if(MyApplication.getInstance().amapLocation!=null){
                    startPoint=new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(),MyApplication.getInstance().amapLocation.getLongitude());
                }
            if(match){
                hand.post(nav);
            }else{
                if(mContext!=null){
                    ((MicStartActivity)mContext).StartAllMic();
                }
                hand.postDelayed(nav,2000 );
            }
    }
    /**
     * routeType is 0 to 3 and indexes both mroates and mroates2. The isAdded check returns early
     * when a posted nav fires after the fragment has left its activity, where getActivity() would
     * be null.
     */
    public  void caculate(int routeType){
        if(!isAdded()){
            return;
        }
        // Replaces mEndList with the single destination, opens NaviBaseActivity with the plan
        // string, records the POI at selection in the database and finishes the host activity. A
        // still-pending nav is removed so it cannot start a second navigation.
        if(MyApplication.getInstance().mapSelect==0){//使用高德
            MyApplication.getInstance().mEndList.clear();
            MyApplication.getInstance().mEndList.add(new NaviLatLng(endPoint.getLatitude(),endPoint.getLongitude()));
            Intent toNavi = new Intent(getActivity(), NaviBaseActivity.class);
            toNavi.putExtra("roateType", mroates[routeType]);
            startActivity(toNavi);
            hand.removeCallbacks(nav);
            new DBManager(getActivity()).add(MyApplication.getInstance().PoiList.get(selection));
            getActivity().finish();
        }else{//使用Auto
            // Stored for startNavi, which sends the broadcast 2000 ms after the external app is
            // asked to start.
            this.routeTypeSelect=routeType;
            Log.i("mylog","----------");
            hand.postDelayed(startNavi, 2000);
            doStartApplicationWithPackageName("com.autonavi.amapauto");
        }
    }
    /**
     * Countdown seconds shown in row 0; doSearchQuery resets it to 6 before each countdown.
     */
    private int time=6;
    /**
     * Bound to the looper of the thread that builds the fragment; nav, startNavi and updateTime
     * all go through it, so removeCallbacks on it cancels them.
     */
    Handler hand=new Handler();
    /**
     * Always uses plan 0; a plan click before it fires calls caculate directly.
     */
    Runnable nav=new Runnable() {
        @Override
        public void run() {
            caculate(0);
        }
    };
    /**
     * Values for NaviBaseActivity's "roateType" extra, indexed by plan number 0 to 3.
     */
    String[] mroates={"1000","0100","0010","0001"};
    /**
     * Values for the broadcast's EXTRA_M extra, same indexing: plan 1 sends 3.
     */
    int[] mroates2={4,3,1,0};
    Runnable startNavi=new Runnable() {
        @Override
        public void run() {
            // Carries the title, longitude and latitude of the entry at selection plus the plan
            // value; a separate "mic_destroy" broadcast follows right after it.
            Intent intent =new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
            intent.putExtra("KEY_TYPE",10038);
            intent.putExtra("POINAME", MyApplication.getInstance().PoiList.get(selection).getTitle());
            intent.putExtra("LON", MyApplication.getInstance().PoiList.get(selection).getLatLonPoint().getLongitude());
            intent.putExtra("LAT", MyApplication.getInstance().PoiList.get(selection).getLatLonPoint().getLatitude());
            intent.putExtra("DEV", 0);
            intent.putExtra("SOURCE_APP", "hudLite");
            intent .putExtra("EXTRA_M",mroates2[routeTypeSelect]);
            getActivity().sendBroadcast(intent);
            getActivity().sendBroadcast(new Intent("mic_destroy"));
        }
    };
    /**
     * True once a search result was chosen without the user picking it, which makes select post
     * nav without the two-second delay.
     */
    boolean match=false;
    public void doSearchQuery(final Context context, final String wordString, final int searchType) {
        // A new search starts without the previous search's match.
        match=false;
        // progress is set in onCreateView, so the list is cleared and the spinner shown only once
        // the view exists.
        if(progress!=null){
            MyApplication.getInstance().PoiList.clear();
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.VISIBLE);
        }
        POISearchUtil.getIntance().doSearchQuery(context,wordString,searchType);
        // The listener is replaced on every query and reads wordString from this call, so the
        // title comparison always uses the latest query.
        POISearchUtil.getIntance().setListener(new POISearchUtil.MyPoiSearch() {
            @Override
            public void onSearchFinish() {
                if(progress!=null){
                    progress.setVisibility(View.INVISIBLE);
                }
                Log.i("mylog","11111111111111111111111111111111::::"+wordString);
                adapter.notifyDataSetChanged();
                // An empty or null result list makes the host show its error through doError.
                if (MyApplication.getInstance().PoiList!=null&&MyApplication.getInstance().PoiList.size()>0) {
                    title.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    // One result counts as a match and is selected at once.
                    if(MyApplication.getInstance().PoiList.size()==1){
                        match =true;
                        select(0);
                    }else {
                        // Exact, case-sensitive title comparison. For the query "X" with titles "X
                        // Station" and "X", entry 1 wins, its coordinates, title and snippet are
                        // copied into MyApplication, and the return stops the scan at the first
                        // equal title.
                        for(int j=0;j<MyApplication.getInstance().PoiList.size();j++){
                            Log.w("mylog",wordString+"="+ MyApplication.getInstance().PoiList.get(j).getTitle()+"\t"+  MyApplication.getInstance().PoiList.get(j).getTitle().equals(wordString));
                            if(MyApplication.getInstance().PoiList.get(j).getTitle().equals(wordString)){
                                match =true;
                                MyApplication.getInstance().lat=MyApplication.getInstance().PoiList.get(j).getLatLonPoint().getLatitude();
                                MyApplication.getInstance().lng=MyApplication.getInstance().PoiList.get(j).getLatLonPoint().getLongitude();
                                MyApplication.getInstance().title=MyApplication.getInstance().PoiList.get(j).getTitle();
                                MyApplication.getInstance().address=MyApplication.getInstance().PoiList.get(j).getSnippet();
                                select(j);
                                return;
                            }
                        }
                        // No title equals the query, so the microphones restart and the user gets
                        // a countdown.
                        if(mContext!=null){
                            Log.w("yjy","即将StartAllMic");
                            ((MicStartActivity)mContext).StartAllMic();
                            time=6;
                            // Trace: time 6 is shown. Runs after 1 s, 2 s and so on lower it to 5,
                            // 4, 3, 2, 1. The sixth run reaches 0 and calls select(0). With match
                            // false, nav then fires about 2 s later, so caculate(0) runs roughly 8
                            // s after the results appear.
                            hand.postDelayed(updateTime,1000);
                        }
                    }
            }else {
                    ((MicStartActivity)getActivity()).doError();
                }
            }
            @Override
            public void onSearchError() {
                if(progress!=null){
                    progress.setVisibility(View.INVISIBLE);
                }
                // Both failure paths hide the spinner and end with doError on the host.
                ToastUtil.showShort(getActivity(), "无查询结果");
                ((MicStartActivity)getActivity()).doError();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        // Usually runs before any search result exists; with PoiList empty, showOnMap only clears
        // the map.
        showOnMap(0);
        Log.i("mylog","onMapLoaded");
        // Without a location fix the camera stays where it is.
        if(MyApplication.getInstance().amapLocation==null)return;
        LatLng mLatLng =new LatLng(MyApplication.getInstance().amapLocation.getLatitude(), MyApplication.getInstance().amapLocation.getLongitude());
        // The camera is centered first and then set to zoom level 12.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
    }

    /**
     * Clears every overlay, then marks entry select and asks for a drive route. If PoiList has no
     * entry at select, for example size 0 with select 0, the map stays empty. Markers and route
     * also need a start point, either from a current fix or from an earlier call.
     */
    public void showOnMap(int select){
        aMap.clear();
        if(MyApplication.getInstance().PoiList.size()<=select){
            return;
        }
        endPoint= MyApplication.getInstance().PoiList.get(select).getLatLonPoint();
        if(MyApplication.getInstance().amapLocation!=null){
            startPoint=new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(), MyApplication.getInstance().amapLocation.getLongitude());
        }
        if (locationMarker != null) {
            locationMarker.remove();
        }
        Log.i("zou","amapLocation:"+MyApplication.getInstance().amapLocation);
        if (MyApplication.getInstance().amapLocation != null) {
            // The location is passed on only when a change listener has been set.
            if (mListener != null)
                mListener.onLocationChanged(MyApplication.getInstance().amapLocation);
        }
        Log.i("mylog","startPoint::"+startPoint);
        Log.i("mylog","endPoint::"+endPoint);
        if (startPoint!=null&&endPoint!=null) {
            fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // Markers are created with just their icon and placed by the setPosition calls below.
            mStartMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.start))));
            mEndMarker =aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.end))));
            mStartMarker.setPosition(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
            mEndMarker.setPosition(new LatLng(MyApplication.getInstance().PoiList.get(select).getLatLonPoint().getLatitude(), MyApplication.getInstance().PoiList.get(select).getLatLonPoint().getLongitude()));
            cacuilateRoate();
        }
    }
    int strategy =0 ;
    /**
     * Builds a new RouteSearch on each call, registers this fragment and starts an asynchronous
     * drive query with strategy 0. The result arrives later in onDriveRouteSearched, not as a
     * return value.
     */
    public void cacuilateRoate() {
        routeSearch = new RouteSearch(mContext);
        routeSearch.setRouteSearchListener(this);
        if(MyApplication.getInstance().amapLocation!=null){
            startPoint=new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(), MyApplication.getInstance().amapLocation.getLongitude());
        }
        if(startPoint!=null&&endPoint!=null){
            fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, strategy, null,
                    null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

        // Only code 1000 with a non-empty path list replaces the stored route; any other outcome
        // keeps the previous one.
        if(i==1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    this.driveRouteResult = driveRouteResult;
                }
            }
        }
    }
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
    /**
     * Reads PoiList directly, so notifyDataSetChanged is enough after the list changes; getItem is
     * not used to fetch entries.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return MyApplication.getInstance().PoiList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the passed-in view is not reused.
            View v= LayoutInflater.from(mContext).inflate(R.layout.item_navi_list,null);
            TextView title=v.findViewById(R.id.textView1);
            TextView address=v.findViewById(R.id.textView2);
            TextView index=v.findViewById(R.id.textView3);
            TextView time=v.findViewById(R.id.time);
            try {
                 title.setText(MyApplication.getInstance().PoiList.get(i).getTitle());
                // An empty snippet shows the title again in the address line.
                if(MyApplication.getInstance().PoiList.get(i).getSnippet().length()==0){
                    address.setText(MyApplication.getInstance().PoiList.get(i).getTitle());
                }else{
                    address.setText(MyApplication.getInstance().PoiList.get(i).getSnippet());
                }
                // Only row 0 gets the countdown value, taken from the fragment's time field.
                if(i==0){
                    time.setVisibility(View.VISIBLE);
                    time.setText(""+NavFragment.this.time);
                }
                // Displayed numbering is one-based: position 0 shows "1".
                index.setText(""+(i+1));
            }catch (Exception e){
                e.printStackTrace();
            }
            return v;
        }
    }

    // 倒计时，结束后自动选择第一项
    private Runnable updateTime=new Runnable() {
        @Override
        public void run() {
            // Each run lowers time by one and reposts itself while time stays above 0. At exactly
            // 0 it stops reposting and selects the first entry.
            time--;
            if(time>0){
                adapter.notifyDataSetChanged();
                hand.postDelayed(this,1000);
            }else if(time==0){
                adapter.notifyDataSetChanged();
                select(0);
            }
        }
    };

    /**
     * Looks up the package and, if it is not installed, shows a toast and returns without starting
     * anything. Otherwise it queries the package's launcher activities and starts the first one
     * through an explicit component built from its package and class names.
     */
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
           ToastUtil.showShort(getActivity(),"应用包名不存在");
            e.printStackTrace();

        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY——LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity returned by the query is started.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }
    public void start(){
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("mylog","onDetach....");
        // Cancels a pending delayed navigation or hand-off broadcast; caculate also checks isAdded
        // for the same reason.
        hand.removeCallbacks(nav);
        hand.removeCallbacks(startNavi);
    }

}
