package com.cyvitro.hudlite.util;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The host's geocoder for tests (@Config(shadows = CityGeocoder.class)): every fix lies in {@link #city} on {@link #road}. */
@Implements(Geocoder.class)
public class CityGeocoder {
    /**
     * Static, so a value one test sets stays for later tests in the same process unless it is set
     * back.
     */
    public static String city = "北京市";
    public static String road = "车站路";

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, city + "中心");
        address.setThoroughfare(road);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        List<Address> list = new ArrayList<>();
        list.add(address);
        return list;
    }
}
