/*
 * Drives one Bluetooth LE link from the phone to an H4-named HUD. It scans, connects and
 * reconnects, turns on notifications, parses the HUD's reply frames and streams an update file to
 * it. Outgoing commands are frames built by setByteArray into the shared bytes array, finished by
 * checkSum and written through write or writeData. Retries, streaming and timeouts are Runnables
 * posted on the static myHandler, while serviceHandler turns events into app broadcasts. An update
 * opens the file and asks to start; a 0x22 reply starts a 30 ms stream of 14-byte chunks, later
 * 0x24 replies name offsets to resend one chunk at a time, and a 0x22 key 1 reply ends it.
 * Connection state is shared through MyApplication fields, the address saved in the ble_address
 * preferences and isReConnect, which decides whether a scan hit reconnects.
 */
package com.cyvitro.hudlite.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.bean.EntityDevice;
import com.cyvitro.hudlite.interfaces.NaviInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BluetoothController {


    private static BluetoothController instance;
    private BluetoothAdapter bleAdapter;
    private String deviceAddress;
    private String deviceName;
    private Context context;
    /**
     * Static, so the current GATT and its write characteristic are shared across the process;
     * write and writeData send nothing while either is null.
     */
    static BluetoothGatt bleGatt;
    /**
     * The fff2 characteristic found in onServicesDiscovered; every outgoing frame is written to
     * it.
     */
    static BluetoothGattCharacteristic bleGattCharacteristic;
    /**
     * Made by the first getInstance call with the no-argument Handler constructor, so its
     * runnables run on that caller's looper; every retry, stream and watchdog runnable here is
     * posted to it.
     */
    private static MyHandler myHandler;

    private BluetoothController() {

    }

    static class MyHandler extends Handler {

    }

    public static BluetoothController getInstance() {

        if (instance == null) {
            instance = new BluetoothController();
        }
        if (myHandler == null) {
            myHandler = new MyHandler();
        }

        return instance;

    }


    /**
     * APP发给HUD数据部分
     */
    public int resendProgress = 1;
    /**
     * Next stream-phase percentage to broadcast, counting from 1 toward 70; reset to 1 when the
     * file runs out.
     */
    public int progress = 1;
    /**
     * Bytes read by the last sendBytes call; -1 at end of file.
     */
    public int length;
    /**
     * Holds either the version text from a 0x03 reply or, during an update, the dot-free version
     * given to reqUpdateBytes.
     */
    public String hudVersion;
    /**
     * 14-byte read buffer, renewed on each sendBytes call.
     */
    private byte[] send;
    /**
     * The update file, opened read-only by reqHudUpdate and closed by endUpdate or by the next
     * update.
     */
    RandomAccessFile randomAccessFile = null;
    public String rafName;
    public int rafLength;
    /**
     * File length divided by 70 and by 30: the stream phase reports 1 to 70 and the resend phase
     * 71 onward, one step per that many bytes.
     */
    public int streamProgressStep;
    public int resendProgressStep;
    /**
     * While true, writeData refuses to write, so update frames are not interleaved with other
     * traffic; set by reqUpdateBytes and cleared by endUpdate.
     */
    boolean isUpdate = false;
    private StringBuffer logsb = new StringBuffer();

    Runnable reqRunnable = new Runnable() {
        @Override
        public void run() {
            // The third start request went unanswered too: the update ends, so other traffic
            // flows again.
            if (sendtimes == 3) {
                sendtimes = 0;
                endUpdate();
                myHandler.removeCallbacks(sendErrorPack);
                MyApplication.getInstance().update = false;
                return;
            }
            // Each try carries a new id, so three tries starting at 5 use ids 5, 6 and 7.
            bytes[3] = (byte) (transationId++ % 256);
            checkSum(bytes);
            BluetoothController.this.write(bytes);
            // sendtimes is advanced inside this log expression, and the retry limit depends on it.
            // The runnable sends 3 times in all (sendtimes reads 1, 2, 3), then stops and resets
            // the count. A start request (0x21, key 0) first waits a second for an answer to its
            // third try.
            Log.i("yjylog", "发起请求：" + ConvertUtils.getInstance().bytesToHexString(bytes) + "    sendtimes=" + sendtimes++);
            if (sendtimes < 3 || (bytes[4] == 0x21 && bytes[5] == 0)) {
                myHandler.postDelayed(reqRunnable, 1000);
            } else {
                sendtimes = 0;
                myHandler.removeCallbacks(reqRunnable);
            }
        }
    };

    /**
     * One stream step; sendBytes reposts this every 30 ms while the file still yields data.
     */
    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendBytes(true, 0);
        }
    };

    /**
     * Receives the version requests as code 2 with a one-byte payload; when null, reqHudRun and
     * reqMcuRun still count their tries but ask nothing.
     */
    NaviInterface navListener = null;

    /**
     * 监听接口
     *
     * @param navListener
     */
    public void addListener(NaviInterface navListener) {
        this.navListener = navListener;
    }

    /**
     * Try counter shared by reqHudRun and reqMcuRun. A run fires only while the increment leaves
     * it under 3, so from 0 the runs fire at 1 and 2, two seconds apart, and the third run stops.
     */
    int mcuCount = 0;
    /**
     * Asks the listener for the HUD version with payload 1; the HUD's 0x03 key 1 reply cancels it.
     */
    public Runnable reqHudRun = new Runnable() {
        @Override
        public void run() {
            mcuCount++;
            if (mcuCount < 3) {

                if (navListener != null) {
                    byte[] payload = new byte[1];
                    payload[0] = 1;
                    navListener.updateNaviCallBack(2, payload);
                }
                myHandler.removeCallbacks(this);
                myHandler.postDelayed(this, 2000);
            }
        }
    };
    /**
     * Same as reqHudRun with payload 2, for the MCU version; the 0x03 key 3 reply cancels it.
     */
    public Runnable reqMcuRun = new Runnable() {
        @Override
        public void run() {
            mcuCount++;
            if (mcuCount < 3) {
                if (navListener != null) {
                    byte[] payload = new byte[1];
                    payload[0] = 2;
                    navListener.updateNaviCallBack(2, payload);
                }
                myHandler.removeCallbacks(this);
                myHandler.postDelayed(this, 2000);
            }
        }
    };
    int send_count = 0;
    /**
     * Rewrites the current frame every 500 ms until removed. In the resend phase this repeats one
     * chunk until the HUD's next 0x24 request, the 0x22 end reply or reqRunnable's give-up cancels
     * it.
     */
    Runnable sendErrorPack = new Runnable() {
        @Override
        public void run() {
            Log.i("hud", "write repeat...." + bytes[3]);
            BluetoothController.this.write(bytes);
            myHandler.removeCallbacks(sendErrorPack);
            myHandler.postDelayed(this, 500);
        }
    };

    /**
     * Created with the thread that builds the singleton; cases 2 to 5 broadcast through context,
     * so initBLE must have set it first.
     */
    Handler serviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    stopScanBLE();
                    break;

               /*
                * 找到蓝牙设备，把它们添加到列表显示。
				 */
                case 2:
                    Intent intentUpdate = new Intent("action.update.device.list");
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    String deviceName = device.getName();
                    // A blank name is listed as unknow.
                    if (deviceName == null || deviceName.equals("")) {
                        deviceName = "unknow";
                    }
                    intentUpdate.putExtra("name", deviceName);
                    intentUpdate.putExtra("address", device.getAddress());
                    context.sendBroadcast(intentUpdate);

                    break;

                case 3:

                    Intent intentConnected = new Intent("action.connected.one.device");
                    // The bundle is copied into a fresh one, so only address and name reach the
                    // receiver.
                    Bundle bundle = (Bundle) msg.obj;
                    String address = bundle.getString("address");
                    String name = bundle.getString("name");

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("address", address);
                    bundle1.putString("name", name);

                    intentConnected.putExtras(bundle1);
                    context.sendBroadcast(intentConnected);

                    break;

                case 4:

                    String message = (String) msg.obj;
                    Intent intentReceive = new Intent("action.receive.message");
                    intentReceive.putExtra("message", message);
                    context.sendBroadcast(intentReceive);
                    break;
                // Posted on every teardown and by both disconnect methods.
                case 5:
                    Intent dis = new Intent("action.stop.connect");
                    context.sendBroadcast(dis);
                    break;
            }
        }
    };


    /**
     * Only HUDs (names starting "H4") are forwarded for the list. Auto-reconnect happens only for
     * the saved address, while isReConnect is 1 and not connected.
     */
    BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (device == null || device.getName() == null || !device.getName().startsWith("H4")) {
                return;
            }
            if (serviceHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = device;
                serviceHandler.sendMessage(msg);
            }
            if (deviceAddress != null && deviceAddress.equals(device.getAddress())) {
                if (isReConnect == 1 && !MyApplication.getInstance().bleConnected) {
                    String name = device.getName();
                    if (name == null || !name.startsWith("H4")) {
                        return;
                    }
                    // Set to 0 before connecting, so later hits for the same address do not start
                    // a second connection; the disconnect and watchdog paths turn 0 back into 1.
                    isReConnect = 0;
                    connectBle();
                }
            }

        }
    };

    /**
     * Reconnect mode: only 1 lets a scan hit for the saved address connect. 0 marks a connection
     * started from a scan, 2 comes from disConnect and 3 from connect; disconnects turn only 0
     * back into 1, and a finished service setup sets 1.
     */
    int isReConnect = 1;

    /**
     * Watchdog. It runs when service discovery does not finish in time, or at once when discovery
     * throws. It closes every GATT, resets the connection state and scans again.
     */
    private Runnable resetBle = new Runnable() {
        @Override
        public void run() {

            try {
                for (int i = 0; i < BluetoothGatt_list.size(); i++) {
                    if (BluetoothGatt_list.get(i) != null) {
                        try {
                            BluetoothGatt_list.get(i).disconnect();
                            BluetoothGatt_list.get(i).close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                BluetoothGatt_list.clear();
                endUpdate();
                MyApplication.getInstance().sendBroadcast(new Intent("bledisconnect"));
                logsb.append("\n---------------------------------------------------------------------ble连接断开...");

                serviceHandler.sendEmptyMessage(5);
                MyApplication.getInstance().bleConnected = false;
                MyApplication.getInstance().bleMac = null;
                MyApplication.getInstance().bleName = null;
                myHandler.removeCallbacksAndMessages(null);
                // The closed GATTs report nothing more, so the rescan starts here, as after a
                // disconnect.
                if (isReConnect == 0) {
                    isReConnect = 1;
                }
                myHandler.postDelayed(startSearch, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Every GATT that reported connected; cleared whenever the link is torn down, and stripped of
     * other addresses once services are found.
     */
    ArrayList<BluetoothGatt> BluetoothGatt_list = new ArrayList<>();
    public BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //已连接
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothGatt_list.add(gatt);
                deviceName = gatt.getDevice().getName();
                Log.i("yjybles", "---------------------------------------------------------------------ble连接成功:" + deviceName + ",newStatus:" + newState + ",oldStatus:" + status);

                // bleMac takes the target address held in deviceAddress, not read from the gatt's
                // device.
                MyApplication.getInstance().bleMac = deviceAddress;
                MyApplication.getInstance().bleName = deviceName;
                //保存最后一次的连接地址
                SharedPreferences bleinfo = MyApplication.getInstance().getSharedPreferences("ble_address", Context.MODE_PRIVATE);
                // Saved so startScanBLE2 can scan for this HUD again later.
                bleinfo.edit().putString("address", deviceAddress).commit();
                bleinfo.edit().putString("name", deviceName).commit();
                //发现服务
                gatt.discoverServices();

                myHandler.removeCallbacks(resetBle);
                // 60 s watchdog: onServicesDiscovered cancels it once setup succeeds; otherwise
                // resetBle tears everything down.
                myHandler.postDelayed(resetBle, 1000 * 60);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {


                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                int size = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT).size();
                Log.i("yjybles", "---------------------------------------------------------------------ble连接断开..." + gatt.getDevice().getAddress() + ",size:" + size);
                FileLog.writeData("ble连接断开:");
                // Only a drop of the target device tears the session down. A drop of another
                // device, such as the old one after connect switched address, just closes that
                // GATT and reconnects to the target a second later through disToConnect.
                if (gatt == null || gatt.getDevice().getAddress().equals(deviceAddress)) {

                    endUpdate();
                    MyApplication.getInstance().sendBroadcast(new Intent("bledisconnect"));
                    serviceHandler.sendEmptyMessage(5);
                    MyApplication.getInstance().bleConnected = false;
                    MyApplication.getInstance().bleMac = null;
                    MyApplication.getInstance().bleName = null;
                    // Clears every pending retry, stream and watchdog runnable before the rescan
                    // is queued.
                    myHandler.removeCallbacksAndMessages(null);

                    gatt.close();
                    bleGatt.close();
                    bleGatt = null;
                    if (isReConnect == 0) {
                        isReConnect = 1;
                    }
                    try {
                        for (int i = 0; i < BluetoothGatt_list.size(); i++) {
                            if (BluetoothGatt_list.get(i) != null) {
                                BluetoothGatt_list.get(i).disconnect();
                                BluetoothGatt_list.get(i).close();
                            }
                        }
                    } catch (Exception e) {
                    }
                    BluetoothGatt_list.clear();
                    // Removed first so repeated disconnect callbacks queue only one rescan.
                    myHandler.removeCallbacks(startSearch);
                    myHandler.postDelayed(startSearch, 1000);
                } else {
                    gatt.close();
                    myHandler.postDelayed(disToConnect, 1000);
                }
            } else {
                // Any other state, such as connecting or disconnecting, is dropped by
                // disconnecting and closing that GATT.
                gatt.disconnect();
                gatt.close();
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            try {
                List<BluetoothGatt> nullGatts = new ArrayList<>();
                for (int i = 0; i < BluetoothGatt_list.size(); i++) {
                    // Links to any address other than deviceAddress are disconnected and closed;
                    // null entries are gathered and removed after the loop.
                    if (BluetoothGatt_list.get(i) != null && !BluetoothGatt_list.get(i).getDevice().getAddress().equals(deviceAddress)) {
                        BluetoothGatt_list.get(i).disconnect();
                        BluetoothGatt_list.get(i).close();
                    }
                    if (BluetoothGatt_list.get(i) == null) {
                        nullGatts.add(BluetoothGatt_list.get(i));
                    }

                }
                BluetoothGatt_list.removeAll(nullGatts);

                // The fff0 service holds fff2 for writes and fff1 for notifications; a missing
                // service makes the characteristic lookup throw, which sends control to the catch
                // and runs resetBle at once.
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                bleGattCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));

                BluetoothGattCharacteristic bluetoothChar = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));

                Log.i("hud", "onServicesDiscovered:" + gatt.getServices().size());

                // Notifications are enabled on bleGatt and each fff1 descriptor gets the enable
                // value, so the HUD's frames arrive in onCharacteristicChanged.
                if (bleGatt.setCharacteristicNotification(bluetoothChar, true)) {
                    List<BluetoothGattDescriptor> bluetoothChardescriptors = bluetoothChar.getDescriptors();
                    if (bluetoothChardescriptors != null && bluetoothChardescriptors.size() > 0) {
                        for (BluetoothGattDescriptor descriptor : bluetoothChardescriptors) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bleGatt.writeDescriptor(descriptor);
                        }
                    }
                }
                // A finished setup allows auto-reconnect again, whatever mode connect or
                // disConnect left.
                isReConnect = 1;
                Bundle bundle = new Bundle();
                bundle.putString("address", deviceAddress);
                bundle.putString("name", deviceName);

                Message msg = new Message();
                msg.obj = bundle;
                msg.what = 3;

                serviceHandler.sendMessage(msg);
                Log.i("yjyble", "\n\n\n-----------------------------------------------------------------------------------------------ble服务启动完成");

                MyApplication.getInstance().bleConnected = true;
                myHandler.removeCallbacks(resetBle);

                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                int size = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT).size();
                Log.e("hud", "connect:::::::::::::::" + size + ",BluetoothGatt_list:" + BluetoothGatt_list.size());

                // Drops any rescan queued by an earlier disconnect, so scanning does not restart
                // over the fresh link.
                myHandler.removeCallbacks(startSearch);
            } catch (Exception e) {
                e.printStackTrace();
                myHandler.removeCallbacks(resetBle);
                myHandler.post(resetBle);
            }

        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


        }

        // Unsent MCU log lines, each frame's hex plus a semicolon; the whole string is uploaded on
        // every new line and cleared only when the server's answer contains sucess.
        String mcuLogs = "";

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Incoming frames are read with byte 4 as the command id and byte 5 as key or first
            // value; frames of 4 bytes or fewer skip parsing and are only broadcast.
            byte[] bs = characteristic.getValue();
            String bytesToHexString = ConvertUtils.getInstance().bytesToHexString(bs);
            Log.i("yjyble收到数据：", bytesToHexString);
            if (bs.length > 4) {
                byte id = bs[4];
                if (id != (byte) 0xe0) {
                    // Any reply to the update request cancels reqRunnable's retries.
                    if (id == (byte) 0x22 && bs.length > 5) {//升级命令回复
                        sendtimes = 0;
                        myHandler.removeCallbacks(reqRunnable);
                        int key = bs[5];
                        long start = 0;
                        switch (key) {
                            case 0:
                                if (bs.length < 9) {
                                    break;
                                }
                                // Bytes 6 to 8 give a resume offset. All zero starts at the file's
                                // beginning; otherwise the file is seeked there and progress
                                // starts at 70 times the share done, so 35000 of 70000 bytes
                                // reports 35.
                                if (bs[6] == 0x00 && bs[7] == 0x00 && bs[8] == 0x00) {
                                    start = 0;
                                    MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", 0));
                                } else {

                                    start = getLocate(bs[6], bs[7], bs[8]);
                                    Log.i("yjylog", "断点续传，断点位置：" + start);
                                    try {
                                        randomAccessFile.seek(start);
                                        MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", (int) (70 * start / randomAccessFile.length())));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Prepares a 20-byte 0x23 data frame and hands its id back, so
                                // sendBytes assigns that same id; pos is ignored in stream mode,
                                // where the file pointer set above decides the start.
                                setByteArray(20, 0x23, 0x00);
                                transationId--;
                                sendBytes(true, start);
                                break;

                            // End reply: releases the file and update state, stops all repeats and
                            // reports 100.
                            case 1:
                                //结束升级命令
                                endUpdate();
                                myHandler.removeCallbacks(reqRunnable);
                                myHandler.removeCallbacks(sendErrorPack);
                                MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", 100));
                                Log.i("yjylog", "---------------------------------------结束升级命令---------------------------------------");
                                break;
                        }

                    } else {
                        if (id == 0x03 && bs.length > 15) {//版本信息

                            if (bs[5] == 0x01) {
                                sendtimes = 0;
                                myHandler.removeCallbacks(reqRunnable);
                                StringBuffer sb = new StringBuffer();
                                // Each of bytes 6 to 15 becomes its signed decimal text, so
                                // 1,2,0,3,0,4,0,5,0,6 gives 1203040506; a negative byte adds a
                                // minus sign.
                                for (int i = 6; i <= 15; i++) {
                                    sb.append(Integer.toString(bs[i]));
                                }
                                hudVersion = sb.toString();
                                Log.i("yjylog", "hud回复请求版本命令：hudVersion=" + hudVersion);
                                MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.hudVersion").putExtra("hudVersion", hudVersion));
                                MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("hud_ver", hudVersion).commit();
                                myHandler.removeCallbacks(reqHudRun);
                                myHandler.removeCallbacks(reqMcuRun);
                                // reqMcuRun shares mcuCount with reqHudRun. It is set as after
                                // one HUD request, so the MCU request is sent once, however many
                                // HUD requests went before.
                                mcuCount = 1;
                                myHandler.postDelayed(reqMcuRun, 200);

                            } else if (bs[5] == 0x03) {
                                // The MCU version goes out on the same action as the HUD version
                                // but under the mcuVersion extra.
                                myHandler.removeCallbacks(reqMcuRun);
                                StringBuffer sb = new StringBuffer();
                                for (int i = 6; i <= 15; i++) {
                                    sb.append(Integer.toString(bs[i]));
                                }
                                String mcuVersion = sb.toString();
                                Log.i("yjylog", "mcu回复请求版本命令：mcuVersion=" + mcuVersion);
                                MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.hudVersion").putExtra("mcuVersion", mcuVersion));
                                MyApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("mcu_ver", mcuVersion).commit();

                            }
                        } else if (id == 0x32 && bs.length > 7) {
                            // 0x32：byte0：背光亮度   byte1：OBD类型  byte2：汽车模式
                            MyApplication.getInstance().lightState = bs[5];
                            MyApplication.getInstance().obd_type = bs[6];
                            MyApplication.getInstance().obd_mode = bs[7];

                            int obd_type = bs[6];
                            int obd_mode = bs[7];
                            // Only OBD type 2 counts as OBD for the obdChoose setting.
                            boolean isOBD = true;
                            if (MyApplication.getInstance().obd_type != 0x02) {
                                isOBD = false;
                            }

                            SharedPreferences pf = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                            pf.edit().putBoolean("obdChoose", isOBD).commit();

                            String stateText = "背光：" + MyApplication.getInstance().lightState + ",OBD类型：" + obd_type + ",汽车模式:" + obd_mode;
                            Intent intent = new Intent("com.cyvitro.hud_state");
                            intent.putExtra("hud_state", stateText);
                            intent.putExtra("obd_", stateText);
                            intent.putExtra("obd_mode", obd_mode);
                            context.sendBroadcast(intent);

                        } else if (id == 0x24 && bs.length > 8) {//升级包接收状态

                            // Key 1 asks for the chunk at the 3-byte offset in bytes 6 to 8.
                            if (bs[5] == 0x01) {
                                myHandler.removeCallbacks(reqRunnable);
                                myHandler.removeCallbacks(sendErrorPack);
                                final long l = getLocate(bs[6], bs[7], bs[8]);
                                // Sent on myHandler's thread, which streams the file. From now on
                                // the HUD asks for each chunk, so the stream stops.
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myHandler.removeCallbacks(sendRunnable);
                                        sendBytes(false, l);
                                    }
                                });
                                // Arms the 500 ms repeat for the chunk the post above will send.
                                myHandler.postDelayed(sendErrorPack, 500);
                                Log.i("yjylog", "--------------------------------------hud回复升级包接收状态---------------------------------------");
                            }

                        } else if (id == 0x46 && bs.length > 6) {//修改模式命令回复

                            int high = bs[5];
                            int low = bs[6];
                            if (high < 0) {
                                high = high + 256;
                            }
                            if (low < 0) {
                                low = low + 256;
                            }
                            // Two unsigned bytes, high first: 0x01 and 0xF4 give 256 + 244 = 500.
                            int obd_m = high * 256 + low;
                            Intent hudState_intent = new Intent("com.cyvitro.hud_state");
                            hudState_intent.putExtra("obd_mode", obd_m);
                            context.sendBroadcast(hudState_intent);

                        }
                    }
                } else {//mcu日志
                    mcuLogs = mcuLogs + bytesToHexString + ";";
                    upLoadMcuLog(mcuLogs);
                }
            }

            // Every frame, parsed or not, is also broadcast as hex through message 4.
            if (serviceHandler != null) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = ConvertUtils.getInstance().bytesToHexString(bs);
                serviceHandler.sendMessage(msg);
            }
        }

        // Sends the collected log with the saved userId, if any, as a GET to mcu_log.php; on
        // failure it only logs, and mcuLogs keeps its text for the next upload.
        public void upLoadMcuLog(String log) {

            try {
                FinalHttp fh = new FinalHttp();
                AjaxParams ajaxParams = new AjaxParams();
                SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String userId = user.getString("userId", null);
                if (userId != null) {
                    ajaxParams.put("user_id", userId);
                }
                if (log != null) {
                    ajaxParams.put("log", log);
                }

                String url = HTTPUtil.getServer() + "/h4/mcu_log.php";

                Log.i("mylog", "userid:" + FinalHttp.getUrlWithQueryString(url, ajaxParams));
                fh.get(url, ajaxParams, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.i("hud", "onFailure");
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.i("hud", "onSuccess：" + t);
                        if (t.contains("sucess")) {
                            mcuLogs = "";
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    };
    /**
     * Scratch values for checkSum: the current unsigned byte and the running total.
     */
    public int sum;
    public int sums;
    /**
     * The current outgoing frame, shared by reqRunnable, sendErrorPack and sendBytes; endUpdate
     * sets it to null.
     */
    private byte[] bytes;

    /**
     * Builds a 7-byte 0x02 key 1 frame and leaves it in bytes, but the request itself goes through
     * navListener via reqHudRun. mcuCount is reset after the post; when called on myHandler's
     * thread, the reset still comes before the first run.
     */
    public void requireHudVersion() {
        Log.d("yjy-bytes", "请求版本");
        setByteArray(0x07, 0x02, 0x01);
        transationId--;
        myHandler.post(reqHudRun);
        mcuCount = 0;
    }

    public void requireHudState() {
        Log.d("yjy-bytes", "请求HUD状态");
        setByteArray(0x07, 0x33, 0x00);
        // The id is handed back because reqRunnable assigns the id itself on every send; it sends
        // the frame up to three times, one second apart, unless a reply cancels it.
        transationId--;
        myHandler.post(reqRunnable);
    }

    public int sendtimes = 0;

    public void reqHudUpdate(String hudVersion) {

        Log.d("yjy-bytes", "序列号：" + transationId);

        try {
            // The update file is read from the Download folder under the version name. If opening
            // fails, no update is requested.
            rafName = Environment.getExternalStorageDirectory() + "/Download/" + hudVersion;
            if (randomAccessFile != null)
                randomAccessFile.close();
            randomAccessFile = new RandomAccessFile(new File(rafName), "r");
            rafLength = (int) randomAccessFile.length();
            // A 7000-byte file gives a stream step of 100 bytes and a resend step of 233; files
            // under 70 bytes give a step of 0.
            streamProgressStep = rafLength / 70;
            resendProgressStep = rafLength / 30;

            Log.i("yjylog", "版本：" + hudVersion + "  路径：" + new File(rafName).getAbsolutePath().toString() + "    大小：" + rafLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        resendProgress = 1;
        // Marks an update in progress before the start request goes out; reqRunnable clears it if
        // the HUD never answers.
        MyApplication.getInstance().update = true;

        // The version must still hold at least ten digits once its dots are removed, or
        // reqUpdateBytes throws while parsing.
        reqUpdateBytes(0, hudVersion.replaceAll("\\.", ""));
        transationId--;
        myHandler.post(reqRunnable);
    }


    /**
     * Builds a 16-byte 0x21 request: bytes 6 to 8 hold the file length high byte first and bytes 9
     * to 14 the version digits, so lengths up to 16,777,215 fit.
     */
    private void reqUpdateBytes(int key, String hudVersion) {
        isUpdate = true;
        this.hudVersion = hudVersion;
        Log.e("yjy-bytes", "请求升级:" + hudVersion);
        setByteArray(16, 0x21, key);
        // transationId moves on twice here; reqRunnable overwrites byte 3 before sending anyway.
        transationId++;

        // A 100000-byte file gives 1, 134, 160 (0x01 0x86 0xA0), the same layout getLocate reads.
        this.bytes[6] = (byte) (rafLength / 65536);
        this.bytes[7] = (byte) (rafLength % 65536 / 256);
        this.bytes[8] = (byte) (rafLength % 256);

        // Digits are taken in groups of 1, 1, 2, 2, 2 and 2 characters, so 1203040506 gives 1, 2,
        // 3, 4, 5, 6; a non-digit or a string under ten characters throws.
        this.bytes[9] = Byte.parseByte(hudVersion.substring(0, 1));
        this.bytes[10] = Byte.parseByte(hudVersion.substring(1, 2));
        this.bytes[11] = Byte.parseByte(hudVersion.substring(2, 4));
        this.bytes[12] = Byte.parseByte(hudVersion.substring(4, 6));
        this.bytes[13] = Byte.parseByte(hudVersion.substring(6, 8));
        this.bytes[14] = Byte.parseByte(hudVersion.substring(8, 10));


    }

    /**
     * Running transaction counter; only its value modulo 256 reaches byte 3.
     */
    public int transationId = 0;

    /**
     * Starts a new frame of the given total length: 0xEE 0xBB, length, transaction id, command id,
     * key. Callers fill data from index 5 and the checksum in the last byte, and transationId
     * moves on by one.
     */
    public void setByteArray(int length, int id, int key) {
        this.bytes = new byte[length];
        bytes[0] = (byte) 0xee;
        bytes[1] = (byte) 0xbb;
        bytes[2] = (byte) length;
        bytes[3] = (byte) (transationId++ % 256);
        bytes[4] = (byte) id;
        bytes[5] = (byte) key;
    }


    /**
     * Stores the low 8 bits of the unsigned sum of bytes 2 through length-2 in the last byte. A
     * 7-byte 0x33 frame with id 5 sums 7 + 5 + 51 + 0 = 63, so 0x3F; a total of 300 stores 44.
     */
    private void checkSum(byte[] frame) {
        sum = 0;
        sums = 0;
        for (int i = 2; i <= frame.length - 2; i++) {
            sum = frame[i];
            if (sum < 0) {
                sum = sum + 256;
            }
            sums = sums + sum;
        }
        frame[frame.length - 1] = (byte) sums;
    }

    /**
     * Reads up to 14 file bytes into one 0x23 frame and writes it. Stream mode continues from the
     * file pointer with a fresh id in the existing 20-byte frame and reposts itself every 30 ms;
     * resend mode builds a new frame, seeks to pos and sends once.
     */
    public void sendBytes(boolean isNormal, long pos) {
        send = new byte[14];
        try {
            if (isNormal) {
                bytes[3] = (byte) (transationId++ % 256);
                // With a step of 100, the first chunk read once the pointer is past 100 reports 1
                // and moves the mark to 200.
                if (randomAccessFile.getFilePointer() > streamProgressStep * progress) {
                    MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", progress++));
                }
            } else {
                setByteArray(0x14, 0x23, 0x00);
                randomAccessFile.seek(pos);
                if (randomAccessFile.getFilePointer() > resendProgressStep * resendProgress) {
                    Log.i("yjylog", "--------------------------------------------------------------progress：" + (70 + resendProgress));
                    MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", 70 + resendProgress));
                    resendProgress++;
                }
            }
            //读取数据->立即发送
            length = randomAccessFile.read(send);
            if (length > 0) {
                MyApplication.getInstance().update = true;
                // A short last chunk gets a smaller frame of 6 plus its data length, keeping the
                // same id: 9 bytes give a 15-byte frame with data at 5 to 13 and the checksum at
                // 14.
                if (length < 14) {
                    transationId--;
                    setByteArray(6 + length, 0x23, 0x00);
                }
                // Data overwrites the key byte at index 5, so a full frame is 5 header bytes, 14
                // data bytes and the checksum.
                System.arraycopy(send, 0, bytes, 5, length);
                checkSum(bytes);
                write(bytes);

                if (isNormal) {
                    myHandler.postDelayed(sendRunnable, 30);
                }
            } else {// 读取数据->停止发送
                // End of file: streaming stops, 70 is reported and the end request, 0x21 key 1,
                // goes through reqRunnable, which gives up after three sends.
                myHandler.removeCallbacks(sendRunnable);
                progress = 1;
                MyApplication.getInstance().sendBroadcast(new Intent("com.cyvitro.H4.updateprogress").putExtra("progress", 70));
                Log.d("yjy-bytes", "升级包数据读取发送完毕，关闭文件读取，停止发送；发送停止升级命令");
                reqUpdateBytes(1, hudVersion);
                myHandler.post(reqRunnable);
                MyApplication.getInstance().update = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads three bytes as one unsigned offset, high first: 0x01, 0x86, 0xA0 gives 65536 + 134 ×
     * 256 + 160 = 100000.
     */
    private long getLocate(byte b, byte b2, byte b3) {
        int high;
        int middle;
        int low;
        if (b < 0) {
            high = b + 256;
        } else {
            high = b;
        }
        if (high < 0) {
            high = high + 256;
        }
        if (b2 < 0) {
            middle = b2 + 256;
        } else {
            middle = b2;
        }
        if (middle < 0) {
            middle = middle + 256;
        }
        if (b3 < 0) {
            low = b3 + 256;
        } else {
            low = b3;
        }
        if (low < 0) {
            low += 256;
        }
        return (middle * 256) + (high * 256 * 256) + low;
    }


    /**
     * 按保存的地址开始扫描并重连
     */
    public void startScanBLE2() {

        // Does nothing without a saved address; otherwise it scans in mode 1, so onLeScan connects
        // once the saved HUD shows up. context must already be set by initBLE.
        Log.i("yjyble", "startScanBLE2222");
        SharedPreferences bleinfo = MyApplication.getInstance().getSharedPreferences("ble_address", Context.MODE_PRIVATE);
        String address = bleinfo.getString("address", null);
        if (address == null)
            return;
        deviceAddress = address;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bluetoothManager.getAdapter();
        bleAdapter.startLeScan(bleScanCallback);
        isReConnect = 1;
    }

    /**
     * Queued one second after a teardown to scan again.
     */
    private Runnable startSearch = new Runnable() {
        @Override
        public void run() {
            startScanBLE();
        }
    };

    /**
     * Restarts scanning without changing deviceAddress or isReConnect, so whether a hit reconnects
     * depends on the mode the last path left.
     */
    public void startScanBLE() {

        try {
            Log.i("yjyble", "startScanBLE1111:");
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
            bleAdapter.startLeScan(bleScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs bleAdapter, set by initBLE or a scan call.
     */
    public void stopScanBLE() {
        Log.i("yjyble", "stopScanBLE");
        bleAdapter.stopLeScan(bleScanCallback);
    }


    public boolean isBleOpen() {

        // Needs bleAdapter, set by initBLE or a scan call.
        return bleAdapter.isEnabled();

    }

    /**
     * User disconnect: mode 2 keeps later scan hits from reconnecting; pending runnables are
     * dropped, and the GATT callback then runs the teardown and rescan.
     */
    public void disConnect() {
        isReConnect = 2;
        if (bleGatt != null) {
            bleGatt.disconnect();
        }
        serviceHandler.sendEmptyMessage(5);
        if (myHandler != null)
            myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Like disConnect but in mode 1, so the rescan after the drop reconnects to the saved HUD;
     * writeData calls it after repeated write failures.
     */
    public void disConnect2() {
        isReConnect = 1;
        if (bleGatt != null) {
            bleGatt.disconnect();
        }
        serviceHandler.sendEmptyMessage(5);
        if (myHandler != null)
            myHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void close() {
        if (bleGatt != null)
            bleGatt.close();
    }


    /**
     * 主动连接蓝牙
     */
    public void connectBle() {

        // Opens a direct LE connection to deviceAddress and arms the 60 s watchdog, which resets
        // everything if services are not found in time.
        Log.i("yjyble", "立即重连：");
        BluetoothDevice device = bleAdapter.getRemoteDevice(deviceAddress);
        if (device != null) {
            Log.i("yjyble", "重新建立新的连接");
            bleGatt = device.connectGatt(MyApplication.getInstance(), false, bleGattCallback, BluetoothDevice.TRANSPORT_LE);
            myHandler.removeCallbacks(resetBle);
            myHandler.postDelayed(resetBle, 1000 * 60);
        }

    }

    /**
     * Switches to a user-chosen H4 device. With no link yet it connects directly; otherwise it
     * drops the current GATT, and the disconnect callback, seeing a non-target address, reconnects
     * through disToConnect. Mode 3 keeps scan hits from starting a rival connection, and the
     * watchdog gets 120 s.
     */
    public void connect(final EntityDevice entityDevice) {


        if (!entityDevice.getName().startsWith("H4")) {
            return;
        }

        deviceAddress = entityDevice.getAddress();
        deviceName = entityDevice.getName();
        isReConnect = 3;
        Log.i("yjyble", "蓝牙名字：" + deviceName + "  蓝牙地址：" + deviceAddress + "size:");


        if (bleAdapter == null) {
            return;
        }
        if (bleGatt == null || MyApplication.getInstance().bleMac == null) {
            bleGatt = bleAdapter.getRemoteDevice(deviceAddress).connectGatt(MyApplication.getInstance(), false, bleGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            // Clearing the characteristic makes write and writeData refuse until the new link's
            // services are found.
            bleGattCharacteristic = null;
            bleGatt.disconnect();
        }

        myHandler.removeCallbacks(resetBle);
        myHandler.postDelayed(resetBle, 1000 * 120);


    }

    /**
     * Opens a new GATT to deviceAddress; posted after a non-target device disconnects.
     */
    Runnable disToConnect = new Runnable() {
        @Override
        public void run() {
            bleGatt = bleAdapter.getRemoteDevice(deviceAddress).connectGatt(MyApplication.getInstance(), false, bleGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    };

    /**
     * Releases the update: frames and file are dropped and isUpdate cleared so writeData accepts
     * writes again. Every teardown calls it, so a disconnect also abandons a running update.
     */
    private void endUpdate() {
        send = null;
        bytes = null;
        rafName = null;
        isUpdate = false;
        try {
            if (randomAccessFile != null)
                randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Update-path write that ignores isUpdate; returns false when the link is not set up or the
     * stack refuses to queue the write.
     */
    public boolean write(byte[] byte2) {
        if (bleGattCharacteristic == null || bleGatt == null) {
            return false;
        } else {
            bleGattCharacteristic.setValue(byte2);
            if (bleGatt.writeCharacteristic(bleGattCharacteristic)) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Consecutive writeData failures; a success resets it to 0.
     */
    int writeCount = 0;

    /**
     * Normal-traffic write, refused during an update. On the tenth failure in a row it drops the
     * characteristic and calls disConnect2, forcing a drop and an auto-reconnect.
     */
    public boolean writeData(Context context, byte[] byte2) {

        if (bleGattCharacteristic == null || isUpdate) {
            return false;
        } else {
            if (null == bleGatt) {
                return false;
            }
            bleGattCharacteristic.setValue(byte2);
            if (bleGatt.writeCharacteristic(bleGattCharacteristic)) {
                writeCount = 0;
                return true;
            } else {
                writeCount++;
                Log.e("hud", "write error...:" + writeCount);
                if (writeCount == 10) {
                    bleGattCharacteristic = null;
                    disConnect2();
                }
                return false;
            }
        }
    }


    /**
     * Must run before scanning or connecting: it stores the context used for broadcasts and system
     * services, and returns false when the device lacks BLE, after a toast, or has no adapter.
     */
    public boolean initBLE(Context context) {

        this.context = context;
        try {
            if (!MyApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtil.showShort(MyApplication.getInstance(), "您的设备不支持蓝牙BLE");
                return false;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();

            if (bleAdapter == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }
}
