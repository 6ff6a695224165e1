/*
 * Lists orders waiting to be assigned. Each row shows one order and its cakes, with a spinner of
 * delivery people and a button that assigns the order to the chosen person. The constructor starts
 * a background fetch of the current user's station staff, and DeliveryPersonHandler turns the
 * reply into personAdapter and redraws the list. A button click stores orderId, uid, json and sign
 * in fields, then runs the adapter itself on a new thread; run() posts the AllotOrders reply to
 * DistributionOrderOrderHandler. On a "200" status that handler calls queryOrder, which fetches
 * the refreshed list on another thread and hands the raw reply to the caller's AllOrderHandler.
 */
package com.zaltetia.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.Cake;
import com.zaltetia.bean.Order;
import com.zaltetia.bean.Person;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.JsonPares;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.tools.Utils;
import com.zaltetia.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 订单分配列表Adapter
 */

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class OrderManagerAdapter extends BaseAdapter implements Runnable {

    // Used to inflate rows and to build toasts, progress dialogs, alert dialogs and the spinner
    // adapter, and for the network check on failed replies.
    Context context;
    // The caller's list is kept by reference. getCount treats null as empty, and every bound
    // position is read from this list.
    List<Order> order_List;
    // Receives the refreshed order list as message Utils.ALLORDER_CODE after a successful
    // allocation.
    Handler AllOrderHandler;
    //配送人员List
    List<Person> person_List;
    // Shared by every row's spinner. It stays null until the first successful delivery-person
    // reply and is replaced with a new object on every later one.
    ArrayAdapter<String> personAdapter;
    // Spinner labels: index 0 is the placeholder, and index i holds the name of person_List entry
    // i - 1, so its length is the person count plus one.
    String[] personArr;
    //配送分配方法名
    String methodName = "AllotOrders";
    //利用MD5加密后的签名字符串
    String sign, json, orderId, uid, Around;

    private ProgressDialog orderProgressDialog;
    //当前登录用户信息
    Person person;

    // Starts the delivery-person request at once, so the spinners have no entries until that reply
    // has been handled. orderProgressDialog is only shown here, by queryOrder, never dismissed.
    public OrderManagerAdapter(List<Order> order_List, Context context, Handler handler, ProgressDialog OrderProgressDialog) {
        super();
        this.order_List = order_List;
        this.context = context;
        this.AllOrderHandler = handler;
        this.orderProgressDialog = OrderProgressDialog;

        person_List = new ArrayList<Person>();
        // The stored login user. Its stations value feeds both station queries, and its id is sent
        // as uid when the order list is reloaded.
        person = Utils.readUserInfo(context);
        // DeliveryPersonHandler is an instance field initializer, so it already exists when this
        // thread posts to it. Field initializers run before the constructor body.
        queryDeliveryPerson(person);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle("订单分配中，请稍候...");
        mProgressDialog.setMessage("Loading...");
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        if (order_List == null) {
            return 0;
        }
        return order_List.size();
    }

    @Override
    public Object getItem(int position) {
        if (order_List == null) {
            return 0;
        }
        return order_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; orders carry no numeric id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles rows. A new row gets its holder stored as the tag, and a reused row
        // gets its holder back from the tag, so each view is looked up once per row.
        View row = convertView;
        OrderManagerViewHolder viewHolder = null;

        // 加载cell布局文件
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.order_manager_list_item, parent, false);
            viewHolder = new OrderManagerViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (OrderManagerViewHolder) row.getTag();
        }

        final TextView tv_order_id = viewHolder.getTv_order_id();
        MyListView lv_cake = viewHolder.getLv_cake();
        TextView tv_money = viewHolder.getTv_money();
        TextView tv_address = viewHolder.getTv_address();
        TextView tv_deliveryDate = viewHolder.getTv_deliveryDate();
        TextView tv_deliveryTime = viewHolder.getTv_deliveryTime();
        final Spinner spin_deliveryPerson = viewHolder.getSpin_deliveryPerson();
        Button btn_distribution = viewHolder.getBtn_distribution();
        ImageView im_vip = viewHolder.get_Im_Vip();
        TextView tv_zhunshida = viewHolder.getTv_zhunshida();

        // Binding sets the shared adapter again and selects index 0. A recycled row therefore
        // starts at the placeholder instead of showing a choice made for another order.
        spin_deliveryPerson.setAdapter(personAdapter);
        spin_deliveryPerson.setSelection(0, true);

        // Final so the click listener below assigns this row's order, even though the listener
        // runs later.
        final Order order = order_List.get(position);
        List<Cake> list_cake = order.getCake_list();
        // A new cake adapter is built on every bind, so a recycled row's inner list shows only
        // this order's cakes.
        OrderManagerCakeAdapter adapter = new OrderManagerCakeAdapter(list_cake, context);
        lv_cake.setAdapter(adapter);

        tv_order_id.setText(order.getOrder_id());
        tv_money.setText(order.getTotal_price());
        tv_address.setText(order.getConsignee_address());
        tv_deliveryDate.setText(order.getDelivery_date());
        tv_deliveryTime.setText(order.getDelivery_time());

        // Only the exact string "1" shows the badge. Any other value hides it, which also clears a
        // badge left by a recycled row. The same rule applies to tv_zhunshida below.
        if (order.getKaSign().equals("1")) {
            im_vip.setVisibility(View.VISIBLE);
        } else {
            im_vip.setVisibility(View.GONE);
        }
        if (order.getPunctuality().equals("1")) {
            tv_zhunshida.setVisibility(View.VISIBLE);
        } else {
            tv_zhunshida.setVisibility(View.GONE);
        }

        // Each bind replaces the button's listener, so a recycled row never allocates the order it
        // showed before.
        btn_distribution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得用户选择的配送人员
                Object selected = spin_deliveryPerson.getSelectedItem();
                // String.valueOf turns a null selection into the text "null", so the next line
                // tests the raw selection for null first.
                String deliveryPerson = String.valueOf(selected);
                // The placeholder at index 0 counts as no choice, so nothing is sent.
                if (selected == null || "--请选择--".equals(deliveryPerson)) {
                    Toast.makeText(context, "请选择配送人员", Toast.LENGTH_SHORT).show();
                    return;
                }

                // People are matched by display name. If two share a name, the last match sets
                // uid. If none match, uid keeps whatever value it held before.
                for (int i = 0; i < person_List.size(); i++) {
                    if (person_List.get(i).getName().equals(deliveryPerson)) {
                        uid = person_List.get(i).getId();
                    }
                }
                // Local-time stamp to the second. It goes inside the JSON, so it is covered by the
                // signature.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestamp = df.format(new Date());

                // orderId, json and sign are kept in fields because getDistributionOrder and run()
                // read them from there rather than from parameters.
                orderId = order.getOrder_id();
                json = getDistributionOrder(timestamp);

                Log.i("TEST", "json---" + json);

                // The signature is computed over this exact json string, and run() sends this same
                // string with it.
                sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);

                // Dismissed as the first step of DistributionOrderOrderHandler, whatever the reply
                // holds.
                mProgressDialog.show();
                // The adapter itself is the Runnable. run() posts the AllotOrders reply back as
                // message Utils.DISTRIBUTIONORDER.
                new Thread(OrderManagerAdapter.this).start();
            }
        });

        return row;
    }

    // Builds {"orderId", "deliveryMemberId", "timestamp"} from the orderId and uid fields set by
    // the click handler just before this call.
    private String getDistributionOrder(String timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("deliveryMemberId", uid);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /*
     * 订单分配进度dialog
     */
    private ProgressDialog mProgressDialog;

    // Runs on the worker thread started by a click. It makes a blocking AllotOrders call with the
    // json and sign fields and passes the reply string, possibly empty, to the handler.
    @Override
    public void run() {
        String result = ServiceUtils.getMember(json, sign, methodName);

        // 更新数据
        Message msg = DistributionOrderOrderHandler.obtainMessage();
        msg.what = Utils.DISTRIBUTIONORDER;
        msg.obj = result;
        msg.sendToTarget();
    }

    // Created by the no-argument Handler constructor during field initialization, so it is bound
    // to the Looper of the thread that built the adapter. The dismiss, toast and refresh below run
    // on that thread.
    Handler DistributionOrderOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any parsing, so the dialog closes on success, on server errors and
            // on empty replies alike.
            mProgressDialog.dismiss();

            String result = (String) msg.obj;
            Log.i("TEST", "result---" + result);
            JSONObject object = null;
            // An empty reply, or one that fails to parse, leaves object null and falls through to
            // the network check.
            if (!result.equals("")) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case Utils.DISTRIBUTIONORDER:
                    if (object != null) {
                        // optString turns a numeric 200 into "200", so a status sent as a number
                        // or as text both count as success.
                        if ("200".equals(object.optString("Status"))) {
                            // Success reloads the whole order list instead of removing the row
                            // locally. The new list reaches the caller through AllOrderHandler.
                            queryOrder(person);
                        } else {
                            Toast.makeText(context, object.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With no usable reply, a toast appears only when the device is offline;
                        // otherwise the failure shows nothing.
                        if (!Utils.isNetworkConnected(context)) {
                            Toast.makeText(context, R.string.networkerr,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }

        }
    };

    // Shows orderProgressDialog, but nothing in this class dismisses it. That is left to whoever
    // handles message Utils.ALLORDER_CODE on AllOrderHandler.
    private void queryOrder(final Person person) {
        orderProgressDialog.show();
        // The json, sign and methodName locals in this thread shadow the adapter's fields, so this
        // reload leaves the allocation fields unchanged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestamp = df.format(new Date());

                // The reload is keyed by the logged-in user's id and stations.
                String json = getGetOrderJson(person.getId(), person.getStations(), timestamp);
                String sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);

                String methodName = "GetYclOrders";
                String result = ServiceUtils.getMember(json, sign, methodName);

                // The raw reply goes to the caller's handler unparsed, even when it is empty.
                Message msg = AllOrderHandler.obtainMessage();
                msg.what = Utils.ALLORDER_CODE;
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    // Builds {"uid", "station", "timestamp", "Around"}. The Around value is read from Utils, not
    // from this adapter.
    public String getGetOrderJson(String uid, String station, String timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("station", station);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("Around", Utils.Around);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    // One-button alert whose only action is to close itself.
    public void dataNullShow(String msg, String back) {
        MyDialog.Builder builder = new MyDialog.Builder(
                context);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(msg);
        builder.setNegativeButton(back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Same alert, except that closing it reloads the order list and shows orderProgressDialog
    // again.
    public void QueryOrderShow(String msg, String back) {
        MyDialog.Builder builder = new MyDialog.Builder(
                context);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(msg);
        builder.setNegativeButton(back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                queryOrder(person);
            }
        });
        builder.create().show();
    }

    /**
     * 根据所在站点查询有关配送人员
     */
    private void queryDeliveryPerson(final Person person) {

        // Posts the GetDeliveryMemberByStation reply to DeliveryPersonHandler with code
        // Utils.DELIVERYPERSON_CODE.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestamp = df.format(new Date());

                String json = getDeliveryPersonJson(person.getStations(), timestamp);
                String sign = MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);

                String methodName = "GetDeliveryMemberByStation";
                String result = ServiceUtils.getMember(json, sign, methodName);

                Message msg = DeliveryPersonHandler.obtainMessage();
                msg.what = Utils.DELIVERYPERSON_CODE;
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    // Bound to the constructing thread's Looper, like DistributionOrderOrderHandler. On success it
    // rebuilds person_List, personArr and personAdapter from the reply.
    Handler DeliveryPersonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;

            Log.i("TEST", "result---" + result);
            JSONObject object = null;
            if (!result.equals("")) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case Utils.DELIVERYPERSON_CODE:
                    if (object != null) {
                        if ("200".equals(object.optString("Status"))) {
                            // The list is cleared before it is filled, so a repeated reply
                            // replaces the people instead of adding them a second time.
                            if (person_List.size() > 0) {
                                person_List.clear();
                            }

                            person_List.addAll(JsonPares.getDeliveryPersonJson(result));
                            // Example: parsed people A and B give personArr {"--请选择--", "A", "B"},
                            // length 3, so spinner index 2 maps to person_List index 1.
                            personArr = new String[person_List.size() + 1];
                            for (int i = 0; i < person_List.size() + 1; i++) {
                                if (i == 0) {
                                    personArr[i] = "--请选择--";
                                } else {
                                    personArr[i] = person_List.get(i - 1).getName();
                                }
                            }
                            // A new adapter object replaces the old one. Rows already bound keep
                            // the old object until they are bound again.
                            personAdapter = new ArrayAdapter<String>(
                                    context,
                                    android.R.layout.simple_spinner_item,
                                    personArr);
                            personAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            personAdapter.notifyDataSetChanged();
                            // Redraws the order list, so getView gives every visible row's spinner
                            // the new personAdapter.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, object.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!Utils.isNetworkConnected(context)) {
                            Toast.makeText(context, R.string.networkerr,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }

        }
    };

    // Builds {"station", "timestamp"}. The station string is passed on exactly as it is stored for
    // the user.
    private String getDeliveryPersonJson(String station, String timestamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("station", station);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
