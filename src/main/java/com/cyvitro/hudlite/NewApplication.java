/*
 * Loads speech-service settings from an asset, creates an AIUI agent with them and turns its
 * events into calls on one registered listener, after setting up analytics at startup. Speech
 * results, errors and end-of-speech go to that listener, and lexicon sync results go to
 * MyApplication's lexiconListener. startVioce and stopVoice send messages through the agent that
 * onCreate created. startService starts and binds the navigation service, binds the music service,
 * and reports both through one shared connection whose flag stopService checks before unbinding.
 */
package com.cyvitro.hudlite;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.cyvitro.hudlite.bean.SpeechBean;
import com.cyvitro.hudlite.service.MusicService;
import com.cyvitro.hudlite.service.NaviService;
import com.cyvitro.hudlite.util.JsonParser;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.cloud.SpeechError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewApplication extends Application {

    /**
     * Set once in onCreate; startVioce and stopVoice use it without a null check, so they depend
     * on onCreate having run.
     */
    AIUIAgent mAIUIAgent;
    /**
     * micListener is read when each event arrives, not when the agent is created, so a listener
     * registered after onCreate still receives later events; event types not listed in the switch
     * fall through and are ignored.
     */
    AIUIListener mAIUIListener = new AIUIListener() {

        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                //听写、识别、语义结果事件
                case 1: {
                    // Reads data[0].params.sub and data[0].content[0] from the event's info JSON;
                    // only content that has a cnt_id carries a result payload.
                    try {
                        JSONObject bizParamJson = new JSONObject(event.info);
                        JSONArray data = bizParamJson.getJSONArray("data");
                        JSONObject params = data.getJSONObject(0).getJSONObject("params");
                        JSONObject content = data.getJSONObject(0).getJSONArray("content").getJSONObject(0);
                        String sub = params.optString("sub");
                        if (content.has("cnt_id")) {
                            String cnt_id = content.getString("cnt_id");
                            // The cnt_id value is the key of the result bytes in the event's data
                            // bundle, and those bytes are decoded as UTF-8 JSON.
                            JSONObject result = new JSONObject(new String(event.data.getByteArray(cnt_id), "utf-8"));
                            // 语义结果
                            if ("nlp".equals(sub)) {
                                String IntentResult = result.optString("intent");
                                if (micListener != null) {
                                    SpeechBean bean = null;
                                    Log.e("ph", "bean:" + bean + "," + "result:" + IntentResult);
                                    // Only the intent field of the result is parsed, and only when
                                    // sub is "nlp"; other subtypes are read but produce no
                                    // callback.
                                    bean = JsonParser.parseIatResult3(IntentResult);
                                    micListener.UnderStanderResult(bean);
                                }
                            }
                            break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 2:
                    if (micListener != null) {
                        // The info text and arg1 are passed through unchanged.
                        micListener.UnderStanderError(event.info, event.arg1);
                    }
                    break;
                case 3:
                    // AIUI工作状态
                    if (1 == event.arg1) {
                        Log.i("hud","闲置状态，AIUI未开启");
                    } else if (2 == event.arg1) {

                        Log.i("hud","AIUI已就绪，等待唤醒");
                    } else if (3 == event.arg1) {
                        Log.i("hud","AIUI工作中，可进行交互");
                    }
                    break;
                case 4:
                case 5:
                    break;
                // 数据同步事件的返回：arg1 为 CMD_SYNC (13)，arg2 为返回码
                case 8:
                    if (13 == event.arg1) {
                        event.data.getInt("sync_dtype");
                        int arg2 = event.arg2;
                        ((MyApplication) NewApplication.this).lexiconListener.onLexiconUpdated(null, arg2 == 0 ? null : new SpeechError(arg2, event.info));
                    }
                    break;
                case 12:

                    if (micListener != null) {
                        // Type 12 is the only event that triggers onEndOfSpeech.
                        micListener.onEndOfSpeech();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The config text from getAIUIParams is handed over as is, so if the asset could not be
        // read the agent is created with an empty string.
        mAIUIAgent = AIUIAgent.createAgent(this, getAIUIParams(), mAIUIListener);
    }

    /**
     * 初始化AIUI配置
     */
    private String getAIUIParams() {
        // Stays empty when the asset cannot be opened or read.
        String params = "";
        AssetManager assetManager = getResources().getAssets();
        try {
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            params = new String(buffer);
        } catch (IOException e) {

            e.printStackTrace();
        }
        return params;
    }

    public void startVioce() {
        // The first message is sent before recording starts; the second carries the 16000 sample
        // rate and audio data type.
        AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
        mAIUIAgent.sendMessage(wakeupMsg);

        AIUIMessage startRecord = new AIUIMessage(22, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(startRecord);
    }

    /**
     * Unlike startVioce, any exception thrown while sending is printed and swallowed.
     */
    public void stopVoice() {
        try {
            AIUIMessage stopRecord = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
            mAIUIAgent.sendMessage(stopRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both services are bound with this one object, so a connection from either sets the flag and
     * a disconnect of either clears it.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            isBinder = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isBinder = false;
        }
    };
    boolean isBinder = false;

    public void BindMusic() {

    }

    public void initData() {
    }

    public void startService() {


        // A started service keeps running until it is stopped, so unbinding in stopService does
        // not end NaviService.
        startService(new Intent(getApplicationContext(), NaviService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bindService(new Intent(getApplicationContext(), NaviService.class), connection, BIND_AUTO_CREATE);
        } else {
            bindService(new Intent(getApplicationContext(), NaviService.class), connection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(getApplicationContext(), MusicService.class), connection, BIND_AUTO_CREATE);
        initData();
    }

    /**
     * Unbinds only after a connection has been reported, and only once until the services are
     * bound again. Both bindings share this connection object.
     */
    public void stopService() {
        if (isBinder) {

            unbindService(connection);
            isBinder = false;
        }

    }

    /**
     * Holds a single listener; events are delivered only while it is non-null.
     */
    private MicUnderstander2.UnderstanderListener micListener = null;

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void addMicRestultListener(MicUnderstander2.UnderstanderListener micListener) {
        this.micListener = micListener;
    }

}
