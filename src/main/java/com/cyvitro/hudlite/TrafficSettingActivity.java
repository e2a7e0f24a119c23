/*
 * Binds one checkbox to a traffic preference, the same way the e-dog screen does. After saving the
 * preference and the app-wide flag, it sends a broadcast so that listeners react at once rather
 * than on their next read.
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
import android.widget.TextView;

import com.cyvitro.H4.R;

/**
 * Turns the traffic bar on the HUD on or off: prefs setting/traffic and MyApplication.isTraffic,
 * then com.cyvitro.H4.traffic so NaviService sends or clears it.
 */
public class TrafficSettingActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvTitle;
    CheckBox cxTraffic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_setting);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("路况设置");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        cxTraffic = findViewById(R.id.cxTraffic);
        // Defaults to true when the key is absent. The value is set before the listener is
        // attached, so opening the screen sends no broadcast.
        cxTraffic.setChecked(sp.getBoolean("traffic", true));
        cxTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference and the flag are written before the broadcast, so a receiver that
                // reads MyApplication.isTraffic sees the new value.
                sp.edit().putBoolean("traffic", b).commit();
                MyApplication.getInstance().isTraffic = b;
                // The intent carries no extras, so the new state has to be read from the flag or
                // the preference.
                sendBroadcast(new Intent("com.cyvitro.H4.traffic"));
            }
        });
    }
}
