/*
 * Reads the device contacts and packages them for an AIUI dynamic-entity upload. getContacts()
 * produces "name$$number" strings, one for each distinct number of each contact.
 * syncDynamicEntity() turns these into newline-separated JSON lines, Base64-encodes them and wraps
 * them with resource parameters in an AIUIMessage. It returns null if any step fails.
 */
package com.cyvitro.hudlite.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.iflytek.aiui.AIUIMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Contacts {

    private Context mContext;

    public Contacts(Context context) {

        mContext = context;

    }

    /*

     * 获取联系人

     */
    public List<String> getContacts() {
        //联系人姓名$$+联系人号码

        List<String> entries = new ArrayList<String>();

        // Without READ_CONTACTS granted, an empty list is returned instead of querying.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return entries;
        }

        ContentResolver resolver = mContext.getContentResolver();
 
        //根据条件查询 这里是查询联系人
        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
 
        // Reused across contacts: it is cleared for each contact and tracks the numbers already
        // added, so duplicates after normalisation are skipped.
        ArrayList<String> phone = new ArrayList<String>();
        if (contactCursor != null){
            while (contactCursor.moveToNext()) {
                 
                //得到联系人姓名
                String name = contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
 
                String contactId = contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // 根据contact_id查询电话号码
                Cursor phones = resolver
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + "=" + contactId, null, null);
                phone.clear();
                String phoneNumber;
                while (phones.moveToNext()) {
                    phoneNumber = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Removing dashes and spaces makes "12-34 56" and "123456" the same number, so
                    // only the first is kept.
                    phoneNumber = phoneNumber.replace("-", "").replace(" ",
                            "");
                    if (!phone.contains(phoneNumber)) {
                        phone.add(phoneNumber);
                        entries.add(name + "$$" + phoneNumber);
                    }

                }
                // A contact with no numbers still appears, as its name followed by a bare "$$".
                if (phone.isEmpty()) {
                    entries.add(name+"$$");
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
            if (!contactCursor.isClosed()) {
                contactCursor.close();
            }
        }
        return entries;
    }

    public AIUIMessage syncDynamicEntity() {
        try {
        List<String> contacts = getContacts();
        StringBuilder sb = new StringBuilder();
        for (String contact : contacts) {
            // split drops trailing empty strings, so a "name$$" entry gives one element and is
            // written without phoneNumber. The name is JSON-quoted, but the number is inserted as
            // is.
            String[] split = contact.split("\\$\\$");
            if (split.length == 1) {
                sb.append(String.format("{\"name\": %s}\n", JSONObject.quote(split[0])));
            } else {
                sb.append(String
                        .format("{\"name\": %s, \"phoneNumber\": \"%s\" }\n",
                                JSONObject.quote(split[0]), split[1]));
            }

        }

        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("id_name", "uid");
        params.put("id_value", "");
        params.put("res_name", "IFLYTEK.telephone_contact");

        json.put("param", params);
        // NO_WRAP keeps the Base64 text on one line inside the JSON value.
        json.put("data", Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP));

        byte[] bytes = json.toString().getBytes("utf-8");

        // 同步动态实体数据
        return new AIUIMessage(
                13, 3, 0, "", bytes);
        }catch (Exception e){
            // Any exception, such as a JSONException or an unsupported encoding, is printed and
            // leads to a null return, which callers must check.
            e.printStackTrace();
        }
        return null;
    }

}
