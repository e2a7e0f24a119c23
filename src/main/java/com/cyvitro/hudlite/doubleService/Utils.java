/*
 * A one-method pass-through that writes a single line to a file through FileLog.
 */
package com.cyvitro.hudlite.doubleService;

import com.cyvitro.hudlite.util.FileLog;

/**
 * File helper of the location services; writes through FileLog.
 */
public class Utils {
    /** Writes one line to fileName, appended or replacing the file. */
    public static void saveFile(String content, String fileName, boolean append) {
        // A newline is added so each call adds one line. With append true, the calls "a" and then
        // "b" leave the file as "a\nb\n".
        FileLog.saveFile(content + "\n", fileName, append);
    }
}
