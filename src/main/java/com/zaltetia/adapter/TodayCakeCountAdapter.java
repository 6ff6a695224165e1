/*
 * Feeds a ListView one row per Cake entry, showing its name, size and count. The list is held by
 * reference, so the owner changes it and then calls notifyDataSetChanged to redraw.
 */
package com.zaltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltetia.R;
import com.zaltetia.bean.Cake;

import java.util.List;

/**
 * 今日蛋糕统计列表：每行一种产品和尺寸的数量
 */
public class TodayCakeCountAdapter extends BaseAdapter {
	/**
	 * OrderManagerCakeAdapter reads this list and the context through package access. The list may
	 * be null, which getCount reports as zero rows.
	 */
	List<Cake> cake_List;
	Context context;

	public TodayCakeCountAdapter(List<Cake> cake_List, Context context) {
		this.cake_List = cake_List;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView never calls getItem or getView on it.
		return cake_List == null ? 0 : cake_List.size();
	}

	@Override
	public Object getItem(int position) {
		return cake_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TodayCakeCountViewHolder viewHolder;
		// Inflating only when no recycled view is given keeps one holder per row view, stored in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.today_cake_count_item, parent, false);
			viewHolder = new TodayCakeCountViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TodayCakeCountViewHolder) convertView.getTag();
		}
		Cake cake = cake_List.get(position);
		viewHolder.getTv_cake_name().setText(cake.getCake_name());
		viewHolder.getTv_cake_size().setText(cake.getCake_size());
		viewHolder.getTv_cake_count().setText(cake.getCake_num());
		return convertView;
	}
}
