/*
 * Runs a firmware upgrade in two phases that share one progress bar and label. First FinalHttp
 * downloads the file, and its callback reports the percentage. On success BluetoothController is
 * asked to push the version, and from then on the broadcast receiver drives the same bar. The
 * versions, URL and message all come from intent extras. The receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.cyvitro.hudlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * HUD firmware update: shows the versions and the update message, downloads the firmware to
 * Download/<newHudVersion> on external storage, then hands it to BluetoothController and shows the
 * progress that com.cyvitro.H4.updateprogress reports.
 */
public class HudManageActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvTitle, tvCurrentVersion, tvNewVersion, tvUpdateMessage, tvProgress;
    Button btnUpdate;
    ProgressBar pbUpdate;
    /**
     * Both values come from intent extras. newHudVersion serves as the downloaded file's name and
     * also as the argument to reqHudUpdate, so the two uses always match.
     */
    String newHudVersion, hudDownloadUrl;

    /**
     * A missing "progress" extra counts as 0. Any value of 100 or more shows the completion text:
     * for example 100 shows "升级完成" and 42 shows "升级中 42%".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("progress", 0);
            pbUpdate.setProgress(progress);
            tvProgress.setText(progress >= 100 ? "升级完成" : "升级中 " + progress + "%");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hud_manage);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("HUD升级");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        newHudVersion = getIntent().getStringExtra("newHudVersion");
        hudDownloadUrl = getIntent().getStringExtra("hudDownloadUrl");
        String current = getIntent().getStringExtra("currentHudVersion");
        tvCurrentVersion = findViewById(R.id.tvCurrentVersion);
        // A missing current version shows as an empty string. The new-version line below has no
        // such guard.
        tvCurrentVersion.setText("当前版本：" + (current == null ? "" : current));
        tvNewVersion = findViewById(R.id.tvNewVersion);
        tvNewVersion.setText("最新版本：" + newHudVersion);
        tvUpdateMessage = findViewById(R.id.tvUpdateMessage);
        tvUpdateMessage.setText(getIntent().getStringExtra("updateMessage"));
        tvProgress = findViewById(R.id.tvProgress);
        pbUpdate = findViewById(R.id.pbUpdate);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });
        // This registration must be matched by the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.cyvitro.H4.updateprogress"));
    }

    private void download() {
        // Disabling the button prevents a second download from starting. Only onFailure enables it
        // again, so after a successful download the button stays disabled.
        btnUpdate.setEnabled(false);
        // The file is saved under the external-storage Download folder and named after the
        // version. For example, version "V2" is saved as <external>/Download/V2.
        File target = new File(Environment.getExternalStorageDirectory() + "/Download/", newHudVersion);
        new FinalHttp().download(hudDownloadUrl, target.getAbsolutePath(), new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // The guard skips the update when the total length is unknown (0), which avoids
                // dividing by zero. Multiplying before dividing keeps integer precision: 512 of
                // 2048 bytes gives 512*100/2048 = 25.
                if (count > 0) {
                    pbUpdate.setProgress((int) (current * 100 / count));
                    tvProgress.setText("下载中 " + current * 100 / count + "%");
                }
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // Resets the bar so that it now shows the upgrade progress reported by the
                // receiver, starting from zero.
                pbUpdate.setProgress(0);
                tvProgress.setText("升级中 0%");
                // Only the version string is passed on; it is the same string used as the
                // downloaded file's name.
                BluetoothController.getInstance().reqHudUpdate(newHudVersion);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtil.showShort(HudManageActivity.this, "下载失败");
                // Clears the download percentage and enables the button again so the user can
                // retry.
                tvProgress.setText("");
                btnUpdate.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
