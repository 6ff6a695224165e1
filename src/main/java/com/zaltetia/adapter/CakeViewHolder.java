/*
 * Caches the TextViews of one cake list row. Each getter looks its view up by id in the wrapped
 * row view on the first call, stores it in its field, and returns the stored reference after that.
 * CakeAdapter creates one holder per inflated row and keeps it as the row's tag. Recycled rows
 * therefore reuse the cached references instead of searching the view tree again.
 */
package com.zaltetia.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltetia.R;

public class CakeViewHolder {

	private TextView tv_cake_name, tv_cake_num, tv_cake_price, tv_cake_size,
			tv_cake_size_proremarks, tv_cake_proremarks;
	private TextView tv_cake_name_view, tv_cake_size_view,
			tv_cake_segmentation, tv_cake_segmentation_view;
	private TextView tv_proremarks;
	private TextView proremarks;
	/**
	 * This is the row root that every lookup searches. It is fixed at construction, so one holder
	 * only ever serves one inflated row.
	 */
	private View view;

	public CakeViewHolder(View view) {
		super();
		this.view = view;
	}
	/**
	 * The null check is the only cache test. If an id is missing from the layout, findViewById
	 * returns null and the search repeats on every call.
	 */
	public TextView getproremarks() {
		if (proremarks == null) {
			this.proremarks = (TextView) view.findViewById(R.id.proremarks);
		}
		return proremarks;
	}

	/**
	 * This view is separate from the one returned by getproremarks. The adapter writes the premark
	 * text into this view and only changes the visibility of the other one.
	 */
	public TextView gettv_proremarks() {
		if (tv_proremarks == null) {
			this.tv_proremarks = (TextView) view
					.findViewById(R.id.tv_proremarks);
		}
		return tv_proremarks;
	}

	public TextView getTv_cake_name() {
		if (tv_cake_name == null) {
			this.tv_cake_name = (TextView) view.findViewById(R.id.tv_cake_name);
		}
		return tv_cake_name;
	}

	public TextView getTv_cake_num() {
		if (tv_cake_num == null) {
			this.tv_cake_num = (TextView) view.findViewById(R.id.tv_cake_num);
		}
		return tv_cake_num;
	}

	public TextView getTv_cake_price() {
		if (tv_cake_price == null) {
			this.tv_cake_price = (TextView) view
					.findViewById(R.id.tv_cake_price);
		}
		return tv_cake_price;
	}

	public TextView getTv_cake_size() {
		if (tv_cake_size == null) {
			this.tv_cake_size = (TextView) view.findViewById(R.id.tv_cake_size);
		}
		return tv_cake_size;
	}

	/**
	 * This view holds the product remark value, while getTv_cake_proremarks returns the view the
	 * adapter uses as that value's label.
	 */
	public TextView getTv_cake_size_proremarks() {
		if (tv_cake_size_proremarks == null) {
			this.tv_cake_size_proremarks = (TextView) view
					.findViewById(R.id.tv_cake_size_proremarks);
		}
		return tv_cake_size_proremarks;
	}

	public TextView getTv_cake_proremarks() {
		if (tv_cake_proremarks == null) {
			this.tv_cake_proremarks = (TextView) view
					.findViewById(R.id.tv_cake_proremarks);
		}
		return tv_cake_proremarks;
	}

	public TextView getTv_cake_name_view() {
		if (tv_cake_name_view == null) {
			this.tv_cake_name_view = (TextView) view
					.findViewById(R.id.tv_cake_name_view);
		}
		return tv_cake_name_view;
	}

	public TextView getTv_cake_size_view() {
		if (tv_cake_size_view == null) {
			this.tv_cake_size_view = (TextView) view
					.findViewById(R.id.tv_cake_size_view);
		}
		return tv_cake_size_view;
	}

	/**
	 * This view shows the cut count, while getTv_cake_segmentation_view returns the view shown or
	 * hidden alongside it.
	 */
	public TextView getTv_cake_segmentation() {
		if (tv_cake_segmentation == null) {
			this.tv_cake_segmentation = (TextView) view
					.findViewById(R.id.tv_cake_segmentation);
		}
		return tv_cake_segmentation;
	}

	public TextView getTv_cake_segmentation_view() {
		if (tv_cake_segmentation_view == null) {
			this.tv_cake_segmentation_view = (TextView) view
					.findViewById(R.id.tv_cake_segmentation_view);
		}
		return tv_cake_segmentation_view;
	}

}
