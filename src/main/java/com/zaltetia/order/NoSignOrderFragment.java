/*
 * Lists the orders in one status for the date passed in the host activity's intent, one page of
 * currentSize at a time. onResume reads the saved user and the date and calls queryOrder, which
 * builds and signs the request and starts a worker thread running run(). run calls
 * ServiceUtils.getMember and posts the raw reply to the handler. On the main thread the handler
 * dismisses the progress dialog, updates totalCount and the paging buttons, and refills the list
 * behind the adapter. The paging buttons move currentPage and query again, and tapping a row opens
 * OrderInfoActivity with that order and the user.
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

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ValidFragment" })
public class NoSignOrderFragment extends Fragment implements Runnable,
        View.OnClickListener {
    Person person;
    View view;
    OrderAdapter adapter;
    List<Order> list;
    ListView lv_all_order_list;
    SimpleDateFormat df;
    Button btn_last;
    Button btn_refresh;
    Button btn_next;
    String date;

    private ProgressDialog mProgressDialog;

    // Service method name passed to ServiceUtils.getMember for each query.
    String methodName = "DeliveryOrders";
    // Set by queryOrder on the main thread and read by run() on the worker thread, so both must be
    // assigned before the thread starts.
    String json;
    String sign;
    // Filled only from the "Msg" field of a 200 reply and stays 0 until the first one arrives; the
    // next-page arithmetic in onClick depends on it.
    int totalCount;
    // Pages are 1-based; currentSize is the page size sent with each request.
    int currentPage = 1;
    int currentSize = 5;
    // 查询的订单状态，AllOrderFragment 以 "" 查询全部
    String orderStatus = "配送中";
    // The handler binds to the thread that creates the fragment, which is the main thread, so
    // handleMessage may touch views and the adapter.
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            String result = (String) msg.obj;
            Log.i("TEST", "JSON---" + result);
            JSONObject object = null;
            // An empty reply leaves object null, so it takes the else branch below.
            if (!result.equals("")) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
            case Utils.NOSIGNORDER_CODE:
                // Status 600 is ServiceUtils' own reply when the service can't be reached.
                if (object != null && !"600".equals(object.optString("Status"))) {
                    // Only a 200 status updates totalCount and the paging buttons, but any parsed
                    // status other than 600 still refills the list. With 12 orders and a page size
                    // of 5 both buttons show; with 5 or fewer they are hidden.
                    if ("200".equals(object.optString("Status"))) {
                        String temp = object.optString("Msg");
                        if(!temp.equals("")){
                        totalCount = Integer.parseInt(temp);
                        if (totalCount > currentSize) {
                            btn_last.setVisibility(View.VISIBLE);
                            btn_next.setVisibility(View.VISIBLE);
                        } else {
                            btn_last.setVisibility(View.INVISIBLE);
                            btn_next.setVisibility(View.INVISIBLE);
                        }
                        }
                    }
                    // list is the same instance the adapter was built with, so it is cleared and
                    // refilled in place rather than replaced; notifyDataSetChanged then redraws
                    // the rows.
                    if (list.size() > 0) {
                        list.clear();
                    }
                    list.addAll(JsonPares.getOrderJson(result));
                    // An empty page shows a dialog, and the adapter is still notified so the old
                    // rows disappear.
                    if (list.size() == 0) {
                        dataNullShow("订单为空！", "返回");
                    }
                    adapter.notifyDataSetChanged();
                } else { 
                    // An unparsed or 600 reply only gives feedback when the device is offline.
                    if (!Utils.isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.networkerr,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };
    private Activity activity;

    // The system uses this constructor when it recreates the fragment; onCreate then fills
    // activity.
    public NoSignOrderFragment() {
    }

    public NoSignOrderFragment(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a fragment that the system recreates comes through the empty constructor
        activity = getActivity();
        Log.i("TEST", "nosignorder----oncreate");
    }

    @Override
    public void onResume() {
        Log.i("TEST", "nosignorder----onResume");
        // Runs on every resume, including the return from OrderInfoActivity, so the current page
        // is reloaded each time the fragment comes back.
        person = Utils.readUserInfo(activity);
        date = activity.getIntent().getStringExtra("date");
        queryOrder();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("TEST", "nosignorder----onCreateView");
        // onCreateView runs before onResume, so the progress dialog and list that queryOrder and
        // the handler use already exist when the first query starts.
        view = inflater.inflate(R.layout.activity_order, container, false);
        initView();
        setListener();
        return view;
    }

    private void initView() {
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle("获取订单中，请稍候...");
        mProgressDialog.setMessage("Loading...");
        btn_last = (Button) view.findViewById(R.id.btn_last);
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        lv_all_order_list = (ListView) view.findViewById(R.id.lv_all_order_list);
        // Created once per view; the handler and the item click both read this list.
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

    // Paging values are sent as strings. org.json drops a key whose value is null, so a missing
    // "date" extra leaves that key out of the request.
    private String getGetOrderJson(String timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", person.getId());
            jsonObject.put("uName", person.getLoginName());
            jsonObject.put("pageSize", "" + currentSize);
            jsonObject.put("currentPage", "" + currentPage);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("date", date);
            jsonObject.put("orderStatus", orderStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void queryOrder() {
        // The timestamp is local time in yyyy-MM-dd HH:mm:ss and becomes part of the signed body.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = df.format(new Date());
        json = getGetOrderJson(timestamp);
        // The signature covers this exact json string, so nothing may change json between here and
        // run().
        sign = MD5Util.getMD5Encoding(json, Utils.publicKey,
                Utils.input_charset);

        Log.i("TEST", "查询数据---" + json);
        Log.i("TEST", "查询数据---" + sign);
        // The dialog is shown before the thread starts, and handleMessage dismisses it when the
        // reply arrives.
        mProgressDialog.show();
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Blocking network call, which is why it runs on the worker thread rather than the main
        // thread.
        String result = ServiceUtils.getMember(json, sign, methodName);
        // obtainMessage ties the message to handler, so sendToTarget delivers it to handleMessage
        // on the main thread.
        Message msg = handler.obtainMessage();

        msg.what = Utils.NOSIGNORDER_CODE;
        msg.obj = result;
        msg.sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_last:
            // Page 1 is the first page, so going back from it only shows a toast.
            if (currentPage > 1) {
                currentPage--;
                queryOrder();
            } else
                Toast.makeText(activity, R.string.last, Toast.LENGTH_SHORT)
                        .show();

            break;
        case R.id.btn_next:
            // advance only while another page remains
            int count = totalCount % currentSize;
            // The last page is ceil(totalCount / currentSize). With 12 orders: 12 % 5 = 2 and 12
            // / 5 = 2, so pages run to 3. With 10 orders: remainder 0, so pages stop at 2.
            int temp = totalCount / currentSize;
            // When totalCount is below one page, including 0 before any 200 reply, there is no
            // next page and only the toast shows.
            if (totalCount >= currentSize) {
                // With 12 orders on page 3: 3 < 2 + 1 fails, so the toast shows instead of a
                // request.
                if (count != 0 && currentPage < temp + 1) {
                    currentPage++;
                    queryOrder();
                } else if (count == 0 && currentPage < temp) {
                    currentPage++;
                    queryOrder();
                } else
                    Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT)
                            .show();

            } else if (totalCount < currentSize) {
                Toast.makeText(activity, R.string.next, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case R.id.btn_refresh:
            // Reloads the current page without changing currentPage.
            queryOrder();
            break;
        }
    }

    private MyDialog.Builder builder;

    public void dataNullShow(String msg, String back) {
        // a reply that comes after the screen has closed shows no dialog
        if (activity.isFinishing())
            return;
        builder = new MyDialog.Builder(activity);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(msg);
        builder.setNegativeButton(back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
