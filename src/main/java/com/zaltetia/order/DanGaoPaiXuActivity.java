/*
 * Shows a sorted list of delivery orders for today or tomorrow, filtered by a time slot. The
 * spinner and four radio buttons set the date, ChangeValue and sortType fields, and each change
 * calls queryOrder. queryOrder builds a timestamped JSON request, signs it, shows the progress
 * dialog and starts a worker thread running run(). run() reads the shared json and sign fields and
 * posts the server reply to handler. handler handles the reply on the main thread: it checks
 * Status, refills dangao_list and binds a new adapter.
 */
package com.zaltetia.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.DangaoPaixuAdapter;
import com.zaltetia.bean.DanGaoorder;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.JsonPares;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DanGaoPaiXuActivity extends BaseActivity implements View.OnClickListener,Runnable{

	private ImageView iv_back;
	private Spinner spinner;
	private RadioButton rb_no_sign, rb_all, rb_sign, rb_refusal;
	/**
	 * Shared with the adapter; the handler clears and refills it on every reply.
	 */
	List<DanGaoorder> dangao_list;
	private ListView listview;
	DanGaoorder dangaoorder;
	
	String[] timeOptions = { "不限", "14:00前", "14:00后" };
	String timeOption;
	private ProgressDialog mProgressDialog;
	Person person;
	SimpleDateFormat df;
	String methodName = "DeliveryOrdersSortList";//方法名
	String json;
	/**
	 * date and sortType are always set together by the radio buttons, and both are sent in the
	 * request and handed to the adapter.
	 */
	String date = "今日";//取单时间
	String changeValue = "0";//时间段
	String sortType = "0";
	String sign;
	
	DangaoPaixuAdapter paixuadapter;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "查询数据---" + result);
			JSONObject object = null;
			// An empty reply leaves object null, which the branch below reports as a network
			// error.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.DANGAOPAIXU) {
				
				// Cleared before the status check, so a failed or empty reply shows an empty list
				// rather than the previous results.
				dangao_list.clear();
				if (object != null) {
					// "200" fills the list and "101" shows the empty-order dialog. Any other
					// status shows a toast only when the device is offline.
					if ("200".equals(object.optString("Status"))) {
						dangao_list.addAll(JsonPares.getDanGaoPaiXu(result));
						Log.i("ttttttttttttt", ""+dangao_list.size());
					} else if ("101".equals(object.optString("Status"))) {
						dataNullShow("订单为空！", "返回");
					} else {
						if(!Utils.isNetworkConnected(DanGaoPaiXuActivity.this)){
							Toast.makeText(DanGaoPaiXuActivity.this, R.string.networkerr, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(DanGaoPaiXuActivity.this, R.string.networkerr, Toast.LENGTH_SHORT).show();
				}
				// A new adapter is built on every reply so it gets the date and sortType that were
				// current when the reply was handled.
				paixuadapter = new DangaoPaixuAdapter(DanGaoPaiXuActivity.this, dangao_list,date, sortType);
				
				listview.setAdapter(paixuadapter);
				paixuadapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangaopaixu);
		init();
	}

	private void init() {
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		spinner = (Spinner) findViewById(R.id.spinner);

		rb_no_sign = (RadioButton) findViewById(R.id.rb_no_sign);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_sign = (RadioButton) findViewById(R.id.rb_sign);
		rb_refusal = (RadioButton) findViewById(R.id.rb_refusal);

		listview = (ListView) findViewById(R.id.listview);

		person = Utils.readUserInfo(this);

		
		iv_back.setOnClickListener(this);
		rb_no_sign.setOnClickListener(this);
		rb_all.setOnClickListener(this);
		rb_sign.setOnClickListener(this);
		rb_refusal.setOnClickListener(this);

		dangao_list = new ArrayList<DanGaoorder>();
		
		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeOptions);
		adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterTwo);

		// A Spinner reports its initial selection once its adapter is set, so this callback also
		// runs the screen's first query with changeValue "0".
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				timeOption = (String) spinner.getSelectedItem();
				arg0.setVisibility(View.VISIBLE);
				// Labels map to ChangeValue codes: "不限"→"0", "14:00前"→"1", "14:00后"→"2". They must
				// match the entries of timeOptions.
				if (timeOption.equals("不限")) {
					changeValue = "0";
				} else if (timeOption.equals("14:00前")) {
					changeValue = "1";
				} else if (timeOption.equals("14:00后")) {
					changeValue = "2";
				}
				queryOrder();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The radio buttons pick the (sortType, date) pair: rb_no_sign (0, today), rb_all (1,
		// today), rb_sign (0, tomorrow), rb_refusal (1, tomorrow).
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.rb_all:
			sortType = "1";
			date = "今日";
			queryOrder();
			break;
		case R.id.rb_no_sign:
			sortType = "0";
			date = "今日";
			queryOrder();
			break;
		case R.id.rb_sign:
			sortType = "0";
			date = "明日";
			queryOrder();
			break;
		case R.id.rb_refusal:
			sortType = "1";
			date = "明日";
			queryOrder();
			break;
		}
	}
	
	
	
	/**
	 * 获取订单
	 */
	@SuppressLint("SimpleDateFormat")
	private void queryOrder(){
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		// The current time goes into the JSON, so each request's string, and therefore its
		// signature, differs.
		String timestamp = df.format(new Date());// 获取动态时间提交动态时间撮 (用以加密MD5)
		json = getGetOrderJson(timestamp);

		Log.i("TEST", "查询数据---" + json);
		// sign must be computed over the exact json string that run() sends; both fields are
		// written here, before the thread starts.
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);
		mProgressDialog.show();
		// Each call starts its own thread, so quick repeated clicks send overlapping requests, and
		// the reply that arrives last decides what the list shows.
		new Thread(this).start();
	}
	
	/**
	 * 获取请求的json
	 */
	private String getGetOrderJson(String timestamp) {

		JSONObject jsonObject = new JSONObject();
		try {
			
			// uid comes from the user info read in init, so init must run before any query.
			jsonObject.put("uid", person.getId());
			jsonObject.put("date", date);
			jsonObject.put("ChangeValue", changeValue);
			jsonObject.put("sortType", sortType);
			jsonObject.put("timestamp", timestamp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {

		// Blocking network call on the worker thread. The reply goes back to the handler with what
		// = Utils.DANGAOPAIXU.
		String result = ServiceUtils.getMember(json, sign, methodName);
		// The message goes to handler, which processes it on the main thread where it was created;
		// there the UI can be touched.
		Message msg = handler.obtainMessage();
		msg.what = Utils.DANGAOPAIXU;
		msg.obj = result;
		msg.sendToTarget();
	}
	
	public void dataNullShow(String msg, String back) {
		// a reply that comes after the screen has closed shows no dialog
		if (isFinishing())
			return;
		MyDialog.Builder builder = new MyDialog.Builder(DanGaoPaiXuActivity.this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(msg);
		builder.setNegativeButton(back, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
