/*
 * Shows a list of NaDangao items, one row each with product name, size and count. A
 * replenishment_item row is inflated only when none can be recycled, and its three TextViews are
 * kept in a Houdle stored as the row's tag.
 */
package com.zaltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.NaDangao;

import java.util.List;

/***
 * 
 * 纳蛋糕列表 Adapter
 * 
 * 
 */
public class ReplenishmentDetailsAdapter extends BaseAdapter {

	Context context;
	List<NaDangao> list;

	public ReplenishmentDetailsAdapter(Context context, List<NaDangao> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Houdle houdle;
		// A new row gets its three TextViews found once and stored in its tag. A recycled row gets
		// them back from the tag with no further lookups.
		if (convertView == null) {
			houdle = new Houdle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.replenishment_item, parent, false);
			houdle.tv_productName = (TextView) convertView
					.findViewById(R.id.tv_productName);
			houdle.tv_productSize = (TextView) convertView
					.findViewById(R.id.tv_productSize);
			houdle.tv_productNum = (TextView) convertView
					.findViewById(R.id.tv_productNum);
			convertView.setTag(houdle);
		} else {
			houdle = (Houdle) convertView.getTag();
		}
		// Every bind sets all three fields, so a recycled row shows none of its previous item.
		houdle.tv_productName.setText(list.get(position).getProductName());
		houdle.tv_productSize.setText(list.get(position).getSize());
		houdle.tv_productNum.setText(list.get(position).getProductNum());
		return convertView;
	}

	/**
	 * Inner class with one field per text view. It exists only to sit in a row's tag.
	 */
	class Houdle {
		TextView tv_productName;
		TextView tv_productSize;
		TextView tv_productNum;
	}
}
