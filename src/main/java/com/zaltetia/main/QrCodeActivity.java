/*
 * Scans a QR code with the zxing CaptureFragment and turns the scanned text into a signed purchase
 * lookup. The analyze callback builds a JSON request and its MD5 signature into the json and sign
 * fields on the main thread, shows a progress dialog and starts a worker thread. run() posts the
 * service reply back through handler, which dismisses the dialog and opens Commit with the raw
 * reply when Status is "200". Otherwise it shows the reply's Msg. Either way it then finishes the
 * screen. A failed decode shows a toast and finishes at once.
 */
package com.zaltetia.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.adapter.ReplenishmentDetailsAdapter;
import com.zaltetia.bean.Person;
import com.zaltetia.order.Commit;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeActivity extends FragmentActivity implements Runnable {

    Person person;
    String shopNo;
    // 接口方法名
    String methodName = "ScanPurchase";
    String sign;
    String json;
    SimpleDateFormat df;
    // 这里的ProgressDialog就是我们要显示的东西，放在外面是为了方便在任何地方调用隐藏或显示的方法
    private ProgressDialog mProgressDialog;
    private CaptureFragment mCaptureFragment;
    ReplenishmentDetailsAdapter adapter;
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            PurchaseDetail(result);

        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(QrCodeActivity.this, "解析失败", Toast.LENGTH_LONG).show();
            QrCodeActivity.this.finish();
        }
    };
    // 接收任务后台执行返回的数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            String result = (String) msg.obj;
            Log.i("TEST", "查询---" + result);
            JSONObject object = null;
            // An empty reply, or one that fails to parse, leaves object null; the screen then
            // finishes with no toast and no new activity.
            if (!result.equals("")) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 回送主页面
            if (msg.what == Utils.SCANPURCHASE) {
                if (object != null) {
                    if ("200".equals(object.optString("Status"))) {
                        Intent resultIntent = new Intent(QrCodeActivity.this, Commit.class);
                        resultIntent.putExtra("JSONObject", result);
                        startActivity(resultIntent);
                    } else {
                        Toast.makeText(QrCodeActivity.this, object.optString("Msg"), Toast.LENGTH_LONG).show();
                    }

                }
                // Reached for every SCANPURCHASE message, whether or not Commit was opened.
                QrCodeActivity.this.finish();
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        // Cancelling only hides the dialog; the request thread keeps running, and its reply still
        // dismisses the dialog and finishes the screen.
        mProgressDialog = new ProgressDialog(this);
        // 可通过回退按钮取消ProgressDialog
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle("获取数据中，请稍候...");
        mProgressDialog.setMessage("Loading...");
        shopNo = getIntent().getStringExtra("shopNo");
        person = Utils.readUserInfo(this);
        // A missing extra becomes an empty string, so the request always carries a ShopNo value.
        if (shopNo == null) {
            shopNo = "";
        }
        findViewById(R.id.tv_qrcode_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QrCodeActivity.this.finish();
                    }
                });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mCaptureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(mCaptureFragment, R.layout.layout_qrcode);
        mCaptureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_my_container, mCaptureFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the library's shared CameraManager teardown after the activity's own.
        CameraManager.get().onDestroy();
    }

    /**
     * 获取请求数据
     *
     * @param ScanUrl 扫描得到的内容
     * @param timestamp 请求时间
     * @return 请求的JSON字符串
     */
    private String GetPurchaseDetail(String ScanUrl, String timestamp) {
        // With org.json, putting a null value removes the key, so a null user id would leave uid
        // out of the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", person.getId());
            jsonObject.put("ScanUrl", ScanUrl);
            jsonObject.put("ShopNo", shopNo);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 执行后台任务
     *
     * @param ScanUrl 扫描得到的内容
     */
    private void PurchaseDetail(String ScanUrl) {
        // The timestamp is local time to the second in 24-hour form, and it is part of the JSON
        // that gets signed.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new Date());
        json = GetPurchaseDetail(ScanUrl, timestamp);
        Log.i("TEST", "查询数据---" + json);
        // sign is an MD5 over this exact json string with the shared key and charset, so json must
        // not change between here and the request.
        sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
                Utils.input_charset);
        // 启动任务后打开 ProgressDialog
        mProgressDialog.show();
        // 启动线程
        new Thread(this).start();
    }

    /**
     * Runs off the main thread; json and sign were written before Thread.start, which makes them
     * visible here.
     */
    @Override
    public void run() {
        String result = ServiceUtils.getMember(json, sign,
                methodName);
        Message msg = handler.obtainMessage();
        msg.what = Utils.SCANPURCHASE;
        msg.obj = result;
        msg.sendToTarget();
    }
}
