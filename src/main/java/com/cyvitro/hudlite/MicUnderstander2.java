/*
 * Wraps voice input and speech understanding for the app. Starting and stopping recording, and
 * registering the caller's listener, are handed to the MyApplication singleton. A nested iFlytek
 * SpeechUnderstanderListener turns SDK callbacks into calls on the caller's UnderstanderListener.
 * Result JSON becomes a SpeechBean via the grammar parser first, with the dictation parser as a
 * fallback. The caller's listener is kept in one field, so a later registration replaces an
 * earlier one.
 */
package com.cyvitro.hudlite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.cyvitro.hudlite.bean.SpeechBean;
import com.cyvitro.hudlite.util.JsonParser;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.cloud.util.ResourceUtil;

public class MicUnderstander2 {
    /**
     * Callbacks the caller receives: a parsed result (possibly null), an error text with its code,
     * speech start and end, and the input volume.
     */
    public interface UnderstanderListener{
        void UnderStanderResult(SpeechBean bean);
        void UnderStanderError(String error,int code);
        void onBeginOfSpeech();
        void onEndOfSpeech();
        void onVolumeChanged(int volume);
    }

    private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/msc/test";  //语法、词典临时存储位置
    private final String GRAMMAR_TYPE_BNF = "bnf";
    private String mLocalGrammar = null;//语法文件
    private Activity activity;
    private UnderstanderListener mMyUnderstanderListener;
    String mContent;// 语法、词典临时变量
    boolean stop = false;

    public MicUnderstander2(Activity activity){
        this.activity = activity;
    }

    private void showTip(String str) {
        Log.i("micActivity", "showTip:" + str);
    }

    //获取识别资源路径
    private String getResourcePath() {
        // Builds the SDK resource path for the common recognition resource asr/common.jet, loaded
        // from the app's assets.
        StringBuffer tempBuffer = new StringBuffer();
        // 识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }

    public int StartRecode(){
        // Recording is started by the application singleton, and the method returns 1 whatever
        // happens there.
        MyApplication.getInstance().startVioce();
        return 1;
    }
    public void StopRecode(){
        // The stop flag is set before the application is asked to stop recording.
        stop = true;

        MyApplication.getInstance().stopVoice();
    }



    public void addMicListener(UnderstanderListener mMyUnderstanderListener) {
        // The listener is stored here so the SDK callbacks below can reach it, and it is also
        // registered with the application so results produced there reach the same caller.
        this.mMyUnderstanderListener = mMyUnderstanderListener;
        MyApplication.getInstance().addMicRestultListener(mMyUnderstanderListener);
    }

    /**
     * 语义理解回调。
     */
    private SpeechUnderstanderListener speechUnderstandListener = new SpeechUnderstanderListener() {
        @Override
        public void onResult(final UnderstanderResult result) {
            // The null check keeps this log line from throwing when the SDK delivers no result.
            Log.i("mylog","speechUnderstandListener::"+(result != null ? result.getResultString() : null));
            if (null != result) {
                // 显示
                Log.i("mylog","result::"+result.getResultString());
                // The grammar parser is tried first; a null return means the text did not match
                // that format.
                SpeechBean bean = JsonParser.parseGrammarResult(result.getResultString());

                Log.e("ph","bean:"+bean+",result:"+result.getResultString());
                if(bean == null){
                    // Fallback: the same result string is parsed as a dictation result.
                    bean = JsonParser.parseIatResult3(result.getResultString());
                }

                if(bean!=null) {
                    Log.e("ph","bean:"+bean+",result:"+bean.getPhone_name());
                }
                // If both parsers return null, the caller still gets a callback, with a null bean.
                if (mMyUnderstanderListener != null) {
                    mMyUnderstanderListener.UnderStanderResult(bean);
                }
            } else {
                Log.i("mylog","result::null");
                if (mMyUnderstanderListener != null) {
                    // A null SDK result is forwarded as a null bean, so the caller gets a result
                    // callback in either branch.
                    mMyUnderstanderListener.UnderStanderResult(null);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (mMyUnderstanderListener != null) {
                // Only the volume level is passed on; the raw audio bytes in data are dropped.
                mMyUnderstanderListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
            // The readable description is only logged; the caller receives the error description
            // and the numeric code.
            showTip(error.getPlainDescription(true));

            if (mMyUnderstanderListener != null)
                mMyUnderstanderListener.UnderStanderError(error.getErrorDescription(), error.getErrorCode());
        }


        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入

            showTip("结束说话");
            if (mMyUnderstanderListener != null)
                mMyUnderstanderListener.onEndOfSpeech();
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
            if (mMyUnderstanderListener != null)
                mMyUnderstanderListener.onBeginOfSpeech();
        }


    };

    private boolean isZh(){
        // The check is on the locale's language code, so a language such as "zh" returns true and
        // "en" returns false.
        if(activity.getResources().getConfiguration().locale.getLanguage().contains("zh")) {
            return true;
        }else{
            return false;
        }
    }
}
