/*
 * Lets the user pick one of two navigation speech modes, stored as "speech_mode" (1 or 2, default
 * 1) in the "setting" preferences. Tapping either row checks its radio button. The change listener
 * then calls select, which unchecks the other button, saves the choice and sets the AMapNavi
 * broadcast mode.
 */
package com.cyvitro.hudlite;

import android.content.Context;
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

import com.amap.api.navi.AMapNavi;
import com.cyvitro.H4.R;

public class SpeechModeActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvTitle;
    private RadioButton speechMode1;
    private RadioButton speechMode2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_mode_select);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.obd_one_layout).setOnClickListener(listener);
        findViewById(R.id.obd_two_layout).setOnClickListener(listener);

        speechMode1 = findViewById(R.id.checkbox1);
        speechMode1.setOnCheckedChangeListener(checkedChangeListener);
        speechMode2 = findViewById(R.id.checkbox2);
        speechMode2.setOnCheckedChangeListener(checkedChangeListener);
        // The listeners are attached before the saved mode is applied, so opening the screen also
        // runs select and re-applies the stored mode to AMapNavi.
        SharedPreferences sp = getSharedPreferences("setting",Context.MODE_PRIVATE);
        if (sp.getInt("speech_mode",1)==1){
            speechMode1.setChecked(true);
            speechMode2.setChecked(false);
        }else {
            speechMode1.setChecked(false);
            speechMode2.setChecked(true);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Log.i("hud","layout id:"+v.getId());
            switch (v.getId()){
                case R.id.obd_one_layout:
                    speechMode1.setChecked(true);
                    break;
                case R.id.obd_two_layout:
                    speechMode2.setChecked(true);
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only checks act. Unchecks, including those select makes itself, are ignored, so the
            // two buttons do not bounce off each other.
            if (b){
                select(compoundButton.getId());
            }
        }
    };

    /**
     * Stored mode 1 sets broadcast mode 2, and stored mode 2 sets broadcast mode 1. Any other id
     * does nothing.
     */
    public void select(int id){
        SharedPreferences sp = getSharedPreferences("setting",Context.MODE_PRIVATE);
        if (id == R.id.checkbox1){
            speechMode2.setChecked(false);
            sp.edit().putInt("speech_mode",1).commit();
            AMapNavi.getInstance(this).setBroadcastMode(2);
        }else if (id == R.id.checkbox2){
            speechMode1.setChecked(false);
            sp.edit().putInt("speech_mode",2).commit();
            AMapNavi.getInstance(this).setBroadcastMode(1);
        }

    }

}
