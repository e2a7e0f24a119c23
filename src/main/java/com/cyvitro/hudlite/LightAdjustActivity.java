/*
 * Lets the user control head-up display brightness either automatically or with a slider, storing
 * the choices in the "setting" preferences and sending them as broadcast intents. The checkbox
 * follows MyApplication.lightState, where 0 means checked, which hides the slider panel. Checking
 * the box sends the automatic request. Unchecking it switches to manual mode and sends the
 * slider's current value. Releasing the slider saves hud_light and sends that value in mode 1.
 */
package com.cyvitro.hudlite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvitro.H4.R;

/**
 * 调节光线界面
 */

public class LightAdjustActivity extends BaseActivity {

    ImageView ivBack;
    TextView tvTitle;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    SeekBar sbAutoAdjust;
    CheckBox cxHandAdjust;
    LinearLayout light_bg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightadjust);
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Defaults to 100 when nothing has been saved yet.
        int lightValue = sp.getInt("hud_light", 100);
        initView();
        // Runs after initView, so the stored hud_light value replaces the lightValue progress set
        // there.
        sbAutoAdjust.setProgress(lightValue);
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
        light_bg = findViewById(R.id.light_bg);
        sbAutoAdjust = findViewById(R.id.sbAutoAdjust);
        sbAutoAdjust.setProgress(sp.getInt("lightValue", 0));
        // The checkbox listener later sets this enabled state again for each mode change.
        sbAutoAdjust.setEnabled(!sp.getBoolean("lightAdjust", false));
        sbAutoAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the value at release is stored and sent, not every intermediate change.
                editor.putInt("hud_light", sbAutoAdjust.getProgress());
                editor.commit();
                sendLight(1, sbAutoAdjust.getProgress());
            }
        });
        cxHandAdjust = findViewById(R.id.cxHandAdjust);
        if(MyApplication.getInstance().lightState == 0) {
            cxHandAdjust.setChecked(true);
            light_bg.setVisibility(View.GONE);
        }else{
            cxHandAdjust.setChecked(false);
            light_bg.setVisibility(View.VISIBLE);
        }
        cxHandAdjust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The branches below set the enabled state again, so the slider ends up disabled
                // when checked and enabled when unchecked.
                sbAutoAdjust.setEnabled(b);
                editor.putBoolean("lightAdjust", b);
                editor.commit();
                if (b) {
                    // The checked state sends mode 2 with value 0; the slider value is not used.
                    sendLight(2, 0);
                    sbAutoAdjust.setEnabled(false);
                    MyApplication.getInstance().lightState = 0;
                    light_bg.setVisibility(View.GONE);
                } else {
                    sbAutoAdjust.setEnabled(true);
                    MyApplication.getInstance().lightState = 1;
                    sendLight(1, sbAutoAdjust.getProgress());
                    light_bg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Packs mode and value into two bytes. Values above 127 keep their low eight bits but read as
     * negative in Java, e.g. 200 becomes -56. Receivers of the send action get command 0x43 under
     * the key "comand".
     */
    private void sendLight(int mode, int value) {
        byte[] light = {(byte) mode, (byte) value};
        Intent intent = new Intent("com.cyvitro.H4.send");
        intent.putExtra("comand", 0x43);
        intent.putExtra("light", light);
        sendBroadcast(intent);
    }
}
