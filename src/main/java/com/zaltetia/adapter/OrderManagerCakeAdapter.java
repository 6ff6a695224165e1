/*
 * Shows the cakes of one order as rows of name and count. It reuses the parent adapter's list,
 * context, row count and item lookup, and replaces only the row layout and the row binding.
 */
package com.zaltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltetia.R;
import com.zaltetia.bean.Cake;

import java.util.List;

/**
 * @description 订单分配列表中单个订单的蛋糕列表Adapter：蛋糕名和数量
 */
public class OrderManagerCakeAdapter extends TodayCakeCountAdapter {

	public OrderManagerCakeAdapter(List<Cake> cake_List, Context context) {
		super(cake_List, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderManagerCakeViewHolder viewHolder;
		// A recycled row carries its holder in the view tag, so inflation and view lookups happen
		// once per row view. The cast assumes the recycled view came from this adapter's own
		// layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_manager_cake_list_item, parent, false);
			viewHolder = new OrderManagerCakeViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrderManagerCakeViewHolder) convertView.getTag();
		}
		Cake cake = cake_List.get(position);
		viewHolder.getTv_cake_name().setText(cake.getCake_name());
		viewHolder.getTv_cake_num().setText(cake.getCake_num());
		return convertView;
	}
}
