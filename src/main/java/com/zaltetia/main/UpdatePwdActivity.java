/*
 * Lets the logged-in user change their password. onCreate loads the saved Person, and initData
 * keeps its id and stored password. On submit, setParams reads the three fields and checks them in
 * a fixed order. Only if every check passes are the JSON body and MD5 signature built on the main
 * thread and kept in fields. The activity then runs itself as a Runnable on a new thread, which
 * calls ServiceUtils.getMember with "UpdatePwd" and posts the reply to handler. A "200" status
 * sends the user to LoginActivity; any other status shows the server's Msg.
 */
package com.zaltetia.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.Person;
import com.zaltetia.login.ClearEditText;
import com.zaltetia.login.Logic;
import com.zaltetia.login.LoginActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：修改密码
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener,Runnable{

    private ClearEditText etOldPwd;
    private ClearEditText etNewPwd;
    private ClearEditText etReNewPwd;
    private Button btnSubmit;
    ImageView iv_back;
    private ProgressDialog mProgressDialog;
    // Read from the saved user info; initData takes the id and login password from it, so it must
    // be present before initData runs.
    Person person;
    SimpleDateFormat df;
    String uid;
    String methodName = "UpdatePwd";
    String sign;
    String password;
    String inputOldPwd;
    String inputNewPwd;
    String inputReNewPwd;
    Logic logic;
    // json and sign are written in onClick before the thread starts, and run() reads them, so they
    // must be set first.
    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        person = Utils.readUserInfo(UpdatePwdActivity.this);
        setContentView(R.layout.activity_update_pwd);
        initViews();
        initData();
        setListener();
    }

    private void initViews() {
    	iv_back = (ImageView) findViewById(R.id.iv_back);
        etOldPwd = (ClearEditText) findViewById(R.id.et_oldPwd);
        etNewPwd = (ClearEditText) findViewById(R.id.et_newPwd);
        etReNewPwd = (ClearEditText) findViewById(R.id.et_reNewPwd);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
    }
    private void initData() {
        uid = person.getId();
        // Saved copy of the current password, used to check the old password on the device before
        // any request is sent.
        password = person.getLoginPwd();
        logic = new Logic(this);
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    private void setListener() {
    	iv_back.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (setParams()) {
                	String timestamp = df.format(new Date());
                	// getUpdatePwdJson reads inputOldPwd and inputNewPwd, so it only works after
                	// setParams has filled them.
                	json = getUpdatePwdJson(timestamp);
        	        sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);
                	mProgressDialog.setTitle("密码修改中，请稍候...");
               	   	mProgressDialog.setMessage("Loading...");
               	   	mProgressDialog.show();
                	// Each submit starts a new thread running this activity's run() with the json
                	// and sign just built.
                	new Thread(this).start();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private String getUpdatePwdJson(String timestamp) {
	    JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("oldPwd", inputOldPwd);
			jsonObject.put("newPwd", inputNewPwd);
			jsonObject.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return jsonObject.toString();
	}
	private boolean setParams() {
        // Adding "" turns the field's Editable into a String.
        inputOldPwd = etOldPwd.getText() + "";
        inputNewPwd = etNewPwd.getText() + "";
        inputReNewPwd = etReNewPwd.getText() + "";
        // Checks run in this order: all three fields for emptiness, then each against
        // Logic.isRegex, then the old password against the saved one, the new password against the
        // old, and the confirmation against the new. The first failure shows a toast, clears that
        // field, focuses it and stops.
        if (logic.isNull(inputOldPwd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            etOldPwd.setText("");
            etOldPwd.requestFocus();
            return false;
        }
        if (logic.isNull(inputNewPwd)) {
            Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
            etNewPwd.setText("");
            etNewPwd.requestFocus();
            return false;
        }
        if (logic.isNull(inputReNewPwd)) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
            etReNewPwd.setText("");
            etReNewPwd.requestFocus();
            return false;
        }
        // The toasts here speak of a six-character minimum, but the rule applied is whatever
        // Logic.isRegex checks.
        if (!logic.isRegex(inputOldPwd)) {
        	Toast.makeText(this, "密码长度不足六位", Toast.LENGTH_SHORT).show();
        	etOldPwd.setText("");
        	etOldPwd.requestFocus();
        	return false;
        }else if (!logic.isRegex(inputNewPwd)) {
            Toast.makeText(this, "新密码长度不足六位", Toast.LENGTH_SHORT).show();
        	etNewPwd.setText("");
        	etNewPwd.requestFocus();
        	return false;
        }else if (!logic.isRegex(inputReNewPwd)) {
            Toast.makeText(this, "确认密码长度不足六位", Toast.LENGTH_SHORT).show();
        	etReNewPwd.setText("");
        	etReNewPwd.requestFocus();
        	return false;
        }
        // A wrong old password is caught here, using the value kept in initData, and no server
        // call is made.
        if (!inputOldPwd.equals(password)) {
            Toast.makeText(this, "原密码不正确！", Toast.LENGTH_SHORT).show();
            etOldPwd.setText("");
            etOldPwd.requestFocus();
            return false;
        }
        // For example, old "abc123" with new "abc123" passes every earlier check but is rejected
        // here.
        if (inputNewPwd.equals(inputOldPwd)) {
            Toast.makeText(this, "新密码不能与旧密码相同!", Toast.LENGTH_SHORT).show();
            etNewPwd.setText("");
            etNewPwd.requestFocus();
            return false;
        }
        if (!inputReNewPwd.equals(inputNewPwd)) {
            Toast.makeText(this, "确认密码与新密码不同!", Toast.LENGTH_SHORT).show();
            etReNewPwd.setText("");
            etReNewPwd.requestFocus();
            return false;
        }
        return true;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// The dialog is closed first, so every reply path ends the wait.
        	mProgressDialog.dismiss();
    		JSONObject object = null;
            String result = (String) msg.obj;
            Log.i("TEST", "json--"+result);
            if (!"".equals(result)) {
            	try {
    				object = new JSONObject(result);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
            if (msg.what == 17) {
            	if (object!= null) {
    				// On success the user is sent to the login screen with no extras, and this
    				// screen is closed.
    				if ("200".equals(object.optString("Status"))) {
    					Toast.makeText(UpdatePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
    					Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
    					startActivity(intent);
    					finish();
    				}else{
    					Toast.makeText(UpdatePwdActivity.this, object.optString("Msg"), Toast.LENGTH_SHORT).show();
    				}
    			}else{
    				// A missing or unparseable reply shows a message only when the device is
    				// offline.
    				if (!Utils.isNetworkConnected(UpdatePwdActivity.this))
           			 Toast.makeText(UpdatePwdActivity.this, R.string.networkerr, Toast.LENGTH_SHORT).show();
    			}
            }
        }
    };

	@Override
	public void run() {
        // Runs on the worker thread, using the json and sign fields that onClick set before
        // starting it.
        String result = ServiceUtils.getMember(json, sign, methodName);
        Message msg = handler.obtainMessage();
        // The handler acts only on messages whose what matches this value.
        msg.what = 17;
        msg.obj = result;
        msg.sendToTarget();
	}
}
