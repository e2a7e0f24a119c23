/*
 * A mutable pair of a device name and address, both null until set.
 */
package com.cyvitro.hudlite.bean;

/**
 * A scanned BLE device.
 */
public class EntityDevice {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
