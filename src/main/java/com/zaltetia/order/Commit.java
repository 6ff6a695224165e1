/*
 * Shows the result of a shelf scan and sends the confirmation. onCreate parses the scan reply
 * passed in the intent and lists its items. A submit tap builds and signs a JSON body on the main
 * thread, then this activity runs as a Runnable on a new thread to call the service, and the
 * handler on the main looper reports the reply. The json and sign fields are the state shared
 * between the tap and the worker. They are written before Thread.start, so the worker sees them.
 */
package com.zaltetia.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.ReplenishmentDetailsAdapter;
import com.zaltetia.bean.NaDangao;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.JsonPares;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;
import com.zaltetia.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码后确认补货：显示货架地址和补货商品，确认后提交 ConfirmPurchase
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class Commit extends BaseActivity implements View.OnClickListener,
		Runnable {
	private TextView tv_address;
	private MyListView listview;
	private ImageView iv_back;
	private Button btn_submit;

	private NaDangao nadangao;
	private Person person;
	String sign, json;
	String methodName = "ConfirmPurchase";
	private ProgressDialog mProgressDialog;
	ReplenishmentDetailsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("提交中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_address = (TextView) findViewById(R.id.tv_address);
		listview = (MyListView) findViewById(R.id.listview);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// Read in onCreate because getConfirmPurchase takes the uid from it on every submit.
		person = Utils.readUserInfo(this);
		// QrCodeActivity 传来的 ScanPurchase 原始回复
		nadangao = JsonPares.GetScanPurchase(getIntent().getStringExtra("JSONObject"));
		// The address label shows whatever getSize returns from the parsed reply.
		tv_address.setText("配送地址：" + nadangao.getSize());
		adapter = new ReplenishmentDetailsAdapter(this, nadangao.getNadangao_list());
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp uses the device's default time zone. A new formatter per tap keeps
			// SimpleDateFormat out of shared state.
			json = getConfirmPurchase(df.format(new Date()));
			// The signature covers exactly this JSON string, so json must stay unchanged between
			// signing and sending.
			sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
					Utils.input_charset);
			mProgressDialog.show();
			// Each tap starts its own worker thread, which runs run().
			new Thread(this).start();
			break;
		}
	}

	// 确认补货
	private String getConfirmPurchase(String time) {
		JSONObject jsonObject = new JSONObject();
		try {
			// If put throws a JSONException, it is printed and the body is returned with whatever
			// keys were added before the failure.
			jsonObject.put("uid", person.getId());
			jsonObject.put("timestamp", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void run() {
		String result = ServiceUtils.getMember(json, sign, methodName);
		// obtainMessage ties the message to this handler, so sendToTarget delivers the reply on
		// the main thread, where UI calls are allowed.
		Message msg = handler.obtainMessage();
		msg.what = Utils.CONFIRMPURCHASE;
		msg.obj = result;
		msg.sendToTarget();
	}

	// This handler is created during activity construction on the main thread, so it handles
	// messages on the main looper.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "确认---" + result);
			JSONObject object = null;
			// An empty reply, or one that fails to parse, leaves object null.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.CONFIRMPURCHASE) {
				// A null object shows the network error only when there is no connection.
				// Otherwise the submit ends with just the dialog closing.
				if (object != null) {
					// Only Status 200 counts as success and closes the screen. Any other status
					// shows the server's Msg text.
					if ("200".equals(object.optString("Status"))) {
						Toast.makeText(Commit.this, "补货成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Commit.this, object.optString("Msg"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (!Utils.isNetworkConnected(Commit.this)) {
					Toast.makeText(Commit.this, R.string.networkerr,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
