/*
 * writeData and clearLogFile both go through saveFile with the same file name: one appends a
 * time-stamped line, the other truncates the file. The directory is looked up on every call, so
 * each write follows whether external storage is available at that moment.
 */
package com.cyvitro.hudlite.util;

import com.cyvitro.hudlite.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug log in the app's external files directory (the internal one when there is none). It is
 * written from BLE and location threads, so every call is synchronized and none throws.
 */
public class FileLog {
    private static final String LOG_FILE = "hud_log.txt";

    /** Appends one time-stamped line. */
    public static void writeData(String data) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and the callers
        // run on several threads.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        saveFile(time + ":" + data + "\n", LOG_FILE, true);
    }

    public static void clearLogFile() {
        // Truncates the file by opening it without append and writing nothing.
        saveFile("", LOG_FILE, false);
    }

    /** Writes or appends content to fileName in the log directory. */
    public static synchronized void saveFile(String content, String fileName, boolean append) {
        try {
            File dir = MyApplication.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = MyApplication.getInstance().getFilesDir();
            }
            // Opened and closed on each call, so no handle is kept between writes; the finally
            // closes it even when the write fails.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName), append);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
