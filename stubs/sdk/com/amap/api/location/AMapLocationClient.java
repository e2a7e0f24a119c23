// Stand-in for the vendor's map SDK type com.amap.api.location.AMapLocationClient.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Hands location requests on to Android's LocationManager (GPS provider) and turns each fix into
 * an AMapLocation whose city and address come from the Geocoder when it answers.
 */
public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        try {
            // Only the GPS provider is asked, with no distance filter, so without a GPS fix
            // nothing arrives. The map SDK's own client also locates by network and Wi-Fi.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
                    fixListener, Looper.getMainLooper());
            final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
            }
        } catch (SecurityException e) {
            started = false;
            final AMapLocation error = new AMapLocation(LocationManager.GPS_PROVIDER);
            error.setErrorCode(12);
            error.setErrorInfo("location permission missing");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(error);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    if (a.getLocality() != null) {
                        location.setCity(a.getLocality());
                    }
                    if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
                        location.setAddress(a.getAddressLine(0));
                    }
                }
            } catch (Exception e) {
                // no geocoder answer: city and address stay empty
            }
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
