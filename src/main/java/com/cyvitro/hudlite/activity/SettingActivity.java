/*
 * Lets the user pair an ambient light reading with a chosen backlight level, and keeps those pairs
 * in a text file on external storage. A reading arrives by broadcast into sensorValue and is shown
 * in the title view. Releasing the seek bar broadcasts its position as a light command. Pressing
 * save appends the current reading and seek bar position as one line, then reloads the whole file
 * into list and refreshes the list view through adapter. The receiver, the save button and
 * saveData all share sensorValue.
 */
package com.cyvitro.hudlite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.BaseActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SettingActivity extends BaseActivity{
	SeekBar seekBar;
	private ListView listView;
	private ArrayList<Data> list = new ArrayList<SettingActivity.Data>();
	private TextView guang;
	/**
	 * Latest reading from the broadcast. Zero means there is no unsaved reading, and the save
	 * button then does nothing.
	 */
	private int sensorValue=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_seting);
		seekBar = findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		Button button = findViewById(R.id.save_button);
		button.setOnClickListener(onClickListener);
		
		listView = findViewById(R.id.listview);
		guang = findViewById(R.id.textView_title);
		listView.setAdapter(adapter);
		// getData ends by calling notifyDataSetChanged on listView's adapter, so the adapter must
		// be set before this call or that lookup returns null.
		getData();
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.cyvitro.hud_state");
		// The receiver is registered after guang is found because onReceive writes to it. It is
		// paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(receiver);
	}
	
	/**
	 * 保存数据
	 */
	public void saveData(String light_and_backlight){
		String sdPath=Environment.getExternalStorageDirectory().getPath();
		try {
			File file = new File(sdPath+"/"+"light_data.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			// The line is the timestamp, a colon and then the caller's text. For example, sensor
			// 35 and progress 120 give a line ending in ":35:120".
			String time_light_backlight=format.format(date)+":"+light_and_backlight+"\n";
			RandomAccessFile accessFile = new RandomAccessFile(sdPath+"/"+"light_data.txt", "rw");
			long fileLength = accessFile.length();
			// Seeking to the current length makes the write an append instead of overwriting the
			// start of the file.
			if (fileLength > 0) {
				accessFile.seek(fileLength);
			}
			accessFile.writeUTF(time_light_backlight);
			accessFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the reading means a further save needs a fresh broadcast value first.
		sensorValue=0;
		guang.setText("光感值："+sensorValue);
		getData();
	}
	
	/**
	 * 获取数据
	 */
	public void getData(){
		list.clear();
		String sdPath=Environment.getExternalStorageDirectory().getPath();
		try {
			File file = new File(sdPath+"/"+"light_data.txt");
			if (!file.exists()) {
				return;
			}
			
			RandomAccessFile accessFile = new RandomAccessFile(sdPath+"/"+"light_data.txt", "rw");
			String string ;
			while((string = accessFile.readLine()) != null){
				Log.i("hud", "read data:"+string);
				// The timestamp itself holds colons, so the fields are taken from the end. A line
				// ending in ":35:120" yields light value "35" and backlight "120". A line with
				// fewer than two parts throws, ending the read in the catch with the rows added so
				// far.
				String[] strings = string.split(":");
				Data data = new Data();
				data.setLightValue(strings[strings.length-2]);
				data.setBackLight(strings[strings.length-1]);
				list.add(data);
			}
			accessFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cyvitro.hud_state")) {
				if (intent.hasExtra("obd_mode")) {
					// The reading travels in the obd_mode extra. A broadcast without that extra
					// changes nothing.
					sensorValue=intent.getIntExtra("obd_mode", 0);
					Log.i("hud", "backlght:"+sensorValue);
					guang.setText("光感值："+sensorValue);
				}
				
			}
			
		}
	};
	
	private void sendLight(int mode,int value){
		// Each int is cast to one byte, keeping only its low 8 bits, so a progress of 200 is sent
		// as -56.
		byte[] lightbyte={(byte) mode,(byte) value};
		Intent intent = new Intent("com.cyvitro.H4.send");
		// Command 67 carries the two-byte mode and value payload to whatever listens for this
		// action.
		intent.putExtra("comand", 67);
		intent.putExtra("light", lightbyte);
		sendBroadcast(intent);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saving is allowed only after a positive reading has arrived since the last save.
			if (sensorValue>0) {
				saveData(sensorValue+":"+seekBar.getProgress());
			}
			
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the final position on release is sent, not every intermediate change.
			sendLight(1, seekBar.getProgress());
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		
		}
	};
	
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. Otherwise the old row's
			// text views are reused and overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.light_seting_item, null);
			}
			
			Log.e("hud", list.get(position).getLightValue()+","+list.get(position).getBackLight());
			
			TextView tvNumber = convertView.findViewById(R.id.text_num);
			TextView lightValue=convertView.findViewById(R.id.textView21);
			TextView backlightValue=convertView.findViewById(R.id.textView22);
			// Rows are numbered from 1.
			tvNumber.setText((position+1)+".");
			
					lightValue.setText(list.get(position).getLightValue()+"");
					backlightValue.setText(list.get(position).getBackLight()+"");
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
	};
	
	/**
	 * One row of the saved file, holding both values as the strings split from the line.
	 */
	private class Data{
		private String lightValue;
		private String backLight;
		
		public void setBackLight(String backLight) {
			this.backLight = backLight;
		}
		
		public void setLightValue(String lightValue) {
			this.lightValue = lightValue;
		}
		
		public String getBackLight() {
			return backLight;
		}
		
		public String getLightValue() {
			return lightValue;
		}

	}
}
