/*
 * Fetches the orders for the signed-in person's station and opens one in OrderInfoActivity when
 * tapped. The spinner writes the chosen time window into the static Utils.Around. getGetOrderJson
 * reads it back when the request is built, so the last selection applies to every later query,
 * including refreshes. queryOrder builds, signs and sends the GetYclOrders request off the main
 * thread. AllOrderHandler then refills the one list object that the adapter also holds.
 */
package com.zaltetia.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.OrderManagerAdapter;
import com.zaltetia.bean.Order;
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

/**
 * Lists the orders for the person's station, filtered by the time window chosen in the spinner.
 * Each query runs on a worker thread and is posted back to AllOrderHandler with what
 * Utils.ALLORDER_CODE.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class OrderManagerActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView iv_back;
	TextView tv_stations;
	Button btn_refresh;
	List<Order> list;
	ListView lv_all_order_list;
	OrderManagerAdapter adapter;
	Person person;
	private ProgressDialog mProgressDialog;
	private Spinner spinner;
	String timeOption;
	String[] timeOptions = { "不限", "14:00前", "14:00后" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with a "person" extra; its id and stations feed every query
		// and the header text.
		person = (Person) getIntent().getExtras().get("person");
		setContentView(R.layout.activity_order_manager);
		// initView must run before initData, because initData passes mProgressDialog to the
		// adapter and writes to tv_stations, both created in initView.
		initView();
		initData();

		// 设置下拉列表的风格
		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeOptions);
		// 将adapter 添加到spinner中
		adapterTwo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterTwo);
		// 请用户选择
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeOption = (String) spinner.getSelectedItem();
				parent.setVisibility(View.VISIBLE);

				//获取选择的时间段
				if (timeOption.equals("不限")) {
					Utils.Around = "0";
				} else if (timeOption.equals("14:00前")) {
					Utils.Around = "1";
				} else if (timeOption.equals("14:00后")) {
					Utils.Around = "2";
				}
				queryOrder(person);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	// Created while the activity is constructed on the main thread, so handleMessage runs there
	// and can touch the list, adapter and dialogs. An empty reply leaves jsonObject null, the same
	// as a reply that fails to parse.
	Handler AllOrderHandler = new Handler() {
		public void handleMessage(Message msg) {

			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "result---" + result);
			JSONObject jsonObject = null;
			if (!result.equals("")) {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.ALLORDER_CODE) {
				// Status 600 is ServiceUtils' own reply when the service can't be reached.
				if (jsonObject != null && !"600".equals(jsonObject.optString("Status"))) {
					String status = jsonObject.optString("Status");
					if ("200".equals(status)) {
					}
					// The list is the same object the adapter holds, so it is cleared and refilled
					// in place; assigning a new list would leave the adapter showing the old rows.
					if (list.size() > 0) {
						list.clear();
					}
					// JsonPares parses the raw result string again rather than reusing jsonObject.
					list.addAll(JsonPares.getOrderJson(result));
					adapter.notifyDataSetChanged();
					if (list.size() < 1) {
						dataNullShow("订单为空！", "返回");
					}
				} else {
					// If the network is up but the reply was 600 or unparsable, nothing is shown.
					if (!Utils.isNetworkConnected(OrderManagerActivity.this)) {
						Toast.makeText(OrderManagerActivity.this,
								R.string.networkerr, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};

	private void initData() {
		tv_stations.setText(person.getStations());
		list = new ArrayList<Order>();
		// The adapter gets this screen's list, handler and progress dialog, so any message it
		// sends through the handler arrives in handleMessage above.
		adapter = new OrderManagerAdapter(list, this, AllOrderHandler,
				mProgressDialog);
		lv_all_order_list.setAdapter(adapter);
		lv_all_order_list.setVerticalScrollBarEnabled(true);
		lv_all_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, which matches the visible rows because the
				// adapter shares this list.
				Order order = list.get(position);
				Intent intent = new Intent(OrderManagerActivity.this,
						OrderInfoActivity.class);

				intent.putExtra("order", order);
				intent.putExtra("person", person);
				startActivity(intent);

			}
		});

	}

	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		tv_stations = (TextView) findViewById(R.id.tv_stations);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		iv_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		lv_all_order_list = (ListView) findViewById(R.id.lv_all_order_list);
		spinner = (Spinner) findViewById(R.id.spinner);

	}

	// 订单查询jsonobject
	public String getGetOrderJson(String uid, String station, String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("station", station);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("Around", Utils.Around);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("4444444444444444444", jsonObject.toString());
		return jsonObject.toString();
	}

	// 查询订单
	public void queryOrder(final Person person) {
		mProgressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The timestamp is placed in the JSON before signing, so the signature covers it.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String timestamp = df.format(new Date());
				String json = getGetOrderJson(person.getId(),
						person.getStations(), timestamp);
				// The signature is computed over the exact JSON string that is sent, using the
				// shared key and charset from Utils.
				String sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
						Utils.input_charset);
				String methodName = "GetYclOrders";
				String result = ServiceUtils.getMember(json, sign, methodName);
				// obtainMessage ties the message to AllOrderHandler, so sendToTarget delivers the
				// reply to the main thread.
				Message msg = AllOrderHandler.obtainMessage();
				msg.what = Utils.ALLORDER_CODE;
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();

	}

	// Shows a one-button alert whose button only dismisses it.
	public void dataNullShow(String msg, String back) {
		// a reply that comes after the screen has closed shows no dialog
		if (isFinishing())
			return;
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(msg);
		builder.setNegativeButton(back,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Refresh repeats the query with whatever time window Utils.Around currently holds.
		case R.id.btn_refresh:
			queryOrder(person);
			break;
		}
	}

}
