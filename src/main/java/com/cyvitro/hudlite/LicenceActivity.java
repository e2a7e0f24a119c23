/*
 * Shows the user's plate numbers fetched from the server and lets the user pick one or delete one.
 * getData loads a semicolon-separated car_number string and a selected index into carNums, which
 * the anonymous adapter draws, highlighting the row at selection. Tapping a row sends that index
 * through setSelect, which closes the screen once the server accepts it. Deleting a row first
 * adjusts selection and records delete_index, then prepareCarnums sends the remaining list through
 * saveData. Only after the server accepts does resolve drop the row locally, and setSelect then
 * re-sends the index. All three requests share the single progress dialog field d.
 */
package com.cyvitro.hudlite;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.bean.CarNum;
import com.cyvitro.hudlite.util.HTTPUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限行界面
 */

public class LicenceActivity extends BaseActivity {
    private ListView lvLicence;
    private ImageView ivBack;
    /**
     * Index of the highlighted plate, in carNums positions; it is set from the server's
     * select_car_number_index, from taps and from deletions.
     */
    private int selection=0;
    List<CarNum> carNums = new ArrayList<>();
    FinalHttp fh = new FinalHttp();

    /**
     * Shared by all requests: each one assigns a new dialog here, and its callbacks dismiss
     * whatever this field holds at that moment.
     */
    private ProgressDialog d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        // The adapter is attached while carNums is still empty; it reads the list on demand, so
        // the rows appear when getData succeeds and calls notifyDataSetChanged.
        initView();
        getData();
    }

    private void initView() {
        lvLicence = findViewById(R.id.lvLicence);
        lvLicence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight and the server update happen together; setSelect finishes the
                // activity once the server accepts the index.
                selection = position;
                setSelect(position);
                adapter.notifyDataSetChanged();
            }
        });
        lvLicence.setAdapter(adapter);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getData() {
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        Log.i("mylog","url:"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/get_user_param.php",params));
        d=ProgressDialog.show(LicenceActivity.this, "请等待", "正在发送请求..",true);
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/get_user_param.php",params,new AjaxCallBack<Object>(){
            @Override
            public void onSuccess(Object o) {
                d.dismiss();
                super.onSuccess(o);
                Log.i("mylog","服务器数据:"+o.toString());
                // Only an error code of zero counts as success; any other code leaves carNums
                // untouched and shows a toast.
                if(HTTPUtil.getErrorCode(o.toString())==0){
                    // Cleared before parsing so that a reload replaces the rows instead of
                    // appending; if parsing throws, the empty or partial list is still redrawn
                    // below.
                    carNums.clear();
                    try {
                        JSONObject jo=new JSONObject(o.toString()).getJSONObject("data");
                        String data=jo.getString("car_number");
                        selection=jo.getInt("select_car_number_index");
                        // An empty car_number yields no rows. Otherwise "A1;B2;C3" with index 1
                        // gives three rows with B2 flagged selected, and an index outside that
                        // range flags none.
                        if(data.length()>0){
                            String s[]=data.split(";");
                            Log.i("mylog","车牌号列表:"+s.length);
                            for(int i=0;i<s.length;i++){
                                CarNum cn=new CarNum();
                                cn.setNum(s[i]);
                                if(i==selection){
                                    cn.setSelected(true);
                                }
                                carNums.add(cn);
                            }
                            Log.i("mylog","刷新界面    selection:"+selection);
                        }else{
                            Log.i("mylog","刷新界面    selection:"+selection);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(LicenceActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                d.dismiss();
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(LicenceActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setSelect(final int index){
        AjaxParams params = new AjaxParams();
        params.put("user_id", MyApplication.getInstance().userID);
        // The index travels as a decimal string, e.g. 2 becomes "2".
        params.put("car_number_index", ""+index);
        Log.i("mylog","url:::"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/select_car_number.php",params));
        d=ProgressDialog.show(LicenceActivity.this, "请等待", "正在发送请求..",true);
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/select_car_number.php",params,new AjaxCallBack<Object>(){
            @Override
            public void onSuccess(Object o) {
                d.dismiss();

                super.onSuccess(o);
                Log.i("mylog","o:::"+o.toString());
                if(HTTPUtil.getErrorCode(o.toString())==0){
                    // Success closes the screen, so one tap both chooses the plate and leaves.
                    finish();
                }else{
                    Toast.makeText(LicenceActivity.this, "保存失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                d.dismiss();
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(LicenceActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws carNums by position. getItem returns null and getItemId returns 0, so rows are
     * identified only by their position.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return carNums.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("mylog","getView    selection:"+selection+"  position:"+position+"   carNums:"+carNums.size());
            // A fresh row is inflated on every call instead of reusing convertView, so a row that
            // loses the highlight never keeps the highlight colour.
            View v = LayoutInflater.from(LicenceActivity.this).inflate(R.layout.limit_item, null);
            TextView tvNum = v.findViewById(R.id.tvNum);
            if (selection == position) {
                tvNum.setTextColor(0xFF2BA4BE);
            }
            tvNum.setText(carNums.get(position).getNum());
            ImageView ivDelete = v.findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps selection on the same plate once the row is gone. Deleting the
                    // selected row falls back to 0, and deleting a row above it shifts it up, e.g.
                    // selection 3 with position 1 deleted gives 2.
                    if (selection == position) {
                        selection=0;
                    } else if (position < selection) {
                        selection--;
                    }
                    delete_index=position;
                    prepareCarnums();
                }
            });
            return v;
        }
    };

    int delete_index=0;

    /**
     * Joins every plate except delete_index with semicolons and then drops the last one, e.g.
     * [A,B,C] with delete_index 1 gives "A;C"; deleting the only plate sends an empty string.
     */
    private void prepareCarnums(){
        StringBuffer sbb=new StringBuffer();
        if(carNums.size()>0){
            for(int i=0;i<carNums.size();i++){
                if(i==delete_index){
                    continue;
                }
                sbb.append(carNums.get(i).getNum()+";");
            }
            // When nothing was appended the buffer is empty and is sent as it is.
            if(sbb.length()>1){
                sbb=sbb.deleteCharAt(sbb.length()-1);
            }
        }else{
            sbb.append("");
        }
        saveData(sbb.toString());
    }

    /**
     * Called only after the server has accepted the shortened list, so the local rows match the
     * saved ones.
     */
    public void resolve(){
        carNums.remove(delete_index);
        adapter.notifyDataSetChanged();
    }

    protected void saveData(String data) {
        d=ProgressDialog.show(LicenceActivity.this, "请等待", "正在发送请求..",true);
        d.show();
        AjaxParams p = new AjaxParams();
        p.put("user_id", MyApplication.getInstance().userID);
        p.put("car_number", data);
        Log.i("mylog", "url:"+FinalHttp.getUrlWithQueryString("http://203.0.113.10/h3/h3_lite/update_user_param.php", p));
        fh.get(HTTPUtil.getServer() + "/h3/h3_lite/update_user_param.php", p, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                d.dismiss();
                if(HTTPUtil.getErrorCode(o.toString())==0){
                    // Removes the row, then re-sends the adjusted selection; when that request
                    // succeeds, it closes the activity.
                    resolve();
                    setSelect(selection);
                    Toast.makeText(LicenceActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(LicenceActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                d.dismiss();
                Toast.makeText(LicenceActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
