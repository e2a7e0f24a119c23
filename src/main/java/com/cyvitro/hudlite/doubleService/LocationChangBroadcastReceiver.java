/*
 * Receives background location broadcasts and records each fix. When the action matches, it takes
 * the AMapLocation from the location_data extra and ignores the intent if there is none. It then
 * passes one comma-separated line of current time in milliseconds, latitude and longitude to
 * Utils.saveFile for broadcastlocation.txt, and logs the longitude and latitude.
 */
package com.cyvitro.hudlite.doubleService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;

public class LocationChangBroadcastReceiver extends BroadcastReceiver{
    public static final String RECEIVER_ACTION = "location_in_background";
    public static final String RECEIVER_DATA = "location_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(RECEIVER_ACTION)){
            AMapLocation loc = intent.getParcelableExtra(RECEIVER_DATA);
            if(loc==null) return;
            String locString =  System.currentTimeMillis()+","+loc.getLatitude()+","+loc.getLongitude();
            Utils.saveFile(locString, "broadcastlocation.txt", true);

            Log.v("定位数据", "经度：" + loc.getLongitude() + " 纬度：" +loc.getLatitude());
        }
    }

}
