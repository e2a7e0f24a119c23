/*
 * Supplies the server base address and reads the numeric code field of the backend's JSON replies.
 */
package com.cyvitro.hudlite.util;

import org.json.JSONObject;

/**
 * The backend's base address and the error code of its JSON replies.
 */
public class HTTPUtil {

    /** Base address of the backend, from the system property hud.server; read on every call. */
    public static String getServer() {
        // The fallback address is used when the property is not set.
        return System.getProperty("hud.server", "http://203.0.113.10");
    }

    /** The reply's root "code" (0 is success); -1 when the body is not JSON or has no code. */
    public static int getErrorCode(String result) {
        // Any failure ends in -1, whether the JSON is malformed or the code is missing or not
        // numeric.
        try {
            return new JSONObject(result).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }
}
