/*
 * Receives navigation and location callbacks from the AMap navigation SDK and turns them into
 * spoken prompts, app-wide Intent broadcasts and small fixed-size byte packets. Each packet goes
 * to one registered NaviInterface through updateNaviCallBack, tagged with a numeric type code. The
 * callbacks share cached state: nav_state, the speed limit and camera flag, the last announced
 * distance band, and the 14-byte laneInfoArray. Because camera, lane and traffic-facility
 * callbacks all write into that one buffer, each packet built from it also carries whatever the
 * others last stored. addNavListener must run before callbacks arrive, or most outputs are
 * skipped.
 */
package com.cyvitro.hudlite.service;

import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.interfaces.NaviInterface;
import com.cyvitro.hudlite.util.ToastUtil;

import java.util.List;

public class NavListener implements AMapNaviListener, AMapLocationListener {
    /**
     * Last current speed copied from NaviInfo in onNaviInfoUpdate; getSpeed returns this cached
     * value.
     */
    int speed = 0;
    /**
     * Set to 1 only in onStartNavi, for start types 1 and 2. Both end callbacks reset it to 2, and
     * notifyNaviInfo broadcasts it as the "type" extra.
     */
    int nav_state = 2;//1 导航中，2 未在导航
    String curentRoadName = "";
    /**
     * Holds the SDK icon type minus one, clamped by onNaviInfoUpdate into 1..15, with values above
     * 15 replaced by 8.
     */
    int navIconType = 0;
    /**
     * These four remaining-distance and remaining-time values are refreshed on every NaviInfo
     * update. Each is packed as three bytes into the navigation packet.
     */
    int pathRetainDistance = 0;
    int pathRetainTime = 0;
    int CurStepRetainDistance = 0;
    int CurStepRetainTime = 0;
    /**
     * Single receiver for all packets and speech; addNavListener replaces it rather than adding a
     * second one.
     */
    private NaviInterface naviInterface = null;

    int limitSpeed = 0;//当前限速
    int cameraType = 0;//1有摄像头，0无
    /**
     * Shared packet buffer: bytes 0–1 hold the speed limit and camera flag, byte 2 the facility
     * broadcast type, byte 3 the lane count, bytes 4–11 up to eight lane image ids, and bytes
     * 12–13 the facility distance. Every callback rewrites only its own bytes, so the others keep
     * earlier values.
     */
    byte[] laneInfoArray = new byte[14];
    /**
     * Last distance band already announced: 300, 200, 100, 50, or 0 after a facility has been
     * reached. It keeps repeat announcements from being spoken within one band.
     */
    int dis = 0;
    /**
     * Indexed by a lane's background code, with 22 entries for codes 0..21. It gives the image id
     * sent when no front-lane image applies.
     */
    private final int[] driveWayGrayBgId = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 0x50, 0x15
    };

    /**
     * Indexed by a lane's front code in getGuideImg, used only for lanes that isComplexLane
     * rejects.
     */
    private final int[] driveWayFrontId = {
            0x16, 0x18, 0x02, 0x19, 0x04, 0x1a, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10, 0x11, 0x12, 0x13, 0x50, 0x15
    };


    /**
     * Only stores the value; nothing is broadcast until a callback later calls notifyNaviInfo.
     */
    public void setNav_state(int nav_state) {
        this.nav_state = nav_state;
    }

    public int getSpeed() {
        return speed;
    }

    public int getNav_state() {
        return nav_state;
    }

    public void addNavListener(NaviInterface naviInterface) {
        this.naviInterface = naviInterface;
    }

    /**
     * 发布导航状态信息
     */
    private void notifyNaviInfo() {
        // This class only ever sets the application's naving flag to true; nothing here sets it
        // back.
        if (nav_state == 1) {
            MyApplication.getInstance().naving = true;
        }
        // Same action that onNaviInfoUpdate uses, but this broadcast carries only the state and no
        // icon or road extras.
        Intent intent = new Intent("com.cyvitro.H4.naviInfo");
        intent.putExtra("type", nav_state);
        MyApplication.getInstance().sendBroadcast(intent);
    }


    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
        Log.w("yjynavi", "-----------------------------------------开始导航  模式：" + type);
        // Other start types leave nav_state unchanged, yet the broadcast and traffic packets below
        // are still sent.
        if (type == 2 || type == 1) {
            nav_state = 1;

        }
        notifyNaviInfo();
        // Sending the traffic bar at start means the display does not wait for the first
        // traffic-status change.
        sendTraffic();

    }

    @Override
    public void onTrafficStatusUpdate() {//路况变化
        sendTraffic();
    }

    /**
     * Builds 100 slots, one per percent of total route length, each holding that stretch's traffic
     * status. Four 2-bit slots are packed per byte, and the result is split into two 14-byte
     * packets tagged 1 and 2. Example: a 2000 m route whose first segment is 500 m with status 3
     * fills slots 0..24 with the value 2.
     */
    public void sendTraffic() {
        // With traffic display off, nothing at all is sent, not even the empty packet from
        // sendTrafficNo.
        if (!MyApplication.getInstance().isTraffic) {
            return;
        }
        try {
            byte[] ftraffic = new byte[100];
            byte[] straffic = new byte[26];

            List<AMapTrafficStatus> line_list = AMapNavi.getInstance(MyApplication.getInstance()).getTrafficStatuses(0, 0);
            // The path's total length is the divisor below, so the method stops before dividing
            // when no path exists.
            if (AMapNavi.getInstance(MyApplication.getInstance()).getNaviPath() == null) {
                return;
            }
            int alllen = AMapNavi.getInstance(MyApplication.getInstance()).getNaviPath().getAllLength();
            int k = 0;
            String traff = "alllen:" + alllen + ";";
            for (int i = 0; i < line_list.size(); i++) {
                // Math.rint rounds halves to even, so a segment of 0.5% gives 0, which is then
                // forced to 1. Every segment therefore claims at least one slot, even a very short
                // one.
                int per = (int) Math.rint(line_list.get(i).getLength() * 100f / alllen);//getLength() 这段路的长度/米,将一段路拆分为100分为单位的size
                if (per == 0) per = 1;
                for (int j = 0; j < per; j++) {
                    int index = k + j;
                    // Rounding can push the slot total past 100. Any overflow keeps rewriting slot
                    // 99, so the last slot ends up with the status of the final segment.
                    if (index >= 100) {
                        index = 99;
                    }
                    int s_i = line_list.get(i).getStatus();
                    // Statuses are shifted down by one and floored at zero, so SDK statuses 0 and
                    // 1 both become 0.
                    s_i -= 1;
                    if (s_i < 0) {
                        s_i = 0;
                    }
                    ftraffic[index] = (byte) (s_i);//每1%路线的路况状态
                }
                k += per;
                traff = traff + i + ":" + line_list.get(i).getLength() + "," + line_list.get(i).getStatus() + ",per:" + per + ";";
            }
            //压缩4个包含数到一个字节中
            for (int i = 0; i < 25; i++) {
                // Slot y takes the top two bits and slot y+3 the lowest two. Example: slots 1, 2,
                // 0, 3 give 64 + 32 + 0 + 3 = 99. straffic[25] is never written, so it stays 0.
                int y = i * 4;
                straffic[i] = (byte) ((ftraffic[y + 0] << 6) + (ftraffic[y + 1] << 4) + (ftraffic[y + 2] << 2) + ftraffic[y + 3]);
            }
            Log.i("hud", "line_list:" + line_list.size() + "," + traff);
            byte[] ptraffic_one = new byte[14];
            byte[] ptraffic_two = new byte[14];
            // The leading byte marks which half the packet holds. The first half carries packed
            // bytes 0..12, the second bytes 13..25, so its last payload byte is always the
            // unwritten zero.
            ptraffic_one[0] = 1;
            ptraffic_two[0] = 2;
            for (int i = 0; i < 13; i++) {
                ptraffic_one[i + 1] = straffic[i];
            }
            for (int i = 0; i < 13; i++) {
                ptraffic_two[i + 1] = straffic[i + 13];
            }
            // If no receiver is registered, this call throws and the catch below swallows it, so
            // neither half is sent.
            naviInterface.updateNaviCallBack(22, ptraffic_one);
            naviInterface.updateNaviCallBack(354, ptraffic_two);
        } catch(Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Sends a type-22 packet with header byte 0 instead of 1 or 2, followed by 13 zero bytes.
     */
    public void sendTrafficNo() {
        byte[] ptraffic_one = new byte[14];
        ptraffic_one[0] = 0;
        try {
            naviInterface.updateNaviCallBack(22, ptraffic_one);
        } catch(Exception e)

        {
            e.printStackTrace();
        }

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {
        if (naviInterface != null) {
            naviInterface.speekText(text);
        }
    }

    @Override
    public void onEndEmulatorNavi() {//结束模拟导航
        // nav_state must change before notifyNaviInfo so that the broadcast carries 2;
        // onArriveDestination keeps the same order.
        nav_state = 2;
        if (naviInterface != null) {
            naviInterface.EndNav();
        }
        Log.w("yjynavi", "模拟导航结束");
        ToastUtil.showShort(MyApplication.getInstance(), "模拟导航结束");
        notifyNaviInfo();

    }

    @Override
    public void onArriveDestination() {//结束gps导航
        Log.w("yjynavi", "到达目的地，GPS导航结束");
        ToastUtil.showShort(MyApplication.getInstance(), "GPS导航结束");
        nav_state = 2;
        if (naviInterface != null) {
            naviInterface.EndNav();
        }
        notifyNaviInfo();
        // The arrival phrase is spoken only after EndNav and the state broadcast have run.
        if (naviInterface != null) {
            naviInterface.speekText("到达目的地");
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {//偏航重新规划
        if (naviInterface != null) {
            naviInterface.speekText("路线重新规划");
        }
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {//拥堵重新规划
        if (naviInterface != null) {
            naviInterface.speekText("前方路线拥堵，路线重新规划");
        }
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo info) {
        if (info != null) {
            // The icon is shifted down by one and then clamped. Example: SDK icon 1 becomes 0 and
            // is raised to 1; icon 20 becomes 19 and is replaced by 8.
            navIconType = info.getIconType() - 1;
            curentRoadName = info.getCurrentRoadName();

            pathRetainDistance = info.getPathRetainDistance();
            CurStepRetainDistance = info.getCurStepRetainDistance();
            CurStepRetainTime = info.getCurStepRetainTime();
            pathRetainTime = info.getPathRetainTime();
            navIconType = navIconType < 1 ? 1 : navIconType;
            navIconType = navIconType > 15 ? 8 : navIconType;
            speed = info.getCurrentSpeed();

            // The broadcast carries the next road's name, while curentRoadName above caches the
            // current road's name.
            Intent intent = new Intent("com.cyvitro.H4.naviInfo");
            intent.putExtra("type", 1);
            intent.putExtra("icon", navIconType);
            intent.putExtra("road", info.getNextRoadName());
            MyApplication.getInstance().sendBroadcast(intent);
            // Bytes 0 and 1 both hold the icon. Each of the four values follows as three
            // big-endian bytes, because the byte cast keeps only the low 8 bits. Example: 70000 m
            // gives 70000/65536 = 1, 70000/256 = 273, which becomes 17, and 70000 % 256 = 112.
            // Values of 2^24 or more lose their high bits.
            byte[] naviinfo = new byte[14];
            naviinfo[0] = (byte) navIconType;
            naviinfo[1] = (byte) navIconType;
            naviinfo[2] = (byte) (pathRetainTime / 256 / 256);
            naviinfo[3] = (byte) (pathRetainTime / 256);
            naviinfo[4] = (byte) (pathRetainTime % 256);
            naviinfo[5] = (byte) (pathRetainDistance / 256 / 256);
            naviinfo[6] = (byte) (pathRetainDistance / 256);
            naviinfo[7] = (byte) (pathRetainDistance % 256);
            naviinfo[8] = (byte) (CurStepRetainDistance / 256 / 256);
            naviinfo[9] = (byte) (CurStepRetainDistance / 256);
            naviinfo[10] = (byte) (CurStepRetainDistance % 256);
            naviinfo[11] = (byte) (CurStepRetainTime / 256 / 256);
            naviinfo[12] = (byte) (CurStepRetainTime / 256);
            naviinfo[13] = (byte) (CurStepRetainTime % 256);

            String nextRoadName = info.getNextRoadName();
            // Length is counted in bytes, not characters. Android's default charset is UTF-8, so a
            // Chinese character takes three bytes.
            byte b[] = nextRoadName.getBytes();
            if (naviInterface != null) {
                naviInterface.updateNaviCallBack(17, naviinfo);
                // A name of up to 12 bytes fits in one packet with header 1 and no second packet.
                if (b.length <= 12) {
                    byte c[] = new byte[b.length + 1];
                    c[0] = (byte) 1;
                    for (int i = 0; i < b.length; i++) {
                        c[i + 1] = b[i];
                    }
                    naviInterface.updateNaviCallBack(20, c);
                } else {
                    //路名超过12字节时按字符边界拆成两包发送
                    int firstLen = b.length - 12;
                    // The loop keeps the byte length of the longest proper prefix that is under 12
                    // bytes, so the split never falls inside a multi-byte character. The starting
                    // value survives only if no prefix qualifies. Example: six 3-byte characters
                    // (18 bytes) give prefix lengths 3, 6, 9, 12 and 15, so firstLen is 9 and
                    // secondLen is 9.
                    for (int i = 1; i < nextRoadName.length(); i++) {
                        String roadtmp = nextRoadName.substring(0, i);
                        if (roadtmp.getBytes().length < 12) {
                            firstLen = roadtmp.getBytes().length;
                        }
                    }

                    int secondLen = b.length - firstLen;
                    // The second part is capped at 12 bytes, and anything beyond is not sent.
                    // Example: a 30-byte name split at 9 would give 21, which is cut to 12,
                    // dropping the last 9 bytes.
                    if (secondLen > 12) secondLen = 12;
                    byte[] c = new byte[firstLen + 1];
                    byte[] d = new byte[secondLen + 1];
                    for (int i = 0; i < firstLen; i++) {
                        c[i + 1] = b[i];
                    }
                    for (int i = 0; i < secondLen; i++) {
                        d[i + 1] = b[i + firstLen];
                    }
                    c[0] = (byte) 1;
                    d[0] = (byte) 2;

                    // The first part goes out as type 20 with header 1, and the remainder as type
                    // 322 with header 2.
                    naviInterface.updateNaviCallBack(20, c);
                    naviInterface.updateNaviCallBack(322, d);
                }
            }
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat info) {//巡航信息

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {//巡航拥堵

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        Log.w("yjynavi", "onCalculateRouteSuccess  是否模拟导航：" + MyApplication.getInstance().simulate);
        // Only when simulate is 0 does a successful route start navigation here, with type 1,
        // which onStartNavi then treats as navigating.
        if (MyApplication.getInstance().simulate == 0) {
            AMapNavi.getInstance(MyApplication.getInstance()).startNavi(1);
        }

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Codes missing from either lookup table yield empty strings, so the spoken text may carry
        // only part of the description.
        String text = getCalculateRouteType(aMapCalcRouteResult.getCalcRouteType()) + "失败," + getErrorCodeDecl(aMapCalcRouteResult.getErrorCode());
        if (naviInterface != null) {
            naviInterface.speekText(text);
        }
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
        // Any camera sets the flag to 1. limitSpeed takes the positive speed of the last such
        // camera in the array, or keeps its previous value if none is positive. Example: speeds
        // [60, 0, 80] give 80, and [0] leaves it unchanged.
        if (infos != null && infos.length > 0) {
            cameraType = 1;
            for (int i = 0; i < infos.length; i++) {
                int tmpspeed = infos[i].getCameraSpeed();
                if (tmpspeed > 0) {
                    limitSpeed = tmpspeed;
                }
            }
        } else {
            limitSpeed = 0;
            cameraType = 0;
        }
        // Only bytes 0 and 1 are refreshed; lane bytes from the last showLaneInfo call go out
        // again unchanged in this type-19 packet.
        laneInfoArray[0] = (byte) limitSpeed;
        laneInfoArray[1] = (byte) cameraType;
        if (naviInterface != null) {
            naviInterface.updateNaviCallBack(19, laneInfoArray);
        }
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo info) {
        // The lane count is cut at the first background code 0xff and capped at 8, since bytes
        // 4..11 hold lanes. Example: laneCount 5 with backgrounds [1, 1, 0xff, …] gives 2.
        int len = info.laneCount;
        int laneBackInfo = 0xff;//无车道
        for (int i = 0; i < len; i++) {
            if (info.backgroundLane[i] == laneBackInfo) {
                len = i;
                break;
            }
        }
        if (len > 0x08) {
            len = 8;
        }
        laneInfoArray[0] = (byte) limitSpeed;
        laneInfoArray[1] = (byte) cameraType;
        // Clearing byte 2 here wipes any facility broadcast type that OnUpdateTrafficFacility
        // stored.
        laneInfoArray[2] = (byte) 0;//BroadCast
        laneInfoArray[3] = (byte) len;
        for (int k = 0; k < len; k++) {
            int bid = getGuideImg(info.backgroundLane[k], info.frontLane[k]);
            // A result of -1 means the lane has no front image, so its background code picks the
            // image from the gray table.
            if (bid == -1) {
                bid = driveWayGrayBgId[info.backgroundLane[k]];
            }
            laneInfoArray[k + 4] = (byte) bid;
        }
        if (naviInterface != null) {
            naviInterface.updateNaviCallBack(19, laneInfoArray);
        }
    }

    @Override
    public void hideLaneInfo() {
        if (naviInterface != null) {
            // Only the lane count is zeroed, and only when a receiver exists. The limit, camera
            // and lane-id bytes keep their last values.
            laneInfoArray[3] = (byte) 0;
            naviInterface.updateNaviCallBack(19, laneInfoArray);
        }
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
        // Only the first facility in the array is used. Its limit is written to byte 0 without
        // updating the limitSpeed field, and its distance is stored as two big-endian bytes.
        // Example: 450 m gives bytes 1 and 194.
        if (infos != null && infos.length > 0) {
            int speed = infos[0].getLimitSpeed();
            int road_type = infos[0].getBroadcastType();
            int distance = infos[0].getDistance();

            laneInfoArray[0] = (byte) speed;
            laneInfoArray[2] = (byte) road_type;
            laneInfoArray[12] = (byte) (distance / 256);
            laneInfoArray[13] = (byte) (distance % 256);
            // Each part is empty when its input is not positive, for example no distance text once
            // the facility is reached.
            String announcement = getDistance(distance) + getbroadcastType(road_type) + getLimitSpeed(speed);
            //每个距离档位只播报一次
            if (distance > 300) {
                if (dis != 300) {
                    dis = 300;
                    if (naviInterface != null) {
                        naviInterface.speekText(announcement);
                    }
                }
            } else if (distance > 200) {
                if (dis != 200) {
                    dis = 200;
                    if (naviInterface != null) {
                        naviInterface.speekText(announcement);
                    }
                }
            } else if (distance > 100) {
                if (dis != 100) {
                    dis = 100;
                    if (naviInterface != null) {
                        naviInterface.speekText(announcement);
                    }
                }
            } else if (distance > 50) {
                if (dis != 50) {
                    dis = 50;
                    if (naviInterface != null) {
                        naviInterface.speekText(announcement);
                    }
                }
            } else if (distance <= 0) {
                dis = 0;
                laneInfoArray[2] = 0;
            }
            Log.w("yjynaviailes", announcement + "  ||限速:" + speed + "   特殊道路类型:" + road_type + "   长度：" + infos.length);
            if (naviInterface != null) {
                // The type-306 packet is sent on every update, whether or not anything was spoken.
                naviInterface.updateNaviCallBack(306, laneInfoArray);
            }
        } else {
            // A null or empty update clears the broadcast type and distance bytes but keeps the
            // speed byte from earlier updates.
            laneInfoArray[12] = 0;
            laneInfoArray[13] = 0;
            laneInfoArray[2] = 0;
            if (naviInterface != null) {
                naviInterface.updateNaviCallBack(306, laneInfoArray);
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Location updates are only logged; they do not affect any state or packet.
        if (aMapLocation != null) {
            Log.i("hud", "service location:" + aMapLocation.getSpeed() + "," + aMapLocation.getErrorInfo() + "," + aMapLocation.getGpsAccuracyStatus());
        }
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    private String getDistance(int distance) {
        String distanceInfo = "";
        if (distance > 0) {
            distanceInfo = "前方" + distance + "米处";
        }
        return distanceInfo;
    }

    private String getLimitSpeed(int limitSpeed) {
        String limitSpeedInfo = "";
        if (limitSpeed > 0) {
            limitSpeedInfo = "限速" + limitSpeed;
        }
        return limitSpeedInfo;
    }

    /**
     * Complex background codes go through complexGuide. Other lanes use driveWayFrontId[front]
     * unless the front code is 255, in which case -1 is returned and the caller falls back to the
     * gray table.
     */
    private int getGuideImg(int bgLaneInfo, int selectLaneInfo) {
        int imgId = -1;
        if (isComplexLane(bgLaneInfo)) {
            imgId = complexGuide(bgLaneInfo, selectLaneInfo);
        } else if (isLoadLaneSelectInfo(bgLaneInfo, selectLaneInfo)) {
            imgId = driveWayFrontId[selectLaneInfo];
        }
        return imgId;
    }

    /**
     * Each complex background code accepts a few specific front codes with fixed image ids. Any
     * other front code yields -1, which is replaced by the gray-table entry for the background
     * code. Example: background 0x0c matches no branch and gets driveWayGrayBgId[12].
     */
    private int complexGuide(int car_line, int guide_line) {
        int imgResourceId = 0x15;

        if (car_line == 0x0a) {
            if (guide_line == 0) {
                imgResourceId = 0x30;
            } else if (guide_line == 0x08) {
                imgResourceId = 0x31;
            } else {
                imgResourceId = -1;
            }

        } else if (car_line == 0x09) {
            if (guide_line == 0) {
                imgResourceId = 0x2d;
            } else if (guide_line == 0x05) {
                imgResourceId = 0x2e;
            } else {
                imgResourceId = -1;
            }

        } else if (car_line == 0x02) {
            if (guide_line == 0) {
                imgResourceId = 0x1d;
            } else if (guide_line == 0x01) {
                imgResourceId = 0x1e;
            } else {
                imgResourceId = -1;
            }

        } else if (car_line == 0x04) {
            if (guide_line == 0) {
                imgResourceId = 0x21;
            } else if (guide_line == 0x03) {
                imgResourceId = 0x22;
            } else {
                imgResourceId = -1;
            }

        } else if (car_line != 0x06) {
            if (car_line == 0x07) {
                if (guide_line == 0) {
                    imgResourceId = 0x28;
                } else if (guide_line == 0x01) {
                    imgResourceId = 0x29;
                } else if (guide_line == 0x03) {
                    imgResourceId = 0x2a;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line == 0x0b) {
                if (guide_line == 0x05) {
                    imgResourceId = 0x34;
                } else if (guide_line == 0x01) {
                    imgResourceId = 0x35;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line == 0x0e || car_line == 0x14) {
                if (guide_line == 0x01) {
                    imgResourceId = 0x3b;
                } else if (guide_line == 0x05) {
                    imgResourceId = 0x3c;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line == 0x10) {
                if (guide_line == 0) {
                    imgResourceId = 0x3e;
                } else if (guide_line == 0x01) {
                    imgResourceId = 0x3f;
                } else if (guide_line == 0x05) {
                    imgResourceId = 0x40;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line == 0x11) {
                if (guide_line == 0x08) {
                    imgResourceId = 0x37;
                } else if (guide_line == 0x03) {
                    imgResourceId = 0x36;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line == 0x12) {
                if (guide_line == 0x01) {
                    imgResourceId = 0x4d;
                } else if (guide_line == 0x05) {
                    imgResourceId = 0x4e;
                } else {
                    imgResourceId = -1;
                }

            } else if (car_line != 0x13) {
                if (car_line == 0x15) {
                    imgResourceId = 0x50;
                } else if (car_line != 0x17) {
                    imgResourceId = -1;
                }

            } else if (guide_line == 0) {
                imgResourceId = 0x28;
            } else if (guide_line == 0x03) {
                imgResourceId = 0x2a;
            } else if (guide_line == 0x08) {
                imgResourceId = 0x29;
            } else {
                imgResourceId = -1;
            }

        } else if (guide_line == 0x01) {
            imgResourceId = 0x25;
        } else if (guide_line == 0x03) {
            imgResourceId = 0x26;
        } else {
            imgResourceId = -1;
        }

        if (imgResourceId == -1)
            imgResourceId = driveWayGrayBgId[car_line];

        return imgResourceId;
    }

    /**
     * Returns true for codes 2, 4, 6, 7, 9, 10, 11, 12, 14, 16 and any code of 17 or more. Codes
     * 0, 1, 3, 5, 8, 13 and 15 count as simple.
     */
    private boolean isComplexLane(int car_line) {
        if (car_line == 14 || car_line == 2 || car_line == 4 || car_line == 9
                || car_line == 10 || car_line == 11 || car_line == 12) {
            return true;
        }
        if (car_line >= 0x11) {
            return true;
        }
        if (car_line == 6 || car_line == 7 || car_line == 0x10) {
            return true;
        }
        return false;
    }

    /**
     * The background code is ignored; only a front code of 255 makes this return false.
     */
    private boolean isLoadLaneSelectInfo(int car_line, int guide_line) {
        boolean flag = false;
        if (guide_line != 255) {
            flag = true;

        }
        return flag;
    }

    /**
     * Codes without a case, such as 5, 8 or anything above 12, return an empty string.
     */
    private String getCalculateRouteType(int calcRouteType) {
        String typeDecl = "";
        switch (calcRouteType) {
            case 0:
                typeDecl = "直接算路";
                break;
            case 1:
                typeDecl = "偏航重算";
                break;
            case 2:
                typeDecl = "拥堵重算";
                break;
            case 3:
                typeDecl = "更改算路策略";
                break;
            case 4:
                typeDecl = "平行路切换引起的重算";
                break;
            case 6:
                typeDecl = "道路限行引起的重算(车牌限行)";
                break;
            case 7:
                typeDecl = "道路关闭引起的重算";
                break;
            case 9:
                typeDecl = "行程点改变引起的重算";
                break;
            case 10:
                typeDecl = "城市数据更新引起的重算";
                break;
            case 11:
                typeDecl = "限时禁行引起的重算";
                break;
            case 12:
                typeDecl = "主动刷新引起的重算";
                break;
        }
        return typeDecl;
    }

    /**
     * Unlisted error codes return an empty string, which leaves only the route-type part and the
     * word for failure in the spoken text.
     */
    private String getErrorCodeDecl(int errorCode) {
        String errorDecl = "";
        switch (errorCode) {
            case 2:
                errorDecl = "网络超时或网络失败";
                break;
            case 3:
                errorDecl = "起点错误";
                break;
            case 4:
                errorDecl = "请求协议非法";
                break;
            case 6:
                errorDecl = "终点错误";
                break;
            case 7:
                errorDecl = "算路服务端编码失败";
                break;
            case 8:
                errorDecl = "路径数据缺乏预览数据";
                break;
            case 9:
                errorDecl = "Buf数据格式错误";
                break;
            case 10:
                errorDecl = "起点没有找到道路";
                break;
            case 11:
                errorDecl = "终点没有找到道路";
                break;
            case 12:
                errorDecl = "途径点没有找到道路";
                break;
            case 13:
                errorDecl = "用户key非法或过期（请检查key是否正确）";
                break;
            case 14:
                errorDecl = "请求服务不存在";
                break;
            case 15:
                errorDecl = "请求服务响应错误";
                break;
            case 16:
                errorDecl = "无权限访问此服务";
                break;
            case 17:
                errorDecl = "请求超出配额";
                break;
            case 18:
                errorDecl = "请求参数非法";
                break;
            case 19:
                errorDecl = "未知错误(可能是由于连接的网络无法访问外网)";
                break;
            case 20:
                errorDecl = "起点/终点/途经点的距离太长(步行距离>100km，骑行距离>1200km)";
                break;
            case 21:
                errorDecl = "途经点错误";
                break;
            case 22:
                errorDecl = "MD5安全码未通过验证,需要开发者判定key绑定的SHA1,package是否与sdk包里的一致.";
                break;
            case 23:
                errorDecl = "单位时间内访问过于频繁";
                break;
            case 24:
                errorDecl = "请求中使用的key与绑定平台不符，例如：开发者申请的是js api的key，却用来调web服务接口";
                break;
            case 25:
                errorDecl = "使用路径规划服务接口时可能出现该问题，规划点（包括起点、终点、途经点）不在中国陆地范围内";
                break;
            case 26:
                errorDecl = "使用路径规划服务接口时可能出现该问题，路线计算失败，通常是由于道路起点和终点距离过长导致";
                break;
            case 27:
                errorDecl = "无法躲避限行区域";
                break;
            case 28:
                errorDecl = "调用直接导航 没有算路 参数错误，缺失有效的导航路径，无法开始导航";
                break;
        }
        return errorDecl;
    }

    /**
     * Unlisted broadcast types return an empty string, so the facility announcement then carries
     * only the distance and limit parts.
     */
    private String getbroadcastType(int broadcastType) {
        String typeDecl = "";
        if (broadcastType == 0) {
            typeDecl = "未知道路设施";
        } else if (broadcastType == 4) {
            typeDecl = "测速摄像头、测速雷达";
        } else if (broadcastType == 5) {
            typeDecl = "违章摄像头";
        } else if (broadcastType == 10) {
            typeDecl = "请谨慎驾驶";
        } else if (broadcastType == 11) {
            typeDecl = "有连续拍照";
        } else if (broadcastType == 12) {
            typeDecl = "铁路道口";
        } else if (broadcastType == 13) {
            typeDecl = "注意落石（左侧）";
        } else if (broadcastType == 14) {
            typeDecl = "事故易发地段";
        } else if (broadcastType == 15) {
            typeDecl = "易滑";
        } else if (broadcastType == 16) {
            typeDecl = "村庄";
        } else if (broadcastType == 18) {
            typeDecl = "前方学校";
        } else if (broadcastType == 19) {
            typeDecl = "有人看管的铁路道口";
        } else if (broadcastType == 20) {
            typeDecl = "无人看管的铁路道口";
        } else if (broadcastType == 21) {
            typeDecl = "两侧变窄";
        } else if (broadcastType == 22) {
            typeDecl = "向左急弯路";
        } else if (broadcastType == 23) {
            typeDecl = "向右急弯路";
        } else if (broadcastType == 24) {
            typeDecl = "反向弯路";
        } else if (broadcastType == 25) {
            typeDecl = "连续弯路";
        } else if (broadcastType == 26) {
            typeDecl = "左侧合流标识牌";
        } else if (broadcastType == 27) {
            typeDecl = "右侧合流标识牌";
        } else if (broadcastType == 28) {
            typeDecl = "监控摄像头";
        } else if (broadcastType == 29) {
            typeDecl = "专用道摄像头";
        } else if (broadcastType == 31) {
            typeDecl = "禁止超车";
        } else if (broadcastType == 36) {
            typeDecl = "右侧变窄";
        } else if (broadcastType == 37) {
            typeDecl = "左侧变窄";
        } else if (broadcastType == 38) {
            typeDecl = "窄桥";
        } else if (broadcastType == 39) {
            typeDecl = "左右绕行";
        } else if (broadcastType == 40) {
            typeDecl = "左侧绕行";
        } else if (broadcastType == 41) {
            typeDecl = "右侧绕行";
        } else if (broadcastType == 42) {
            typeDecl = "注意落石（右侧）";
        } else if (broadcastType == 43) {
            typeDecl = "傍山险路（左侧）";
        } else if (broadcastType == 44) {
            typeDecl = "傍山险路（右侧）";
        } else if (broadcastType == 47) {
            typeDecl = "上陡坡";
        } else if (broadcastType == 48) {
            typeDecl = "下陡坡";
        } else if (broadcastType == 49) {
            typeDecl = "过水路面";
        } else if (broadcastType == 50) {
            typeDecl = "路面不平";
        } else if (broadcastType == 52) {
            typeDecl = "慢行";
        } else if (broadcastType == 53) {
            typeDecl = "注意危险";
        } else if (broadcastType == 58) {
            typeDecl = "隧道";
        } else if (broadcastType == 59) {
            typeDecl = "渡口";
        } else if (broadcastType == 92) {
            typeDecl = "闯红灯";
        } else if (broadcastType == 93) {
            typeDecl = "应急车道";
        } else if (broadcastType == 94) {
            typeDecl = "非机动车道";
        } else if (broadcastType == 100) {
            typeDecl = "不绑定电子眼高发地";
        } else if (broadcastType == 101) {
            typeDecl = "车道违章";
        } else if (broadcastType == 102) {
            typeDecl = "超速违章";
        }

        return typeDecl;
    }
}
