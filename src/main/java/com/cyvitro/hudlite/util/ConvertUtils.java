/*
 * One shared instance turns BLE frame bytes into hex text for logging, passing the whole array to
 * MicStartActivity.bytesToHexString.
 */
package com.cyvitro.hudlite.util;

import com.cyvitro.hudlite.MicStartActivity;

/**
 * Hex text of BLE frames.
 */
public class ConvertUtils {
    private static ConvertUtils instance = new ConvertUtils();

    public static ConvertUtils getInstance() {
        return instance;
    }

    /** E.g. {0xEE, 0xBB} gives "eebb"; "" for a null or empty frame. */
    public String bytesToHexString(byte[] src) {
        String hex = src == null ? null : MicStartActivity.bytesToHexString(src, src.length);
        // A null from the helper also becomes "", so callers can concatenate the result directly.
        return hex == null ? "" : hex;
    }
}
