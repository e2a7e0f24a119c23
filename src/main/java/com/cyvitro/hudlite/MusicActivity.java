/*
 * Shows the music library as a list, drives playback through MusicService, and keeps the screen in
 * step with it. The displayed list is a local copy of MusicService.list, refilled on create and
 * when the search text is cleared, and narrowed by title search. Playback commands go to the
 * service as startService intents whose "state" extra names the action; for "playindex" the wanted
 * song id is first written to MusicService.index. Two broadcast receivers redraw the screen:
 * "com.cyvitro.H4.updateMusic" refreshes the play button and time text from MusicService.bean, and
 * "refresh" only redraws the rows. An incoming intent with action "play" can start a song by name
 * or start from the first entry.
 */
package com.cyvitro.hudlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.Mp3Bean;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.util.MusicUtils;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.ArrayList;

public class MusicActivity extends BaseActivity {

	ListView list_music;
	TextView tv_song;
	TextView tv_no_music;
	ImageView image_play;
	ImageView image_back;
	ImageView image_next;

	TextView tvTotal;
	LinearLayout llPlayAll;
	EditText edtSearch;
	ImageView ivPlayAll;
	TextView tvPlayAll;
	ImageView ivDelete;
	float dt;

	/**
	 * Rows shown by the adapter; it holds either the whole service list or the current search
	 * matches.
	 */
	ArrayList<Mp3Bean> list = new ArrayList<Mp3Bean>();
	/**
	 * A single holder field reused by every getView call; it only points at the row being bound at
	 * that moment.
	 */
	ViewHolder viewHolder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity);
		MyApplication.getInstance().BindMusic();

		initView();
		registerReceiver();
		list.clear();
		list.addAll(MusicService.list);

		Intent intent = getIntent();
		try {
			Log.i("mylog","50");
			// Play-by-name needs a non-null musicName that is non-empty or comes with a non-empty
			// singer. For example, musicName "" with singer "A" plays by name with the singer
			// only. A null musicName falls to the else branch even when a singer is given.
			if(intent.getAction()!=null&&intent.getAction().equals("play")){
				Log.i("mylog","52");
                String musicName = intent.getStringExtra("musicName");
                String singer = intent.getStringExtra("singer");
                if(musicName!=null&&(!musicName.equals("")||(singer!=null&&!singer.equals("")))){
				Log.i("mylog","63");
                    play(intent.getStringExtra("musicName"),intent.getStringExtra("singer"));
                }else{
                    Log.i("mylog","57");
					Intent it = new Intent(MusicActivity.this,MusicService.class);
					it.putExtra("state", "playindex");
					// The id 0 is written into the service's index before the playindex request is
					// sent.
					MusicService.instance().index = 0;
					startService(it);
                }
			}

		}catch (Exception e){
			e.printStackTrace();
			Log.i("mylog","eeeeeee");
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		registerReceiver(receiver,filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The song count and the empty label come from a fresh storage scan, while the rows still
		// come from the field list.
		notifyMusicList(MusicUtils.listAudio(this));
	}

	/**
	 * The parameter shadows the field, so the adapter redraws from the field while the count text
	 * and empty label use the passed list, e.g. 12 entries give "（共12首）".
	 */
	private void notifyMusicList(ArrayList<Mp3Bean> list){
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			tv_no_music.setVisibility(View.VISIBLE);
		} else {
			tv_no_music.setVisibility(View.INVISIBLE);
		}
		tvTotal.setText("（共"+list.size()+"首）");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so each is unregistered here.
		unregisterReceiver(mIntentReceiver);
		unregisterReceiver(receiver);
	}


	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view and holder are made only when convertView is null;
			// otherwise the holder is read back from the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MusicActivity.this).inflate(R.layout.item_music, null, true);
				viewHolder.tv_song = convertView.findViewById(R.id.textView1);
				viewHolder.tv_singer = convertView.findViewById(R.id.textView2);
				viewHolder.tv_total = convertView.findViewById(R.id.textView3);
				viewHolder.tv_list= convertView.findViewById(R.id.tvList);
				viewHolder.ivPlay = convertView.findViewById(R.id.ivPlay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_song.setText(list.get(position).getTitle());
			viewHolder.tv_singer.setText(list.get(position).getAlum());
			viewHolder.tv_list.setText((position+1)+"");

			// MusicService.index holds a song id, and the row whose id equals it is drawn as the
			// current track. That row is highlighted, its number is swapped for the play/pause
			// icon, and its time shows position and length.
			if (MusicService.index == list.get(position).getId()) {
				viewHolder.tv_song.setTextColor(Color.rgb(0x2b,0xa5,0xbd));
				viewHolder.tv_singer.setTextColor(Color.rgb(0x2b,0xa5,0xbd));
				viewHolder.tv_total.setTextColor(Color.rgb(0x2b,0xa5,0xbd));
				viewHolder.tv_list.setVisibility(View.GONE);
				viewHolder.ivPlay.setVisibility(View.VISIBLE);
				// The pause icon is shown while the application reports playing, and the play icon
				// otherwise.
				if (MyApplication.getInstance().playing) {
					viewHolder.ivPlay.setImageResource(R.mipmap.music_suspend);
				}else {
					viewHolder.ivPlay.setImageResource(R.mipmap.music_play);
				}

				if(MusicService.bean!=null){
					// With a bean at 75000 ms and a song length of 200000 ms, the text reads
					// "01:15/03:20"; without a bean only the length is shown.
					viewHolder.tv_total.setText(changeTime(MusicService.bean.getCurrentTime())+"/"+changeTime(list.get(position).getAllTime()));
				}else{
					viewHolder.tv_total.setText(changeTime(list.get(position).getAllTime()));
				}
				viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the icon on the current row sends play_pause, which toggles
						// playback.
						play();
					}
				});
			} else {
				// A row that is not current gets grey text, shows its list number and hides the
				// icon, so recycled views lose any earlier highlight.
				viewHolder.tv_song.setTextColor(Color.DKGRAY);
				viewHolder.tv_singer.setTextColor(Color.GRAY);
				viewHolder.tv_total.setTextColor(Color.GRAY);
				viewHolder.tv_total.setTextColor(Color.GRAY);
				viewHolder.tv_list.setVisibility(View.VISIBLE);
				viewHolder.ivPlay.setVisibility(View.GONE);
				viewHolder.tv_total.setText(changeTime(list.get(position).getAllTime()));
			}
			return convertView;
		}
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.ivBack:
					MusicActivity.this.finish();
					break;
				case R.id.ivDelete:
					edtSearch.setText("");
					break;
				case R.id.llPlayAll:
					play();
					break;
			}
		}
	};

	private  class ViewHolder {
		TextView tv_song;
		TextView tv_singer;
		TextView tv_total;
		TextView tv_list;
		ImageView ivPlay;
	}

	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Each update broadcast redraws from the service's current bean. A failure there is
			// logged rather than allowed to end the receiver.
			if (intent.getAction().equals("com.cyvitro.H4.updateMusic")) {
				try {
					updateInfo(MusicService.bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * These fields hold the time values and "mm:ss" strings built by updateInfo, and they keep
	 * their last values between broadcasts.
	 */
	long currentTime; // 当前时间
	long totalTime; // 总时间
	int currentMin, totalMin;
	int currentSec, totalSec;
	String currentText = "";
	String totalText = "";

	private void initEdt(){
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each edit either restores the full list or runs a search.
				String content = edtSearch.getText().toString();
				// Clearing the text shows the whole list again and refreshes the count from storage.
				if("".equals(content)){
					list.clear();
					list.addAll(MusicService.list);
					notifyMusicList(MusicUtils.listAudio(MusicActivity.this));
				}else{
					searchMusic(content);
				}
			}
		});

	}

	/**
	 * The match is a case-sensitive substring test on titles across MusicService.list. When
	 * nothing matches, the previous rows stay and a toast is shown instead.
	 */
	private void searchMusic(String content){
		ArrayList<Mp3Bean> searchList = new ArrayList<>();
		for(int i=0;i<MusicService.list.size();i++){
			if(MusicService.list.get(i).getTitle().contains(content)){
				searchList.add(MusicService.list.get(i));
			}
		}

		if(searchList.size()>0){
			list.clear();
			list.addAll(searchList);
			notifyMusicList(searchList);
		}else{
			ToastUtil.showShort(MusicActivity.this, "没有包含该关键字的歌曲");
		}
	}

	private void initView() {
		list_music = findViewById(R.id.listView1);
		tv_no_music = findViewById(R.id.textView2);
		tv_no_music.setVisibility(View.INVISIBLE);
		tvTotal = findViewById(R.id.tvTotal);
		llPlayAll = findViewById(R.id.llPlayAll);
		llPlayAll.setOnClickListener(click);
		list_music.setAdapter(adapter);
		edtSearch = findViewById(R.id.edtSearch);
		ivPlayAll = findViewById(R.id.ivPlayAll);
		tvPlayAll = findViewById(R.id.tvPlayAll);
		ivDelete = findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(click);
		list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the current track toggles play and pause; tapping any other row starts
				// that song by its id.
				if(list.get(position).getId()==MusicService.instance().index){
					play();
				}else {
					play(list.get(position).getId());
				}
			}
		});
		ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(click);
		initEdt();
	}
	ImageView ivBack;
	IntentFilter intentfilter;

	// 将毫秒数的时间转换成15:45的格式
	private String changeTime(long time) {
		// Minutes are not wrapped into hours. For example, 195000 ms gives l = 195, i = 3 and j =
		// 15, so "03:15"; 6000000 ms gives "100:00".
		String temp = "";
		long l = time / 1000;
		int i = (int) (l / 60);
		if (i < 10) {
			temp = "0" + i;
		} else {
			temp = i + "";
		}
		int j = (int) (l % 60);
		if (j < 10) {
			temp = temp + ":" + "0" + j;
		} else {
			temp = temp + ":" + j;
		}
		return temp;
	}

	public void play(int index) {
		Log.i("hud","music index:"+index);
		Intent it = new Intent(MusicActivity.this,MusicService.class);
		it.putExtra("state", "playindex");
		// The id is written to the service's index before the playindex request is sent, and the
		// rows are redrawn so the highlight follows it.
		MusicService.instance().index = index;
		startService(it);
		adapter.notifyDataSetChanged();
	}
	public void play() {
		Intent it = new Intent(MusicActivity.this,MusicService.class);
		// play_pause sends no index, so it acts on whatever the service currently holds.
		it.putExtra("state", "play_pause");
		startService(it);
		adapter.notifyDataSetChanged();
	}

	public void play(String name,String singer) {
		Intent it = new Intent(MusicActivity.this,MusicService.class);
		// Name and singer extras are added only when non-empty, so the request may carry just one
		// of them.
		it.putExtra("state", "name");
		if(name!=null&&!name.equals("")) {
			it.putExtra("name", name);
		}
		if(singer!=null&&!singer.equals("")) {
			it.putExtra("singer", singer);
		}
		startService(it);
	}

	protected void next() {
		// MusicService.index is incremented before the next request is sent, and the list then
		// scrolls to that value as a position.
		MusicService.index++;
		Intent it = new Intent(MusicActivity.this,MusicService.class);
		it.putExtra("state", "next");
		startService(it);
		adapter.notifyDataSetChanged();
		list_music.setSelection(MusicService.index);
	}

	private void registerReceiver() {
		intentfilter = new IntentFilter();
		intentfilter.addAction("com.cyvitro.H4.updateMusic");
		registerReceiver(mIntentReceiver, intentfilter);
	}

	public void updateInfo(Mp3Bean bean) {
		adapter.notifyDataSetChanged();
		// The play-all button shows the pause icon and label while playing, and the play icon and
		// label otherwise.
		if (MyApplication.getInstance().playing) {
			ivPlayAll.setImageResource(R.mipmap.music_suspend);
			tvPlayAll.setText("暂停");
		} else {
			ivPlayAll.setImageResource(R.mipmap.music_play);
			tvPlayAll.setText("播放");
		}
		// Builds "mm:ss" text for position and length. For example, 75000 ms gives currentText "01:15".
		// With no bean, the previous strings remain.
		if(bean!=null){
			currentTime = bean.getCurrentTime()/1000;
			totalTime = bean.getAllTime()/1000;

			currentMin = (int)(currentTime/60);
			totalMin = (int)(totalTime/60);
			if(currentMin<10){
				currentText = "0"+currentMin;
			}else{
				currentText = ""+currentMin;
			}

			if(totalMin<10){
				totalText = "0"+totalMin;
			}else{
				totalText = ""+totalMin;
			}

			currentSec = (int)(currentTime%60);
			if(currentSec<10){
				currentText = currentText+":0"+currentSec;
			}else{
				currentText = currentText+":"+currentSec;
			}

			totalSec = (int)(totalTime%60);
			if(totalSec<10){
				totalText = totalText+":0"+totalSec;
			}else{
				totalText = totalText+":"+totalSec;
			}

		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A refresh broadcast only redraws the rows; errors while reading the action are
				// logged.
				if(intent.getAction().equals("refresh")){
					adapter.notifyDataSetChanged();
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
}
