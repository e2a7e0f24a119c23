/*
 * Screen that picks the OBD mode with three radio buttons, each inside a tappable row. Tapping a
 * row checks its button and posts message 1 to the handler, which shows the progress bar and arms
 * the updateState timeout. A button becoming checked runs select, which unchecks the others and
 * broadcasts the request. The state receiver cancels the timeout, reads the mode that
 * MyApplication now holds, reports whether it matches selectedMode and re-checks that mode.
 */
package com.cyvitro.hudlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;

/**
 * Selects OBD mode 0, 1 or 2. A pick is broadcast as command 0x31. If no new
 * "com.cyvitro.hud_state" broadcast arrives within 8000 ms, the screen reports failure and returns
 * to the last known mode.
 */
public class OBDModeActivity extends BaseActivity {
  ImageView ivBack;
  TextView tvTitle;

  private RadioButton obd1,obd2,obd3;
  /**
   * Local copy of MyApplication's obd_mode, refreshed in onCreate and on every new state
   * broadcast; the timeout restores the buttons to it.
   */
  int xin_obd_mode = 0;
  /**
   * Last hud_state text seen; starting empty means the first non-empty broadcast always counts as
   * new.
   */
  String data = "";
  BroadcastReceiver receiver = new BroadcastReceiver(){

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.cyvitro.hud_state")) {
        if (intent.hasExtra("hud_state")){
          // The timer is cancelled before the duplicate check, so even a repeated state string
          // stops the failure timeout.
          handler.removeCallbacks(updateState);
          String data = intent.getStringExtra("hud_state");
          if (!data.equals(OBDModeActivity.this.data)){
            OBDModeActivity.this.data = data;
          }else {
            return;
          }
          Toast.makeText(OBDModeActivity.this,data,Toast.LENGTH_SHORT).show();
          // The mode is taken from the application object, not from the broadcast text, which is
          // only shown as a toast.
          xin_obd_mode = MyApplication.getInstance().obd_mode;
          // selectedMode is -1 until the first tap, so earlier updates show no result toast. It is
          // never set back to -1, so later updates are judged against the last tap.
          if (selectedMode != -1){
            if (selectedMode == xin_obd_mode){
              Toast.makeText(OBDModeActivity.this,"设置成功",Toast.LENGTH_LONG).show();
            }else {
              Toast.makeText(OBDModeActivity.this,"设置失败",Toast.LENGTH_LONG).show();
            }
          }
          mProgressBar.setVisibility(View.INVISIBLE);
          // setChecked notifies the listener only when the state changes, so re-checking the mode
          // already shown broadcasts nothing, while switching buttons runs select again.
          if (xin_obd_mode == 0){
            obd1.setChecked(true);
          }else if (xin_obd_mode == 1){
            obd2.setChecked(true);
          }else if (xin_obd_mode == 2) {
            obd3.setChecked(true);
          }
        }
      }
    }
  };
  private ProgressBar mProgressBar;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_obd_mode_select);
    xin_obd_mode = MyApplication.getInstance().obd_mode;
    mProgressBar = findViewById(R.id.progressBar3);
    initView();
    // Listeners are attached in initView before this point, so a button that changes state here
    // goes through select and broadcasts the stored mode.
    if (xin_obd_mode == 0){
      obd1.setChecked(true);
    }else if (xin_obd_mode == 1){
      obd2.setChecked(true);
    }else if (xin_obd_mode == 2) {
      obd3.setChecked(true);
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.cyvitro.hud_state");
    // Registered only after the views exist, because onReceive writes to them.
    registerReceiver(receiver,filter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering and dropping the pending timeout keep neither from touching a destroyed
    // screen.
    unregisterReceiver(receiver);
    handler.removeCallbacks(updateState);
  }



  private void initView(){
    tvTitle = findViewById(R.id.tvTitle);
    tvTitle.setText("设置");
    ivBack = findViewById(R.id.ivBack);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    LinearLayout layout1 = findViewById(R.id.obd_one_layout);
    layout1.setOnClickListener(listener);
    LinearLayout layout2 = findViewById(R.id.obd_two_layout);
    layout2.setOnClickListener(listener);
    LinearLayout layout3 = findViewById(R.id.obd_three_layout);
    layout3.setOnClickListener(listener);
    obd1 = findViewById(R.id.checkbox1);
    obd1.setOnCheckedChangeListener(checkedChangeListener);
    obd2 = findViewById(R.id.checkbox2);
    obd2.setOnCheckedChangeListener(checkedChangeListener);
    obd3 = findViewById(R.id.checkbox3);
    obd3.setOnCheckedChangeListener(checkedChangeListener);
  }

  /**
   * Only row taps set this; tapping a radio button directly still broadcasts through select but
   * starts no timer and leaves this value unchanged.
   */
  int selectedMode = -1;
  private View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Log.i("hud","layout id:"+v.getId());
      // While a request is pending, further row taps are ignored, so only one change is in flight
      // at a time.
      if (mProgressBar.getVisibility() == View.VISIBLE) {
        return;
      }
      // The message is handled later on this thread's looper, after the switch below has already
      // checked the button and sent the broadcast.
      handler.sendEmptyMessage(1);
      Log.i("hud","layout 2222222 id:"+v.getId());
      switch (v.getId()){
        case R.id.obd_one_layout:
          obd1.setChecked(true);
          selectedMode = 0;
          break;
        case R.id.obd_two_layout:
          obd2.setChecked(true);
          selectedMode = 1;
          break;
        case R.id.obd_three_layout:
          obd3.setChecked(true);
          selectedMode = 2;
          break;
      }
    }
  };
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        mProgressBar.setVisibility(View.VISIBLE);
        // Removing first keeps a single pending timeout, so each request gets a fresh 8000 ms.
        handler.removeCallbacks(updateState);
        handler.postDelayed(updateState, 8000);
      }

    }
  };

  private Runnable updateState = new Runnable() {
    @Override
    public void run() {
      mProgressBar.setVisibility(View.GONE);
      Toast.makeText(OBDModeActivity.this,"设置失败",Toast.LENGTH_LONG).show();

      // If the failed pick changed the checked button, restoring the old one fires select and
      // broadcasts the old mode again.
      if (xin_obd_mode == 0){
        obd1.setChecked(true);
      }else if (xin_obd_mode == 1){
        obd2.setChecked(true);
      }else if (xin_obd_mode == 2) {
        obd3.setChecked(true);
      }
    }
  };

  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Unchecked events are skipped, because select unchecks the other buttons itself.
      if (isChecked){
        select(buttonView.getId());
      }
    }
  };

  /**
   * For example, checkbox2 puts state 1 in the broadcast and unchecks checkbox1 and checkbox3; an
   * unknown id sends the command with no state extra.
   */
  public void select(int id){
    Intent obdm = new Intent("com.cyvitro.H4.send");
    obdm.putExtra("comand", 0x31);
    if (id == R.id.checkbox1){
      obdm.putExtra("state", 0);
      obd2.setChecked(false);
      obd3.setChecked(false);
    }else if (id == R.id.checkbox2){
      obdm.putExtra("state", 1);
      obd1.setChecked(false);
      obd3.setChecked(false);
    }else if (id == R.id.checkbox3){
      obdm.putExtra("state", 2);
      obd2.setChecked(false);
      obd1.setChecked(false);
    }
    sendBroadcast(obdm);
  }
}
