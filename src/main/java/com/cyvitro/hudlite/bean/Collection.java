/*
 * Holds one favourite place as a plain mutable object with a getter and setter for each field.
 * Nothing is validated, so unset strings are null and unset numbers are 0.
 */
package com.cyvitro.hudlite.bean;

/**
 * A favourite point. type 1 = home, 2 = company, other = ordinary favourite; id is the server's favorite_id.
 */
public class Collection {
    private String id;
    /**
     * Any int is accepted; values other than 1 and 2 are not rejected.
     */
    private int type;
    private String title;
    private String address;
    /**
     * lat and lng are both 0 until set, so an unset point cannot be told apart from a real point
     * at 0,0.
     */
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
