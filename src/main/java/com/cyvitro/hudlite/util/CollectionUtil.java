/*
 * Fetches the logged-in user's saved favourite places from the server and stores them in the
 * MyApplication singleton. getCollection() sends an asynchronous GET with the user id and page 0.
 * When the response's error code is 0, it clears the shared collections list and getParseJson()
 * refills it. Type 1 goes to home, type 2 to companny, and every other type to the list.
 */
package com.cyvitro.hudlite.util;

import android.util.Log;

import com.cyvitro.hudlite.MyApplication;
import com.cyvitro.hudlite.bean.Collection;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUtil {
    public static void getCollection(){
        FinalHttp finalHttp = new FinalHttp();
        // No request is made when userID is empty, so the stored favourites stay as they are.
        if(MyApplication.getInstance().userID.equals("")){
            return;
        }
        // 设置请求参数
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        params.put("page_num","0");
        Log.i("mylog","userid:"+MyApplication.getInstance().userID);
        Log.i("mylog","userid:"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/get_favoriteLists.php",params));
        finalHttp.get(HTTPUtil.getServer() + "/h3/h3_lite/get_favoriteLists.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The list is cleared only after a successful response, so a failed or erroring
                // request keeps what was loaded before. The result arrives later, not by the time
                // getCollection() returns.
                if(HTTPUtil.getErrorCode(o.toString()) == 0){
                    MyApplication.getInstance().collections.clear();
                    getParseJson(o.toString());
                    Log.w("mylog","size:"+MyApplication.getInstance().collections.size());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Expects a top-level "data" array whose fields are all strings, with type and coordinates
     * parsed from text. A missing field throws JSONException and stops the loop, keeping the
     * entries parsed so far. A non-numeric value throws NumberFormatException, which is not caught
     * here.
     */
    private static void getParseJson(String jsondata){
        try {
            JSONObject object = new JSONObject(jsondata);
            JSONArray dataObjects =  object.getJSONArray("data");
            for(int i =0;i<dataObjects.length();i++){
                JSONObject dataobject = dataObjects.getJSONObject(i);
                String favorite_id= (dataobject.getString("favorite_id"));
                int type = Integer.parseInt(dataobject.getString("favorite_type"));
                Log.i("mylog","type-----------------"+type);
                String point_name= (dataobject.getString("point_name"));
                String point_address= (dataobject.getString("point_address"));
                double point_lat= Double.parseDouble(dataobject.getString("point_lat"));
                double point_lng= Double.parseDouble(dataobject.getString("point_lng"));
                Collection collection = new Collection();
                collection.setType(type);
                collection.setId(favorite_id);
                collection.setTitle(point_name);
                collection.setAddress(point_address);
                collection.setLat(point_lat);
                collection.setLng(point_lng);
                // Home and company are single slots and are not cleared before parsing, so a later
                // type 1 or 2 entry replaces an earlier one.
                if(type==1){
                    MyApplication.getInstance().home = collection;
                }else if(type==2){
                    MyApplication.getInstance().companny = collection;
                }else {
                    MyApplication.getInstance().collections.add(collection);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
