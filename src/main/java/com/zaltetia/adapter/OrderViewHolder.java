/*
 * Caches the views of one order row that carries a sign-in button. Each getter finds its view by
 * id in the row on first call and returns the cached reference later. getImage_view and
 * getTv_zhunshida_view use the same lazy lookup, under names that differ from their fields.
 */
package com.zaltetia.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetia.R;

public class OrderViewHolder {

    private TextView tv_order_id;
    private TextView tv_payMent;
    private TextView tv_consignee;
    private TextView tv_address;
    private TextView tv_deliveryDate;
    private TextView tv_deliveryTime;
    private TextView tv_zhunshida;
    private Button btn_sign_in;
    private ImageView im_vip;
    private View view;

    /**
     * view is the row being held. The holder adds no views and searches nothing outside this row.
     */
    public OrderViewHolder(View view) {
        super();
        this.view = view;
    }

    public TextView getTv_order_id() {
        if (tv_order_id == null) {
            tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
        }
        return tv_order_id;
    }

    public TextView getTv_payMent() {
        if (tv_payMent == null) {
            tv_payMent = (TextView) view.findViewById(R.id.tv_payMent);
        }
        return tv_payMent;
    }

    public TextView getTv_consignee() {
        if (tv_consignee == null) {
            tv_consignee = (TextView) view.findViewById(R.id.tv_consignee);
        }
        return tv_consignee;
    }

    public TextView getTv_address() {
        if (tv_address == null) {
            tv_address = (TextView) view.findViewById(R.id.tv_address);
        }
        return tv_address;
    }

    public TextView getTv_deliveryDate() {
        if (tv_deliveryDate == null) {
            tv_deliveryDate = (TextView) view.findViewById(R.id.tv_deliveryDate);
        }
        return tv_deliveryDate;
    }

    public TextView getTv_deliveryTime() {
        if (tv_deliveryTime == null) {
            tv_deliveryTime = (TextView) view.findViewById(R.id.tv_deliveryTime);
        }
        return tv_deliveryTime;
    }

    /**
     * Like the other getters, the button is looked up once; if the layout has no btn_sign_in, this
     * returns null and a later call searches again.
     */
    public Button getBtn_sign_in() {
        if (btn_sign_in == null) {
            btn_sign_in = (Button) view.findViewById(R.id.btn_sign_in);
        }
        return btn_sign_in;
    }

    // 是否是卡单
    public ImageView getImage_view() {
        // Same lookup as the im_vip getter in OrderManagerViewHolder, under the name
        // getImage_view.
        if (im_vip == null) {
            im_vip = (ImageView) view.findViewById(R.id.im_vip);
        }
        return im_vip;
    }

    // 是否是准时达
    public TextView getTv_zhunshida_view() {
        // Same lookup as getTv_zhunshida in OrderManagerViewHolder, under a different getter name.
        if (tv_zhunshida == null) {
            tv_zhunshida = (TextView) view.findViewById(R.id.tv_zhunshida);
        }
        return tv_zhunshida;
    }

}
