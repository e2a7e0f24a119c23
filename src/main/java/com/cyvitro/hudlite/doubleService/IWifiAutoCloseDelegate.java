package com.cyvitro.hudlite.doubleService;

import android.content.Context;

/**
 * Hooks a service calls as it starts and as each location attempt succeeds or fails. A context is
 * passed to every hook.
 */
public interface IWifiAutoCloseDelegate {
    
	/**
     * 服务启动时初始化<br>
     * @param context
     */
    public void initOnServiceStarted(Context context);

    /**
     * 判断当前是否可用<br>
     * @param context
     */
    public boolean isUseful(Context context);

    /**
     * 定位成功调用<br>
     * @param context
     */
    public void onLocateSuccess(Context context,boolean isHeadStatus,boolean isBack);

    /**
     * 定位失败调用<br>
     * @param context
     */
    public void onLocateFail(Context context, int tip, final boolean isHeadStatus, final boolean isBack) ;
}
