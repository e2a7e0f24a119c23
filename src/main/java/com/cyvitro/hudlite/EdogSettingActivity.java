/*
 * Binds one checkbox to a boolean preference. The saved value is shown when the screen is created,
 * and every toggle writes both the preference and the app-wide flag that the e-dog code reads.
 */
package com.cyvitro.hudlite;

import android.content.Context;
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
 * Turns the e-dog (camera and speed-limit alerts outside navigation) on or off: prefs
 * setting/edog and MyApplication.isedog.
 */
public class EdogSettingActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvTitle;
    CheckBox cxEdog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edog_setting);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("电子狗设置");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Made final so the anonymous listener can capture it. The "setting" file is also used by
        // the traffic and speed-mode screens.
        final SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        cxEdog = findViewById(R.id.cxEdog);
        // Defaults to true when the key is absent, so the e-dog starts enabled. The value is set
        // before the listener is attached, so opening the screen writes nothing.
        cxEdog.setChecked(sp.getBoolean("edog", true));
        cxEdog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit() writes synchronously; the in-memory flag is updated right after, so the
                // stored and live values agree.
                sp.edit().putBoolean("edog", b).commit();
                MyApplication.getInstance().isedog = b;
            }
        });
    }
}
