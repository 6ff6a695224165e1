/*
 * Shows Order rows through a view-holder, filling id, payment state, consignee, address and
 * delivery date and time. It toggles a VIP image and a punctuality label from "1" flags. A sign-in
 * button appears only for orders whose status is "配送中"; it opens SignInActivity with the row's
 * Order in the "order" extra. A null order_List counts as empty.
 */
package com.zaltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetia.R;
import com.zaltetia.bean.Order;
import com.zaltetia.sign.SignInActivity;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	List<Order> order_List;
	Context context;
	public  OrderAdapter(List<Order> order_List,Context context){
		this.order_List=order_List;
		this.context=context;
	}
	@Override
	public int getCount() {
		// With a null list the count is 0, so the list view never calls getView.
		if (order_List == null) {
			return 0;
		}
		return order_List.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed Integer 0 rather than an Order.
		if (order_List == null) {
			return 0;
		}
		return order_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		OrderViewHolder viewHolder = null;

		// 用 view-holder 复用 item，避免每次都从 xml 生成 view
		if (contertView == null) {
			 // attachToRoot is false because the list view adds the returned row itself; the
			 // parent is still passed so the layout params are resolved.
			 contertView = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.order_list_item, parent,false);
			 viewHolder = new OrderViewHolder(contertView);
			 contertView.setTag(viewHolder);
		}else {
			       viewHolder = (OrderViewHolder) contertView.getTag();
		}
		


		 // 1.获取item 里面的控件的引用
		 TextView tv_order_id = viewHolder.getTv_order_id();//订单号
		 TextView tv_payMent = viewHolder.getTv_payMent();// 已付款等状态
		 TextView tv_consignee= viewHolder.getTv_consignee();// 收货人
		 TextView tv_address= viewHolder.getTv_address();// 地址
		 TextView tv_deliveryDate= viewHolder.getTv_deliveryDate();// 送货日期
		 TextView tv_deliveryTime= viewHolder.getTv_deliveryTime();// 送货时间
		 Button btn_sign_in = viewHolder.getBtn_sign_in();//签收按钮
		ImageView im_vip=viewHolder.getImage_view();
		TextView tv_zhunshida=viewHolder.getTv_zhunshida_view();
		
		 // 2 获取当前列表里面的索引(position) 对应的数据model 类
		final Order order = order_List.get(position);
		// 3.判断
		if ("配送中".equals(order.getOrder_status())) {
			  btn_sign_in.setVisibility(View.VISIBLE);
		}else{
			btn_sign_in.setVisibility(View.GONE);
			
		}
		
		 // 4.将position索引对用的结构内容的信息绑定到控件上
		tv_order_id.setText(order.getOrder_id());
		tv_payMent.setText(order.getPay_ment());
		tv_consignee.setText(order.getConsignee_name());
		tv_address.setText(order.getConsignee_address());
		tv_deliveryDate.setText(order.getDelivery_date());
		tv_deliveryTime.setText(order.getDelivery_time());
		 // A KaSign of "1" shows the VIP image, and any other value removes its space with GONE.
		 // Both branches set visibility because the view may be recycled. The same applies to
		 // Punctuality below.
		 if (order.getKaSign().equals("1")) {
			 im_vip.setVisibility(View.VISIBLE);
          }else {
			  im_vip.setVisibility(View.GONE);
			}
		 if (order.getPunctuality().equals("1")) {
			 tv_zhunshida.setVisibility(View.VISIBLE);
         }else {
			 tv_zhunshida.setVisibility(View.GONE);
			}
		 // Replaced on each bind, so a recycled button always opens the current row's order.
		 btn_sign_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new  Intent(context,SignInActivity.class);
				intent.putExtra("order",order);
				context.startActivity(intent);
				
			}
		});
		
		 
		// 5.把view 返回显示
		return contertView;
}
	}
