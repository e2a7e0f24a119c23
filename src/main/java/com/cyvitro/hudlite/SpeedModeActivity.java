/*
 * Makes two radio buttons act as a mutually exclusive pair, and each row layout also checks its
 * button when tapped. The initial state is read from the preference before the listeners are
 * attached, so opening the screen sends nothing. When a button turns on, select unchecks the other
 * one, stores the choice and broadcasts it as a HUD command.
 */
package com.cyvitro.hudlite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvitro.H4.R;

/**
 * The HUD's speed mode: prefs setting/speed_mode (false for the first choice, true for the
 * second), sent to the HUD with command 0x42 as type 1 or 2.
 */
public class SpeedModeActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvTitle;
    private RadioButton mode1;
    private RadioButton mode2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_mode);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("车速模式");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.speed_one_layout).setOnClickListener(listener);
        findViewById(R.id.speed_two_layout).setOnClickListener(listener);
        mode1 = findViewById(R.id.checkbox1);
        mode2 = findViewById(R.id.checkbox2);
        boolean speedMode = getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("speed_mode", false);
        // Runs before the listeners are attached, so no broadcast is sent here.
        mode1.setChecked(!speedMode);
        mode2.setChecked(speedMode);
        mode1.setOnCheckedChangeListener(checkedChangeListener);
        mode2.setOnCheckedChangeListener(checkedChangeListener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than speed_one_layout that uses this listener selects the second
            // mode.
            if (v.getId() == R.id.speed_one_layout) {
                mode1.setChecked(true);
            } else {
                mode2.setChecked(true);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only a button turning on does anything. The uncheck done inside select fires this
            // listener again with b false, which is ignored, so the two calls do not loop.
            if (b) {
                // Passes true for checkbox2. For example, tapping speed_two_layout checks mode2,
                // which calls select(true): mode1 is unchecked, speed_mode becomes true and type 2
                // is sent.
                select(compoundButton.getId() == R.id.checkbox2);
            }
        }
    };

    private void select(boolean speedMode) {
        (speedMode ? mode1 : mode2).setChecked(false);
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putBoolean("speed_mode", speedMode).commit();
        Intent intent = new Intent("com.cyvitro.H4.send");
        // The key is spelled "comand", and a receiver must read that exact key.
        intent.putExtra("comand", 0x42);
        // The stored boolean maps to the wire value: false sends type 1 and true sends type 2.
        intent.putExtra("type", speedMode ? 2 : 1);
        sendBroadcast(intent);
    }
}
