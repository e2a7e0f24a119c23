/*
 * Scans for Bluetooth LE devices, lists them, and connects to the one the user taps;
 * BluetoothController does the radio work and reports back through broadcasts. onCreate builds the
 * views, registers MsgReceiver, initializes BLE and asks for fine location. Once that is granted,
 * search clears the list, checks for BLE support and that Bluetooth is on, and starts a scan in a
 * background task. Each found device arrives as a broadcast and is added once per address, and a
 * connected broadcast removes the chosen device, opens Main and closes this screen.
 */
package com.cyvitro.hudlite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.EntityDevice;
import com.cyvitro.hudlite.util.BluetoothController;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivirt extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    ImageView ivBack;
    TextView tvName;
    LinearLayout llState;
    TextView tvConnectedName;
    ListView lvList;
    LinearLayout linProgress;
    Button btnSearch;
    ImageView ivFlush;
    private MsgReceiver receiver;
    /**
     * Devices found in the current scan, unique by address; search empties this list before each
     * new scan.
     */
    List<EntityDevice> devices = new ArrayList<>();
    /**
     * Position of the device last tapped, read when the connected broadcast arrives so that device
     * can be removed from the list.
     */
    int connectIndex = 0;
    /**
     * Number of refreshes in the current 30-second window, which starts at pre_clicked_time.
     */
    int count = 0;
    // 记录刷新时间，多次搜索无结果时提示重新开关蓝牙
    long pre_clicked_time = 0;
    private final static int SDK_PERMISSION_REQUEST = 1;
    /**
     * Static, so its value outlives this activity instance; this class only ever sets it to true,
     * just before a manual disconnect.
     */
    public static boolean manDiscon = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getView must run before registerReceiver, because the receiver writes to the views that
        // getView finds.
        setContentView(R.layout.activity_connect);
        getView();
        registerReceiver();
        initService();
        setItemClick();
        requestFineLocationPermission();
    }

    /**
     * Requests fine location if it is missing; otherwise it counts refreshes and starts a search.
     * A refresh within 30 seconds of the window start, while the list is still empty, adds to
     * count, and the fourth such refresh shows a toast suggesting the user toggle Bluetooth, then
     * restarts the window. Any other refresh restarts the window with count 1. Example: refreshes
     * at 0, 5, 10 and 15 seconds with no devices give counts 1, 2, 3 and 4, so the toast appears
     * at 15 seconds.
     */
    protected void requestFineLocationPermission() {
        int checkPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // When a request is needed, the search starts from onRequestPermissionsResult instead,
            // and that path never touches the refresh counter.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    SDK_PERMISSION_REQUEST);
        } else {
            long time = System.currentTimeMillis();
            if (pre_clicked_time == 0) {
                count = 1;
                pre_clicked_time = time;
            } else {
                if (time - pre_clicked_time < 30000 && devices.size() <= 0) {
                    count++;
                    if (count == 4) {
                        Toast.makeText(this, "如果搜索不到设备，请重新开关一下蓝牙", Toast.LENGTH_LONG).show();
                        count = 1;
                        pre_clicked_time = time;
                    }
                } else {
                    count = 1;
                    pre_clicked_time = time;
                }

            }
            search();
        }
    }

    /**
     * Offers to open the app settings after a denial; the positive button only dismisses the
     * dialog.
     */
    protected void showPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("蓝牙相关权限被拒绝，请前往设置权限");
        builder.setTitle("提示");
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("去设置",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goPermission();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Empty while an earlier request is still open, e.g. the screen was recreated under its
        // dialog; that request's answer comes later.
        if (permissions.length == 0) {
            return;
        }
        Log.i("yjyble", "onRequestPermissionsResult" + requestCode + "  " + permissions[0] + " " + grantResults);
        // Only the first entry is checked, since this code only ever requests that single
        // permission.
        if (requestCode == SDK_PERMISSION_REQUEST && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A grant starts the search directly; a denial leads to either a toast or a repeated
            // request, depending on the rationale check.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                search();
            } else {
                // 没有获取到权限做特殊处理
                // 判断用户是不是不再接收权限了
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // 用户不再接收权限，提示手动打开定位权限
                    ToastUtil.showShort(ConnectActivirt.this, "如需使用HUD导航，请手动打开H4的定位权限");
                } else {
                    // 再次请求权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            SDK_PERMISSION_REQUEST);
                }
            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens this app's system settings page in a new task: the application-details screen on
     * Gingerbread and later, or the legacy InstalledAppDetails activity on Froyo and earlier.
     */
    private void goPermission() {

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());

        }

        startActivity(intent);
    }

    private void initService() {
        // The boolean result is ignored here; search calls initBLE again and stops if it returns
        // false.
        BluetoothController.getInstance().initBLE(getApplicationContext());
    }

    /**
     * Tapping a device starts the connection, remembers its position, shows the progress view and
     * disables the list. MsgReceiver re-enables the list on whatever broadcast arrives next.
     */
    private void setItemClick() {
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long fl) {
                BluetoothController.getInstance().connect(devices.get(pos));
                connectIndex = pos;
                linProgress.setVisibility(View.VISIBLE);
                lvList.setEnabled(false);
            }
        });
    }

    /**
     * Only getCount and getView matter for display: getView inflates a fresh row every time and
     * shows the name of the device at that position.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(ConnectActivirt.this).inflate(R.layout.item_list, null);
            TextView tvName = view.findViewById(R.id.tvName);
            String name = devices.get(i).getName();
            tvName.setText(name);
            return view;
        }
    };

    /**
     * The three actions mean device found, device connected and connection stopped, and
     * MsgReceiver handles each of them.
     */
    private void registerReceiver() {
        receiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.update.device.list");
        filter.addAction("action.connected.one.device");
        filter.addAction("action.stop.connect");
        registerReceiver(receiver, filter);
    }

    private void getView() {
        tvConnectedName = findViewById(R.id.tvConnectedName);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(click);
        lvList = findViewById(R.id.lvList);
        lvList.setAdapter(adapter);
        linProgress = findViewById(R.id.linProgress);
        linProgress.setVisibility(View.INVISIBLE);
        llState = findViewById(R.id.llConnected);
        llState.setOnClickListener(click);
        // Shows the already-connected device row only when the app reports a live connection.
        if (MyApplication.getInstance().bleConnected) {
            tvConnectedName.setText(MyApplication.getInstance().bleName);
            llState.setVisibility(View.VISIBLE);
        } else {
            llState.setVisibility(View.GONE);
        }
        ivFlush = findViewById(R.id.ivflush);
        ivFlush.setOnClickListener(click);
    }

    // 判断权限
    public boolean hasBTPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both
        // checks pass; a denial of either one yields -1.
        int a = checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN");
        int b = checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");

        return (a | b) == PackageManager.PERMISSION_GRANTED;
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivflush:
                    requestFineLocationPermission();
                    break;
                case R.id.ivBack:
                    ConnectActivirt.this.finish();
                    break;
                case R.id.llConnected:
                    Log.i("yjybles", "--------------------------------------------手动断开蓝牙连接");
                    // The flag is set before disConnect is called.
                    manDiscon = true;
                    BluetoothController.getInstance().disConnect();
                    break;
            }
        }
    };

    /**
     * Without the permissions, shows the settings dialog instead of scanning. Otherwise the list
     * is cleared first, so it is left empty when the search then stops with a toast because BLE is
     * unsupported or switched off.
     */
    private void search() {
        if (!hasBTPermission()) {
            Log.d("yjypms", "hasBTPermission requestPermissions");
            showPermission();
        } else {
            devices.clear();
            adapter.notifyDataSetChanged();
            if (!BluetoothController.getInstance().initBLE(getApplicationContext())) {
                ToastUtil.showShort(ConnectActivirt.this, "您的手机不支持蓝牙");
                return;
            } else {
                if (!BluetoothController.getInstance().isBleOpen()) {
                    ToastUtil.showShort(ConnectActivirt.this, "请打开蓝牙");
                    return;
                }
            }
            Log.i("yjyble", "search");
            new GetDataTask().execute();
        }
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three broadcasts re-enables the list that a tap disabled.
            lvList.setEnabled(true);
            if (intent.getAction().equalsIgnoreCase("action.update.device.list")) {
                String name = intent.getStringExtra("name");
                String address = intent.getStringExtra("address");
                boolean isNewDevice = true;
                // Matching by address drops repeat reports of a device that is already shown.
                for (EntityDevice entityDevice : devices) {
                    if (entityDevice.getAddress().equals(address)) {
                        isNewDevice = false;
                        break;
                    }
                }
                if (isNewDevice) {
                    EntityDevice device = new EntityDevice();
                    device.setName(name);
                    device.setAddress(address);
                    devices.add(device);
                    adapter.notifyDataSetChanged();
                }
                return;
            } else if (intent.getAction().equalsIgnoreCase("action.connected.one.device")) {
                String name = intent.getStringExtra("name");
                tvConnectedName.setText(name);
                llState.setVisibility(View.VISIBLE);
                // The bounds check only removes an entry when connectIndex still falls inside the
                // current list, which a new search may have shortened.
                if (devices.size() > connectIndex) {
                    devices.remove(connectIndex);
                    adapter.notifyDataSetChanged();
                }
                linProgress.setVisibility(View.INVISIBLE);
                Log.i("yjyble", "ble已连接");
                ConnectActivirt.this.startActivity(new Intent(ConnectActivirt.this, Main.class));
                ConnectActivirt.this.finish();
            } else if (intent.getAction().equalsIgnoreCase("action.stop.connect")) {
                // Connection stopped: hides the progress view and the connected row, and leaves
                // the device list as it is.
                linProgress.setVisibility(View.INVISIBLE);
                llState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the scan off the main thread, and only when Bluetooth is on. It returns no data,
     * because results come in through the device-list broadcast.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            if (BluetoothController.getInstance().isBleOpen()) {
                BluetoothController.getInstance().startScanBLE();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so no further broadcasts reach this
        // screen.
        unregisterReceiver(receiver);
    }
}
