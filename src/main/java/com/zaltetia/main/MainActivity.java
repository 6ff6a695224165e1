/*
 * Shows one of four order lists inside the fragmentFoot container, chosen by the rg_menu radio
 * group, under a title picked from the "date" string extra. Every tab change pops each back-stack
 * entry and then adds a new list fragment with addToBackStack. The pops are queued ahead of the
 * new transaction and run in that order, so after a switch the container holds only the newly
 * chosen list. The back key and the back image both finish the activity instead of unwinding that
 * stack.
 */
package com.zaltetia.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.Person;
import com.zaltetia.order.AllOrderFragment;
import com.zaltetia.order.NoSignOrderFragment;
import com.zaltetia.order.RefusalOrderFragment;
import com.zaltetia.order.SignOrderFragment;

/**
 * 订单列表页面
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    Person person;
    // 返回
    ImageView iv_back;
    // 标题
    private TextView tv_title;
    private FragmentManager fragmentManager;
    private RadioGroup rg_menu;
    /**
     * Day label from the launching intent; it is null when the extra is absent, and only setTitle
     * reads it.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView runs, because setTitle inside initView depends on this value.
        date = getIntent().getStringExtra("date");
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        // fragmentManager must be set before this call. The pending-sign tab is shown first and
        // goes on the back stack, so the first tab switch can pop it. A recreated screen gets its
        // fragments back from the saved state.
        if (savedInstanceState == null)
            initFragment();
        initView();
    }

    /**
     * Pops as many times as there were entries when the method started. For example, with one tab
     * on the stack, count is 1 and that single entry, the initial pending-sign tab included, is
     * removed. Each pop only queues work, so the count is taken once up front rather than
     * rechecked inside the loop.
     */
    public void popAllFragmentsExceptTheBottomOne() {
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    private void initFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        NoSignOrderFragment noSignOrderFragment = new NoSignOrderFragment(this);
        // Added rather than replaced, so popping this entry later reverses the add and takes the
        // fragment out of the container.
        ft.add(R.id.fragmentFoot, noSignOrderFragment, "noSignOrderFragment");
        ft.addToBackStack("noSignOrderFragment");
        ft.commit();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rg_menu = (RadioGroup) findViewById(R.id.rg_menu);
        iv_back.setOnClickListener(this);
        setTitle();
        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every case follows the same steps: clear the stack, add a fresh fragment under
                // its tag, and record the add on the back stack so the next switch can pop it.
                // Each check builds a new fragment instance rather than reusing an earlier one.
                switch (checkedId) {
                    case R.id.rb_no_sign:
                        popAllFragmentsExceptTheBottomOne();
                        FragmentTransaction ft = fragmentManager
                                .beginTransaction();
                        NoSignOrderFragment noSignOrderFragment = new NoSignOrderFragment(
                                MainActivity.this);
                        ft.add(R.id.fragmentFoot, noSignOrderFragment,
                                "noSignOrderFragment");
                        ft.addToBackStack("noSignOrderFragment");
                        ft.commit();
                        break;
                    case R.id.rb_all:
                        popAllFragmentsExceptTheBottomOne();
                        FragmentTransaction fts = fragmentManager
                                .beginTransaction();
                        AllOrderFragment allOrderFragment = new AllOrderFragment(
                                MainActivity.this);
                        fts.add(R.id.fragmentFoot, allOrderFragment,
                                "allOrderFragment");
                        fts.addToBackStack("allOrderFragment");
                        fts.commit();
                        break;
                    case R.id.rb_sign:
                        popAllFragmentsExceptTheBottomOne();
                        FragmentTransaction fts2 = fragmentManager
                                .beginTransaction();
                        SignOrderFragment signOrderFragment = new SignOrderFragment(
                                MainActivity.this);
                        fts2.add(R.id.fragmentFoot, signOrderFragment,
                                "signOrderFragment");
                        fts2.addToBackStack("FindFragment");
                        fts2.commit();
                        break;
                    case R.id.rb_refusal:
                        popAllFragmentsExceptTheBottomOne();
                        FragmentTransaction fts3 = fragmentManager
                                .beginTransaction();
                        RefusalOrderFragment refusalOrderFragment = new RefusalOrderFragment(
                                MainActivity.this);
                        fts3.add(R.id.fragmentFoot, refusalOrderFragment,
                                "refusalOrderFragment");
                        fts3.addToBackStack("FindFragment");
                        fts3.commit();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        String title = "订单列表";
        // Comparing on the literal also handles a null date, which falls through to the generic
        // title.
        if ("今日".equals(date)) {
            tv_title.setText(R.string.today_order_list);
        } else if ("明日".equals(date)) {
            tv_title.setText(R.string.tomorrow_order_list);
        } else if ("昨日".equals(date)) {
            tv_title.setText(R.string.yesterday_order_list);
        } else {
            tv_title.setText(title);
        }
    }

    /**
     * Only the back image is registered with this listener, so any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            this.finish();
        }
    }

    /**
     * 返回键直接关闭页面
     */
    @Override
    public void onBackPressed() {
        // Overridden so back never pops the fragment back stack; with the default behaviour the
        // first back press would pop the current tab and leave the container empty.
        this.finish();
    }

}
