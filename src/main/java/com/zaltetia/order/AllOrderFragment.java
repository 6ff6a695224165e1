/*
 * Reuses its parent fragment, with orderStatus overwritten in both constructors after the parent
 * constructor has run.
 */
package com.zaltetia.order;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * 全部订单：与配送中列表相同，只是不按状态筛选
 */
@SuppressLint("ValidFragment")
public class AllOrderFragment extends NoSignOrderFragment {

    /**
     * The framework calls this public no-argument constructor when it recreates the fragment.
     */
    public AllOrderFragment() {
        orderStatus = "";
    }

    public AllOrderFragment(Activity activity) {
        super(activity);
        orderStatus = "";
    }
}
