/*
 * Shows one page of the person's refused orders for the "date" in the host activity's intent, five
 * rows per page. onCreateView builds the views, progress dialog and list, and onResume then
 * reloads the person and date and queries again. Every return to the fragment therefore refetches
 * the current page. queryOrder builds and signs the request on the main thread into the json and
 * sign fields, then starts a thread on this fragment. Its run sends the DeliveryOrders reply to
 * handler, which stores the total count that the page buttons check.
 */
package com.zaltetia.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.OrderAdapter;
import com.zaltetia.bean.Order;
import com.zaltetia.bean.Person;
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

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ValidFragment" })
public class RefusalOrderFragment extends Fragment implements Runnable,
		View.OnClickListener {
	Button btn_refresh;
	ListView lv_all_order_list;
	OrderAdapter adapter;
	List<Order> list;
	Button btn_last;
	Button btn_next;
	Person person;
	private ProgressDialog mProgressDialog;
	SimpleDateFormat df;
	// json and sign are written by queryOrder just before it starts the thread, and run reads
	// whatever queryOrder last built.
	String json;
	String sign;
	String methodName = "DeliveryOrders";
	// currentPage counts from 1 and is kept across refreshes and resumes, so refresh and resume
	// reload the same page.
	int currentPage = 1;
	// Page size, sent as "pageSize" and used in the last-page arithmetic in onClick.
	int currentSize = 5;
	String date;
	// Taken from "Msg". It stays 0 until the first successful response.
	int totalCount;
	private Activity activity;
	View view;

	public RefusalOrderFragment() {
	}

	// initView, onResume and the handler all use activity; onCreate sets it again from the host,
	// since a fragment that the system recreates comes through the empty constructor.
	public RefusalOrderFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Log.i("TEST", "refusalorder----oncreate");
	}

	@Override
	public void onResume() {
		Log.i("TEST", "refusalorder----onResume");
		//获取用户信息
		person = Utils.readUserInfo(activity);
		//设置日期
		date = activity.getIntent().getStringExtra("date");
		// onResume follows onCreateView, so mProgressDialog and the list exist when queryOrder
		// shows the dialog.
		queryOrder();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TEST", "refusalorder----onCreateView");
		view = inflater.inflate(R.layout.activity_order, container, false);
		initView();
		setListener();
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		btn_last = (Button) view.findViewById(R.id.btn_last);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		lv_all_order_list = (ListView) view.findViewById(R.id.lv_all_order_list);

		// The adapter holds this same list; the handler only clears and refills it, and row taps
		// index it by position.
		list = new ArrayList<Order>();
		adapter = new OrderAdapter(list, activity);
		lv_all_order_list.setAdapter(adapter);
		lv_all_order_list.setVerticalScrollBarEnabled(true);
		// 监听
		lv_all_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order order = list.get(position);
				Intent intent = new Intent(activity, OrderInfoActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("person", person);
				startActivity(intent);

			}
		});
	}

	private void setListener() {
		btn_last.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	// 拒收订单jsonobject
	private String getGetOrderJson(String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", person.getId());
			jsonObject.put("uName", person.getLoginName());
			jsonObject.put("pageSize", "" + currentSize);
			jsonObject.put("currentPage", "" + currentPage);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("date", date);
			jsonObject.put("orderStatus", "拒收");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	// 查询订单
	private void queryOrder() {
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = df.format(new Date());
		json = getGetOrderJson(timestamp);
		Log.i("TEST", "查询数据---" + json);
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
				Utils.input_charset);
		mProgressDialog.show();
		new Thread(this).start();
	}

	// Created during construction on the main thread, so handleMessage can update views and the
	// list directly.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 关闭对话框
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			JSONObject jsonObject = null;
			if (!result.equals("")) {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 20 is the only what value, set by run.
			if (msg.what == 20) {
				// Status 600 is ServiceUtils' own reply when the service can't be reached.
				if (jsonObject != null && !"600".equals(jsonObject.optString("Status"))) {
					String status = jsonObject.optString("Status");
					if ("200".equals(status)) {
						// 获取总条数
						String temp = jsonObject.optString("Msg");
						// A missing "Msg" leaves totalCount and the buttons as they were. The
						// buttons show only when there is more than one page: a total of 5 hides
						// them, and a total of 6 shows them.
						if (!temp.equals("")) {
							// 赋值总条数 判断是否可以继续加载
							totalCount = Integer.parseInt(temp);
							if (totalCount > currentSize) {
								btn_last.setVisibility(View.VISIBLE);
								btn_next.setVisibility(View.VISIBLE);
							} else {
								btn_last.setVisibility(View.INVISIBLE);
								btn_next.setVisibility(View.INVISIBLE);
							}
						}
					}
					if (list.size() > 0) {
						list.clear();
					}
					list.addAll(JsonPares.getOrderJson(result));
					// An empty page raises the alert, and the adapter is still notified so the
					// cleared rows disappear.
					if (list.size() == 0) {
						dataNullShow("订单为空！", "返回");
					}
					adapter.notifyDataSetChanged();
				} else {
					if (!Utils.isNetworkConnected(activity)) {
						Toast.makeText(activity, R.string.networkerr,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			queryOrder();
			break;
		case R.id.btn_last:
			// The previous button stops at page 1 and shows a toast instead of querying.
			if (currentPage > 1) {
				currentPage--;
				queryOrder();
			} else {
				Toast.makeText(activity, R.string.last, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next:
			// Last page is ceil(totalCount / currentSize). For 12 rows the last page is 3 (count
			// 2, temp 2), and for 10 rows it is 2 (count 0).
			int count = totalCount % currentSize;
			int temp = totalCount / currentSize;
			// With fewer rows than one page, for example a total of 3, or 0 before any reply,
			// there is a single page, so next only shows a toast.
			if (totalCount >= currentSize) {
				if (count != 0 && currentPage < temp + 1) {
					currentPage++;
					queryOrder();
				} else if (count == 0 && currentPage < temp) {
					currentPage++;
					queryOrder();
				} else {
					Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT).show();

				}
			} else if (totalCount < currentSize) {
				Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void run() {
		// Blocking service call on the worker thread; the result string, possibly empty, goes to
		// handler.
		String result = ServiceUtils.getMember(json, sign, methodName);
		// 设置信息 发送handler
		Message msg = handler.obtainMessage();
		msg.what = 20;
		msg.obj = result;
		msg.sendToTarget();
	}

	// Shows a one-button alert on the host activity whose button only dismisses it.
	public void dataNullShow(String msg, String back) {
		// a reply that comes after the screen has closed shows no dialog
		if (activity.isFinishing())
			return;
		MyDialog.Builder builder = new MyDialog.Builder(activity);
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

}
