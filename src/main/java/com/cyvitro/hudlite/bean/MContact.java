/*
 * Holds a contact name fixed at construction, together with a growing list of phone numbers.
 */
package com.cyvitro.hudlite.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone contact found by name, with its numbers; the first number is the one dialled.
 */
public class MContact {
    private String name;
    /**
     * The list is created eagerly, so it is never null. getPhoneNumbers returns this same list, so
     * callers add numbers to it directly.
     */
    private List<String> phoneNumbers = new ArrayList<String>();

    public MContact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
