/*
 * Caches the two TextViews of one cake row, finding each by id in the row view on first request
 * and returning the same reference afterwards.
 */
package com.zaltetia.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltetia.R;

/**
 * @description 单个订单中蛋糕列表viewholder
 */

public class OrderManagerCakeViewHolder {

    private TextView tv_cake_name;
    private TextView tv_cake_num;
    private View view;

    /**
     * view is the cake row, and both lookups search only inside it.
     */
    public OrderManagerCakeViewHolder(View view) {
        super();
        this.view = view;
    }

    public TextView getTv_cake_name() {
        if (tv_cake_name == null) {
            tv_cake_name = (TextView) view.findViewById(R.id.tv_cake_name);
        }
        return tv_cake_name;
    }

    public TextView getTv_cake_num() {
        if (tv_cake_num == null) {
            tv_cake_num = (TextView) view.findViewById(R.id.tv_cake_num);
        }
        return tv_cake_num;
    }

}
