/*
 * Runs the map screen where the user picks a destination, sees driving routes from the current
 * position, and starts real or simulated navigation. A destination arrives in one of three ways: a
 * saved collection index from the launching intent (applied once the map loads), the home or
 * company entry, or a search result returned through onActivityResult. Each way sets navAddress
 * and endPoint, calls cacuilateRoate and switches the lower control to the favourite toggle.
 * cacuilateRoate and planRoate fill the start and end lists and ask the shared AMapNavi instance
 * to compute routes. The success callback draws one overlay per returned path, and changeRoute
 * cycles which one is selected, while location fixes stored on the application singleton supply
 * every start point.
 */
package com.cyvitro.hudlite;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Collection;
import com.cyvitro.hudlite.sqllite.DBManager;
import com.cyvitro.hudlite.util.CollectionUtil;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.NavInfoFormat;
import com.cyvitro.hudlite.util.TestPopupWindow;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import overlay.RouteOverLay;

/**
 * Receives the map-loaded event, which triggers perNavi, and location updates, which refresh the
 * application-wide fix used as the route start.
 */
public class MainActivity extends BaseActivity implements AMap.OnMapLoadedListener , AMapLocationListener {
    MapView mapView;
    private AMap aMap;

    // 定位
    public AMapLocationClient mlocationClient;
    /**
     * Created in setLocation; the locate button switches it to a single fix before restarting the
     * client, so setLocation must have run before that click is handled.
     */
    public AMapLocationClientOption mLocationOption = null;

    // 起点终点地址
    private LatLonPoint startPoint = null;
    /**
     * Destination of the current plan; it stays null until a destination is chosen, and both
     * route-planning methods return early while it or startPoint is null.
     */
    private LatLonPoint endPoint = null;

    AMapNavi aMapNavi;
    /**
     * Destination being planned, either rebuilt as a PoiItem from a Collection or taken from the
     * search results; the collect, uncollect and history-saving steps all read it.
     */
    private PoiItem navAddress;
    //View
    ImageView ivBack;
    ImageView ivSearch;
    ImageView ivEditHome;
    ImageView ivEditCompany;
    ImageView ivCollect;
    ImageView ivLocat;
    ImageView ivFavorite;
    //用户路线偏好
    String roateType = "1000";
    /**
     * planRoate copies the entry at its index 0 to 3 into roateType and stores the index in
     * roateId; the same index also picks the strategy flags.
     */
    String []mroates = {"1000","0100","0010","0001"};
    RelativeLayout rlCollect;
    TextView tvHome,tvCompany,tvSearch;
    LinearLayout llStart;
    Button btnStart;
    TextView tvTime,tvDistance,tvTime2;
    /**
     * Set only when the launching intent's action is collectionNav, and cleared in
     * onActivityResult once a result passes its early checks.
     */
    String action = null;
    /**
     * Whether navAddress matches a saved favourite; it decides whether a tap on ivFavorite deletes
     * or adds.
     */
    private boolean navAddressCollected;
    ProgressBar progressBar;
    //偏好视图
    private ImageView ivPlan;
    RadioGroup rg1;
    RadioButton rb0,rb1,rb2,rb3;
    RelativeLayout rlParent;
    TextView tvSimulate;
    //弹窗
    TestPopupWindow window;
    /**
     * Only the button being checked starts planning, so switching inside the radio group, which
     * also unchecks the previous button, plans once with the new button's index.
     */
    CompoundButton.OnCheckedChangeListener change = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.radio0 :
                    if(isChecked)planRoate(0);break;
                case R.id.radio1 :
                    if(isChecked)planRoate(1);break;
                case R.id.radio2 :
                    if(isChecked)planRoate(2);break;
                case R.id.radio3 :
                    if(isChecked)planRoate(3);break;
                default:break;
            }
        }
    };
    /**
     * Single dispatcher for every clickable view wired in initView and in the popup, chosen by
     * view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()){
                case R.id.ivLocat :
                    // Does nothing until a successful fix has been stored; otherwise it recentres
                    // on the last fix and asks the client for one more fix.
                    if(MyApplication.getInstance().amapLocation != null){
                        LatLng l = new LatLng(MyApplication.getInstance().amapLocation.getLatitude(),
                                MyApplication.getInstance().amapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));
                        mLocationOption.setOnceLocation(true);
                        mlocationClient.startLocation();
                        setUpMap();
                    }
                    break;
                case R.id.ivBack :
                    finish();
                    break;
                case R.id.ivCollect :
                    // An empty user id means no login, so the screen hands over to the login page
                    // and closes instead of showing the saved places.
                    if(MyApplication.getInstance().userID.equals("")){
                        Toast.makeText(MainActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                        finish();
                        return;
                    }
                    setCollectView(2);
                    break;
                case R.id.tvHome :
                    setCollectView(1);
                    // With no saved home, it opens search with type 1 and request code 1 so the
                    // result can supply one; otherwise it plans straight to the saved entry.
                    if(MyApplication.getInstance().home == null){
                        intent = new Intent(MainActivity.this,SearchActivity.class);
                        intent.putExtra("type",1);
                        startActivityForResult(intent,1);
                    }else{
                        setNavi(MyApplication.getInstance().home);
                    }

                    break;
                case R.id.tvCompany :
                    setCollectView(1);
                    if(MyApplication.getInstance().companny == null){
                        intent = new Intent(MainActivity.this,SearchActivity.class);
                        intent.putExtra("type",2);
                        startActivityForResult(intent,2);
                    }else{
                        setNavi(MyApplication.getInstance().companny);
                    }
                    break;
                case R.id.ivEditHome :
                    intent = new Intent(MainActivity.this,SearchActivity.class);
                    intent.putExtra("type",1);
                    // The existing entry's id is added only when a home is already saved.
                    if(MyApplication.getInstance().home != null){
                        intent.putExtra("id",MyApplication.getInstance().home.getId());
                    }
                    startActivityForResult(intent,1);
                    break;
                case R.id.ivEditCompany :
                    intent = new Intent(MainActivity.this,SearchActivity.class);
                    intent.putExtra("type",2);
                    if(MyApplication.getInstance().companny != null){
                        intent.putExtra("id",MyApplication.getInstance().companny.getId());
                    }
                    startActivityForResult(intent,2);
                    break;
                case R.id.tvSearch :
                    intent = new Intent(MainActivity.this,SearchActivity.class);
                    intent.putExtra("type",0);//说明是不预设导航路线情况，不需要传参
                    startActivityForResult(intent,0);
                    break;
                case R.id.btnStart :// 启动导航页面
                    // simulate 2 with a false simulate extra marks a real drive; the destination
                    // replaces any earlier entry in the application's end list before the
                    // navigation screen opens.
                    MyApplication.getInstance().simulate = 2;
                    MyApplication.getInstance().mEndList.clear();
                    // endPoint must be set here, which only happens once a route has been planned
                    // and the start panel is visible.
                    MyApplication.getInstance().mEndList.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                    intent = new Intent(MainActivity.this,NaviBaseActivity.class);
                    intent.putExtra("roateType","-1");
                    intent.putExtra("simulate",false);
                    startActivity(intent);
                    // The destination is recorded through DBManager and this screen closes only
                    // when navAddress is set; otherwise the screen stays under the navigation
                    // screen.
                    if(navAddress != null){
                        new DBManager(MainActivity.this).add(navAddress);
                        finish();
                    }

                    break;
                case R.id.ivFavorite :
                    // Acts as a toggle: it deletes the favourite when the current destination is
                    // already saved, and otherwise adds it.
                    if(navAddressCollected){
                        doUnCollect();
                    }else{
                        doCollect();
                    }
                    break;
                case R.id.ivPlan:
                    showPop();
                    break;
                case R.id.tvSimulate :
                    // Same steps as btnStart, but flagged as a simulation with simulate 1 and a
                    // true extra.
                    MyApplication.getInstance().simulate = 1;
                    MyApplication.getInstance().mEndList.clear();
                    MyApplication.getInstance().mEndList.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                    intent = new Intent(MainActivity.this,NaviBaseActivity.class);
                    intent.putExtra("roateType","-1");
                    intent.putExtra("simulate",true);
                    startActivity(intent);
                    if(navAddress != null){
                        new DBManager(MainActivity.this).add(navAddress);
                        finish();
                    }
                    break;
            }
        }
    };


    /**
     * HTTP client shared by the favourite add and delete requests.
     */
    FinalHttp fh = new FinalHttp();
    /**
     * Server id of the favourite that matches navAddress, or null when there is none; while it is
     * null, doUnCollect does nothing.
     */
    String collectId = null;
    /**
     * Records which control the map-click handler restores after hiding the home and company
     * panel.
     */
    int viewFlat = 1;//1:ivCollect;2:ivFavorite;
    /**
     * Index into the collection list from the launching intent, or into the search results after
     * onActivityResult; -1 means none, which perNavi's range check ignores.
     */
    int selection = -1;
    //导航线路
    int strategy = 0;
    int roateId = 0;
    /**
     * Single-entry start and end lists handed to calculateDriveRoute; they are cleared and
     * refilled before every request.
     */
    public List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();;
    public List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the map view must get onCreate before init reads its map, and
        // setLocation uses aMap, so init must run first. The collection index is only stored here;
        // onMapLoaded applies it later through perNavi.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        initView();
        init();
        setLocation();
        Intent intent = getIntent();
        if(intent != null){
            // Only the collectionNav action carries a collection index; any other launch leaves
            // selection at -1.
            if("collectionNav".equals(intent.getAction())){
                action = intent.getAction();
                selection = intent.getIntExtra("selection",0);
            }
        }

        aMap.setOnPolylineClickListener(polylineClickListener);
        // Removing before adding leaves exactly one registration of this listener on the shared
        // navigator, even when the activity is created again.
        AMapNavi.getInstance(this).removeAMapNaviListener(mAMapNaviListener);
        AMapNavi.getInstance(this).addAMapNaviListener(mAMapNaviListener);
    }

    /**
     * Turns a saved collection into the current destination. Out-of-range indices, including the
     * default -1, leave the screen untouched. Without a location fix, only the search text changes
     * and no route is planned.
     */
    private void perNavi(int index){
        Log.i("mylog","perNavi");
        if(index >= 0 && index < MyApplication.getInstance().collections.size()){
            Collection collection = MyApplication.getInstance().collections.get(index);
            Log.i("mylog","collection::"+collection);
            navAddress =
                    new PoiItem(collection.getTitle(),new LatLonPoint(collection.getLat(),collection.getLng())
                            ,collection.getTitle(),collection.getAddress());
            tvSearch.setText(navAddress.getTitle());
            if(MyApplication.getInstance().amapLocation == null)return;
            LatLng l = new LatLng(MyApplication.getInstance().amapLocation.getLatitude(),
                    MyApplication.getInstance().amapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));
            // Zoom 12 shows a wide area around the user until drawRoutes refits the camera to the
            // route bounds.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            endPoint = navAddress.getLatLonPoint();
            if(MyApplication.getInstance().amapLocation != null){
                startPoint = new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(),
                        MyApplication.getInstance().amapLocation.getLongitude());
            }
            cacuilateRoate();
            setCollectView(3);
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the map view and the location client, and detaches the navigation listener so
        // the shared navigator stops calling into this finished activity.
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        if(mlocationClient != null)
            mlocationClient.onDestroy();
        AMapNavi.getInstance(this).removeAMapNaviListener(mAMapNaviListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once a route has been drawn, it broadcasts type 2 on the naviInfo action before closing.
        if(isRoute){
            Intent intent = new Intent("com.cyvitro.H4.naviInfo");
            intent.putExtra("type",2);
            MyApplication.getInstance().sendBroadcast(intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private void initView(){
        ivBack = findViewById(R.id.ivBack);
        ivSearch = findViewById(R.id.ivSearch);
        ivEditHome = findViewById(R.id.ivEditHome);
        ivEditCompany = findViewById(R.id.ivEditCompany);
        ivCollect = findViewById(R.id.ivCollect);
        ivLocat = findViewById(R.id.ivLocat);
        tvSearch = findViewById(R.id.tvSearch);
        tvHome = findViewById(R.id.tvHome);
        tvCompany = findViewById(R.id.tvCompany);
        tvHome.setOnClickListener(click);
        tvCompany.setOnClickListener(click);
        ivBack.setOnClickListener(click);
        ivSearch.setOnClickListener(click);
        ivCollect.setOnClickListener(click);
        ivLocat.setOnClickListener(click);
        ivEditHome.setOnClickListener(click);
        ivEditCompany.setOnClickListener(click);
        tvSearch.setOnClickListener(click);
        rlCollect = findViewById(R.id.relaCollection);
        rlCollect.setVisibility(View.INVISIBLE);
        llStart = findViewById(R.id.llStart);
        llStart.setVisibility(View.INVISIBLE);
        btnStart = findViewById(R.id.btnStart);
        tvTime = findViewById(R.id.tvTime);
        tvDistance = findViewById(R.id.tvDistance);
        btnStart.setOnClickListener(click);
        ivFavorite = findViewById(R.id.ivFavorite);
        ivFavorite.setOnClickListener(click);
        ivFavorite.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.mic_progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        ivPlan = findViewById(R.id.ivPlan);
        ivPlan.setOnClickListener(click);
        rlParent = findViewById(R.id.rlParent);
        tvSimulate = findViewById(R.id.tvSimulate);
        tvSimulate.setOnClickListener(click);
    }

    /**
     * Creates the route-preference popup on first use and afterwards only toggles it; the ivPlan
     * icon switches between s_upper and s_upper_1 to match whether the popup is open.
     */
    private void showPop(){
        if(window != null){
            if(window.isShowing()){
                window.dismiss();
                ivPlan.setImageResource(R.mipmap.s_upper);
            }else{
                // Negative offsets of the measured size place the popup up and to the left of
                // ivPlan, shifted 50 px right and 60 px further up; the sizes come from the single
                // measure pass done at creation.
                int xoff = -window.getContentView().getMeasuredWidth();
                int yoff = -window.getContentView().getMeasuredHeight();
                PopupWindowCompat.showAsDropDown(window, ivPlan, xoff +50, yoff - 60, Gravity.START);
                ivPlan.setImageResource(R.mipmap.s_upper_1);
            }
            return;
        }

        window = new TestPopupWindow(this);
        View view = window.getContentView();
        rg1 = view.findViewById(R.id.radioGroup1);
        rb0 = view.findViewById(R.id.radio0);
        rb1 = view.findViewById(R.id.radio1);
        rb2 = view.findViewById(R.id.radio2);
        rb3 = view.findViewById(R.id.radio3);
        rb0.setOnCheckedChangeListener(change);
        rb1.setOnCheckedChangeListener(change);
        rb2.setOnCheckedChangeListener(change);
        rb3.setOnCheckedChangeListener(change);
        // Measuring before the first show is needed because the measured width and height stay
        // zero until a measure pass, and the offsets below depend on them.
        view.measure(makeDropDownMeasureSpec(window.getWidth()),
                makeDropDownMeasureSpec(window.getHeight()));

        // A transparent background is set along with outside touch so that a tap outside the popup
        // can dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        int xoff = -window.getContentView().getMeasuredWidth();
        int yoff = -window.getContentView().getMeasuredHeight();
        PopupWindowCompat.showAsDropDown(window, ivPlan, xoff +50, yoff - 60, Gravity.START);
        ivPlan.setImageResource(R.mipmap.s_upper_1);
        // Resets the icon however the popup closes, including outside taps that bypass showPop.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivPlan.setImageResource(R.mipmap.s_upper);
            }
        });

    }
    /**
     * Converts a popup width or height into a MeasureSpec: WRAP_CONTENT lets the content size
     * itself with UNSPECIFIED, and any other value is used EXACTLY. Example: a width of 300 gives
     * EXACTLY 300.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Sends the current destination as a favourite with favorite_type 0, the same type
     * setCollectView looks for when matching. The icon is disabled while the request runs, so
     * further taps are ignored until a callback re-enables it. When the error code is 0, the
     * returned favorite_id becomes collectId and the shared collection list is refreshed.
     */
    private void doCollect(){
        if(navAddress == null){
            return;
        }
        if(MyApplication.getInstance().userID.equals("")){
            Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("user_id",MyApplication.getInstance().userID);
        params.put("lat",navAddress.getLatLonPoint().getLatitude()+"");
        params.put("lng",navAddress.getLatLonPoint().getLongitude()+"");
        params.put("point_name",navAddress.getTitle());
        params.put("point_address",navAddress.getSnippet());
        params.put("favorite_type","0");
        params.put("from_type","android");

        ivFavorite.setEnabled(false);
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/add_favorite.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                ivFavorite.setEnabled(true);
                if(HTTPUtil.getErrorCode(o.toString()) == 0){
                    Toast.makeText(MainActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                    ivFavorite.setImageResource(R.mipmap.favarite_collected);
                    navAddressCollected = true;
                    collectId = getFavoriteId(o.toString());
                    CollectionUtil.getCollection();
                }else{
                    Toast.makeText(MainActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ivFavorite.setEnabled(true);
                Toast.makeText(MainActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns null when the reply is not JSON or has no favorite_id, which leaves doUnCollect
     * returning early until collectId is set again.
     */
    private String getFavoriteId(String result){
        String id = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            id = jsonObject.getString("favorite_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Deletes the favourite named by collectId and returns silently when that id is null. On
     * success it turns the icon back to uncollected and refreshes the shared collections; both
     * callbacks re-enable the icon.
     */
    private void doUnCollect(){
        if(collectId == null) return;
        if(MyApplication.getInstance().userID.equals("")){
            Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("user_id",MyApplication.getInstance().userID);
        params.put("favorite_id",collectId);
        ivFavorite.setEnabled(false);
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/delete_favorite.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                ivFavorite.setEnabled(true);

                if(HTTPUtil.getErrorCode(o.toString()) == 0){
                    Toast.makeText(MainActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    ivFavorite.setImageResource(R.mipmap.favorite_discollect);
                    navAddressCollected = false;
                    CollectionUtil.getCollection();
                }else{
                    Toast.makeText(MainActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ivFavorite.setEnabled(true);
                Toast.makeText(MainActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Switches the lower-left control. Value 1 shows the collect button, 2 shows the home and
     * company panel with the saved titles, and any other value shows the favourite toggle for
     * navAddress. viewFlat changes only for 1 and the toggle, so after 2 the map-click handler
     * restores whichever of those two was last shown.
     */
    private void setCollectView(int flat){
        ivCollect.setVisibility(View.INVISIBLE);
        rlCollect.setVisibility(View.INVISIBLE);
        ivFavorite.setVisibility(View.INVISIBLE);
        if(flat == 1){
            ivCollect.setVisibility(View.VISIBLE);
            viewFlat = 1;
        }else if(flat == 2){
            rlCollect.setVisibility(View.VISIBLE);
            if(MyApplication.getInstance().home != null)
                tvHome.setText(MyApplication.getInstance().home.getTitle());
            if(MyApplication.getInstance().companny != null)
                tvCompany.setText(MyApplication.getInstance().companny.getTitle());
        }else{
            rlCollect.setVisibility(View.INVISIBLE);
            ivFavorite.setVisibility(View.VISIBLE);
            viewFlat = 2;
            // With no collections the loop below does not run, so the uncollected state is set
            // here.
            if(MyApplication.getInstance().collections.size() == 0){
                ivFavorite.setImageResource(R.mipmap.favorite_discollect);
                navAddressCollected = false;
                collectId = null;
            }
            // Matches a favourite by type 0 and exact equality of both coordinates, and stops at
            // the first match with the collected state set; each entry that does not match sets
            // the uncollected state before the loop moves on.
            for(Collection c : MyApplication.getInstance().collections){
                if(c.getType() == 0
                        && navAddress.getLatLonPoint().getLongitude() == c.getLng()
                        && navAddress.getLatLonPoint().getLatitude() == c.getLat()){

                    ivFavorite.setImageResource(R.mipmap.favarite_collected);
                    navAddressCollected = true;
                    collectId = c.getId();
                    break;
                }else{

                    ivFavorite.setImageResource(R.mipmap.favorite_discollect);
                    navAddressCollected = false;
                    collectId = null;

                }
            }
        }
    }

    /**
     * Plans to a saved home or company entry. Unlike perNavi, a missing fix aborts with a toast
     * before navAddress is changed.
     */
    private void setNavi(Collection p){
        if(MyApplication.getInstance().amapLocation == null){
            Toast.makeText(this,"定位失败",Toast.LENGTH_SHORT).show();
            return;
        }
        navAddress =
                new PoiItem(p.getTitle(),new LatLonPoint(p.getLat(),p.getLng())
                        ,p.getTitle(),p.getAddress());
        tvSearch.setText(p.getTitle());
        LatLng l = new LatLng(MyApplication.getInstance().amapLocation.getLatitude(),
                MyApplication.getInstance().amapLocation.getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
        endPoint = navAddress.getLatLonPoint();
        if(MyApplication.getInstance().amapLocation != null){
            startPoint = new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(),
                    MyApplication.getInstance().amapLocation.getLongitude());
        }
        cacuilateRoate();
        setCollectView(3);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map and applies setUpMap only the first time; the navigator is the AMapNavi
        // instance bound to the application context.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        //加载导航引擎
        if(aMapNavi == null){
            aMapNavi = AMapNavi.getInstance(MyApplication.getInstance());
        }
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {

        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // The map's own locate button is hidden, and ivLocat does that job instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setTrafficEnabled(true);
        aMap.setOnMapLoadedListener(this);
        // A tap on the map hides the home and company panel and restores the control recorded in
        // viewFlat.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                        rlCollect.setVisibility(View.INVISIBLE);
                        if(viewFlat == 1){
                            ivCollect.setVisibility(View.VISIBLE);
                        }else{
                            ivFavorite.setVisibility(View.VISIBLE);
                        }
            }
        });
    }
    @Override
    public void onMapLoaded() {
        perNavi(selection);
    }

    /**
     * Asks for location, storage, network, contacts, phone and Bluetooth permissions together
     * under request code 1, the code onRequestPermissionsResult handles.
     */
    private void requestPermissions(){
        List<String> ListPermission  = new ArrayList<>();
        ListPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        ListPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        ListPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListPermission.add(Manifest.permission.INTERNET);
        ListPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
        ListPermission.add(Manifest.permission.ACCESS_NETWORK_STATE);
        ListPermission.add(Manifest.permission.READ_CONTACTS);
        ListPermission.add(Manifest.permission.READ_PHONE_STATE);
        ListPermission.add(Manifest.permission.CALL_PHONE);
        ListPermission.add(Manifest.permission.BLUETOOTH_ADMIN);
        ListPermission.add(Manifest.permission.BLUETOOTH);
        ActivityCompat.requestPermissions(this, ListPermission.toArray(
                new String[ListPermission.size()]),1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // For code 1, location starts again only when fine location was granted and no fix has
        // arrived yet; other codes go to the superclass.
        switch (requestCode){
            case 1:
                for(int i = 0;i < permissions.length;i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED
                            && permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                        if(MyApplication.getInstance().amapLocation == null)setLocation();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds a high-accuracy client that reports to onLocationChanged every 120000 ms, which is
     * two minutes, and gives the map's location style the same interval. It reads aMap, so init
     * must already have run.
     */
    private void setLocation(){
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(120000);
        //设置定位参数
        mlocationClient.setLocationOption( mLocationOption);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置连续定位模式下的定位间隔
        myLocationStyle.interval(120000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are kept; each one replaces the application-wide
        // amapLocation that every planning path reads as its start. Failed fixes are logged, and
        // the previous fix stays in place.
        if(aMapLocation != null){
            if(aMapLocation.getErrorCode() == 0){
                MyApplication.getInstance().amapLocation = aMapLocation;
                aMapLocation.getLocationType();//获取当前定位
                //获取精确度
                aMapLocation.getAccuracy();
            }else{
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null)return;
        selection = data.getIntExtra("selection",-1);
        if(selection == -1 && resultCode == 1)return;//从地址选择界面返回以后的intent,必然包含一个数据
        action = null;
        if(resultCode == 1){//地址选择结果
            navAddress = MyApplication.getInstance().PoiList.get(selection);
            tvSearch.setText(navAddress.getTitle());
            // Without a fix, the destination text is still updated but no route is computed.
            if(MyApplication.getInstance().amapLocation == null){
                Toast.makeText(MainActivity.this,"未定位成功，GPS信号弱",Toast.LENGTH_SHORT).show();
                return;
            }
            LatLng l = new LatLng(MyApplication.getInstance().amapLocation.getLatitude(),
                    MyApplication.getInstance().amapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            endPoint = MyApplication.getInstance().PoiList.get(selection).getLatLonPoint();
            if(MyApplication.getInstance().amapLocation != null){
                startPoint = new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(),
                        MyApplication.getInstance().amapLocation.getLongitude());
            }
            cacuilateRoate();
            setCollectView(3);
        }
    }

    /**
     * Takes the start from the latest fix, shows the progress bar that onCalculateRouteSuccess2
     * later hides, and plans with preference index 0. That resets roateType and roateId to the
     * first entry, whatever was chosen before.
     */
    public void cacuilateRoate(){
        if(MyApplication.getInstance().amapLocation != null){
            startPoint = new LatLonPoint(MyApplication.getInstance().amapLocation.getLatitude(),
                    MyApplication.getInstance().amapLocation.getLongitude());
        }
        if(startPoint == null || endPoint == null)return;
        mStartList.clear();
        mStartList.add(new NaviLatLng(startPoint.getLatitude(), startPoint.getLongitude()));
        mEndList.clear();
        mEndList.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
        progressBar.setVisibility(View.VISIBLE);
        MyApplication.getInstance().simulate = -1;
        //设置车牌
        SharedPreferences car = getSharedPreferences("car",MODE_PRIVATE);
        String cn = car.getString("car_num",null);
        if(cn != null){//已经设置了车牌信息
            AMapCarInfo carInfo = new AMapCarInfo();
            carInfo.setCarType("0");
            carInfo.setCarNumber(cn);
            carInfo.setRestriction(true);
            AMapNavi.getInstance(MainActivity.this).setCarInfo(carInfo);
        }
        planRoate(0);
    }

    @Override
    public void onCalculateRouteFailure2(int routeError) {
        super.onCalculateRouteFailure2(routeError);
        ToastUtil.showShort(this,"路线规划失败");
        finish();
    }

    @Override
    public void onCalculateRouteSuccess2(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess2(aMapCalcRouteResult);
        try {
            aMap.clear();
            progressBar.setVisibility(View.INVISIBLE);
            routeOverlays.clear();
            HashMap<Integer,AMapNaviPath> map = AMapNavi.getInstance(this).getNaviPaths();
            for (Map.Entry<Integer, AMapNaviPath> entry : map.entrySet()) {
                Log.i("hud","add key:"+entry.getKey());
                if(entry.getValue() != null){
                    drawRoutes(entry.getKey(), entry.getValue());
                }
            }
            changeRoute();
            llStart.setVisibility(View.VISIBLE);
            isRoute = true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(this,"路线规划失败");
            finish();
        }
    }

    /**
     * Index 0 to 3 picks which of the first four strategyConvert flags is true, and the fifth is
     * always true; any other index fails at the mroates lookup. The preference fields are stored
     * even when no start or end exists yet. If strategyConvert throws, the previous strategy value
     * is sent.
     */
    private void planRoate(int type){
        roateType = mroates[type];
        this.roateId = type;
        if(startPoint == null || endPoint == null) return;
        try {
            if(type == 0){
                strategy = aMapNavi.strategyConvert(true,false,false,false,true);
            }else if(type == 1){
                strategy = aMapNavi.strategyConvert(false,true,false,false,true);
            }else if(type == 2){
                strategy = aMapNavi.strategyConvert(false,false,true,false,true);
            }else if(type == 3){
                strategy = aMapNavi.strategyConvert(false,false,false,true,true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mStartList.clear();
        mStartList.add(new NaviLatLng(startPoint.getLatitude(), startPoint.getLongitude()));
        mEndList.clear();
        mEndList.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
        MyApplication.getInstance().simulate = -1;
        //设置车牌
        SharedPreferences car = getSharedPreferences("car",MODE_PRIVATE);
        String cn = car.getString("car_num",null);
        if(cn != null){//已经设置了车牌信息
            AMapCarInfo carInfo = new AMapCarInfo();
            carInfo.setCarType("0");
            carInfo.setCarNumber(cn);
            carInfo.setRestriction(true);
            AMapNavi.getInstance(MainActivity.this).setCarInfo(carInfo);
        }
        // The outcome is handled by onCalculateRouteSuccess2 or onCalculateRouteFailure2.
        AMapNavi.getInstance(MainActivity.this).calculateDriveRoute(mStartList, mEndList, null,
                strategy);

    }
    /**
     * Each path refits the camera to its own bounds with 100 px padding, so the last path drawn
     * sets the final view. The overlay is stored under its route id for changeRoute.
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        calculateSuccess = true;
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(path.getBoundsForPath(), 100));
        RouteOverLay routeOverLay = new RouteOverLay(aMap, path, this);
        routeOverLay.setTrafficLine(true);
        routeOverLay.addToMap();
        routeOverlays.put(routeId, routeOverLay);
        Log.i("hud","rote id:"+routeId);
    }
    /**
     * Position, not route id, of the overlay the next changeRoute call selects; it goes back to 0
     * once it reaches the overlay count.
     */
    int routeIndex = 0;

    /**
     * Grows on every selection, so the most recently chosen route draws above the ones chosen
     * before it.
     */
    private int zindex = 1;
    /**
     * Cycles the selected route. With one overlay it just selects it and shows its time and
     * distance. Otherwise routeIndex picks the next overlay position, going back to 0 when past
     * the end. All overlays fade to 0.4, the chosen one becomes opaque and is raised, the
     * navigator selects it, and routeIndex advances. Example: three routes with routeIndex 2
     * select the key at position 2 and leave routeIndex at 3, so the next call goes back to
     * position 0.
     */
    public void changeRoute(){
        if(!calculateSuccess){
            Toast.makeText(this,"请先算路",Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
        if(routeOverlays.size() == 1){
            AMapNavi.getInstance(this).selectRouteId(routeOverlays.keyAt(0));//选中路线
            tvTime.setText(NavInfoFormat.getTime(paths.get(routeOverlays.keyAt(0)).getAllTime()));
            tvDistance.setText(NavInfoFormat.getDistance(paths.get(routeOverlays.keyAt(0)).getAllLength()));
            return;
        }
        if(routeIndex >= routeOverlays.size())routeIndex = 0;
        int totalRoutes = routeOverlays.size();
        int selectRoute = routeOverlays.keyAt(routeIndex);

        for(int i =0;i < totalRoutes;i ++){
            int key = routeOverlays.keyAt(i);
            routeOverlays.get(key).setTransparency(0.4f);
        }
        routeOverlays.get(selectRoute).setTransparency(1f);
        routeOverlays.get(selectRoute).setZindex(zindex ++);
        tvTime.setText(NavInfoFormat.getTime(paths.get(selectRoute).getAllTime()));
        tvDistance.setText(NavInfoFormat.getDistance(paths.get(selectRoute).getAllLength()));
        AMapNavi.getInstance(this).selectRouteId(selectRoute);//选中路线
        routeIndex ++;
    }
    /**
     * Tapping any route line moves on to the next route in order, which need not be the line that
     * was tapped.
     */
    private AMap.OnPolylineClickListener polylineClickListener = new AMap.OnPolylineClickListener() {
        @Override
        public void onPolylineClick(Polyline polyline) {
            Log.i("hud","onPolylineClick:"+polyline.getId());
            changeRoute();
        }
    };
}
