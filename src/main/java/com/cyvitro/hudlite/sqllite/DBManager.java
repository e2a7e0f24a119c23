/*
 * Keeps a history of places in the navinfo table and converts between AMap PoiItem objects and
 * rows. The constructor opens one writable database that every method reuses. add() checks the
 * newest row through getTop(), then replaces any row with the same title. The read methods return
 * at most the ten newest rows, ordered by descending _id.
 */
package com.cyvitro.hudlite.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class DBManager {
        private DBHelper helper;
        private SQLiteDatabase db;

        public DBManager(Context context) {
            helper = new DBHelper(context);
            // 以下代码只有在第一次执行DatabaseHelper的子类的getWritableDatabase()
            // 或者getReadableDatabase()方法的时候才会调用。
            // 也就是说，onCreate方法只会在第一次打开数据的时候才被调用，
            // 之后数据库已经被创建了，这个方法就不会再进入了。

            db = helper.getWritableDatabase();
        }

        /**
         * Skips the insert when the newest stored row has exactly the same latitude and longitude,
         * so choosing one place twice in a row adds nothing. Otherwise it first deletes any older
         * row with the same title, so the place moves to the top with a new, higher _id.
         */
        public void add(PoiItem poiItem) {
            try {
            PoiItem poi = getTop();
            if(poi!=null&&poi.getLatLonPoint().getLatitude()==poiItem.getLatLonPoint().getLatitude()&&poi.getLatLonPoint().getLongitude()==poiItem.getLatLonPoint().getLongitude()){
                return;
            }

            db.delete("navinfo", "title=?", new String[]{poiItem.getTitle()});
            ContentValues cv = new ContentValues();
            cv.put("title",poiItem.getTitle());
            cv.put("info",poiItem.getSnippet());
            cv.put("lat",poiItem.getLatLonPoint().getLatitude());
            cv.put("lng",poiItem.getLatLonPoint().getLongitude());
            db.insert("navinfo", null, cv);
        } catch (Exception e){
            e.printStackTrace();
        }

         }

    /**
     * Builds PoiItems from the ten newest rows, newest first, using the title as the POI id as
     * well; an empty table yields an empty list.
     */
    public ArrayList<PoiItem> query() {
        ArrayList<PoiItem> poiItems = new ArrayList<>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String info = c.getString(c.getColumnIndex("info"));
            float lat = c.getFloat(c.getColumnIndex("lat"));
            float lng = c.getFloat(c.getColumnIndex("lng"));
            PoiItem poiItem = new PoiItem(title, new LatLonPoint(lat,lng), title,
                    info);
            poiItems.add(poiItem);
        }
        c.close();
        return poiItems;
    }
    /**
         * 查询最新的10条数据
         *  @return Cursor
         */
        public Cursor queryTheCursor() {
            // "limit 0,10" means offset 0, count 10.
            return db.rawQuery("SELECT * FROM navinfo order by _id desc limit 0,10",
                    null);
        }

    /**
     * 查询最新的一条数据
     *  @return PoiItem
     */
    public PoiItem getTop() {
        // Reuses the 10-row query and reads only its first row, with the coordinates as stored so
        // add() can compare them exactly; returns null when the table is empty.
        Cursor c = queryTheCursor();
        PoiItem poiItem = null;
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String info = c.getString(c.getColumnIndex("info"));
            double lat = c.getDouble(c.getColumnIndex("lat"));
            double lng = c.getDouble(c.getColumnIndex("lng"));
            poiItem = new PoiItem(title, new LatLonPoint(lat,lng), title,
                    info);
            c.close();
            return poiItem;
        }
        c.close();
        return null;
    }
    public Cursor queryTheTop() {
        return db.rawQuery("SELECT * FROM navinfo order by _id desc limit 0,1",
                null);
    }
}
