/*
 * Shows the full details of one order taken from the intent extras "order" and "person", including
 * its cake list, and offers actions on it. onCreate reads both extras before anything else;
 * initView then finds the views and decides whether the sign and refuse button row shows, setData
 * copies the order's fields into the views, and setListener wires the clicks. Signing in and
 * refusing pass the order and user on to SignInActivity or RefusalActivity and close this screen.
 * The message and call buttons hand the stored phone numbers to the system SMS and dialer apps.
 */
package com.zaltetia.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.adapter.CakeAdapter;
import com.zaltetia.bean.Cake;
import com.zaltetia.bean.Order;
import com.zaltetia.bean.Person;
import com.zaltetia.main.BaseActivity;
import com.zaltetia.sign.RefusalActivity;
import com.zaltetia.sign.SignInActivity;
import com.zaltetia.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back;
    TextView tv_need_pay, tv_total_price, tv_cake_name, tv_cake_num,
            tv_cake_price, tv_cake_size, tv_remark, tv_delivery_person,
            tv_delivery_time, tv_delivery_date, tv_consignee_address,
            tv_consignee_phone, tv_consignee_name, tv_pay_status, tv_pay_ment,
            tv_stations, tv_order_time, tv_order_id, tv_user_phone,
            tv_user_name, tv_order_status;
    Button btn_sign_in, btn_refusal, btn_user_send_message, btn_user_call_up,
            btn_consignee_send_message, btn_consignee_call_up;
    LinearLayout ll_btn;
    ImageView im_vip;
    TextView tv_zhunshida;
    MyListView lv_cake;
    List<Cake> list_cake;
    CakeAdapter adapter;
    /**
     * Kept as fields because setData fills them and onClick later uses them for the SMS and dial
     * intents.
     */
    String consignee_phone;
    Order order;
    Person person;
    String user_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present. order has to be read before initView, which checks its
        // status.
        order = (Order) getIntent().getExtras().get("order");
        person = (Person) getIntent().getExtras().get("person");
        setContentView(R.layout.activity_orderinfo);
        initView();
        setData();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        btn_sign_in.setOnClickListener(this);
        btn_refusal.setOnClickListener(this);
        btn_user_send_message.setOnClickListener(this);
        btn_user_call_up.setOnClickListener(this);
        btn_consignee_send_message.setOnClickListener(this);
        btn_consignee_call_up.setOnClickListener(this);
    }

    private void setData() {
        // The cake list is copied into a new list owned by this adapter, so the order's own list
        // is not handed to the view.
        list_cake = new ArrayList<Cake>();
        list_cake.clear();
        list_cake.addAll(order.getCake_list());
        adapter = new CakeAdapter(list_cake, this);
        lv_cake.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        String orderStatus = order.getOrder_status();
        String user_name = order.getUser_name();
        user_phone = order.getUser_phone();
        String order_id = order.getOrder_id();
        String cake_time = order.getOrder_time();
        String stations = order.getStations();
        String pay_ment = order.getPay_ment();
        String pay_status = order.getPay_status();
        String pay_vip = order.getKaSign();
        String Punctuality = order.getPunctuality();
        // A flag of "1" shows the VIP icon; any other value uses GONE, so the icon takes no space.
        if (pay_vip.equals("1")) {
            im_vip.setVisibility(View.VISIBLE);
        } else {
            im_vip.setVisibility(View.GONE);
        }
        // The same rule applies to tv_zhunshida: only "1" shows it.
        if (Punctuality.equals("1")) {
            tv_zhunshida.setVisibility(View.VISIBLE);
        } else {
            tv_zhunshida.setVisibility(View.GONE);
        }
        String consignee_name = order.getConsignee_name();
        consignee_phone = order.getConsignee_phone();
        String consignee_address = order.getConsignee_address();
        String delivery_date = order.getDelivery_date();
        String delivery_time = order.getDelivery_time();
        String delivery_person = order.getDelivery_person();
        String remarks = order.getRemarks();
        String total_price = order.getTotal_price();
        // The amount still owed goes to tv_need_pay, next to the total price.
        String still_pay = order.getStill_pay();
        tv_order_status.setText(orderStatus);
        tv_user_name.setText(user_name);
        tv_user_phone.setText(user_phone);
        tv_order_id.setText(order_id);
        tv_order_time.setText(cake_time);
        tv_stations.setText(stations);
        tv_pay_ment.setText(pay_ment);
        tv_pay_status.setText(pay_status);
        tv_consignee_name.setText(consignee_name);
        tv_consignee_phone.setText(consignee_phone);
        tv_consignee_address.setText(consignee_address);
        tv_delivery_date.setText(delivery_date);
        tv_delivery_time.setText(delivery_time);
        tv_delivery_person.setText(delivery_person);
        tv_remark.setText(remarks);
        tv_total_price.setText(total_price);
        tv_need_pay.setText(still_pay);
    }

    private void initView() {
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_stations = (TextView) findViewById(R.id.tv_stations);
        tv_pay_ment = (TextView) findViewById(R.id.tv_pay_ment);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        im_vip = (ImageView) findViewById(R.id.im_vip);
        tv_zhunshida = (TextView) findViewById(R.id.tv_zhunshida);
        tv_consignee_name = (TextView) findViewById(R.id.tv_consignee_name);
        tv_consignee_phone = (TextView) findViewById(R.id.tv_consignee_phone);
        tv_consignee_address = (TextView) findViewById(R.id.tv_consignee_address);
        tv_delivery_date = (TextView) findViewById(R.id.tv_delivery_date);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        tv_delivery_person = (TextView) findViewById(R.id.tv_delivery_person);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_cake_name = (TextView) findViewById(R.id.tv_cake_name);
        tv_cake_num = (TextView) findViewById(R.id.tv_cake_num);
        tv_cake_price = (TextView) findViewById(R.id.tv_cake_price);
        tv_cake_size = (TextView) findViewById(R.id.tv_cake_size);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_need_pay = (TextView) findViewById(R.id.tv_need_pay);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        btn_refusal = (Button) findViewById(R.id.btn_refusal);
        btn_user_send_message = (Button) findViewById(R.id.btn_user_send_message);
        btn_user_call_up = (Button) findViewById(R.id.btn_user_call_up);
        btn_consignee_send_message = (Button) findViewById(R.id.btn_consignee_send_message);
        btn_consignee_call_up = (Button) findViewById(R.id.btn_consignee_call_up);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        lv_cake = (MyListView) findViewById(R.id.lv_cake);
        // The sign and refuse row appears only for orders whose status is exactly 配送中, the status
        // NoSignOrderFragment queries; every other status hides it with GONE.
        if ("配送中".equals(order.getOrder_status())) {
            ll_btn.setVisibility(View.VISIBLE);
        } else
            ll_btn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        // The activity finishes after starting the sign screen, so Back skips this screen and
        // returns to the list, which reloads in its onResume.
        case R.id.btn_sign_in:
            intent = new Intent(this, SignInActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("person", person);
            startActivity(intent);
            finish();
            break;
        // Refusal follows the same pattern as sign-in: the order and user are passed along and
        // this screen closes.
        case R.id.btn_refusal:
            intent = new Intent(this, RefusalActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("person", person);
            startActivity(intent);
            finish();
            break;
        case R.id.btn_user_send_message:
            // Intent.setType clears the smsto: data set here, so the intent is matched by action
            // and type, and the number travels in the "address" extra.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
            intent.putExtra("address", user_phone);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
            break;
        case R.id.btn_consignee_call_up:
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call, so no call permission is needed.
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + consignee_phone));
            startActivity(intent);
            break;
        case R.id.btn_user_call_up:
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + user_phone));
            startActivity(intent);
            break;
        // Same SMS intent as the user message button, addressed to the consignee's number instead.
        case R.id.btn_consignee_send_message:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
            intent.putExtra("address", consignee_phone);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
            break;

        }
    }

}
