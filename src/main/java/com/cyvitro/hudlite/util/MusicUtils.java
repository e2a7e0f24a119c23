/*
 * Queries the external audio MediaStore once and copies each music row into an Mp3Bean, in title
 * order.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyvitro.hudlite.bean.Mp3Bean;

import java.util.ArrayList;

/**
 * Lists the device's music from MediaStore. Each track's id is its index in the list.
 */
public class MusicUtils {
    /** Never null; empty when nothing is found or storage cannot be read. */
    public static ArrayList<Mp3Bean> listAudio(Context context) {
        ArrayList<Mp3Bean> list = new ArrayList<Mp3Bean>();
        Cursor cursor = null;
        try {
            // Only rows flagged IS_MUSIC, sorted by TITLE; the projection order fixes the column
            // indices 0 to 4 read below.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                    MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                Mp3Bean bean = new Mp3Bean();
                // Set before add, so the first track gets 0 and ids match list positions.
                bean.setId(list.size());
                bean.setTitle(cursor.getString(0));
                bean.setAlum(cursor.getString(1));
                bean.setArt(cursor.getString(2));
                bean.setPath(cursor.getString(3));
                // DURATION is copied as stored by MediaStore, in milliseconds.
                bean.setAllTime(cursor.getInt(4));
                list.add(bean);
            }
        } catch (Exception e) {
            // A failed query, for example without storage permission, keeps the tracks read so far
            // and still returns the list.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
