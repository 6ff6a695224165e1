/*
 * Lists cake delivery orders for one date and lets the user insert an order into the sort sequence
 * or remove it, sending each change to a remote service. When sortType is "0" each row shows
 * insert and sort buttons; any other value shows a delete button and the row number. A button
 * click stores the target row in shared fields (num, orderId, sortNum, type). queryOrder then
 * builds signed JSON from those fields and calls the service on a worker thread. The main-thread
 * handler applies a successful reply by renumbering the rows and removing the item at num.
 */
package com.zaltetia.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.DanGaoorder;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DangaoPaixuAdapter extends BaseAdapter {

	Context context;
	List<DanGaoorder> dangao_list;
	/**
	 * sortType picks which buttons each row shows. date is sent unchanged in every request.
	 */
	String sortType;
	String date;

	public DangaoPaixuAdapter(Context context,
			List<DanGaoorder> dangao_list, String date,
			String sortType) {
		super();
		this.context = context;
		this.dangao_list = dangao_list;
		this.date = date;
		this.sortType = sortType;
	}

	@Override
	public int getCount() {
		// dangao_list is used without a null check, so it must be non-null from construction
		// onward.
		return dangao_list.size();
	}

	@Override
	public Object getItem(int position) {
		return dangao_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DangaoHolder holder = null;
		if (convertView == null) {
			holder = new DangaoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dangaopaixu_item, parent, false);
			holder.charu = (Button) convertView.findViewById(R.id.charu);
			holder.paixu = (Button) convertView.findViewById(R.id.paixu);
			holder.shanchu = (Button) convertView.findViewById(R.id.shanchu);
			holder.shunxu = (TextView) convertView.findViewById(R.id.shunxu);
			holder.shijian = (TextView) convertView.findViewById(R.id.shijian);
			holder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);
			holder.remarks = (TextView) convertView.findViewById(R.id.remarks);
			holder.vip = (ImageView) convertView.findViewById(R.id.vip);
			holder.tv_zhunshida = (TextView) convertView
					.findViewById(R.id.zhunshida);
			
			convertView.setTag(holder);
		} else {
			holder = (DangaoHolder) convertView.getTag();
		}
		// The row number is stored as a string and is later parsed with Integer.parseInt in the
		// handler, so non-empty values must be integers.
		holder.shunxu.setText(dangao_list.get(position).getRows());
		holder.shijian.setText(dangao_list.get(position).getDeliveryDate()
				+ " " + dangao_list.get(position).getDeliveryTime());
		holder.dizhi.setText(dangao_list.get(position).getAddress());
		holder.remarks.setText("备注:" + dangao_list.get(position).getRemarks());
		holder.paixu.setText("排序:" + dangao_list.get(position).getSortNum());
		// The VIP icon shows only when the sign equals "1", and the punctual-delivery label only
		// when punctuality equals "1".
		if (dangao_list.get(position).getKaSign().equals("1")) {
			holder.vip.setVisibility(View.VISIBLE);
		} else {
			holder.vip.setVisibility(View.GONE);
		}

		if (dangao_list.get(position).getPunctuality().equals("1")) {
			holder.tv_zhunshida.setVisibility(View.VISIBLE);
		} else {
			holder.tv_zhunshida.setVisibility(View.GONE);
		}
		if (sortType.equals("0")) {
			holder.charu.setVisibility(View.VISIBLE);
			holder.paixu.setVisibility(View.VISIBLE);
			holder.shanchu.setVisibility(View.GONE);
			holder.shunxu.setVisibility(View.GONE);
		} else {
			holder.charu.setVisibility(View.GONE);
			holder.paixu.setVisibility(View.GONE);
			holder.shanchu.setVisibility(View.VISIBLE);
			holder.shunxu.setVisibility(View.VISIBLE);
		}

		// Listeners are reattached on every bind so that a recycled row's buttons capture this
		// call's position rather than the one from its previous use.
		holder.charu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The insert button only records the target and opens the dialog. The dialog's
				// confirm button supplies sortNum and sets type.
				num = position;
				orderId = dangao_list.get(position).getOrderId();
				dialog();
			}
		});
		holder.paixu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sort sends the row's existing sortNum with type "add". Delete does the same with
				// type "del". Both use the same service method.
				type = "add";
				num = position;
				sortNum = dangao_list.get(num).getSortNum();
				orderId = dangao_list.get(position).getOrderId();
				queryOrder();
			}
		});
		holder.shanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type = "del";
				num = position;
				sortNum = dangao_list.get(num).getSortNum();
				orderId = dangao_list.get(position).getOrderId();
				queryOrder();
			}
		});
		return convertView;
	}

	@SuppressLint("InflateParams")
	private void dialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = dialog.getWindow().getLayoutInflater()
				.inflate(R.layout.dialog_dangao, null, false);
		// The content view and size are applied to the window after show(), so they replace the
		// default AlertDialog layout that show() installs.
		dialog.getWindow().setContentView(view);
		// Let the soft keyboard show for the input field
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Width is the screen width minus 100 and height is half the screen width; for example,
		// screenW 1080 gives a 980 by 540 dialog.
		dialog.getWindow().setLayout(BaseActivity.screenW-100, BaseActivity.screenW/2);

		final EditText et = (EditText) view.findViewById(R.id.shuru);
		Button queding = (Button) view.findViewById(R.id.queding);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only empty input is rejected, and the dialog stays open when that happens. Any
				// other text is sent as SortNum without a numeric check.
				sortNum = et.getText().toString().trim();
				if (sortNum.equals("")) {
					Toast.makeText(context, "请填写排序号", Toast.LENGTH_SHORT).show();
					return;
				}
				type = "add";
				// queryOrder reads num and orderId as stored by the insert click that opened this
				// dialog.
				queryOrder();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * These fields are shared by the click handlers, queryOrder and the handler. Each click
	 * overwrites them, and the handler reads num when the reply arrives.
	 */
	String orderId, sortNum, sign, json, type;
	int num;
	ProgressDialog mProgressDialog;

	@SuppressLint("SimpleDateFormat")
	private void queryOrder() {
		// The timestamp uses the device's default time zone and goes inside the JSON that is
		// signed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String timestamp = df.format(new Date());
		json = getGetOrderJson(timestamp);
		Log.i("TEST", "查询数据---" + json);
		// The signature is computed over exactly the JSON string that is sent, using
		// Utils.publicKey and Utils.input_charset.
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
				Utils.input_charset);
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("请稍候...");
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
		// The call runs off the main thread; what Utils.DANGAOSHUAXIN routes the result to the handler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Both "add" and "del" requests use the DeliveryOrdersSortInsert method; the type
				// field inside the JSON tells them apart.
				String result = ServiceUtils.getMember(json, sign,
						"DeliveryOrdersSortInsert");
				Message msg = handler.obtainMessage();
				msg.what = Utils.DANGAOSHUAXIN;
				msg.obj = result;
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	private String getGetOrderJson(String timestamp) {

		Person person = Utils.readUserInfo(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MemberID", person.getId());
			jsonObject.put("DeliveryOrderId", orderId);
			jsonObject.put("SortNum", sortNum);
			jsonObject.put("date", date);
			jsonObject.put("type", type);
			jsonObject.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "数据---" + result);
			JSONObject jsonObject = null;
			// An empty reply, or one that fails to parse, leaves jsonObject null, which leads to
			// the network error toast below.
			if (!result.equals("")) {
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (msg.what) {
			case Utils.DANGAOSHUAXIN:
				if (jsonObject != null) {
					String status = jsonObject.optString("Status");
					if ("200".equals(status)) {
						// Every item's sortNum is set to the reply's Data value. Rows numbered
						// after the removed row move up by one. For example, with rows 1, 2, 3 and
						// num at row 2, row 3 becomes 2, and after the removal the list reads 1,
						// 2. Items with an empty row value are skipped.
						for (int i = 0; i < dangao_list.size(); i++) {
							dangao_list.get(i).setSortNum(
									jsonObject.optString("Data"));
							if (!dangao_list.get(i).getRows().equals("")) {
								if (Integer.parseInt(dangao_list.get(num)
										.getRows()) < Integer
										.parseInt(dangao_list.get(i).getRows())) {
									dangao_list
											.get(i)
											.setRows(
													(Integer.parseInt(dangao_list
															.get(i).getRows()) - 1)
															+ "");
								}
							}
						}
						// The item leaves this list on success for both "add" and "del", and
						// notifyDataSetChanged redraws the rows.
						dangao_list.remove(num);
						notifyDataSetChanged();
					} else {
						// Connectivity is checked only to choose the message: a network error when
						// offline, otherwise the server's Msg text.
						if (!Utils.isNetworkConnected(context)) {
							Toast.makeText(context, R.string.networkerr, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context,
									jsonObject.optString("Msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(context, R.string.networkerr, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * Holds one row's views, stored as the row's tag so recycled rows skip the findViewById calls.
	 */
	private class DangaoHolder {

		Button charu, paixu, shanchu;
		TextView shunxu, shijian, dizhi, remarks, tv_zhunshida;
		ImageView vip;

	}

}
