/*
 * An eagerly created singleton. Both checks ask CheckNet for the active network on every call with
 * no caching, and both return false when there is no active network.
 */
package com.cyvitro.hudlite.doubleService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvitro.hudlite.util.CheckNet;

/**
 * Which kind of network is up, through CheckNet.
 */
public class NetUtil {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static NetUtil instance = new NetUtil();

    public static NetUtil getInstance() {
        return instance;
    }

    /** Mobile data is the connected network. */
    public boolean isMobileAva(Context context) {
        NetworkInfo info = CheckNet.getActiveNetwork(context);
        // A null active network gives false, and so does any type other than mobile. Ethernet or
        // VPN therefore give false from both methods.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Wi-Fi is the connected network. */
    public boolean isWifiCon(Context context) {
        NetworkInfo info = CheckNet.getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
