/*
 * Lets the user draw a signature to refuse delivery of the order passed in the intent, then
 * uploads it as "RejectDelivery". On send, the drawing is saved as a PNG in the public Pictures
 * folder and read back as bytes. The bytes are Base64-encoded into a JSON request with the user,
 * the order id and a timestamp, which is signed and then sent by MyTask off the main thread. On
 * status 200 the local image is deleted and a dialog closes the screen; any other parsed status
 * shows the reply's Msg and closes it; an empty or unparseable reply shows a network error and
 * keeps the screen open.
 */
package com.zaltetia.sign;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.Order;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.BASE64Encoder;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.tools.Utils;
import com.zaltetia.view.SignView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class RefusalActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private SignView signView;
	private Button btn_clear;
	private Button btn_send;
	Person person;
	Order order;
	String methodName = "RejectDelivery";
	/**
	 * Set in onClick before getUploadFileJosn reads it, so the encoding must come before the JSON
	 * is built.
	 */
	String data;// 签字图像的Base64处理
	byte[] imageBytes;
	FileInputStream fis;
	String sign;
	String json;// 拼接的json数据
	String image_path;// 保存的图片路径名
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry an "order" extra holding an Order.
		order = (Order) this.getIntent().getExtras().get("order");
		person = Utils.readUserInfo(this);
		setContentView(R.layout.activity_refusal);
		initView();
		setListener();

	}

	private void initView() {
		signView = (SignView) findViewById(R.id.signView);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			signView.clear();
			break;
		case R.id.btn_send:// 点击发送时才上传服务器
			// If the image cannot be saved, nothing is read or sent.
			if (saveSignImage()) {
				try {
					// The stream is closed by readInputStream after the last chunk.
					fis = new FileInputStream(image_path);
					imageBytes = readInputStream(fis);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				String timestamp = df.format(new Date());
				data = new BASE64Encoder().encode(imageBytes);
				json = getUploadFileJosn(timestamp);// 拼接拒收订单JSON数据

				// Signed after json is complete, because the signature covers the whole string,
				// Base64 image included.
				sign = MD5Util.getMD5Encoding(json, Utils.publicKey, "UTF-8");
				MyTask mTask = new MyTask();
				// Parameter order json, sign, methodName matches the indices that doInBackground
				// reads.
				mTask.execute(json, sign, methodName);
				Log.i("kkkkkkkk", json);
			}

			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public boolean saveSignImage() {
		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 获取SD卡是否就绪
				Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT).show();
				return false;
			}
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);// 获取SD卡的图片文件夹路径
			path.mkdirs();// 新建文件夹路径
			Calendar c = Calendar.getInstance();// 获取日期对象
			// The id and the date fields are joined with no padding or separators, and
			// Calendar.MONTH is zero-based. For example, minute 1 with second 23 and minute 12
			// with second 3 both give "123".
			String name = person.getId() + c.get(Calendar.YEAR)
					+ c.get(Calendar.MONTH) + c.get(Calendar.DATE)
					+ c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)
					+ c.get(Calendar.SECOND) + ".png";// 生成图片名字
			image_path = path.getPath() + "/" + name;
			// saveToFile may throw FileNotFoundException, which is caught below and reported with
			// a toast.
			signView.saveToFile(image_path);
			return true;
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "保存失败！\n" + e, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// 将输入流读取为字节数组
	public static byte[] readInputStream(InputStream inputStream)
			throws Exception {
		// Reads 1 KB chunks until read returns -1, then closes both streams and returns all the
		// bytes.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		inputStream.close();
		return bos.toByteArray();
	}
	// 拼接拒收订单数据
	private String getUploadFileJosn(String timestamp) {
		JSONObject object = new JSONObject();
		try {
			object.put("uid", person.getId());
			object.put("uName", person.getLoginName());
			object.put("oid", order.getOrder_id());
			object.put("base64Str", data);
			object.put("timestamp", timestamp);
		} catch (JSONException e) {
			System.out.println("上传文件拼接Json异常");
			e.printStackTrace();
		}
		Log.i("2222222222", object.toString());
		return object.toString();
	}

	class MyTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(RefusalActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("图片上传中...");
			// Not cancelable, so the user cannot dismiss it while the upload runs.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; when there is no SOAP result, getMember returns a
			// status-600 JSON.
			String result = ServiceUtils.getMember(params[0], params[1],
					params[2]);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			Log.i("TEST", "MyTask---" + result);
			JSONObject object = null;
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The local status-600 fallback parses here, so it takes the non-200 branch; only an
			// empty or unparseable reply reaches the network toast.
			if (object != null) {
				if ("200".equals(object.optString("Status"))) { // 如果服务器返回上传成功状态
					// The saved PNG is deleted only after a confirmed upload; on failure it stays
					// in the Pictures folder.
					File file = new File(image_path); // 删除本地保存的上传的图片
					if (file.exists()) {
						file.delete();
					}
					show("拒收成功");
				} else {
					Toast.makeText(RefusalActivity.this,
							object.optString("Msg"), Toast.LENGTH_SHORT).show();
					// Any non-200 status closes the screen after the toast, so the user cannot
					// retry from here.
					finish();
				}
			} else {
				Toast.makeText(RefusalActivity.this, R.string.networkerr,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The dialog's OK button both dismisses it and finishes the activity.
	 */
	public void show(String msg) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}
}
