/*
 * Handles login as one request-and-response round. Both fields are checked for being non-empty.
 * The form is then locked (spinner shown, button disabled) and the email and password are sent as
 * parameters of a GET request to the server's login endpoint. An error code of 0 leads to parsing
 * data.user_id and data.user_name, saving the user and closing the screen; every other outcome
 * unlocks the form through loginFailed.
 */
package com.cyvitro.hudlite;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.util.CollectionUtil;
import com.cyvitro.hudlite.util.HTTPUtil;
import com.cyvitro.hudlite.util.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail and password login. On success the user is stored in prefs "user" (userId, userName)
 * and in MyApplication, the favourites are fetched again and the screen closes.
 */
public class LoginActivity extends BaseActivity {
    ImageView ivBack;
    EditText edtEmail, edtPwd;
    Button btnLogin;
    LinearLayout linPro;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtEmail = findViewById(R.id.edtEmail);
        edtPwd = findViewById(R.id.edtPwd);
        btnLogin = findViewById(R.id.btnLogin);
        linPro = findViewById(R.id.linProgess);
        linPro.setVisibility(View.INVISIBLE);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String email = edtEmail.getText().toString();
        String pwd = edtPwd.getText().toString();
        // Only exact emptiness is rejected, so input made only of whitespace is still sent.
        if ("".equals(email) || "".equals(pwd)) {
            ToastUtil.showShort(this, "请输入邮箱和密码");
            return;
        }
        // The spinner is hidden again only by loginFailed. On success the screen finishes instead.
        linPro.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(false);
        AjaxParams params = new AjaxParams();
        params.put("email", email);
        params.put("password", pwd);
        new FinalHttp().get(HTTPUtil.getServer() + "/user/login.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                try {
                    // Error code 0 means success. A non-zero code, or a JSONException from a
                    // missing "data", "user_id" or "user_name", falls through to loginFailed
                    // below.
                    if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                        JSONObject data = new JSONObject(o.toString()).getJSONObject("data");
                        saveUser(data.getString("user_id"), data.getString("user_name"));
                        // The return skips the failure path below once the user has been saved.
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginFailed("登录失败");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loginFailed("网络异常，登录失败");
            }
        });
    }

    /**
     * Puts the form back into its ready-to-retry state: spinner hidden and button enabled.
     */
    private void loginFailed(String msg) {
        ToastUtil.showShort(this, msg);
        linPro.setVisibility(View.INVISIBLE);
        btnLogin.setEnabled(true);
    }

    /**
     * The user is saved to the preferences, then to the MyApplication fields, so later reads work
     * without reloading the preferences. CollectionUtil.getCollection() is called last, after
     * userID is set.
     */
    private void saveUser(String userId, String userName) {
        getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("userName", userName).commit();
        MyApplication.getInstance().userID = userId;
        MyApplication.getInstance().userName = userName;
        CollectionUtil.getCollection();
    }
}
