/*
 * Lists the cakes a courier has to take, filtered by a time slot chosen in a spinner. Each spinner
 * selection calls queryOrder, which signs a timestamped JSON request holding uid and ChangeValue,
 * then starts a worker thread. run() sends the request as "GetTakeCake" and posts the reply to
 * handler. handler refills cake_list in place, updates the taken-count label and notifies the
 * adapter, which was bound once in init.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.NaCakeAdapter;
import com.zaltetia.bean.NaDangao;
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
 * 拿蛋糕
 */
public class NaDanGaoActivity extends BaseActivity implements View.OnClickListener, Runnable{
	
	private ImageView iv_back;
	private TextView tv_dangaonum;
	private Spinner spinner;
	
	String[] timeOptions = {"不限", "14:00前", "14:00后"};
	String timeOption;
	
	private ProgressDialog mProgressDialog;
	Person person;
	SimpleDateFormat df;
	
	String json;
	/**
	 * Static, so one value is shared by every instance of this screen and by any class that reads
	 * it.
	 */
	public static String changeValue = "0";//时间段
	String sign;
	
	/**
	 * Holds the last parsed reply; init sets it to an empty object so the handler has one to read
	 * before any parse.
	 */
	NaDangao nadangao;
	List<NaDangao> cake_list;
	private ListView nadangao_list;
	NaCakeAdapter nadangaoAdapter;
	
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "查询---" + result);
			JSONObject object = null;
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.NADANGAO) {
				
				// Cleared first, so a reply other than "200" leaves the list empty.
				cake_list.clear();
				if (object != null) {
					if ("200".equals(object.optString("Status"))) {
						// The reply is parsed into nadangao only when its Msg field is non-empty;
						// the list added below comes from whatever nadangao holds.
						if(!object.optString("Msg").equals("")){
							nadangao = JsonPares.getNaDangao(result);
						}
						cake_list.addAll(nadangao.getNadangao_list());
					} else if ("101".equals(object.optString("Status"))) {
						dataNullShow("订单为空！", "返回");
					} else {
						// The server's Msg text is shown as the toast; a null object (empty or
						// unparseable reply) shows no message, only the emptied list.
						Toast.makeText(NaDanGaoActivity.this, object.optString("Msg"), Toast.LENGTH_LONG).show();
					}
				}
				// The taken count is shown only when there are rows; otherwise the label is
				// blanked.
				if(cake_list.size() > 0){
					tv_dangaonum.setText("已拿蛋糕：" + nadangao.getTakeNum());
				}else{
					tv_dangaonum.setText("");
				}
				// The adapter was built on cake_list in init, so notifying it is enough; no new
				// adapter is needed.
				nadangaoAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nadangao);
		
		init();
	}
	
	private void init() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取订单中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		spinner = (Spinner) findViewById(R.id.spinner);
		nadangao_list = (ListView) findViewById(R.id.nadangao_list);
		tv_dangaonum = (TextView) findViewById(R.id.tv_dangaonum);
		
		person = Utils.readUserInfo(this);
		
		iv_back.setOnClickListener(this);
		
		cake_list = new ArrayList<NaDangao>();
		nadangao = new NaDangao();
		// The adapter gets the count label as well as the list it displays.
		nadangaoAdapter = new NaCakeAdapter(this, cake_list, tv_dangaonum);
		nadangao_list.setAdapter(nadangaoAdapter);
		
		ArrayAdapter<String> adapterTwo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeOptions);
		adapterTwo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterTwo);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same label-to-code mapping as timeOptions: "0" means no limit, "1" before 14:00,
				// "2" after.
				timeOption = (String) spinner.getSelectedItem();
				arg0.setVisibility(View.VISIBLE);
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
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
	/**
	 * 获取请求的json
	 */
	private String getGetOrderJson(String timestamp) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			 
			// Unlike the sorting screen, this request carries no date or sortType, only the time
			// slot.
			jsonObject.put("uid", person.getId());
			jsonObject.put("ChangeValue", changeValue);
			jsonObject.put("timestamp", timestamp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * 获取订单
	 */
	@SuppressLint("SimpleDateFormat")
	private void queryOrder(){
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String timestamp = df.format(new Date());// 获取动态时间提交动态时间撮 (用以加密MD5)
		json = getGetOrderJson(timestamp);
		
		Log.i("TEST", "查询数据---" + json);
		// Signed over the same json string that run() sends; both fields must be set before the
		// thread starts.
		sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);
		mProgressDialog.show();
		new Thread(this).start();
	}

	@Override
	public void run() {
		
		// Worker-thread request to "GetTakeCake". The reply comes back as what = Utils.NADANGAO, the
		// code the handler checks.
		String result = ServiceUtils.getMember(json, sign, "GetTakeCake");
		// The reply is tagged Utils.NADANGAO; the handler ignores any other code.
		Message msg = handler.obtainMessage();
		msg.what = Utils.NADANGAO;
		msg.obj = result;
		msg.sendToTarget();
	}
	
	public void dataNullShow(String msg, String back) {
		// a reply that comes after the screen has closed shows no dialog
		if (isFinishing())
			return;
		MyDialog.Builder builder = new MyDialog.Builder(NaDanGaoActivity.this);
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
