/*
 * Registration form that checks the e-mail and password fields on the client and then sends them
 * to the server's register endpoint. While the request runs, a progress view is shown and the
 * inputs are disabled. A zero error code from the response closes the screen; any other code or a
 * network failure shows a message and re-enables the form through registFailed.
 */
package com.cyvitro.hudlite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvitro.H4.R;
import com.cyvitro.hudlite.util.HTTPUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends BaseActivity {
    ImageView ivBack;
    EditText edtEmail,edtPwd,edtRPwd;
    Button btnRegist;
    LinearLayout linPro;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
    }

    private void initView(){
        edtEmail = findViewById(R.id.edtEmail);
        edtPwd = findViewById(R.id.edtPwd);
        edtRPwd = findViewById(R.id.edtRPwd);
        btnRegist = findViewById(R.id.btnRegist);
        btnRegist.setOnClickListener(click);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(click);
        linPro = findViewById(R.id.linProgess);
        linPro.setVisibility(View.INVISIBLE);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ivBack:
                    finish();
                    break;

                case R.id.btnRegist:
                    regist();
                    break;
            }
        }
    };


    private void regist(){
        // Checks run in order (empty e-mail, empty password, mismatched repeat, e-mail format),
        // and the first one that fails shows its toast and stops.
        if (edtEmail.getText().toString() == null || "".equals(edtEmail.getText().toString())){
            Toast.makeText(this, "Please input the e-mail address", Toast.LENGTH_SHORT).show();
            return;
        }

        if (edtPwd.getText().toString() == null || "".equals(edtPwd.getText().toString())){
            Toast.makeText(this, "Please input the password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!edtPwd.getText().toString().equals(edtRPwd.getText().toString())){
            Toast.makeText(this, "The password you entered is inconsistent", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkEmail(edtEmail.getText().toString())){
            Toast.makeText(this, "Email format is not correct", Toast.LENGTH_SHORT).show();
            return;
        }

        // The form is locked before the request so it cannot be sent twice; only the failure paths
        // unlock it, because success closes the screen.
        linPro.setVisibility(View.VISIBLE);
        setView(false);
        AjaxParams params = new AjaxParams();
        params.put("email", edtEmail.getText().toString());
        params.put("password", edtPwd.getText().toString());
        // The e-mail and password go as parameters of a GET request to /user/register.php on the
        // server from HTTPUtil.
        new FinalHttp().get(HTTPUtil.getServer() + "/user/register.php", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // Only an error code of 0 counts as success; any other code from the response text
                // takes the failure path.
                if (HTTPUtil.getErrorCode(o.toString()) == 0) {
                    Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    registFailed("注册失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                registFailed("网络异常，注册失败");
            }
        });
    }

    /**
     * Shared by server rejection and network failure: shows the message, hides the progress view
     * and unlocks the inputs.
     */
    private void registFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        linPro.setVisibility(View.INVISIBLE);
        setView(true);
    }

    private void setView(boolean b){
        btnRegist.setEnabled(b);
        edtEmail.setEnabled(b);
        edtPwd.setEnabled(b);
        edtRPwd.setEnabled(b);
    }

    public static boolean checkEmail(String email){
        boolean temp = false;
        try {
            String regex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(email);
            temp = m.matches();
        }catch (Exception e){

        }
        return temp;
    }

}
