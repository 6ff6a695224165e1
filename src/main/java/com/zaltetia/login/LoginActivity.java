/*
 * Drives the sign-in screen. onResume refills the saved name and password; a login click validates
 * both, builds a JSON request with app version, credentials and a timestamp, signs it with MD5Util
 * and starts this activity as a Runnable on a new thread. run() calls ServiceUtils.getMember and
 * posts the reply to handler on the main thread, which on Status "200" stores login and user
 * preferences and opens PersonlActivity. An upgrade reply opens a non-cancelable dialog that
 * checks storage permission or download-manager state before AppInnerDownLoder fetches the APK.
 * The json, sign and credential fields are shared between the click and the worker.
 */
package com.zaltetia.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.main.PersonlActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.JsonPares;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Runnable; onClick always starts it on a fresh Thread, so run() never
 * executes on the main thread.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Runnable {
	SharedPreferences sp_login_info;
	SharedPreferences sp_user_info;
	SharedPreferences.Editor ed_user_info;
	SharedPreferences.Editor ed_login_info;
	Logic logic;
	SimpleDateFormat df;
	// json and sign are written in onClick before Thread.start, which happens-before run(), so the
	// worker sees both values.
	String json;
	String sign;
	Person person;
	// 获取数据
	private String methodName = "DeliveryLogin_20180508";
	private String apkname = "示例应用";
	private String apkurl;
	// Request code matched in onRequestPermissionsResult to recognise the storage request.
	private final int REQUEST_EXTERNAL_STORAGE = 1;
	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// 普通快速输入框
	/** 用户名 */
	ClearEditText etUserName;
	/** 密码 */
	ClearEditText etUserPwd;

	private ProgressDialog mProgressDialog;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		setListener();
		initData();
	}

	ImageView iv_back;
	CheckBox cb_pwd;
	Button btnLogin;
	String loginName;
	String loginPwd;

	@Override
	protected void onResume() {
		// onResume runs after onCreate, so initData has already opened sp_login_info here.
		loginName = sp_login_info.getString("loginName", "");
		loginPwd = sp_login_info.getString("loginPwd", "");
		// The name is set before the password because this setText fires the TextWatcher: with old
		// text "abc", start 0 and before 3 differ and the password is cleared, so it must be set
		// afterwards.
		etUserName.setText(loginName);
		etUserPwd.setText(loginPwd);
		// "1" is written by writeLoginData when the box was ticked; a missing key yields "" and
		// leaves it unticked.
		if ("1".equals(sp_login_info.getString("isChecked", ""))) {
			cb_pwd.setChecked(true);
		} else {
			cb_pwd.setChecked(false);
		}
		super.onResume();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		etUserName = (ClearEditText) findViewById(R.id.etUserName);
		etUserPwd = (ClearEditText) findViewById(R.id.etUserPwd);
		cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// Built once and reused for every login attempt; handleMessage dismisses it.
		mProgressDialog = new ProgressDialog(this);
		// 圆形进度条
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 用户名变动时清空密码
				if (start != before) {
					// start != before: typing "c" after "ab" gives start 2, before 0 and clears;
					// the first setText into an empty field gives 0 and 0 and keeps the password.
					etUserPwd.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		logic = new Logic(LoginActivity.this);
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// "user" receives the profile and the typed password on every successful login; "login"
		// keeps the name and, only when the box is ticked, the password for refilling the form.
		sp_user_info = getSharedPreferences("user", MODE_PRIVATE);
		ed_user_info = sp_user_info.edit();
		sp_login_info = getSharedPreferences("login", MODE_PRIVATE);
		ed_login_info = sp_login_info.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btnLogin:
			// Trimming makes input of only spaces count as empty and keeps outer spaces out of the
			// request.
			loginName = etUserName.getText().toString().trim();
			loginPwd = etUserPwd.getText().toString().trim();
			if (logic.isNull(loginName)) {
				Toast.makeText(LoginActivity.this, R.string.usernull, Toast.LENGTH_SHORT).show();
				etUserName.requestFocus();
				return;
			}
			if (logic.isNull(loginPwd)) {
				Toast.makeText(LoginActivity.this, R.string.pwdnull, Toast.LENGTH_SHORT).show();
				etUserPwd.requestFocus();
				return;
			}
			// Captured at click time with second precision and included in the signed JSON.
			String timestamp = df.format(new Date());
			json = getLoginJson(timestamp);
			// The signature is derived from this exact json string; run() sends both together.
			sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
					Utils.input_charset);
			mProgressDialog.show();
			new Thread(this).start();
			break;
		}
	}

	// A JSONException is only printed; the partly filled object is still serialized and sent.
	private String getLoginJson(String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionnum",
					Utils.getLocalVersion(getApplicationContext()));
			jsonObject.put("loginName", loginName);
			jsonObject.put("loginPwd", loginPwd);
			jsonObject.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void run() {
		// Blocks this worker until the call returns; results reach the UI only through handler.
		String result = ServiceUtils.getMember(json, sign, methodName);
		Message msg = handler.obtainMessage();
		msg.what = Utils.LOGIN_CODE;
		msg.obj = result;
		msg.sendToTarget();
	}

	// Created without an explicit Looper, so it binds to the thread that constructs the activity,
	// the main thread, where views may be touched.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "JSON---" + result);
			JSONObject object = null;
			// An empty reply skips parsing and leaves object null; a reply that is not JSON also
			// ends with object null after the exception is printed.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case Utils.LOGIN_CODE:
				if (object != null) {
					// Success depends only on Status being "200"; the whole raw reply is then
					// parsed again by JsonPares into a Person.
					if ("200".equals(object.optString("Status"))) {
						person = JsonPares.getMemberJson(result);
						Toast.makeText(LoginActivity.this, R.string.login_true,
								Toast.LENGTH_SHORT).show();
						// Both preference writes are committed before gotoPersonal finishes this
						// activity.
						writeLoginData();
						writeUserData();
						gotoPersonal();
					} else {
						// Only this exact message text triggers the upgrade path; Data becomes the
						// APK download URL and Msg the dialog body.
						if(object.optString("Msg").equals("请更新升级最新版本!")){
							apkurl = object.optString("Data");
							data = object.optString("Msg");
							forceUpdate();
						}else{
							Toast.makeText(LoginActivity.this, object.optString("Msg"), Toast.LENGTH_SHORT).show();
							etUserPwd.setText("");
							etUserPwd.requestFocus();
						}
					}
				} else {
					// Without parsed JSON a toast appears only when no network is connected;
					// otherwise the spinner just closes.
					if (!Utils.isNetworkConnected(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this, R.string.networkerr,
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			// run() only ever sends LOGIN_CODE, so these branches do nothing.
			case 0x12:
				break;
			default:
				break;
			}
		}
	};

	private void gotoPersonal() {
		Intent intent = new Intent(LoginActivity.this, PersonlActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so Back from the next screen does not return here.
		finish();
	}

	public void writeUserData() {
		// Stores the typed loginName and loginPwd rather than the Person's own login fields;
		// commit writes synchronously on the main thread.
		ed_user_info.putString("id", person.getId());
		ed_user_info.putString("name", person.getName());
		ed_user_info.putString("phone", person.getPhone());
		ed_user_info.putString("stations", person.getStations());
		ed_user_info.putString("insertTime", person.getInsertTime());
		ed_user_info.putString("roles", person.getRoles());
		ed_user_info.putString("loginName", loginName);
		ed_user_info.putString("loginPwd", loginPwd);
		ed_user_info.putString("QRCode", person.getQRCode());
		ed_user_info.commit();
	}

	public void writeLoginData() {
		ed_login_info.putString("loginName", loginName);
		// Unticking saves "" as the password, so the next onResume shows an empty field and an
		// unticked box.
		if (cb_pwd.isChecked()) {
			ed_login_info.putString("isChecked", "1");
			ed_login_info.putString("loginPwd", loginPwd);
		} else {
			ed_login_info.putString("isChecked", "0");
			ed_login_info.putString("loginPwd", "");
		}
		ed_login_info.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The length check covers a cancelled request, which returns empty arrays; index 0 is
		// READ_EXTERNAL_STORAGE, the first entry of PERMISSIONS_STORAGE.
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// 准备下载apk，赋值相关资源
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 授权成功，进行下一步操作
				AppInnerDownLoder.downLoadApk(LoginActivity.this, apkurl,
						apkname);
			} else {
				// 授权失败,可以弹出没有权限无法进行下载的提示，结束方法
				Toast.makeText(getApplicationContext(),
						"获取读写手机存储权限失败，请手动开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Upgrade message shown as the dialog body; set in handleMessage just before forceUpdate.
	private String data;

	private void forceUpdate() {
		// Not cancelable, so the only way out is the update button, and the dialog closes once
		// that is tapped, whether or not a download starts.
		mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle(apkname + "又更新咯！");
		mDialog.setMessage(data);
		mDialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// From API 23 storage access is a runtime permission, so it is requested
						// first; below that only the download manager's enabled state is checked.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							verifyStoragePermissions();
						} else {
							if (!canDownloadState()) {
								return;
							}
							AppInnerDownLoder.downLoadApk(LoginActivity.this,
									apkurl, apkname);
						}
					}
				}).setCancelable(false).create().show();
	}

	private AlertDialog.Builder mDialog;

	// 下载管理器被禁用时不能下载
	private boolean canDownloadState() {
		int state;
		try {
			// A missing package throws IllegalArgumentException, which, like any other exception,
			// is treated as unable to download.
			state = getPackageManager().getApplicationEnabledSetting(
					"com.android.providers.downloads");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// DEFAULT and ENABLED both pass; any of the three disabled states blocks the download.
		return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
	}

	public void verifyStoragePermissions() {
		try {
			// 检测是否有写的权限
			int permission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Only WRITE is checked, but both storage permissions are requested; when it is
			// already granted the download starts at once without a dialog.
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// 没有写的权限，去申请写的权限，会弹出对话框
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			} else {
				AppInnerDownLoder.downLoadApk(LoginActivity.this, apkurl,
						apkname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
