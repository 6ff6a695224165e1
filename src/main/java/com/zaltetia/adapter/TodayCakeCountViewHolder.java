/*
 * Caches the name, size and count TextViews of one cake-count row, looking each up by id in the
 * row view on first request and reusing that reference afterwards.
 */
package com.zaltetia.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltetia.R;

public class TodayCakeCountViewHolder {

    private TextView tv_cake_name;
    private TextView tv_cake_size;
    private TextView tv_cake_count;
    private View view;

    /**
     * view is the row, and all three lookups search only inside it.
     */
    public TodayCakeCountViewHolder(View view) {
        super();
        this.view = view;
    }

    public TextView getTv_cake_name() {
        if (tv_cake_name == null) {
            tv_cake_name = (TextView) view.findViewById(R.id.tv_cake_name);
        }
        return tv_cake_name;
    }

    public TextView getTv_cake_size() {
        if (tv_cake_size == null) {
            tv_cake_size = (TextView) view.findViewById(R.id.tv_cake_size);
        }
        return tv_cake_size;
    }

    public TextView getTv_cake_count() {
        if (tv_cake_count == null) {
            tv_cake_count = (TextView) view.findViewById(R.id.tv_cake_count);
        }
        return tv_cake_count;
    }

}
