/*
 * Shows the details of one replenishment order, named by the OrderId extra. On every resume it
 * builds a JSON request from that id and a timestamp, signs it, and fetches the reply on a new
 * thread running this activity's run method. The reply goes back to the handler on the main
 * thread, which fills the text views and sets a new adapter for the item list. The json and sign
 * fields are written before the thread starts and read inside it. shopNo comes from the reply and
 * is null until a successful reply arrives; the countersign button passes it on to the QR screen.
 */
package com.zaltetia.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.ReplenishmentDetailsAdapter;
import com.zaltetia.bean.NaDangao;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.main.QrCodeActivity;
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
 * 补货订单详情
 * 
 */
public class ReplenishmentDetails extends BaseActivity implements
		View.OnClickListener, Runnable {
	private TextView tv_orderStatus, tv_orderNumber, tv_orderTime,
			tv_deliveryTerminal, tv_orderAddress, tv_deliveryDate,
			tv_deliveryMan, countersign, tv_name, tv_nameTEL, tv_salesman,
			tv_salesmanTEL;
	private MyListView listview;
	private ImageView iv_back;

	private NaDangao nadangao;
	String sign, json;
	/**
	 * Service method name handed to ServiceUtils.getMember together with the signed request.
	 */
	String methodName = "GetPurchaseDetail";
	SimpleDateFormat df;
	private ProgressDialog mProgressDialog;
	ReplenishmentDetailsAdapter adapter;
	/**
	 * orderID comes from the launching intent. shopNo is filled only by a successful reply and is
	 * sent as the shopNo extra to the QR screen.
	 */
	String orderID, shopNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laout_details);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
		tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
		tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
		tv_deliveryTerminal = (TextView) findViewById(R.id.tv_deliveryTerminal);
		tv_orderAddress = (TextView) findViewById(R.id.tv_orderAddress);
		tv_deliveryDate = (TextView) findViewById(R.id.tv_deliveryDate);
		tv_deliveryMan = (TextView) findViewById(R.id.tv_deliveryMan);
		countersign = (TextView) findViewById(R.id.countersign);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nameTEL = (TextView) findViewById(R.id.tv_nameTEL);
		tv_salesman = (TextView) findViewById(R.id.tv_salesman);
		tv_salesmanTEL = (TextView) findViewById(R.id.tv_salesmanTEL);
		listview = (MyListView) findViewById(R.id.listview);
		iv_back.setOnClickListener(this);
		countersign.setOnClickListener(this);
		// Read only once, at creation; every later reload in onResume asks for this same order.
		orderID = getIntent().getStringExtra("OrderId");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so returning from the QR screen shows the order's updated
		// status.
		PurchaseDetail();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.countersign:
			Intent intent = new Intent(ReplenishmentDetails.this,
					QrCodeActivity.class);
			// Before the first successful reply, shopNo is still null, so the QR screen gets a
			// null extra.
			intent.putExtra("shopNo", shopNo);
			startActivity(intent);
			break;
		}

	}

	// 获取补货订单详情
	private String GetPurchaseDetail(String time) {
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so a missing OrderId extra
			// sends a request without OrderId.
			jsonObject.put("OrderId", orderID);
			jsonObject.put("timestamp", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 获取补货订单详情
	 */
	private void PurchaseDetail() {
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = df.format(new Date());
		json = GetPurchaseDetail(time);
		Log.i("TEST", "查询数据---" + json);
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
				Utils.input_charset);
		mProgressDialog.show();
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Runs on the background thread; the view updates happen in handleMessage on the main
		// thread.
		String result = ServiceUtils.getMember(json, sign, methodName);
		Message msg = handler.obtainMessage();
		// This is the value handleMessage checks before it reads the reply.
		msg.what = Utils.GETPURCHASEDETAIL;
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
			// An empty reply, or one that fails to parse, leaves object null, and that leads to
			// the network check below.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.GETPURCHASEDETAIL) {

				if (object != null) {
					/**
					 * 发送成功200
					 * 
					 */
					if ("200".equals(object.optString("Status"))) {
						if (nadangao == null) {
							nadangao = new NaDangao();
						}
						nadangao = JsonPares.GetPurchaseDetail(result);
						// A completed order hides the countersign button, so the QR screen cannot
						// be opened for it.
						if (nadangao.getStatue().equals("已完成")) {
							// 代表已完成
							countersign.setVisibility(View.GONE);
						} else {
							countersign.setVisibility(View.VISIBLE);
						}
						// The reply's ID is kept as shopNo for the countersign button.
						shopNo = nadangao.getID();
						tv_orderStatus
								.setText("订单状态：" + nadangao.getStatue());
						tv_orderNumber.setText("订单号："
								+ nadangao.getOrderId());
						tv_orderTime.setText("下单时间："
								+ nadangao.getCakePartNum());
						tv_deliveryTerminal.setText("配送站：" + nadangao.getProductName());
						tv_orderAddress.setText("配送地址："
								+ nadangao.getSize());
						tv_deliveryDate.setText("配送时间："
								+ nadangao.getOType());
						tv_deliveryMan.setText("配送员：" + nadangao.getNO());
						tv_name.setText("公司联系人："
								+ nadangao.getCompanyUserName());
						tv_nameTEL.setText("TEL:"
								+ nadangao.getCompanyUserPhone());
						tv_salesman.setText("销售员：" + nadangao.getSaleName());
						tv_salesmanTEL
								.setText("TEL：" + nadangao.getSalePhone());
						// A new adapter is made for each successful reply, so the item list always
						// shows the latest items.
						adapter = new ReplenishmentDetailsAdapter(
								ReplenishmentDetails.this,
								nadangao.getNadangao_list());
						listview.setAdapter(adapter);

					} else {
						Toast.makeText(ReplenishmentDetails.this,
								object.optString("Msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// A null reply gives a toast only when there is no network; otherwise the
					// earlier contents stay on screen.
					if (!Utils.isNetworkConnected(ReplenishmentDetails.this)) {
						Toast.makeText(ReplenishmentDetails.this,
								R.string.networkerr, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};
}
