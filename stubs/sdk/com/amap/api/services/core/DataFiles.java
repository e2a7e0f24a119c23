// Part of the stand-in for the vendor's map SDK: reads the small data files (stubs/data/amap/) that play the vendor's cloud.
package com.amap.api.services.core;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DataFiles {

    /** Loads a JSON array from the class path resource amap/NAME; an empty array if it is missing. */
    public static JSONArray load(String name) {
        InputStream in = DataFiles.class.getClassLoader().getResourceAsStream("amap/" + name);
        if (in == null) {
            return new JSONArray();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /** True when two city names are the same, with or without the trailing 市. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && strip(a).equals(strip(b));
    }

    private static String strip(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
