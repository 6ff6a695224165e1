/*
 * Binds a list of Cake objects to rows of cake_list_item, reusing inflated rows through a
 * CakeViewHolder kept as each row's tag. For each row, getView chooses label texts and which
 * fields are visible from the cake's string codes: order type, candle/brand type, cutting flag and
 * product remarks. It then fills in the name, quantity, price and size. A null list is shown as
 * zero rows.
 */
package com.zaltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.Cake;

import java.util.List;

public class CakeAdapter extends BaseAdapter {
	List<Cake> list;
	Context context;

	public CakeAdapter(List<Cake> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if (list == null) {
			// With a null list this returns a boxed Integer 0 rather than a Cake, so callers must
			// not cast the result blindly.
			return 0;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		CakeViewHolder cakeViewHolder;
		// New rows are inflated with attachToRoot false because the ListView attaches them itself.
		// The holder goes into the tag so that recycled rows skip every id lookup.
		if (convertView == null) {
			v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.cake_list_item, parent, false);
			cakeViewHolder = new CakeViewHolder(v);
			v.setTag(cakeViewHolder);
		} else {
			cakeViewHolder = (CakeViewHolder) v.getTag();
		}
		TextView tv_cake_name, tv_cake_num, tv_cake_price, tv_cake_size, tv_cake_size_proremarks, tv_cake_proremarks;
		TextView tv_cake_name_view, tv_cake_size_view, tv_cake_segmentation,tv_cake_segmentation_view;
		TextView tv_proremarks;
		TextView proremarks;
		tv_cake_name = cakeViewHolder.getTv_cake_name();
		tv_cake_num = cakeViewHolder.getTv_cake_num();
		tv_cake_price = cakeViewHolder.getTv_cake_price();
		tv_cake_size = cakeViewHolder.getTv_cake_size();
		tv_cake_size_proremarks = cakeViewHolder.getTv_cake_size_proremarks();
		tv_cake_proremarks = cakeViewHolder.getTv_cake_proremarks();
		tv_cake_name_view = cakeViewHolder.getTv_cake_name_view();
		tv_cake_size_view = cakeViewHolder.getTv_cake_size_view();
		tv_cake_segmentation = cakeViewHolder.getTv_cake_segmentation();
		tv_cake_segmentation_view = cakeViewHolder.getTv_cake_segmentation_view();
		tv_proremarks = cakeViewHolder.gettv_proremarks();
		proremarks = cakeViewHolder.getproremarks();
		// The list is not null-checked here. getCount returns 0 for a null list, so getView is not
		// reached in that case.
		Cake cake = list.get(position);
		// Order type "0" shows a cake row with its premark, and "1" shows an accessory row with
		// both remark views hidden. Any other value falls back to cake labels with a blank remark.
		// Every code is compared by calling equals on the getter's result, so these getters must
		// not return null.
		if (cake.getCake_otype().equals("0")) {
			tv_cake_name_view.setText("蛋糕名：");
			tv_cake_size_view.setText("磅数：");
			tv_proremarks.setVisibility(View.VISIBLE);
			proremarks.setVisibility(View.VISIBLE);
			// An empty string and the literal text "null" are both treated as no remark and shown
			// as blank.
			if (cake.getPremark() != null && !cake.getPremark().equals("")
					&& !cake.getPremark().equals("null")) {
				tv_proremarks.setText(cake.getPremark());
			} else {
				tv_proremarks.setText("");
			}
		} else if (cake.getCake_otype().equals("1")) {
			tv_cake_name_view.setText("配件名：");
			tv_cake_size_view.setText("份数：");
			tv_proremarks.setVisibility(View.GONE);
			proremarks.setVisibility(View.GONE);
		}
		else {
			tv_cake_name_view.setText("蛋糕名：");
			tv_cake_size_view.setText("磅数：");
			tv_proremarks.setVisibility(View.VISIBLE);
			proremarks.setVisibility(View.VISIBLE);
			tv_proremarks.setText("");
		}
		// Values other than "1" and "2" leave this label with whatever text the layout or the
		// recycled row already had.
		if (cake.getCake_brandcandletype().equals("1")) {
			tv_cake_proremarks.setText("生日牌：");
		} else if (cake.getCake_brandcandletype().equals("2")) {
			tv_cake_proremarks.setText("数字：");
		}
		// Values other than "0" and "1" leave both cutting views as they were, which on a recycled
		// row means the previous cake's visibility and count.
		if (cake.getCake_iscutting().equals("0")) {
			tv_cake_segmentation_view.setVisibility(View.GONE);
			tv_cake_segmentation.setVisibility(View.GONE);
		} else if(cake.getCake_iscutting().equals("1")){
			tv_cake_segmentation_view.setVisibility(View.VISIBLE);
			tv_cake_segmentation.setVisibility(View.VISIBLE);
			tv_cake_segmentation.setText(cake.getCake_cutnum());
		}
		// A remark of null, "", "null" or "0" hides both the label and its value. Any other value
		// shows both, with the remark text as the value.
		if (cake.getCake_proremarks() != null
				&& !cake.getCake_proremarks().equals("")
				&& !cake.getCake_proremarks().equals("null")
				&& !cake.getCake_proremarks().equals("0")) {
			tv_cake_proremarks.setVisibility(View.VISIBLE);
			tv_cake_size_proremarks.setVisibility(View.VISIBLE);
			tv_cake_size_proremarks.setText(cake.getCake_proremarks());
		} else {
			tv_cake_proremarks.setVisibility(View.GONE);
			tv_cake_size_proremarks.setVisibility(View.GONE);
		}
		// These four fields are set on every row, so recycled rows never keep old values here.
		tv_cake_name.setText(cake.getCake_name());
		tv_cake_num.setText(cake.getCake_num());
		tv_cake_price.setText(cake.getCake_price());
		tv_cake_size.setText(cake.getCake_size());
		return v;
	}

}
