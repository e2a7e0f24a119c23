/*
 * Lets the user pick a car by brand, series and model and attach it to their account on the
 * server. Each of the three rows opens CarInfoListActivity with request code 1 and a type of 1, 2
 * or 3. The pick comes back through onActivityResult, which stores it in brand, series or model
 * and resets every lower level. The handler turns the add button on only after a model result, so
 * addCar always has a model to read. On start, getData fetches the saved car from the server just
 * to fill the three labels.
 */
package com.cyvitro.hudlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.CarInfo;
import com.cyvitro.hudlite.util.JsonUtil;
import com.cyvitro.hudlite.util.HTTPUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CarInfoActivity extends BaseActivity{
	TextView tvTitle;
	Button add_button;
	ImageView ivBack;
	ProgressBar progressBar;
	boolean choose = true;
	private TextView brandText;
	private TextView seriesText;
	private TextView modelText;
	/**
	 * These are the picks made on this screen. Each stays null until its level returns a result,
	 * and a later pick at a higher level sets the ones below it back to null.
	 */
	private CarInfo brand = null;
	private CarInfo series = null;
	private CarInfo model = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				add_button.setEnabled(false);
				break;
			case 2:
				add_button.setEnabled(false);
				break;
			case 3:
				add_button.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info);
		initView();
		getData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initView() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("汽车类型");
		ivBack = findViewById(R.id.ivBack);
		brandText = findViewById(R.id.brand_text);
		seriesText = findViewById(R.id.brand_text2);
		modelText= findViewById(R.id.brand_text3);
		progressBar = findViewById(R.id.mic_progressBar1);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout rl_car1 = findViewById(R.id.llSettingsCar1);
		rl_car1.setOnClickListener(listener);
		RelativeLayout rl_car2 = findViewById(R.id.llSettingsCar2);
		rl_car2.setOnClickListener(listener);
		RelativeLayout rl_car3 = findViewById(R.id.llSettingsCar3);
		rl_car3.setOnClickListener(listener);
		add_button= findViewById(R.id.btnadd);
		add_button.setOnClickListener(listener);
		// The button starts disabled because model is null until a model result arrives, which
		// keeps addCar from running without one.
		add_button.setEnabled(false);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the list screen are handled: it is launched with request code 1 and
		// sets result code 2 on a tap. Leaving it with the back arrow sets no result, so nothing
		// changes here.
		if(requestCode == 1 && resultCode ==2 && data!=null){
			// type echoes the level that was opened. A missing extra falls back to 1 and is
			// handled as a brand pick.
			int type = data .getIntExtra("type",1);
			CarInfo info = (CarInfo) data.getSerializableExtra("info");
			// For example, picking a new brand after a full choice clears series and model, so the
			// series row must be chosen again before the model row will open.
			if(type==1){
				brand = info;
				brandText.setText(brand.getName());
				seriesText.setText("请选择");
				modelText.setText("请选择");
				series = null;
				model = null;
				handler.sendEmptyMessage(1);
			}else if(type ==2){
				seriesText.setText(info.getName());
				series = info;
				modelText.setText("请选择");
				model = null;
				handler.sendEmptyMessage(2);
			}else{
				modelText.setText(info.getName());
				model = info;
				// model is assigned before message 3 is sent, so the button is never enabled while
				// model is null.
				handler.sendEmptyMessage(3);

			}

		}
	}

	/**
	 * Loads the user's saved car. Only the labels are filled: the three picks stay null, so series
	 * and model still need a brand picked on this screen, and adding stays disabled.
	 */
	private void getData(){
		progressBar.setVisibility(View.VISIBLE);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("user_id",MyApplication.getInstance().userID);
		Log.i("mylog","url:"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/get_user_param.php",params));
		fh.get(HTTPUtil.getServer() + "/h3/h3_lite/get_user_param.php", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				progressBar.setVisibility(View.INVISIBLE);
				Log.i("mylog", "服务器数据:"+s);
				try{
				// The body must contain the literal token sucess, or the labels stay as laid out.
				// An exception while parsing is caught and printed, which leaves the labels as
				// they were.
				if(s.contains("sucess")){
					CarInfo info = JsonUtil.paramData(s);

					brandText.setText(info.getBrand_name());
					seriesText.setText(info.getSeries_name());
					modelText.setText(info.getName());
				}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Hides the spinner and shows the error number and message joined by a colon.
				progressBar.setVisibility(View.INVISIBLE);
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CarInfoActivity.this,errorNo+":"+strMsg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reached only through the add button, which is enabled only after a model result has set
	 * model.
	 */
	public void addCar(){
		progressBar.setVisibility(View.VISIBLE);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		// Each value is joined to an empty string so it is sent as text, which means a null field
		// goes out as the word null.
		params.put("car_info_id",""+model.getThe_id());
		params.put("car_name",""+model.getName());
		params.put("brand_name",""+model.getBrand_name());
		params.put("series_name",""+model.getSeries_name());
		// The account is read from the user preferences file under userId. When none is stored,
		// the request goes without a user_id parameter.
		String account=getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null);
		if(account!=null){
			params.put("user_id",account);
		}
		fh.get(HTTPUtil.getServer() + "/car/add_car_to_user.php", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.i("hud", "onSuccess:"+s);
				progressBar.setVisibility(View.INVISIBLE);
				// Success is judged only by the body containing sucess. Any other body, an empty
				// one included, gets the failure toast.
				if(s.contains("sucess")){
					Toast.makeText(CarInfoActivity.this,"添加成功!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(CarInfoActivity.this,"添加失败!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("hud", "onFailure");
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(CarInfoActivity.this,errorNo+":"+strMsg, Toast.LENGTH_LONG).show();
			}
		});
	}


	/**
	 * One listener serves the three rows and the add button. Every launch uses request code 1,
	 * which onActivityResult checks, and the type extra tells it which level came back.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("hud", "layout id:"+v.getId());
			switch (v.getId()){
				case R.id.llSettingsCar1:
					Intent intent = new Intent(CarInfoActivity.this,CarInfoListActivity.class);
					intent.putExtra("type",1);
					startActivityForResult(intent,1);
					break;
				case R.id.llSettingsCar2:
					// The series list needs a brand id, so this row refuses until a brand has been
					// picked on this screen. A brand shown only by getData does not count, since
					// getData leaves brand null.
					if(brand!=null){
						Intent intent2 = new Intent(CarInfoActivity.this,CarInfoListActivity.class);
						intent2.putExtra("type",2);
						intent2.putExtra("brand_id",brand.getThe_id());
						startActivityForResult(intent2,1);
					}else{
						Toast.makeText(CarInfoActivity.this,"请先选择品牌",Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.llSettingsCar3:
					// In the same way, the model list needs the id of a series picked here.
					if(series!=null){
						Intent intent3 = new Intent(CarInfoActivity.this,CarInfoListActivity.class);
						intent3.putExtra("type",3);
						intent3.putExtra("series_id",series.getThe_id());
						startActivityForResult(intent3,1);
					}else{
						Toast.makeText(CarInfoActivity.this,"请先选择车型",Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.btnadd:
					addCar();
					break;
				default:
					break;
			}
		}
	};
}
