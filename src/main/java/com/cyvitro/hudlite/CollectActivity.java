/*
 * Shows the signed-in user's saved places in a list backed by the application-wide collections
 * list, and lets the user delete them one at a time or all at once. getCollection requests a page
 * of favorites, and getParseJson turns each JSON entry into a Collection: type 1 and type 2 go
 * into the app's home and companny slots, and all others go into the list. The adapter renders
 * that shared list directly. Swiping a row reveals a delete button, and the sets field tracks open
 * rows so that opening one closes the others. Tapping a row hands its position to MainActivity and
 * closes this screen.
 */
package com.cyvitro.hudlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Collection;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.view.SwipeListLayout;

import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity {

    TextView tvTitle;
    ImageView ivBack;
    TextView tvClear;
    ProgressBar progressBar;
    ListView lvList;
    /**
     * Swipe rows that are currently open. MyOnSlipStatusListener keeps this to at most one row,
     * and it is emptied when the user starts a touch scroll.
     */
    private Set<SwipeListLayout> sets = new HashSet();
    /**
     * One FinalHttp client is shared by the load, delete-one and clear-all requests.
     */
    FinalHttp fh = new FinalHttp();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
        // Page 0 loads from the start, which also clears the shared list before the request goes
        // out.
        getCollection(0);
    }

    /**
     * Fetches one page of favorites for the current user; getParseJson appends the results to the
     * shared list when the response arrives. A page of 0 empties the list first, so later pages
     * add to what page 0 loaded. With an empty user ID no request is made and the list is left as
     * it is.
     */
    public void getCollection(int page) {
        if ("".equals(MyApplication.getInstance().userID)) {
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        params.put("page_num", page + "");
        Log.i("mylog", "userid:" + FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/get_favoriteLists.php", params));
        if (page == 0) {
            MyApplication.getInstance().collections.clear();
        }

        // The callback runs after the response arrives. A non-zero error code from HTTPUtil, or a
        // network failure, is only logged, so the list keeps its earlier contents (empty when page
        // was 0).
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/get_favoriteLists.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("mylog", "o:" + o.toString());
                if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                    getParseJson(o.toString());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("mylog", "err:" + strMsg);
            }
        });


    }

    private void getParseJson(String json) {
        String title = "";
        try {
            // Expects an object with a data array whose fields all arrive as strings; numeric
            // fields are parsed with Integer.parseInt and Double.parseDouble. A JSONException
            // stops the loop, and entries already added stay in place.
            JSONArray array = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String fid = object.getString("favorite_id");
                int type = Integer.parseInt(object.getString("favorite_type"));
                title = object.getString("point_name");
                String address = object.getString("point_address");
                double lat = Double.parseDouble(object.getString("point_lat"));
                double lng = Double.parseDouble(object.getString("point_lng"));
                Collection collection = new Collection();
                collection.setType(type);
                collection.setId(fid);
                collection.setTitle(title);
                collection.setAddress(address);
                collection.setLat(lat);
                collection.setLng(lng);
                // Types 1 and 2 are single slots: a later entry of the same type replaces an
                // earlier one, and neither type ever appears in the list. Any other type value
                // goes to the list shown here.
                if (type == 1) {
                    MyApplication.getInstance().home = collection;
                } else if (type == 2) {
                    MyApplication.getInstance().companny = collection;
                } else {
                    MyApplication.getInstance().collections.add(collection);
                }
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getColletion() {
    }

    /**
     * Shared by the back arrow and by the header text, which this screen reuses as the clear
     * button; the other ids listed just close the screen.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivBack:
                    CollectActivity.this.finish();
                    break;
                case R.id.tvInfo:
                    // Only the list is counted, so values held in home and companny do not stop
                    // the toast. When there is nothing to clear, a toast replaces the confirmation
                    // dialog.
                    if (MyApplication.getInstance().collections.size() == 0) {
                        Toast.makeText(CollectActivity.this, "收藏夹为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showClear();
                    break;
                case R.id.tvAbout:
                    CollectActivity.this.finish();
                    break;
                case R.id.tvRegist:
                    CollectActivity.this.finish();
                    break;
                case R.id.tvCollect:
                    CollectActivity.this.finish();
                    break;
            }
        }
    };

    private void getData() {
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("收藏夹");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(click);
        tvClear = findViewById(R.id.tvInfo);
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setOnClickListener(click);
        tvClear.setText("清空");
        progressBar = findViewById(R.id.mic_progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        lvList = findViewById(R.id.lvList);
        lvList.setAdapter(adapter);
        // When a finger-driven scroll starts, every open swipe row is animated closed and dropped
        // from sets.
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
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
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Reads straight from the shared collections list, so any change to that list must be followed
     * by notifyDataSetChanged. getItemId is simply the position.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return MyApplication.getInstance().collections.size();
        }

        @Override
        public Object getItem(int i) {
            return MyApplication.getInstance().collections.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused, so every listener below is attached again on each
            // bind, with the current position captured.
            if (view == null)
                view = LayoutInflater.from(CollectActivity.this).inflate(R.layout.collect_list_item, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(MyApplication.getInstance().collections.get(i).getTitle());
            SwipeListLayout slipListLayout = view.findViewById(R.id.sll_main);
            TextView tv = view.findViewById(R.id.tvCollect);
            tv.setText("删除");
            // Each bind gets a new listener tied to this row's layout, so the row's open and close
            // events update sets.
            slipListLayout.setOnSwipeStatusListener(new MyOnSlipStatusListener(slipListLayout));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the entry at position i as it was when this row was drawn.
                    removeOne(i);
                }
            });
            LinearLayout linearLayout = view.findViewById(R.id.llList);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CollectActivity.this, MainActivity.class);
                    // MainActivity receives the list position under selection with the
                    // collectionNav action, and this screen closes.
                    intent.putExtra("selection", i);
                    intent.setAction("collectionNav");
                    startActivity(intent);
                    CollectActivity.this.finish();
                }
            });
            return view;
        }
    };

    /**
     * Clears all of the user's favorites on the server with favorite_type 0. The shared list is
     * emptied only after the server reports error code 0; otherwise the list is kept and a toast
     * is shown.
     */
    private void removeAll() {
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        params.put("favorite_type", "0");
        Log.i("mylog", "url::" + FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/clear_favorite.php", params));
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/clear_favorite.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                    Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Only the list is cleared locally; the home and companny slots keep their
                    // values.
                    MyApplication.getInstance().collections.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CollectActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(CollectActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the favorite at positon using its server ID. The local entry is removed at that same
     * index once the server answers with error code 0. A network failure goes only to the
     * superclass, with no toast.
     */
    private void removeOne(final int positon) {
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        params.put("favorite_id", MyApplication.getInstance().collections.get(positon).getId());
        Log.i("mylog", "url::" + FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/delete_favorite.php", params));
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/delete_favorite.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("mylog", "o::" + o.toString());
                if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                    Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().collections.remove(positon);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }


    /**
     * Asks before clearing: the positive button only dismisses the dialog, while the negative
     * button dismisses it and then calls removeAll.
     */
    protected void showClear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要清空收藏吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("清空",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.i("zou", "stopService");
                        removeAll();
                    }
                });

        builder.create().show();
    }

    /**
     * Keeps at most one swipe row open. Opening a row closes and forgets every other open row
     * before the new row is recorded, and closing a row removes it from sets.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {

            if (status == SwipeListLayout.Status.Open) {
                //若有其他的条目处于打开状态，则关闭
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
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
