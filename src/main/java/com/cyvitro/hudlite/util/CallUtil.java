/*
 * Reads every contact through Contacts on each query and groups the numbers by contact name.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;

import com.cyvitro.hudlite.bean.MContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Finds phone contacts by a spoken name.
 */
public class CallUtil {
    /**
     * Contacts with at least one number whose name equals the spoken name or, when none does,
     * contains it. Never null. answer is the assistant's dial reply and is not needed for the
     * lookup.
     */
    public static List<MContact> getNumByName(String name, Context context, String answer) {
        LinkedHashMap<String, MContact> equal = new LinkedHashMap<String, MContact>();
        LinkedHashMap<String, MContact> contain = new LinkedHashMap<String, MContact>();
        // A null or blank name returns an empty list before any contact is read.
        if (name == null || name.trim().length() == 0) {
            return new ArrayList<MContact>();
        }
        name = name.trim();
        // Entries are "name$$number", one per number; "name$$" has no number.
        for (String entry : new Contacts(context).getContacts()) {
            // A number-less "name$$" splits into one part because trailing empty strings are
            // dropped, so the length check skips it.
            String[] split = entry.split("\\$\\$");
            if (split.length < 2 || split[0] == null) continue;
            // Each name goes into at most one map; LinkedHashMap merges repeated names into one
            // MContact and keeps the order in which they were first read.
            LinkedHashMap<String, MContact> map = split[0].equals(name) ? equal
                    : split[0].contains(name) ? contain : null;
            if (map == null) continue;
            MContact contact = map.get(split[0]);
            if (contact == null) {
                contact = new MContact(split[0]);
                map.put(split[0], contact);
            }
            contact.getPhoneNumbers().add(split[1]);
        }
        // E.g. for "张三" with entries 张三$$1, 张三$$2 and 张三丰$$3, equal holds 张三 with two numbers and
        // is returned; 张三丰 is returned only when there is no exact match.
        return new ArrayList<MContact>(equal.isEmpty() ? contain.values() : equal.values());
    }
}
