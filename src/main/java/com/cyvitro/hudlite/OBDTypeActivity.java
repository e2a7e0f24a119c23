/*
 * Screen that switches between two OBD types, saved as the boolean obdChoose in the "setting"
 * preferences. reset shows the saved value on the radio buttons. A pick that differs from it needs
 * a BLE connection and a confirmation dialog; after confirming, the flag is flipped, sent as
 * command 0x44, saved and shown again.
 */
package com.cyvitro.hudlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;

public class OBDTypeActivity extends BaseActivity {
  ImageView ivBack;
  TextView tvTitle;

  private RadioButton obd1,obd2;

  /**
   * true means the second button (obd2) is selected, which is also the default when nothing is
   * saved.
   */
  boolean choose = true;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.obd_type);
    initView();
    reset();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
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
    obd1 = findViewById(R.id.checkbox1);
    obd1.setOnCheckedChangeListener(checkedChangeListener);
    obd2 = findViewById(R.id.checkbox2);
    obd2.setOnCheckedChangeListener(checkedChangeListener);
  }

  /**
   * Row taps only check their button; the checked-change listener decides whether anything
   * happens.
   */
  private View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Log.i("hud","layout id:"+v.getId());
      switch (v.getId()){
        case R.id.obd_one_layout:
          obd1.setChecked(true);
          break;
        case R.id.obd_two_layout:
          obd2.setChecked(true);
          break;
      }
    }
  };

  /**
   * Acts only on a pick that differs from the saved choice, so reset()'s own checks ask nothing.
   */
  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // With choose true, checking obd2 gives true != true, which is false and ignored, while
      // checking obd1 gives false != true, which asks for confirmation.
      if (isChecked && (buttonView == obd2) != choose){
        if (MyApplication.getInstance().bleConnected){
          showConfirm();
        }else {
          // Without a connection the buttons go back to the saved choice before the hint is shown.
          reset();
          Toast.makeText(OBDTypeActivity.this,"请先连接HUD",Toast.LENGTH_SHORT).show();
        }
      }

    }
  };

  /**
   * Re-checks the button that matches the saved value; since that pick equals choose, the listener
   * treats it as no change.
   */
  public void reset(){
    SharedPreferences sharedPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
    choose = sharedPreferences.getBoolean("obdChoose",true);
    if (choose){
      obd2.setChecked(true);
      obd1.setChecked(false);
    }else {
      obd1.setChecked(true);
      obd2.setChecked(false);
    }

  }

  /**
   * The positive button, labelled as a cancel, restores the saved choice; the negative button
   * applies the change.
   */
  protected void showConfirm() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("是否更改OBD状态（更改后HUD将进入重启）");
    builder.setTitle("温馨提示:");
    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        reset();
      }
    });

    builder.setNegativeButton("是的",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                choose = !choose;
                // The flag is flipped before the type is computed: moving to obd2 makes choose
                // true and sends type 2, and moving to obd1 sends type 1.
                int type = choose?2:1;
                Intent obdtype = new Intent("com.cyvitro.H4.send");
                obdtype.putExtra("type",type);
                obdtype.putExtra("comand", 0x44);
                sendBroadcast(obdtype);
                SharedPreferences sharedPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
                // The new value is written before reset reads it back, so the buttons show the
                // confirmed choice.
                sharedPreferences.edit().putBoolean("obdChoose",choose).commit();
                reset();

              }
            });

    builder.create().show();
  }


}
