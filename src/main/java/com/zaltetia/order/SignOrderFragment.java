/*
 * Shows one page of orders with status "已完成" for the stored user and for the date passed in the
 * host activity's intent, fetched from a remote service. Each onResume reloads the user and date,
 * then queryOrder builds a JSON request, signs it with the MD5 helper, shows a progress dialog and
 * starts a thread that runs run(). run passes the raw reply to the handler as message 0x11. The
 * handler then updates the record count, the paging buttons and the shared list on the main
 * thread. The request and signature travel through the fields json and sign, so queryOrder sets
 * both before the thread starts.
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

/**
 * ValidFragment is suppressed for the constructor that takes an Activity; when the system
 * re-creates the fragment it uses the empty constructor, and onCreate fills in activity.
 */
@SuppressLint({ "SimpleDateFormat","HandlerLeak", "ValidFragment" })
public class SignOrderFragment extends Fragment implements Runnable,View.OnClickListener{
	Button btn_last;//上一页
	Button btn_next;//下一页
	Button btn_refresh;//刷新
	ListView lv_all_order_list;
	View view;
	SimpleDateFormat df;
	String date;//查询的时间
	String json;
	String sign;
	Person person;
	OrderAdapter adapter;
	List<Order> list;
	String methodName = "DeliveryOrders";
	// Set from the Msg field of a status-200 reply and used by the next-page check; it stays 0
	// until such a reply arrives.
	int totalCount;//最大记录数
	// One-based page number; onResume does not reset it, so coming back re-queries the same page.
	int currentPage = 1;
	int currentSize = 5; // 默认每次查询5条数据
	private ProgressDialog mProgressDialog;
	private Activity activity;//当前Activity对象
	public SignOrderFragment() {
	}
	public SignOrderFragment(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();//系统重建时经空构造方法而来
		Log.i("TEST", "signorder----oncreate");
	}
	@Override
	public void onResume() {
		Log.i("TEST", "signorder----onResume");
		// Runs on every resume, so the list is fetched again each time the fragment becomes
		// visible.
		person = Utils.readUserInfo(activity);
		date = activity.getIntent().getStringExtra("date");
		queryOrder();
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TEST", "signorder----onCreateView");
		view = inflater.inflate(R.layout.activity_order, container,false);
		initView();
		setListener();
		return view;
	}
	 
	private void initView() {
		// initView runs in onCreateView, which comes before onResume, so the dialog exists before
		// queryOrder shows it.
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		btn_last = (Button) view.findViewById(R.id.btn_last);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		lv_all_order_list = (ListView) view
				.findViewById(R.id.lv_all_order_list);
		// The adapter, the row click listener and the handler all share this one list, and the
		// handler refills it in place so the adapter keeps seeing the same object.
		list = new ArrayList<Order>();
		adapter = new OrderAdapter(list, activity);
		lv_all_order_list.setAdapter(adapter);
		lv_all_order_list.setVerticalScrollBarEnabled(true);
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
	
	private String getGetOrderJson(String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", person.getId());
			jsonObject.put("uName", person.getLoginName());
			// Page size and page number are sent as strings, not as JSON numbers.
			jsonObject.put("pageSize", "" + currentSize);
			jsonObject.put("currentPage", "" + currentPage);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("date", date);
			jsonObject.put("orderStatus", "已完成");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void queryOrder() {
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp has second precision and is part of the signed JSON.
		String timestamp = df.format(new Date());
		json = getGetOrderJson(timestamp);
		Log.i("TEST", "查询数据---" + json);
		// The signature covers this exact json string, so it is computed after json is built and
		// before run reads both fields.
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);
		mProgressDialog.show();
		new Thread(this).start();
	}

	 @Override
	public void run() {
		// Blocking network call, kept off the main thread; when there is no SOAP result it returns
		// a status-600 JSON instead.
		String result = ServiceUtils.getMember(json, sign, methodName);
		// The handler was created on the main thread when the fragment was built, so handleMessage
		// runs there and can touch views.
		Message msg = handler.obtainMessage();
		msg.what = 0X11;
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_last:
			if (currentPage > 1) {
				currentPage--;
				queryOrder();
			} else {
				Toast.makeText(activity, R.string.last, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_next:
			// Example with a page size of 5: a totalCount of 12 gives a remainder of 2 and a
			// quotient of 2, so next is allowed while the page is below 3. A totalCount of 10
			// gives a remainder of 0, so it stops after page 2. A totalCount of 3 only shows the
			// toast.
			int count = totalCount % currentSize;
			int temp = totalCount / currentSize;
			if (totalCount >= currentSize) {
				if (count != 0 && (currentPage < (temp + 1))) {
					currentPage++;
					queryOrder();
				} else if (count == 0 && (currentPage < temp)) {// 没有余数，判断是否是最后一页

					currentPage++;
					queryOrder();

				} else {
					Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (totalCount < currentSize) {
				Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_refresh:
			queryOrder();
			break;
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any parsing, so it also closes on empty or bad
			// replies.
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			JSONObject object = null;
			// An empty or unparseable reply leaves object null, which falls through to the network
			// check.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 0X11) {
				// Status 600 is the fallback that ServiceUtils builds when the service gives no
				// result.
				if (object != null && !"600".equals(object.optString("Status"))) {//600：连不上服务
					if ("200".equals(object.optString("Status"))) {
						String temp = object.optString("Msg");
						if (!temp.equals("")) {
							totalCount = Integer.parseInt(temp);
							// The paging buttons are shown only when the records fill more than
							// one page.
							if (totalCount > currentSize) {
								btn_last.setVisibility(View.VISIBLE);
								btn_next.setVisibility(View.VISIBLE);
							}else{
								btn_last.setVisibility(View.INVISIBLE);
								btn_next.setVisibility(View.INVISIBLE);
							}
						}
					}
					// The list is cleared and refilled for every non-600 reply, not only status
					// 200, using JsonPares on the whole reply.
					if (list.size() > 0) {
						list.clear();
					}
					list.addAll(JsonPares.getOrderJson(result));
					if (list.size() == 0) {
						dataNullShow("订单为空！", "返回");
					}
					adapter.notifyDataSetChanged();
				} else {
					// The toast appears only if the device reports no connection; otherwise a
					// failed reply is dropped silently.
					if (!Utils.isNetworkConnected(activity)) {
						Toast.makeText(activity, R.string.networkerr,
								Toast.LENGTH_SHORT).show();

					}
				}
			}
		};
	};
	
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
