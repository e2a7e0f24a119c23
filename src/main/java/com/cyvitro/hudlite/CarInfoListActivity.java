/*
 * Shows one level of the car catalogue, fetched from the server and grouped, and returns the
 * tapped entry to the caller. onCreate reads type from the intent and sends one of three requests
 * to get_car.php, with car_type 1, 2 or 3 plus brand_id or series_id. Each non-empty reply is
 * parsed into groups that replace list, and handler message 1 binds the adapter and expands every
 * group. Tapping a child sets result code 2 with the entry and the type, and message 2 then closes
 * the screen.
 */
package com.cyvitro.hudlite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.CarInfo;
import com.cyvitro.hudlite.util.JsonUtil;
import com.cyvitro.hudlite.util.HTTPUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CarInfoListActivity extends BaseActivity{
	TextView tvTitle;
	ImageView ivBack;
	ProgressBar progressBar;
	ExpandableListView lvResult;
	/**
	 * Holds one inner list per group. The adapter reads it directly, so it is replaced just before
	 * message 1 rebinds.
	 */
	private ArrayList<List<CarInfo>> list = new ArrayList<List<CarInfo>>();
	/**
	 * The level to load and to echo back: 1 for brands, 2 for series, anything else for models.
	 * The two ids start at 0 here and become 1 when their extra is missing.
	 */
	int type  = 1;
	int brand_id = 0;
	int series_id =0;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("hud", "layout id:"+v.getId());
			switch (v.getId()){

				default:
					break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// expandGroup has to come after setAdapter because groups exist only once the
				// adapter is bound. Expanding each index shows the whole list without any taps.
				lvResult.setAdapter(adapter);
				for(int i = 0;i<list.size();i++){
					lvResult.expandGroup(i);
				}
				break;
			case 2:
				// Finishing from a message lets the click callback return first. setResult has
				// already been called by then.
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A two-level adapter over list: the group position indexes the outer list and the child
	 * position indexes the inner one.
	 */
	BaseExpandableListAdapter adapter=new BaseExpandableListAdapter() {
		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0, and hasStableIds returns false, so the ids are not
			// declared stable.
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(CarInfoListActivity.this).inflate(R.layout.group_item_list,null);
			}
			TextView tvStatus=convertView.findViewById(R.id.state);
			tvStatus.setVisibility(View.GONE);
			TextView textView=convertView.findViewById(R.id.tvName);
			// The header shows the first letter of the group's first entry. For example, a group
			// whose first entry has first letter A shows A. An empty group sets no text.
			if(list.get(groupPosition).size()>0){
				textView.setText(list.get(groupPosition).get(0).getFirstletter());
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(CarInfoListActivity.this).inflate(R.layout.item_list,null);
			}
			TextView tvStatus=convertView.findViewById(R.id.state);
			tvStatus.setVisibility(View.GONE);
			TextView textView=convertView.findViewById(R.id.tvName);
			// Three leading spaces indent each child under its header.
			textView.setText("   "+list.get(groupPosition).get(childPosition).getName());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_list);
		initView();
		// With no extra, type stays 1 and brands are loaded.
		if(getIntent()!=null){
			type = getIntent().getIntExtra("type", 1);
		}
		if(type==1){
			requestBrands();
		}else if(type == 2){
			brand_id = getIntent().getIntExtra("brand_id",1);
			requestSeries();
		}else{
			series_id = getIntent().getIntExtra("series_id",1);
			requestModels();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initView() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("请选择");
		ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = findViewById(R.id.mic_progressBar1);
		progressBar.setVisibility(View.VISIBLE);
		lvResult = findViewById(R.id.listview);
		// Only child rows produce a result, since group headers get no click listener here.
		lvResult.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
				CarInfo info = list.get(groupPosition).get(childPosition);
				Log.i("hud", "info:"+info.getName());
				Intent intent = new Intent();
				intent.putExtra("info",info);
				intent.putExtra("type",type);
				// CarInfoActivity accepts result code 2 when its request code is 1. info travels
				// as a serializable extra, and type tells the caller which field to fill.
				setResult(2,intent);
				handler.sendEmptyMessage(2);
				return true;
			}
		});
	}
	/**
	 * Brands need no parent id. The three request methods differ only in their query parameters.
	 */
	public void requestBrands(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("car_type", "1");
		fh.get(HTTPUtil.getServer() + "/car/get_car.php", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				progressBar.setVisibility(View.INVISIBLE);
				// paramBrand parses the reply for every level. A null or empty result leaves list
				// untouched and the screen empty, with the spinner hidden and no message.
				ArrayList<List<CarInfo>> groups = JsonUtil.paramBrand(s);
				if(groups!=null&&groups.size()>0){
					list.clear();
					list.addAll(groups);
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("hud", "onFailure");
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(CarInfoListActivity.this,errorNo+":"+strMsg,Toast.LENGTH_LONG).show();
			}
		});
	}
	public void requestSeries(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Series are filtered by the brand picked on the previous screen.
		params.put("car_type", "2");
		params.put("brand_id", brand_id+"");
		Log.i("mylog","url:"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/car/get_car.php",params));
		fh.get(HTTPUtil.getServer() + "/car/get_car.php", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				progressBar.setVisibility(View.INVISIBLE);
				ArrayList<List<CarInfo>> groups = JsonUtil.paramBrand(s);
				if(groups!=null&&groups.size()>0){
					list.clear();
					list.addAll(groups);
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("hud", "onFailure");
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(CarInfoListActivity.this,errorNo+":"+strMsg,Toast.LENGTH_LONG).show();
			}
		});
	}
	public void requestModels(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Models are filtered by the series picked on the previous screen.
		params.put("car_type", "3");
		params.put("series_id", series_id+"");
		fh.get(HTTPUtil.getServer() + "/car/get_car.php", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				progressBar.setVisibility(View.INVISIBLE);
				// Same parse-and-replace as for brands, so an empty reply shows nothing.
				ArrayList<List<CarInfo>> groups = JsonUtil.paramBrand(s);
				if(groups!=null&&groups.size()>0){
					list.clear();
					list.addAll(groups);
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("hud", "onFailure");
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(CarInfoListActivity.this,errorNo+":"+strMsg,Toast.LENGTH_LONG).show();
			}
		});
	}
}
