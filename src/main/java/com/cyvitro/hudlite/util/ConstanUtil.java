/*
 * Shared int codes in two independent sets, one for connection state and one for phone call state,
 * plus the BTNAME string. The values overlap (0 and 1 appear in both), so a code only has meaning
 * within its set.
 */
package com.cyvitro.hudlite.util;

public class ConstanUtil {
    public static final String BTNAME = "LITE";
    //--------------------- 自定义蓝牙状态 ----------------
    /**
     * 连接中
     **/
    public static final int CONETING = 0;
    /**
     * 已连接
     **/
    public static final int CONETED = 1;
    /**
     * 未连接
     **/
    public static final int DISCONET = -1;


    //----------------------- 电话状态 -------------
    /**
     * 空闲
     **/
    public static final int IDILE = 0;
    /**
     * 振铃
     **/
    public static final int RING = 1;
    /**
     * 去电
     **/
    public static final int OUTGOING = 2;
    /**
     * 接电
     **/
    public static final int OFFHOOK = 3;
}
