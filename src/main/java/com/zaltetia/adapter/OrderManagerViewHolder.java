/*
 * Holds the views of one allocation row for OrderManagerAdapter, which keeps it as the row's tag.
 * Each getter finds its view by id inside the row on its first call and returns the cached
 * reference after that, so a recycled row pays for each lookup once. If a lookup finds nothing,
 * the field stays null and the next call searches again.
 */
package com.zaltetia.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.view.MyListView;

/**
 * @description 订单分配列表viewholder
 */

public class OrderManagerViewHolder {

    private TextView tv_order_id;
    private TextView tv_money;
    private TextView tv_address;
    private TextView tv_deliveryDate;
    private TextView tv_deliveryTime;
    private TextView tv_zhunshida;
    private MyListView lv_cake;
    private Spinner spin_deliveryPerson;
    private Button btn_distribution;
    private ImageView im_vip;
    private View view;

    /**
     * view is the inflated order_manager_list_item row. Every getter searches only inside it, so
     * views from other rows are never returned.
     */
    public OrderManagerViewHolder(View view) {
        super();
        this.view = view;
    }

    public TextView getTv_zhunshida() {
        if (tv_zhunshida == null) {
            tv_zhunshida = (TextView) view.findViewById(R.id.tv_zhunshida);
        }
        return tv_zhunshida;
    }

    public ImageView get_Im_Vip() {
        if (im_vip == null) {
            im_vip = (ImageView) view.findViewById(R.id.im_vip);
        }
        return im_vip;
    }

    public TextView getTv_order_id() {
        if (tv_order_id == null) {
            tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
        }
        return tv_order_id;
    }

    /**
     * The cast means the view under lv_cake must be a MyListView; any other view type fails here
     * with ClassCastException.
     */
    public MyListView getLv_cake() {
        if (lv_cake == null) {
            lv_cake = (MyListView) view.findViewById(R.id.lv_cake);
        }
        return lv_cake;
    }

    public TextView getTv_money() {
        if (tv_money == null) {
            tv_money = (TextView) view.findViewById(R.id.tv_money);
        }
        return tv_money;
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
     * OrderManagerAdapter gives this spinner the shared personAdapter and selects index 0 each
     * time the row is bound.
     */
    public Spinner getSpin_deliveryPerson() {
        if (spin_deliveryPerson == null) {
            spin_deliveryPerson = (Spinner) view
                    .findViewById(R.id.spin_deliveryPerson);
        }
        return spin_deliveryPerson;
    }

    /**
     * The adapter sets a new click listener on this button at every bind, so the cached reference
     * can safely outlive one order.
     */
    public Button getBtn_distribution() {
        if (btn_distribution == null) {
            btn_distribution = (Button) view.findViewById(R.id.btn_distribution);
        }
        return btn_distribution;
    }

}
