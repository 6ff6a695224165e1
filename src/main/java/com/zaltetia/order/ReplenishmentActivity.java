/*
 * Shows a paged list of replenishment orders for the logged-in user, filtered by a status picked
 * from radio tabs. Each load builds a JSON request from the user, page, page size, timestamp and
 * status, signs it, and starts a new thread that runs this activity's run method. The service
 * reply goes back to the handler on the main thread. The handler reads the total count, shows or
 * hides the paging buttons, refills list_product and refreshes the adapter. The json and sign
 * fields are shared with that thread, so PurchaseList must set them before the thread starts.
 */
package com.zaltetia.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.DanGaoorder;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.main.QrCodeActivity;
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
 * 补货订单列表
 * 
 */
public class ReplenishmentActivity extends BaseActivity implements
		View.OnClickListener, Runnable {
	private ImageView iv_back;
	private Button btn_last;
	private Button btn_refresh;
	private Button btn_next;
	private ListView list;
	private RadioGroup ll_button;
	List<DanGaoorder> list_product;
	SimpleDateFormat df;
	private ProgressDialog mProgressDialog;
	/**
	 * One-based page number sent as currentPage; tab changes reset it to 1, and the previous and
	 * next buttons move it by one.
	 */
	int currentPage = 1;// 当前页面
	/**
	 * Page size sent as pageSize; the next-page arithmetic and the handler's button visibility
	 * test both divide or compare by it.
	 */
	int currentSize = 5;// 页面条目
	/**
	 * Taken from the reply's Msg field; the next button works out the last page from it.
	 */
	int totalCount;// 最大条目数
	/**
	 * Sent as OrderStatus in every request, and also read by the adapter to hide each row's
	 * replenish button for completed orders.
	 */
	String orderStatus = "配送中";// 订单状态
	String sign, json;
	/**
	 * Service method name handed to ServiceUtils.getMember together with the request and its
	 * signature.
	 */
	String methodName = "GetPurchaseList";
	/**
	 * Loaded in onResume, which runs before any request is built, since GetPurchaseList reads its
	 * id and login name.
	 */
	Person person;
	ReplenishmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replenishment);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_button = (RadioGroup) findViewById(R.id.ll_button);
		list = (ListView) findViewById(R.id.list);
		btn_last = (Button) findViewById(R.id.btn_last);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_back.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(ReplenishmentActivity.this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		list_product = new ArrayList<DanGaoorder>();
		adapter = new ReplenishmentAdapter(ReplenishmentActivity.this);
		list.setAdapter(adapter);
		// A tab change reloads from the first page with the new status.
		ll_button.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currentPage = 1;
				switch (checkedId) {
				case R.id.daibuhuo:
					orderStatus = "配送中";
					PurchaseList();
					break;
				case R.id.yibuhuo:
					orderStatus = "已完成";
					PurchaseList();
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_last:
			// Pages start at 1, so on page 1 only a toast is shown and nothing is fetched.
			if (currentPage > 1) {
				currentPage -= 1;
				PurchaseList();
			} else {
				Toast.makeText(ReplenishmentActivity.this, R.string.last,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_refresh:
			PurchaseList();
			break;
		case R.id.btn_next:
			// The page count is totalCount / currentSize, plus one when there is a remainder. For
			// totalCount 12 and size 5, count is 2 and temp is 2, so there are 3 pages and next
			// works while currentPage is below 3. For totalCount 10, count is 0 and next stops at
			// page 2.
			int count = totalCount % currentSize;
			int temp = totalCount / currentSize;
			if (totalCount >= currentSize) {
				if (count != 0 && currentPage < (temp + 1)) {
					currentPage += 1;
					PurchaseList();
				} else if (count == 0 && currentPage < temp) {
					currentPage += 1;
					PurchaseList();
				} else {
					Toast.makeText(ReplenishmentActivity.this, R.string.next,
							Toast.LENGTH_SHORT).show();
				}
			} else if (totalCount < currentSize) {
				Toast.makeText(ReplenishmentActivity.this, R.string.next,
						Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		person = Utils.readUserInfo(ReplenishmentActivity.this);
		// Runs on every resume, so coming back from the detail or QR screen reloads the current
		// page.
		PurchaseList();

	}

	// 获取补货订单列表
	private String GetPurchaseList(String time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", person.getId());
			jsonObject.put("uName", person.getLoginName());
			// Page size and page number are sent as strings, not JSON numbers.
			jsonObject.put("pageSize", "" + currentSize);
			jsonObject.put("currentPage", "" + currentPage);
			jsonObject.put("timestamp", time);
			jsonObject.put("OrderStatus", orderStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 获取补货订单列表
	 */
	private void PurchaseList() {
		// The timestamp uses the device's default time zone and goes inside the signed JSON, so
		// each request's signature differs.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date());
		json = GetPurchaseList(time);
		Log.i("TEST", "查询数据---" + json);
		// The signature is computed over the exact JSON string that is sent. It must be made after
		// json is built, or the two will not match.
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
				Utils.input_charset);
		mProgressDialog.show();
		// Each call starts its own thread. run reads json and sign when it executes, so a second
		// call made before that thread runs replaces the values it sends.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// The network call runs off the main thread. The reply goes through the handler because
		// only the main thread may update views and the dialog.
		String result = ServiceUtils.getMember(json, sign, methodName);
		Message msg = handler.obtainMessage();
		msg.what = Utils.GETPURCHASELIST;
		msg.obj = result;
		msg.sendToTarget();

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "查询---" + result);
			JSONObject object = null;
			// An empty reply, or one that fails to parse, leaves object null. That sends control
			// to the network check below.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.GETPURCHASELIST) {

				if (object != null) {
					/**
					 * 发送成功200
					 * 
					 */
					if ("200".equals(object.optString("Status"))) {

						String temp = object.optString("Msg");
						if (!temp.equals("")) {
							totalCount = Integer.parseInt(temp);
							// The paging buttons appear only when there is more than one page. For
							// example, 6 orders with size 5 shows them, while exactly 5 hides
							// them.
							if (totalCount > currentSize) {
								btn_last.setVisibility(View.VISIBLE);
								btn_next.setVisibility(View.VISIBLE);
							} else {
								btn_last.setVisibility(View.INVISIBLE);
								btn_next.setVisibility(View.INVISIBLE);
							}
						}

					} else {
						Toast.makeText(ReplenishmentActivity.this,
								object.optString("Msg"), Toast.LENGTH_SHORT)
								.show();
					}
					// The list is replaced after both the success branch and the error-toast
					// branch, so the old rows never stay next to a new reply.
					if (list_product.size() > 0) {
						list_product.clear();
					}
					list_product.addAll(JsonPares.GetPurchaseList(result));
					if (list_product.size() == 0) {
						// An empty page brings up the alert dialog, and the adapter is still
						// notified so the cleared list is drawn.
						dataNullShow("订单为空！", "返回");
					}
					adapter.notifyDataSetChanged();
				} else {
					// A null reply gives a toast only when the device has no network. Otherwise
					// nothing is shown and the old rows remain.
					if (!Utils.isNetworkConnected(ReplenishmentActivity.this)) {
						Toast.makeText(ReplenishmentActivity.this,
								R.string.networkerr, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};

	/**
	 * 数据为空提示框
	 */
	public void dataNullShow(String strErrorString, String str) {
		// a reply that comes after the screen has closed shows no dialog
		if (isFinishing())
			return;
		MyDialog.Builder builder = new MyDialog.Builder(
				ReplenishmentActivity.this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(strErrorString);
		builder.setNegativeButton(str,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Reads the activity's list_product directly, so the activity refreshes it with
	 * notifyDataSetChanged instead of passing new data in.
	 */
	class ReplenishmentAdapter extends BaseAdapter {
		Context context;

		public ReplenishmentAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list_product == null ? 0 : list_product.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the order; callers that need the order index list_product
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the row's views so getView can reach them through the tag.
		 */
		class ViewHoudler {
			TextView order_numble, tv_name, tv_address, tv_date;
			Button bt_buhuo;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup par) {
			ViewHoudler houdler = null;
			// 每次都重新加载条目布局
			if (houdler == null) {
				houdler = new ViewHoudler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.laout_replenishment, par, false);
				convertView.setTag(houdler);
			} else {
				houdler = (ViewHoudler) convertView.getTag();
			}
			houdler.order_numble = (TextView) convertView
					.findViewById(R.id.order_numble);
			houdler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			houdler.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			houdler.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			houdler.bt_buhuo = (Button) convertView.findViewById(R.id.bt_buhuo);
			houdler.order_numble.setText(list_product.get(position)
					.getOrderId());
			houdler.tv_name.setText("自助货架名称："
					+ list_product.get(position).getRemarks());
			houdler.tv_date.setText("送货日期："
					+ list_product.get(position).getDeliveryDate());
			houdler.tv_address.setText("地址："
					+ list_product.get(position).getAddress());
			// 已完成则补货按钮消失
			if (orderStatus.equals("已完成")) {
				houdler.bt_buhuo.setVisibility(View.GONE);
			} else {
				houdler.bt_buhuo.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ReplenishmentDetails.class);
					// ReplenishmentDetails reads this OrderId extra to request the order's
					// details.
					intent.putExtra("OrderId", list_product.get(position)
							.getOrderId());
					startActivity(intent);
				}
			});
			houdler.bt_buhuo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, QrCodeActivity.class);
					// The rows value is turned into a string and passed as shopNo, the same extra
					// the detail screen's countersign button sends.
					intent.putExtra("shopNo",
							"" + list_product.get(position).getRows());
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

}
