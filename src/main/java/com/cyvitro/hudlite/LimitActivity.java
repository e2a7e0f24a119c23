/*
 * Lets the user pick a province prefix from a grid, type the rest of a licence plate, and keep a
 * list of plates on a server. onStart fetches the user's semicolon-separated plate string and
 * selected index, rebuilds carNums, and shows and stores the selected plate. Adding a plate
 * appends it locally, joins the whole list and uploads it. On success the new last entry is
 * selected on the server and saved as "car_num" in the "car" preferences; on failure the appended
 * entry is removed. carNums, selection and the dialog d are shared by these asynchronous
 * callbacks, which run in that order.
 */
package com.cyvitro.hudlite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.CarNum;
import com.cyvitro.hudlite.bean.Collection;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitActivity extends BaseActivity {

	EditText edit;
	TextView btnProvince;
	Button btnAdd;
	Button btnCancel;
	GridView list;
	Dialog limitDialog;

	// 当前车牌信息
	LinearLayout llCurrentLicence;
	TextView tvLicence;

	RelativeLayout relaProvince;
	ImageView image_back;

	/**
	 * Prefix put before the typed text in checkLicence; it starts as the first entry of provinces
	 * and changes when a grid button is tapped.
	 */
	String province = "京";
	FinalHttp fh = new FinalHttp();
	/**
	 * Progress dialog shown by getData and setSelect; each show replaces the reference, and the
	 * callbacks dismiss whichever dialog it holds at that moment.
	 */
	ProgressDialog d;
	/**
	 * Index into carNums of the chosen plate: read from the server in getData, reset to 0 when out
	 * of range, and set to the last index after a successful save.
	 */
	int selection = 0; // 选择的车牌
	/**
	 * Plates in server order; the indices sent to select_car_number refer to this order, because
	 * prepareCarnums joins this list as it stands.
	 */
	List<CarNum> carNums = new ArrayList<CarNum>();
	String[] provinces = new String[] { "京", "沪", "浙", "苏", "粤", "鲁",
			"晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣",
			"闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新",
			"藏" };

	/**
	 * One listener dispatches by view id; R.id.button1 here is the activity's province button, not
	 * the button of the same id inside each grid cell.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView1:
				finish();
				break;
			case R.id.button1:// 省份
				relaProvince.setVisibility(View.VISIBLE);
				break;
			case R.id.btnAdd:
				checkLicence(edit.getText().toString());
				break;
			case R.id.button3:
				// 收回省份列表
				relaProvince.setVisibility(View.INVISIBLE);
				break;
			case R.id.llCurrentLicence:
				// 点击选择车牌
				if (carNums == null || carNums.size() <= 0) {
					ToastUtil.showShort(LimitActivity.this, "请输入车牌号");
				} else {
					startActivity(new Intent(LimitActivity.this,
							LicenceActivity.class));
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * One cell per province; getItem and getItemId return placeholders because only position is
	 * used. Each call inflates a new view, and the click handler captures position to set the
	 * button label and the prefix, then hides the grid panel.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return provinces.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup group) {
			View convertView = LayoutInflater.from(LimitActivity.this).inflate(
					R.layout.item_limit_gride, null);
			Button btn = convertView.findViewById(R.id.button1);
			btn.setText(provinces[position]);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					Log.i("mylog", "onClick...." + position);
					btnProvince.setText(provinces[position]);
					relaProvince.setVisibility(View.INVISIBLE);
					province = provinces[position];
				}
			});
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit_input);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching on every start reloads the list and selection from the server after returning
		// from LicenceActivity.
		getData();
	}

	private void initView() {
		image_back = findViewById(R.id.imageView1);
		image_back.setOnClickListener(click);
		btnProvince = findViewById(R.id.button1);
		btnProvince.setOnClickListener(click);

		btnAdd = findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(click);
		// Add stays hidden until the text watcher accepts the input.
		btnAdd.setVisibility(View.GONE);

		btnCancel = findViewById(R.id.button3);
		btnCancel.setOnClickListener(click);

		limitDialog = new Dialog(this);
		limitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		relaProvince = findViewById(R.id.rela_province);
		relaProvince.setVisibility(View.INVISIBLE);
		edit = findViewById(R.id.editText1);

		list = findViewById(R.id.gridView1);
		list.setAdapter(adapter);

		llCurrentLicence = findViewById(R.id.llCurrentLicence);
		llCurrentLicence.setOnClickListener(click);
		tvLicence = findViewById(R.id.tvLicence);

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only ASCII letters and digits pass; any other character, including a space,
				// hides Add and shows a toast.
				if (!s.toString().matches("[0-9a-zA-Z]*")) {
					Toast.makeText(LimitActivity.this, "请输入正确车牌号", Toast.LENGTH_SHORT).show();
					btnAdd.setVisibility(View.GONE);
					return;
				}
				// Add appears at six or more characters: "AB1234" (6) shows it, "AB123" (5) hides
				// it.
				if (s.toString().replaceAll(" ", "").length() > 5) {
					btnAdd.setVisibility(View.VISIBLE);
				} else {
					btnAdd.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * 获取信息
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userID);
		Log.i("mylog", "url:"
				+ FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/get_user_param.php", params));
		d = ProgressDialog.show(this, "请等待", "正在发送请求..", true);
		fh.get(HTTPUtil.getServer() + "/h3/h3_lite/get_user_param.php", params, new AjaxCallBack<Object>() {

			public void onSuccess(Object o) {
				d.dismiss();
				super.onSuccess(o);
				Log.i("mylog", "服务器数据:" + o.toString());

				// An error code of 0 means success; any other code leaves carNums and the label as
				// they were.
				if (HTTPUtil.getErrorCode(o.toString()) == 0) {
					// Cleared before parsing so that repeated starts do not duplicate entries.
					carNums.clear();
					try {
						JSONObject jsonobj = new JSONObject(o.toString());
						JSONObject data = jsonobj.getJSONObject("data");
						String carNumber = data.getString("car_number");
						selection = data.getInt("select_car_number_index");
						// Example: "京A12345;沪B67890" with index 1 gives two entries with the
						// second selected; index 5 would be reset to 0 below.
						String[] nums = carNumber.split(";");

						if (selection >= nums.length) {
							selection = 0;
						}

						// An empty car_number still splits into one empty element, so the string
						// length, not nums.length, decides the "未设置" case.
						if (carNumber.length() > 0) {
							Log.i("mylog", "车牌号列表:" + nums.length);
							for (int i = 0; i < nums.length; i++) {
								CarNum car = new CarNum();
								car.setNum(nums[i]);
								if (i == selection) {
									car.setSelected(true);
									tvLicence.setText(nums[i]);
									// The selected plate is also kept locally under the same key
									// that setSelect writes.
									SharedPreferences.Editor editor = getSharedPreferences("car", MODE_PRIVATE)
											.edit();
									editor.putString("car_num", nums[i]);
									editor.commit();
								}
								carNums.add(car);
							}
						} else {
							tvLicence.setText("未设置");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(LimitActivity.this, "操作失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				d.dismiss();
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(LimitActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 检查车牌并添加
	 * 
	 * @param licence
	 */
	private void checkLicence(String licence) {
		// Spaces are stripped, the prefix is added and the result is uppercased: prefix "京" with
		// "ab123c" gives "京AB123C".
		String trimed = licence.replaceAll(" ", "");
		String carnum = (province + trimed).toUpperCase();

		// 判断carNums里面是否已存在添加的车牌号
		for (int i = 0; i < carNums.size(); i++) {
			if (carNums.get(i).getNum().equals(carnum)) {
				ToastUtil.showShort(LimitActivity.this, "车牌号已存在");
				return;
			}
		}
		CarNum car = new CarNum();
		car.setNum(carnum);
		// The new plate goes at the end and is shown at once; the selected flags of the other
		// entries are not changed.
		car.setSelected(true);
		carNums.add(car);
		tvLicence.setText(carnum);
		// Uploads the whole list; the saveData callbacks then either select the new plate or
		// remove it again.
		prepareCarnums();
	}

	/**
	 * 申明车牌号数据
	 */
	private void prepareCarnums() {
		// StringBuffer :把车牌号拼成一个字符串
		StringBuffer stringBuffer = new StringBuffer();
		// Joins with ";" and drops the trailing separator: ["A","B"] gives "A;B". An empty list
		// sends an empty string.
		if (carNums.size() > 0) {
			for (CarNum car : carNums) {
				stringBuffer.append(car.getNum() + ";");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} else {
			stringBuffer.append("");
		}
		Log.i("mylog", "stringBuffer：" + stringBuffer.toString());
		saveData(stringBuffer.toString());
	}

	/**
	 * 保存到服务器
	 */
	protected void saveData(String carNum) {
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userID);
		// The server receives the complete list as one string, replacing what it stored.
		params.put("car_number", carNum);

		Log.i("mylog", "url:"
				+ FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/update_user_param.php",
						params));
		fh.get(HTTPUtil.getServer() + "/h3/h3_lite/update_user_param.php", params, new AjaxCallBack<Object>() {

			public void onSuccess(Object o) {
				super.onSuccess(o);
				if (HTTPUtil.getErrorCode(o.toString()) == 0) {
					// The new plate is the last entry, so its index is size - 1, and setSelect
					// sends that index to the server.
					selection = carNums.size() - 1;
					setSelect(selection);
					Toast.makeText(LimitActivity.this, "添加成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// Both the error path and the network failure undo the local append, so
					// carNums matches what the server holds.
					removeNewPlate();
					Toast.makeText(LimitActivity.this, "操作失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				removeNewPlate();
				Toast.makeText(LimitActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 保存失败：移除刚添加的车牌，恢复当前车牌显示
	 */
	private void removeNewPlate() {
		// Removes the entry that checkLicence appended, then shows the plate at selection, which
		// still holds its value from before the add.
		carNums.remove(carNums.size() - 1);
		tvLicence.setText(carNums.size() > 0 ? carNums.get(selection).getNum() : "未设置");
	}

	/**
	 * 选择车牌号
	 */
	private void setSelect(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("user_id", MyApplication.getInstance().userID);
		// The index is sent as a decimal string.
		params.put("car_number_index", "" + position);
		Log.i("mylog", "url:::"
				+ FinalHttp.getUrlWithQueryString(
						"http://203.0.113.10/h3/h3_lite/select_car_number.php", params));
		d = ProgressDialog.show(this, "请等待", "正在发送请求..", true);
		fh.get(HTTPUtil.getServer() + "/h3/h3_lite/select_car_number.php", params, new AjaxCallBack<Object>() {

			public void onSuccess(Object o) {
				d.dismiss();
				super.onSuccess(o);
				Log.i("mylog", "o:::" + o.toString());
				if (HTTPUtil.getErrorCode(o.toString()) != 0) {
					Toast.makeText(LimitActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// The local "car_num" changes only after the server confirms; the final
					// position makes the callback read the same entry whose index was sent.
					getSharedPreferences("car", MODE_PRIVATE).edit().putString("car_num", carNums.get(position).getNum()).commit();
				}
			}

			// A failure only dismisses the dialog, with no toast, so the stored plate stays as it
			// was.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				d.dismiss();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Reads an array under "data" whose numeric fields come as strings, parses them, and appends
	 * only entries with favorite_type 0 to the application's shared collections.
	 */
	private void getParseJson(String json) {
		try {
			JSONObject body = new JSONObject(json);
			JSONArray array = body.getJSONArray("data");
			// 遍历collection收藏点
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String id = object.getString("favorite_id");
				int type = Integer.parseInt(object.getString("favorite_type"));
				String name = object.getString("point_name");
				String address = object.getString("point_address");
				double lat = Double.parseDouble(object.getString("point_lat"));
				double lng = Double.parseDouble(object.getString("point_lng"));
				// Entries of any other type are parsed but dropped.
				if (type == 0) {
					Collection pack = new Collection();
					pack.setType(type);
					pack.setId(id);
					pack.setTitle(name);
					pack.setAddress(address);
					pack.setLat(lat);
					pack.setLng(lng);
					MyApplication.getInstance().collections.add(pack);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
