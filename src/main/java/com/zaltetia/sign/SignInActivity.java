/*
 * Collects a handwritten signature for a delivery order and uploads it along with the current
 * location. Tapping send shows a blocking progress dialog, checks storage and coarse-location
 * permissions, then starts the location client. Each non-null location fix saves the signature as
 * a PNG, Base64-encodes it, builds a timestamped JSON body, signs it with MD5Util and posts it
 * from a background task. The order of steps matters because the shared fields (image_path, data,
 * json, sign and the location strings) are filled in one step and read in the next. A server
 * status of "200" deletes the PNG and shows a confirmation dialog that closes the screen.
 */
package com.zaltetia.sign;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

/**
 * 签收界面
 */
@SuppressLint("SimpleDateFormat")
public class SignInActivity extends BaseActivity implements View.OnClickListener{
	
	Order order;
	String image_path;
	private TextView tv_text;
	private Button btn_clear, btn_send;
	private ImageView iv_back;
	private SignView signView;
	ProgressDialog pd;
	Person person;
	/**
	 * Passed as the third task argument, naming the remote method ServiceUtils.getMember calls.
	 */
	String methodName ="DeliverySignForItNew";//请求上传文件的方法名,
	String json;
	String sign;
	FileInputStream fis;
	byte[] lsbt;
	String data;
	
	private final int  PERMISSION_REQUEST_CODE = 1;
	private String[] PERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry a serialized Order under "order"; initView reads its text
		// right away.
		order = (Order) getIntent().getExtras().get("order");
		person = Utils.readUserInfo(this);
		//开始定位
		mLocationClient = new LocationClient(getApplicationContext());
	    //声明LocationClient类
	    mLocationClient.registerLocationListener( myListener );    //注册监听函数
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
	    option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
	    option.setCoorType("bd09ll");//百度坐标
	    option.setOpenGps(true);//可选，默认false,设置是否使用gps
	    option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
	    option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
	    option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
	    mLocationClient.setLocOption(option);
		setContentView(R.layout.activity_sign);
		initView();
		setListener();
	}
	
	private void initView() {
		signView = (SignView) findViewById(R.id.signView);
		tv_text = (TextView) findViewById(R.id.tv_text);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_text.setText(order.getText());	
		// Not cancelable, so the user cannot dismiss it mid-flow; every failure path and the task
		// result dismiss it.
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("图片上传中...");
		pd.setCancelable(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates when the screen is hidden; the next send starts the client again.
		mLocationClient.stop();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回按钮
			finish();
			break;
			
		case R.id.btn_clear://清空签名
			signView.clear();
			break;
			
		case R.id.btn_send://发送签名
			// Shown before the permission check so the spinner covers both the permission dialog
			// and the location wait.
			pd.show();
			if(lacksPermissions(PERMISSIONS)){
				ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
			}else{
				mLocationClient.start();
			}
			break;

		default:
			break;
		}
	}

	//是否缺少权限
	public boolean lacksPermissions(String... permissions) {
        // Returns true as soon as any one permission is denied, e.g. storage granted but coarse
        // location denied gives true on the second entry.
        boolean flag = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                flag = true;
                break;
            }
        }
        return flag;
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty grantResults array also passes hasAllPermissionsGranted, so location starts in
		// that case too.
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            mLocationClient.start();
        } else {
            pd.dismiss();
            Toast.makeText(this, "请打开读写手机存储权限和定位权限", Toast.LENGTH_LONG).show();
        }
		// Runs after this activity's own handling, so dismissal or location start happens first.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Only denial counts as failure; an empty array returns true.
	 */
	protected boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
		

	
	public  boolean saveSignImage() {
		try {
			// Without mounted external storage there is nowhere to write the PNG, so the flow
			// stops here and closes the spinner.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				pd.dismiss();
				Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT).show();
				return false;
			}
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// Creates the public Pictures directory if absent; the return value is ignored.
			path.mkdirs();
			Calendar c = Calendar.getInstance();
			// The name is built from the user id and the calendar fields with no separators, so a
			// later send in another second gets a different name.
			String name = person.getId()+c.get(Calendar.YEAR) + c.get(Calendar.MONTH)+ c.get(Calendar.DAY_OF_MONTH)+ c.get(Calendar.HOUR_OF_DAY)+ c.get(Calendar.MINUTE)+ c.get(Calendar.SECOND) + ".png";
			// Stored in a field because the location callback and onPostExecute read this same
			// path later.
			image_path = path.getPath() + "/" + name;
			signView.saveToFile(image_path);
		} catch (FileNotFoundException e) {
			pd.dismiss();
			Toast.makeText(this, "保存失败！\n" + e, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	//读取流
    public static byte[] readInputStream(InputStream inputStream) throws Exception
    {
        // Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives an
        // empty array. Both streams are closed before returning.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        while((len = inputStream.read(buffer)) != -1)
        {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }
	
	/**
	 * 上传文件的json
	 * @param timestamp 时间戳
	 * @return json字符串
	 */
	private String getUploadFileJosn(String timestamp){

		JSONObject jo = new JSONObject();

		try {
			jo.put("uid", person.getId());
			jo.put("uName", person.getLoginName());
			jo.put("oid", order.getOrder_id());
			// data must already hold the Base64 image; the location callback sets it just before
			// calling this.
			jo.put("base64Str", data);
			jo.put("timestamp", timestamp);
			// Location fields start as empty strings, so they go out empty unless a fix has
			// arrived.
			jo.put("CurrentLng", longitude);
			jo.put("CurrentLat", latitude);
			jo.put("CuAddress", addr);
			jo.put("Version", Utils.getLocalVersion(getApplicationContext()));
		} catch (JSONException e) {
			System.out.println("上传文件拼接Json异常");
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	 //地图定位
	 private LocationClient mLocationClient = null;
	 private MyLocationListener myListener = new MyLocationListener();
	 /**
	  * Written by the location callback and read by getUploadFileJosn.
	  */
	 private String latitude = "";//纬度
	 private String longitude = "";//经度
	 private String addr = "";//地址
	 //定位回调函数
	private class MyLocationListener extends BDAbstractLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix ends the attempt and leaves the user to tap send again.
			if (location == null) {
				pd.dismiss();
				Toast.makeText(SignInActivity.this, "签收失败，请重新签收！", Toast.LENGTH_LONG).show();
			} else {
				latitude = location.getLatitude()+"";
				longitude = location.getLongitude()+"";
				// Appending "" turns a null address into the text "null".
				addr = location.getAddrStr()+"";
				// Continues only when the PNG was written, so image_path points to a real file.
				if(saveSignImage()){
					try {
						fis = new FileInputStream(image_path);
						lsbt= readInputStream(fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Encodes the bytes just read from the saved PNG.
					data = new BASE64Encoder().encode(lsbt);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					String timestamp = df.format(new Date()); 
					json = getUploadFileJosn(timestamp);
					// The signature covers this exact json string, so both must be sent together
					// unchanged.
					sign = MD5Util.getMD5Encoding(json, Utils.publicKey,"UTF-8");
					MyTask mTask = new MyTask();
					// Argument order must match the params indices read in doInBackground: body,
					// signature, method name.
					mTask.execute(json, sign, methodName);
				}
			}
		}
	}
	
	
	
	
	class MyTask extends AsyncTask<String, Integer, String> {
		
		long totalSize;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread so the network call does not block the UI.
			String result = ServiceUtils.getMember(params[0], params[1],params[2]);//发送请求
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			Log.i("TEST", "MyTask---" + result);
			Log.i("========", json);
			Log.i("========", sign);
			JSONObject resultObj = null;
			// An empty response skips parsing and leaves resultObj null, which leads to the
			// network error toast.
			if (!result.equals("")) {
				try {
					resultObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (resultObj != null) {
				// Status is compared as text, so both a numeric and a string 200 match.
				if ("200".equals(resultObj.optString("Status"))) {
					File f=new File(image_path);
					if(f.exists()){
						// The local PNG is removed only after a confirmed upload; on other
						// outcomes it stays in Pictures.
						f.delete();
					} 
					show("签收成功");
				} else {
					Toast.makeText(SignInActivity.this, resultObj.optString("Msg"),Toast.LENGTH_SHORT).show();
					// A server-side rejection closes the screen, while a network error keeps it
					// open so send can be retried.
					finish();
				}
			} else {
				Toast.makeText(SignInActivity.this, R.string.networkerr,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void show(String str) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(str);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the dialog also closes the signing screen.
				finish();
			}
		});
		builder.create().show();
	}
}
