/*
 * Runs the personal-center menu: it shows the signed-in user's name, station and QR-code image,
 * and each menu row or button opens another screen or a confirmation dialog. onResume reloads the
 * Person through Utils.readUserInfo every time the screen comes back to the front. The header, the
 * login/logout label, the station-manager-only statistics row and the QR image therefore reflect
 * the current record, and the person and url fields that onClick later uses are filled there.
 * Logging out clears the "user" preferences and opens LoginActivity, while exiting opens
 * LoginActivity without clearing them. The back key raises the exit dialog instead of closing.
 */
package com.zaltetia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.Person;
import com.zaltetia.login.LoginActivity;
import com.zaltetia.order.DanGaoPaiXuActivity;
import com.zaltetia.order.NaDanGaoActivity;
import com.zaltetia.order.OrderManagerActivity;
import com.zaltetia.order.ReplenishmentActivity;
import com.zaltetia.tools.MyDialog;
import com.zaltetia.tools.Utils;
import com.squareup.picasso.Picasso;

/**
 * 一级菜单 个人中心页面
 *
 */
public class PersonlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onResume, which runs before any click can arrive, so onClick sees a loaded value.
     */
    Person person;
    TextView tvName;
    TextView tv_stations;
    // 个人资料
    LinearLayout ll_personal_data;
    // 今日成品
    LinearLayout ll_today_cake_count;
    // 今日订单
    LinearLayout ll_today_order;
    // 明日订单
    LinearLayout ll_tomorrow_order;
    // 昨日订单
    LinearLayout ll_yesterday_order;
    // 订单统计
    LinearLayout ll_order_manager;
    // 修改密码
    LinearLayout ll_change_password;
    // 补货
    LinearLayout ll_replenishment;
    // 交接订单
    LinearLayout ll_order_replenishment;
    // 排版单
    LinearLayout ll_paixu;
    // 拿蛋糕
    LinearLayout ll_nadangao;
    // 登入／登出
    Button btn_logout;
    // 退出
    Button btn_exit;
    /**
     * Copied from person on each onResume; the literal id "err" marks the case with no user.
     */
    String userId;
    String userName;
    /**
     * QR-code image URL; an empty string means there is no image, which skips both the header load
     * and the enlarged dialog.
     */
    String url;
    ImageView im_view;
    /**
     * Opened on the private "user" file in initView; the editor is kept so the logout dialog can
     * wipe it.
     */
    SharedPreferences sp_user_info;
    SharedPreferences.Editor ed_user_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        person = Utils.readUserInfo(this);
        userId = person.getId();
        userName = person.getLoginName();
        url = person.getQRCode();
        // With no user, the button switches to the login label, and the name and station views
        // keep whatever text they held before.
        if ("err".equals(userId)) {
            btn_logout.setText(R.string.btn_login);
        } else {
            btn_logout.setText(R.string.btn_logout);
            tvName.setText(userName);
            tv_stations.setText(person.getStations());
        }
        // Only the exact station-manager role string shows the order statistics row. Any other
        // role, null included, hides it with GONE so it takes no space.
        if ("站长".equals(person.getRoles())) {
            ll_order_manager.setVisibility(View.VISIBLE);
        } else {
            ll_order_manager.setVisibility(View.GONE);
        }
        // Picasso loads asynchronously into im_view, so the header image can appear after the
        // screen is already shown.
        if (!url.equals("")) {
            Picasso.with(PersonlActivity.this).load(url)
                    .into(im_view);
        }
        super.onResume();
    }

    private void setListener() {
        ll_personal_data.setOnClickListener(this);
        ll_today_cake_count.setOnClickListener(this);
        ll_today_order.setOnClickListener(this);
        ll_tomorrow_order.setOnClickListener(this);
        ll_yesterday_order.setOnClickListener(this);
        ll_order_manager.setOnClickListener(this);
        ll_change_password.setOnClickListener(this);
        ll_order_replenishment.setOnClickListener(this);
        ll_replenishment.setOnClickListener(this);
        ll_nadangao.setOnClickListener(this);
        ll_paixu.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        im_view.setOnClickListener(this);
    }

    /**
     * Must run before setListener, which sets listeners on these views and would throw a
     * NullPointerException on fields still unset.
     */
    private void initView() {
        sp_user_info = getSharedPreferences("user", Context.MODE_PRIVATE);
        ed_user_info = sp_user_info.edit();
        tvName = (TextView) findViewById(R.id.tvName);
        tv_stations = (TextView) findViewById(R.id.tv_stations);
        ll_personal_data = (LinearLayout) findViewById(R.id.ll_personal_data);
        ll_today_cake_count = (LinearLayout) findViewById(R.id.ll_today_cake_count);
        ll_today_order = (LinearLayout) findViewById(R.id.ll_today_order);
        ll_tomorrow_order = (LinearLayout) findViewById(R.id.ll_tomorrow_order);
        ll_yesterday_order = (LinearLayout) findViewById(R.id.ll_yesterday_order);
        ll_order_manager = (LinearLayout) findViewById(R.id.ll_order_manager);
        // 交接订单
        ll_order_replenishment = (LinearLayout) findViewById(R.id.ll_order_replenishment);
        ll_replenishment = (LinearLayout) findViewById(R.id.ll_replenishment);
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
        ll_paixu = (LinearLayout) findViewById(R.id.ll_paixu);
        ll_nadangao = (LinearLayout) findViewById(R.id.ll_nadangao);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        im_view = (ImageView) findViewById(R.id.im_view);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_personal_data:
                intent = new Intent(this, RevisedDataActivity.class);
                // Person is put into the intent as an extra, so it has to be Serializable or
                // Parcelable; RevisedDataActivity reads it back under the same key.
                intent.putExtra("person", person);
                startActivity(intent);
                break;
            case R.id.ll_today_cake_count:
                // 今日成品
                intent = new Intent(this, TodayCakeCountActivity.class);
                intent.putExtra("person", person);
                startActivity(intent);
                break;
            case R.id.ll_today_order:
                // 今日订单
                intent = new Intent(this, MainActivity.class);
                // These three day strings must match the literals MainActivity.setTitle compares
                // against; any other value gives the generic list title.
                intent.putExtra("date", "今日");
                startActivity(intent);
                break;
            case R.id.ll_tomorrow_order:
                // 明日订单
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("date", "明日");
                startActivity(intent);
                break;
            case R.id.ll_yesterday_order:
                // 昨日订单
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("date", "昨日");
                startActivity(intent);
                break;
            case R.id.ll_order_manager:
                // 订单统计
                intent = new Intent(this, OrderManagerActivity.class);
                intent.putExtra("person", person);
                startActivity(intent);
                break;
            case R.id.ll_order_replenishment:
                // 交接订单
                intent = new Intent(this, ReplenishmentActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_replenishment:
                // 扫描二维码
                intent = new Intent(this, QrCodeActivity.class);
                // The empty shop number is passed on, so the scan request built by QrCodeActivity
                // carries an empty ShopNo.
                intent.putExtra("shopNo", "");
                startActivity(intent);
                break;
            case R.id.ll_nadangao:
                // 拿蛋糕
                intent = new Intent(this, NaDanGaoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_paixu:
                // 排序
                intent = new Intent(this, DanGaoPaiXuActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_change_password:
                // 修改密码
                intent = new Intent(this, UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                showGoLoginAlertDialog(R.string.exituser);
                break;
            case R.id.btn_exit:
                showExitAlertDialog(R.string.exit_client);
                break;
            // Opens the enlarged view only when there is a URL; this case has no break and falls
            // into default, which only breaks.
            case R.id.im_view:
                if (!url.equals("")) {
                    showImageDialog();
                }
            default:
                break;
        }

    }

    /**
     * 跳转登陆界面 提示对话框
     *
     * @param id 提示信息的字符串资源
     */
    public void showGoLoginAlertDialog(final int id) {
        // Confirming wipes every key in the "user" preferences with commit, which writes
        // synchronously. It then resets the visible name and button, opens LoginActivity and
        // finishes this screen; cancelling only closes the dialog.
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(id);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ed_user_info.clear();
                ed_user_info.commit();
                tvName.setText("");
                btn_logout.setText(R.string.btn_login);
                Intent intent = new Intent(PersonlActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                PersonlActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示二维码大图
     */
    private void showImageDialog() {
        // show() runs before the window's content view is set, since an AlertDialog builds its own
        // layout on first show and would otherwise replace image_qrcode.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.getWindow().setContentView(
                R.layout.image_qrcode);
        ImageView im_qrcode = (ImageView) dialog.getWindow()
                .findViewById(R.id.im_qrcode);

        Picasso.with(PersonlActivity.this).load(url)
                .into(im_qrcode);
        // Tapping the enlarged image closes the dialog; setCancelable also lets the back key close
        // it.
        im_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 退出 提示对话框
     *
     * @param id 提示信息的字符串资源
     */
    public void showExitAlertDialog(final int id) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(id);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The isFinishing check skips dismiss once the activity is already finishing.
                // Either way LoginActivity is started and this screen finishes, and the saved user
                // data is left in place.
                if (!PersonlActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(PersonlActivity.this, LoginActivity.class);
                startActivity(intent);
                PersonlActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!PersonlActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up returns true, so the event counts as handled; for back, this shows the exit
        // dialog in place of the usual close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitAlertDialog(R.string.exit_client);
        }
        return true;
    }
}
