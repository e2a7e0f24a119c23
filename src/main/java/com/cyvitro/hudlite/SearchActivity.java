/*
 * Lets the user type a place name, runs a POI search on each text change, and lists the results
 * held in the shared MyApplication PoiList. The adapter reads that shared list directly instead of
 * keeping its own copy, so it only shows whatever sits in PoiList when notifyDataSetChanged runs.
 * Tapping a row either returns its index to the caller when type is 0 or, for any other type,
 * saves the place as a favorite on the server through an HTTP GET. Open swipe rows are tracked in
 * a set so that others close when one opens, and all close when the list is dragged.
 */
package com.cyvitro.hudlite;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Collection;
import com.cyvitro.hudlite.sqllite.DBManager;
import com.cyvitro.hudlite.util.CheckNet;
import com.cyvitro.hudlite.util.CollectionUtil;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.POISearchUtil;
import com.cyvitro.hudlite.util.ToastUtil;
import com.cyvitro.hudlite.view.SwipeListLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    ImageView ivBack;
    ImageView ivSearch;
    ImageView ivPlan;
    ImageView ivDelete;
    EditText edtSearch;
    ListView lvResult;
    List<Collection> collections = new ArrayList<>();
    FinalHttp fh = new FinalHttp();
    ProgressBar progressBar;
    /**
     * Read from the launching intent with a default of 0; 0 means the screen picks a result to
     * send back, while any other value hides the collect button, makes a row tap save a favorite,
     * and is sent to the server as favorite_type.
     */
    int type;
    String id;
    /**
     * Swipe rows currently open; entries are added when a row opens and removed when it closes or
     * when the list is dragged.
     */
    private Set<SwipeListLayout> sets = new HashSet();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getStringExtra("id");
        Log.i("mylog", "type:" + type + id);
        // The database is read only when the shared list is empty, so results left from an earlier
        // search are kept, and the list has rows to show before any new search runs.
        if (MyApplication.getInstance().PoiList.size() == 0) {
            MyApplication.getInstance().PoiList = new DBManager(this).query();
        }

        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(click);
        ivSearch = findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(click);
        ivDelete = findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(click);
        lvResult = findViewById(R.id.lvResult);
        // The adapter is a field created with the activity, so it already exists here even though
        // the search box is looked up afterwards.
        lvResult.setAdapter(adapter);
        edtSearch = findViewById(R.id.edtSearch);
        progressBar = findViewById(R.id.mic_progressBar1);
        // INVISIBLE rather than GONE keeps the bar's layout space, so showing it during a search
        // does not shift the other views.
        progressBar.setVisibility(View.INVISIBLE);
        initEdt();
        lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //SCROLL_STATE_TOUCH_SCROLL  手指拖动滚动
                //SCROLL_STATE_FLING //惯性滚动
                //SCROLL_STATE_IDLE //没有滚动
                //当处于手指拖动状态时
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {

                    if (sets.size() > 0) {
                        for (SwipeListLayout s : sets) {
                            s.setStatus(SwipeListLayout.Status.Close, true);
                            sets.remove(s);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.ivSearch:
                    break;
                // Clearing the box also fires afterTextChanged, which sees empty text and shows
                // the prompt toast instead of searching.
                case R.id.ivDelete:
                    edtSearch.setText("");
                    break;

            }
        }
    };

    private void initEdt() {
        //搜索文字监听
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole field is read on every edit, so each keystroke starts a new search
                // with the full current text, not just the changed part.
                String edit = edtSearch.getText().toString();
                if ("".equals(edit)) {
                    ToastUtil.showShort(SearchActivity.this, "请输入地址");
                    return;
                }
                // An empty field is checked before the network, so with no text the user sees the
                // input prompt even when offline.
                if (!CheckNet.isConnectingToInternet(SearchActivity.this)) {
                    ToastUtil.showShort(SearchActivity.this, "请检查网络");
                    return;
                }
                // Search type 1 is passed through unchanged to POISearchUtil.
                doSearchQuery(edit, 1);
            }
        });
    }

    /**
     * poi数据查询
     */
    protected void doSearchQuery(String location, final int searchType) {
        // All spaces are removed before the check, so input of only spaces becomes an empty string
        // and returns before the progress bar is shown.
        location = location.replaceAll(" ", "");
        if ("".equals(location) || location.length() < 1) {
            return;
        }
        // The bar stays visible until one of the listener callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The query is started on the shared helper instance and the result listener is registered
        // right after on that same instance.
        POISearchUtil.getIntance().doSearchQuery(this, location, searchType);
        POISearchUtil.getIntance().setListener(new POISearchUtil.MyPoiSearch() {
            @Override
            public void onSearchFinish() {
                progressBar.setVisibility(View.INVISIBLE);
                Log.i("mylog", "size:" + MyApplication.getInstance().PoiList.size());

                // The refresh runs even when the list is empty, so the ListView recounts and old
                // rows go away; the guarded call below repeats it when there are results.
                adapter.notifyDataSetChanged();
                if (null != MyApplication.getInstance().PoiList && MyApplication.getInstance().PoiList.size() > 0) {
                    Log.i("mylog", "size:" + MyApplication.getInstance().PoiList.size());

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchError() {
                progressBar.setVisibility(View.INVISIBLE);
                // On error the list is not refreshed, so it keeps whatever PoiList already holds.
                ToastUtil.showShort(SearchActivity.this, "查询失败");
            }
        });
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count comes straight from the shared list, so any change to that list must be
            // followed by notifyDataSetChanged before the ListView lays out again.
            return MyApplication.getInstance().PoiList.size();
        }

        @Override
        public Object getItem(int position) {
            return MyApplication.getInstance().PoiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as it is and only inflated when none is given; every
            // field and listener below is reset on each bind.
            if (null == view) {
                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.slip_list_item, null);
            }
            final TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvInfo = view.findViewById(R.id.tvInfo);
            tvTitle.setText(MyApplication.getInstance().PoiList.get(position).getTitle());
            // When a POI has an empty snippet its title fills the second line too, so such a place
            // shows its title twice.
            if (MyApplication.getInstance().PoiList.get(position).getSnippet().length() == 0) {
                tvInfo.setText(MyApplication.getInstance().PoiList.get(position).getTitle());
            } else {
                tvInfo.setText(MyApplication.getInstance().PoiList.get(position).getSnippet());
            }
            SwipeListLayout swipeLayout = view.findViewById(R.id.sll_main);
            TextView tvCollect = view.findViewById(R.id.tvCollect);
            tvCollect.setText("收藏");
            // The collect button is hidden for non-zero types because a plain row tap already
            // saves the favorite in that mode.
            if (type != 0) {
                tvCollect.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind, so a recycled row reports its swipe state
            // against its own layout object.
            swipeLayout.setOnSwipeStatusListener(new MyOnSlipStatusListener(swipeLayout));
            //收藏
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCollect(position);
                }
            });
            //选择
            LinearLayout llList = view.findViewById(R.id.llList);
            llList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("mylog", "type::" + type);
                    // With type 0 the chosen index goes back under the extra "selection" with
                    // result code 1 and the screen closes; no favorite is saved.
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("selection", position);
                        setResult(1, intent);
                        finish();
                    } else {
                        saveCollect(position);
                    }
                }
            });
            return view;
        }
    };

    /**
     * 修改地址
     */
    private void updateAddress(int position) {
        Collection c = new Collection();
        c.setId("" + position);
        c.setTitle(MyApplication.getInstance().PoiList.get(position).getTitle());
        c.setAddress(MyApplication.getInstance().PoiList.get(position).getSnippet());
        c.setLat(MyApplication.getInstance().PoiList.get(position).getLatLonPoint().getLatitude());
        c.setLng(MyApplication.getInstance().PoiList.get(position).getLatLonPoint().getLongitude());
        c.setType(type);
        ToastUtil.showShort(SearchActivity.this, "修改成功");
        CollectionUtil.getCollection();
        finish();
    }

    /**
     * 收藏
     */
    private void saveCollect(int position) {
        // Builds the query from the POI at this position in the shared list plus the current user
        // id; coordinates become strings by concatenation.
        AjaxParams params = new AjaxParams();
        PoiItem data = MyApplication.getInstance().PoiList.get(position);
        params.put("user_id", MyApplication.getInstance().userID);
        params.put("lat", "" + data.getLatLonPoint().getLatitude());
        params.put("lng", "" + data.getLatLonPoint().getLongitude());
        params.put("point_name", data.getTitle());
        params.put("point_address", data.getSnippet());
        params.put("favorite_type", "" + type);
        params.put("from_type", "android");
        Log.i("mylog111111", FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/add_favorite.php", params));
        // The request goes to the server returned by HTTPUtil.getServer, and the callbacks arrive
        // through the AjaxCallBack methods below.
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/add_favorite.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // A server error code of 0 counts as success: a toast is shown and the favorites
                // are reloaded through CollectionUtil.
                if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                    ToastUtil.showShort(SearchActivity.this, "添加成功");
                    CollectionUtil.getCollection();
                    // Only the favorites mode closes the screen after saving; in pick mode the
                    // user stays on the list.
                    if (type != 0) {
                        finish();
                    }
                } else {
                    ToastUtil.showShort(SearchActivity.this, "添加失败");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A transport failure shows the network prompt, which differs from a reply with a
                // non-zero code, shown as a failed add.
                ToastUtil.showShort(SearchActivity.this, "请检查网络");
            }
        });
    }

    /**
     * 列表状态改变监听
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        /**
         * The row this listener belongs to, used as the key when it is added to or removed from
         * the shared set.
         */
        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            // When this row opens, every row already in the set is closed with animation and
            // removed before this one is added.
            if (status == SwipeListLayout.Status.Open) {
                //若有其他的item的状态为Open，则Close，然后移除
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                // Any state other than Open takes this row out of the set, so closed rows are not
                // closed again by a later drag.
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }
        }

        @Override
        public void onStartCloseAnimation() {

        }

        @Override
        public void onStartOpenAnimation() {
        }
    }
}
