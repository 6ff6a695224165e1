/*
 * Holds shared constants: labels for relative days, integer codes, web-service connection settings
 * and signing parameters. It also has static helpers that read the saved user profile, decode a
 * resource bitmap cheaply, check connectivity and read the app's version name. Each helper works
 * only through the Context it is given.
 */
package com.zaltetia.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltetia.bean.Person;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	// 今日
	public final static String TODAY = "今日";
	// 昨日
	public final static String YESTERDAY = "昨日";
	// 明日
	public final static String TOMORROW = "明日";
	/**
	 * All these codes are distinct (16 to 25, then 32 to 36); a new code should not reuse any of
	 * them.
	 */
	public final static int LOGIN_CODE = 16;
	public final static int ALLORDER_CODE = 17;
	public final static int DELIVERYPERSON_CODE = 18;
	public final static int DISTRIBUTIONORDER = 19;
	public final static int NOSIGNORDER_CODE = 20;
	public final static int GETORDER_INFO_CODE = 21;
	public final static int SIGN_CODE = 22;
	public final static int DANGAOPAIXU = 23;
	public final static int DANGAOSHUAXIN = 24;
	public final static int NADANGAO = 25;
	public final static int NADANGAOY = 32;
	public final static int GETPURCHASELIST = 33;
	public final static int GETPURCHASEDETAIL = 34;
	public final static int SCANPURCHASE = 35;
	public final static int CONFIRMPURCHASE = 36;
	
	public final static String NAMESPACE = "http://tempuri.org/";
	public final static String MEMBER_SOAP_ACTION = "http://tempuri.org/IDelivery/";
	public final static String MEMBER_URL = "https://delivery.example//Delivery.svc?wsdl";
	//验证秘钥
	public static String publicKey = "YOUR_SIGNING_KEY"; 
	public static String input_charset = "UTF-8";
	public static String Around = "0";

	// 读取账户信息
	public static Person readUserInfo(Context c) {
		// Reads the "user" preferences file. A key that was never written yields its default:
		// "err" for most fields, a guest display name for loginName and "" for QRCode.
		SharedPreferences settings = c.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Person p = new Person();
		p.setId(settings.getString("id", "err"));
		p.setName(settings.getString("name", "err"));
		p.setPhone(settings.getString("phone", "err"));
		p.setStations(settings.getString("stations", "err"));
		p.setInsertTime(settings.getString("insertTime", "err"));
		p.setRoles(settings.getString("roles", "err"));
		p.setLoginName(settings.getString("loginName", "热爱蛋糕的游客"));
		p.setLoginPwd(settings.getString("loginPwd", "err"));
		p.setQRCode(settings.getString("QRCode", ""));
		return p;
	}

	// 以最省内存的方式读取本地资源的图片
	public static Bitmap readBitMap(Context c, int resId) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, so a 100x100 image takes
		// 20,000 bytes rather than 40,000.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These flags let the system purge the pixel data under memory pressure and decode it
		// again from the shared input later.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = c.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 判断是否有网络连接
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager c = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network this is null and the method returns false; a network that is
		// still connecting counts as connected.
		NetworkInfo ni = c.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

	// 得到当前版本
	public static String getLocalVersion(Context ctx) {
		// This empty string is returned if the package lookup fails.
		String localVersion = "";
		try {
			PackageInfo packageInfo = ctx.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0);
			localVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}
}
