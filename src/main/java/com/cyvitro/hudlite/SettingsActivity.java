/*
 * Shows the user's "mine" settings screen and routes each tapped row to a sub-screen, a web page,
 * a dialog or a login or logout step. Login state comes from the application-wide userID: initView
 * draws the logged-in or logged-out layout from it, and some rows refuse to open without it. A
 * broadcast receiver registered in onCreate and removed in onDestroy updates the version label and
 * shows upload results. The logout flow clears the stored user fields, the in-memory user fields
 * and the cached head image, then closes the screen.
 */
package com.cyvitro.hudlite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.activity.SettingActivity;
import com.cyvitro.hudlite.offlinemap.OfflineMapActivity;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.UserImage;

import java.io.File;

public class SettingsActivity extends BaseActivity {
    TextView tvTitle, tvRegist, tvVersion, tvLoginState,tvAbout;
    ImageView ivBack;
    LinearLayout llLoginState, llAbout, llLogin, llBLE;
    LinearLayout llMap, llSettingsMore,llLimit,linearLayout_car, llUpLoad;
    LinearLayout speech_mode;
    UserImage ivLogo;
    Button btnLogout;
    String[] versions;
    /**
     * Handles broadcasts for the filter built in onCreate; any action not matched below is
     * ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mylog", "action::" + intent.getAction());
            // The data extra is split on "/" and only the second piece is shown, so "a/b" displays
            // "b". A null extra or a value with no "/" throws inside the try and leaves the label
            // unchanged.
            if (intent.getAction().equals("version")) {
                String string = intent.getStringExtra("data");
                try {
                    versions = string.split("/");
                    tvVersion.setText(versions[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("uploadSuccess")) {
                Toast.makeText(SettingsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("uploadFaile")) {
                Toast.makeText(SettingsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Shared by every clickable view set up in initView and dispatched by view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Three taps on the title open the hidden SettingActivity. Each tap restarts a
                // one-second reset, so taps at 0, 0.6 and 1.2 s reach 3, while a gap over one
                // second sets the count back to 0. Only the count of exactly 3 opens it, so a
                // fourth quick tap does nothing more.
                case R.id.tvTitle:
                    clickNum++;
                    if (clickNum == 3) {
                        startActivity(new Intent(SettingsActivity.this, SettingActivity.class));
                    }
                    hand.removeCallbacks(resetClickTime);
                    hand.postDelayed(resetClickTime, 1000);
                    break;
                case R.id.tvRegist:
                    startActivity(new Intent(SettingsActivity.this, RegistActivity.class));
                    // The FINISH broadcast is sent before this screen closes itself, so the
                    // registration screen is left as the one in front.
                    sendBroadcast(new Intent("FINISH"));
                    finish();
                    break;
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.llUpLoadContacts:
                    showUpload();
                    break;
                case R.id.llAbout:
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("http://a3.rabbitpre.com/m2/aUe1ZjDOfT"));
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);
                    break;
                case R.id.help:
                    Intent intent1 = new Intent();
                    intent1.setData(Uri.parse("http://203.0.113.10:8383/index.php?s=/8"));
                    intent1.setAction("android.intent.action.VIEW");
                    startActivity(intent1);
                    break;
                case R.id.llMap:
                    startActivity(new Intent(SettingsActivity.this, OfflineMapActivity.class));
                    break;
                case R.id.llSettingsCar:
                    // The car screen needs a non-null, non-empty userID; otherwise only a login
                    // prompt toast is shown.
                    if (MyApplication.getInstance().userID != null && !"".equals(MyApplication.getInstance().userID)) {
                        startActivity(new Intent(SettingsActivity.this, CarInfoActivity.class));
                    } else {
                        Toast.makeText(SettingsActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.llLoginState:
                    // Acts only while the label holds the logged-out text set in initView; when
                    // logged in, the label holds the user name and the tap does nothing.
                    if (tvLoginState.getText().equals("未登录")) {
                        startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                        sendBroadcast(new Intent("FINISH"));
                        finish();
                    }
                    break;
                case R.id.btnLogout:
                    showExit();
                    break;
                case R.id.speech_mode:
                    startActivity(new Intent(SettingsActivity.this, SpeechModeActivity.class));
                    break;
                case R.id.llSettingsMore:
                    startActivity(new Intent(SettingsActivity.this, SettingsMoreActivity.class));
                    break;
                case R.id.llLimit:
                    // Uses the same login check as the car row.
                    if (MyApplication.getInstance().userID != null && !"".equals(MyApplication.getInstance().userID)) {
                        startActivity(new Intent(SettingsActivity.this,  LimitActivity.class));
                    }else{
                        Toast.makeText(SettingsActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.edog_setting:
                    startActivity(new Intent(SettingsActivity.this, EdogSettingActivity.class));
                    break;
                case R.id.llBLE:
                    startActivity(new Intent(SettingsActivity.this, ConnectActivirt.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tap counter for the title; it is cleared by resetClickTime on the Handler below.
     */
    int clickNum = 0;
    private Runnable resetClickTime = new Runnable() {
        @Override
        public void run() {
            clickNum = 0;
        }
    };

    Handler hand = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Registered before initView runs and unregistered in onDestroy, so the receiver's
        // lifetime matches this screen.
        IntentFilter filter = new IntentFilter("version");
        filter.addAction("uploadSuccess");
        filter.addAction("uploadFaile");
        filter.addAction("com.cyvitro.hud_state");
        registerReceiver(receiver, filter);

        initView();
        // Asks the HUD for its state only when the app already marks Bluetooth as connected.
        if (MyApplication.getInstance().bleConnected) {
            BluetoothController.getInstance().requireHudState();
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("我的");
        tvTitle.setOnClickListener(click);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(click);
        tvRegist = findViewById(R.id.tvRegist);
        tvRegist.setOnClickListener(click);

        // This is the same view id as llAbout below, so both lookups end with the same listener.
        LinearLayout gonggao = findViewById(R.id.llAbout);
        gonggao.setOnClickListener(click);
        LinearLayout help = findViewById(R.id.help);
        help.setOnClickListener(click);

        llLoginState = findViewById(R.id.llLoginState);
        llLoginState.setOnClickListener(click);
        llAbout = findViewById(R.id.llAbout);
        llAbout.setOnClickListener(click);
        llMap = findViewById(R.id.llMap);
        llMap.setOnClickListener(click);
        LinearLayout llEdogSetting = findViewById(R.id.edog_setting);
        llEdogSetting.setOnClickListener(click);
        llLimit = findViewById(R.id.llLimit);
        llLimit.setOnClickListener(click);
        speech_mode = findViewById(R.id.speech_mode);
        speech_mode.setOnClickListener(click);
        llUpLoad = findViewById(R.id.llUpLoadContacts);
        llUpLoad.setOnClickListener(click);
        llSettingsMore = findViewById(R.id.llSettingsMore);
        llSettingsMore.setOnClickListener(click);
        llBLE = findViewById(R.id.llBLE);
        llBLE.setOnClickListener(click);
        ivLogo = findViewById(R.id.ivLogo);
        llLogin = findViewById(R.id.llLogin);
        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(click);
        tvLoginState = findViewById(R.id.tvLoginState);

        linearLayout_car = findViewById(R.id.llSettingsCar);
        linearLayout_car.setOnClickListener(click);

        // A non-empty userID counts as logged in. This read has no null check, unlike the click
        // handlers, so userID must be non-null by the time this screen is created.
        if (MyApplication.getInstance().userID.length() > 0) {
            //已登录
            ivLogo.setImageResource(R.mipmap.my_logo);
            try {
                if (getExternalCacheDir() != null) {
                    File headFile = new File(getExternalCacheDir().getAbsolutePath() + "/wxhead.jpg");
                    if (headFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/wxhead.jpg");
                        ivLogo.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
            }
            tvLoginState.setText(MyApplication.getInstance().userName);
            llLogin.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            //未登录
            tvLoginState.setText("未登录");
            llLogin.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the button's space in the layout while hiding it.
            btnLogout.setVisibility(View.INVISIBLE);
            ivLogo.setImageResource(R.mipmap.my_headportrait);
        }
    }

    /**
     * Asks for confirmation before the contact words are uploaded. The result comes back later as
     * an uploadSuccess or uploadFaile broadcast to the receiver.
     */
    protected void showUpload() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("上传热词后增加联系人识别准确率（不会上传号码），当联系人有改动时，请上传");

        builder.setTitle("上传热词");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        // The upload action sits on the negative button and cancel on the positive one.
        builder.setNegativeButton("上传", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                MyApplication.getInstance().upLoadContacts();
            }

        });

        builder.create().show();
    }

    /**
     * Asks for confirmation; only the exit button calls logout.
     */
    protected void showExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("您确定要退出吗？");

        builder.setTitle("提示");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Log.i("devlog","stopService");
                logout();

            }

        });

        builder.create().show();
    }
    /**
     * Clears the login on disk and in memory so that later checks of userID treat the user as
     * logged out.
     */
    private void logout() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The user fields are overwritten with empty strings rather than removed, so readers get
        // "" instead of a missing key.
        editor.putString("userName", "");
        editor.putString("userId", "");
        if(preferences.contains("wxheadurl")) {
            editor.remove("wxheadurl");
        }
        // commit writes synchronously, so the cleared values are on disk before the screen
        // finishes.
        editor.commit();
        // These must be reset along with the preferences; the click handlers and initView read
        // these fields, not the stored values.
        MyApplication.getInstance().userName = "";
        MyApplication.getInstance().userID = "";
        try {
            // getExternalCacheDir can return null; the resulting exception is caught, and logout
            // still finishes.
            File file = new File(getExternalCacheDir().getAbsolutePath() + "/wxhead.jpg");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive this activity.
        unregisterReceiver(receiver);
    }
}
