/*
 * A write-only holder: every field has a setter and none has a getter, so nothing stored here can
 * be read back through this class.
 */
package com.cyvitro.hudlite.bean;

/**
 * A push message (action nav, bind, match_data_update or fetch_data_rule).
 */
public class TuiSongBean {
    private String action;
    private String time;
    /**
     * The coordinates are kept as unparsed strings.
     */
    private String lat;
    private String lng;
    private String name;
    private String update_url;
    private String userId;
    /**
     * The field name "cilent_mac" is used as it stands by its setter.
     */
    private String cilent_mac;

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCilent_mac(String cilent_mac) {
        this.cilent_mac = cilent_mac;
    }
}
