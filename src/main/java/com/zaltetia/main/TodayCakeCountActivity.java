/*
 * Fetches a member's cake counts from a remote service each time the screen comes to the front,
 * and shows them in a list. A worker thread builds a JSON body holding the member's uid and a
 * timestamp. It signs that body with MD5Util and calls ServiceUtils.getMember, then posts the raw
 * reply to a Handler on the main thread. The handler closes the progress dialog and parses the
 * reply. It then refills the one shared list in place and tells the adapter to redraw; if the list
 * ends up empty, it opens an alert.
 */
package com.zaltetia.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.TodayCakeCountAdapter;
import com.zaltetia.bean.Cake;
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

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class TodayCakeCountActivity extends BaseActivity{

	ListView lv_today_cake_count;
	ImageView iv_back;
	TodayCakeCountAdapter adapter;
	List<Cake> list;
	private ProgressDialog mProgressDialog;
	Person person = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a Person under the key "person"; each query in onResume
		// sends this member's id.
		person = (Person) getIntent().getExtras().get("person");
		setContentView(R.layout.activity_todaycakecount);
		initView();
		setListener();
	}

	/** 初始化视图 **/
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_today_cake_count = (ListView) findViewById(R.id.lv_today_cake_count);
		// The list is created once and shared with the adapter, so later refreshes must change
		// this same instance rather than replace it.
		list = new ArrayList<Cake>();
		adapter = new TodayCakeCountAdapter(list, this);
		lv_today_cake_count.setAdapter(adapter);
	}

	/** 设置监听器 **/
	private void setListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** Activity返回 执行查询 **/
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and on every return to the screen, so the counts are fetched
		// again each time.
		queryTodayCakeCount(person);
	}

	/** 查询蛋糕数量 **/
	private void queryTodayCakeCount(final Person person) {
		// one dialog for the screen, so a query that starts while another loads leaves none behind
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(TodayCakeCountActivity.this);
		// Cancelling only hides the dialog; the thread keeps running and its reply is still
		// handled.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("获取数据中，请稍候...");
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timestamp uses the device's local time to the second and is sent as part of
				// the signed body.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timestamp = df.format(new Date());
				String json = getGetTodayCakeCountJson(person.getId(), timestamp);
				// The signature covers this exact JSON string, so the body must not be changed
				// after signing.
				String sign = MD5Util.getMD5Encoding(json, Utils.publicKey,Utils.input_charset);
				String methodName = "GetCakeCountByMember";
				// This is a blocking network call, which is why it runs off the main thread; the
				// reply reaches the handler as a plain String.
				String result = ServiceUtils.getMember(json,sign,methodName);
				// The message goes to TodayCakeCountHandler, which was created on the main thread,
				// so the handler's UI work runs there.
				Message msg = TodayCakeCountHandler.obtainMessage();
				msg.what = 16;
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}

	/** 设置查询当天蛋糕数量必要参数 **/
	public String getGetTodayCakeCountJson(String uid, String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	//处理读取服务器返回的信息：当天蛋糕数量
	Handler TodayCakeCountHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch, so every outcome closes it.
			mProgressDialog.dismiss();
			JSONObject object = null;
			String result = (String) msg.obj;
			Log.i("TEST", "result---" + result);
			// An empty reply is not parsed, which leaves object null and leads to the network
			// check below.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 16) {
				if (object != null) {
					// A status other than "200" only shows the server's Msg; the list is still
					// parsed from the same reply.
					if (!"200".equals(object.optString("Status")))
						Toast.makeText(TodayCakeCountActivity.this, object.optString("Msg"), Toast.LENGTH_SHORT).show();
					// Clearing first makes each refresh replace the old rows instead of adding to
					// them.
					if (list.size() > 0) {
						list.clear();
					}
					list.addAll(JsonPares.getTodayCakeCountJson(result));
					if(list.size() == 0){
						dataNullShow("订单为空！", "返回");
					}
					adapter.notifyDataSetChanged();
				} else {
					// A missing or unparseable reply shows a message only when the device is
					// offline; otherwise nothing is shown.
					if (!Utils.isNetworkConnected(TodayCakeCountActivity.this))
						Toast.makeText(TodayCakeCountActivity.this, R.string.networkerr, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	public void dataNullShow (String msg, String back){
		// a reply that comes after the screen has closed shows no dialog
		if (isFinishing())
			return;
    	// The alert has only one button, which just closes it and leaves the screen open.
    	MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(msg);
		builder.setNegativeButton(back, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(!isFinishing()){
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
    }
}
