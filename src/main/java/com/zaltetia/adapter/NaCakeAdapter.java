/*
 * Shows a list of cake pickup entries, each with its NO, a red marker when its status is "1", and
 * a nested MyListView of line items drawn by the inner PeiJianAdapter. Tapping any nested item
 * stores that row's status and index in sta and num, then queryOrder builds and signs a JSON
 * request and sends it to ServiceUtils.getMember on a worker thread while a progress dialog shows.
 * The reply comes back through handler on the thread that built the adapter. There it updates
 * tv_dangaonum from the reply's Data and, when Msg is non-empty, flips the row's status between
 * "1" and "0" and redraws.
 */
package com.zaltetia.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetia.R;
import com.zaltetia.bean.NaDangao;
import com.zaltetia.order.NaDanGaoActivity;
import com.zaltetia.service.ServiceUtils;
import com.zaltetia.tools.MD5Util;
import com.zaltetia.tools.Utils;
import com.zaltetia.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NaCakeAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's list reference, so status flips made in handleMessage change the same
	 * NaDangao objects the caller holds.
	 */
	List<NaDangao> cake_list;
	/**
	 * Rewritten from the Data field of every reply whose Status is "200", whether or not the row
	 * status flips.
	 */
	TextView tv_dangaonum;
	Context context;
	/**
	 * sta and num hold the tapped row's status and index while queryOrder builds the request, so
	 * they must be set before it runs. The reply carries its own row in arg1.
	 */
	String sta;
	int num;
	 
	public NaCakeAdapter(Context context,List<NaDangao> cake_list,TextView tv_dangaonum){
		this.context=context;
		this.cake_list=cake_list;
		this.tv_dangaonum=tv_dangaonum;
	}
	@Override
	public int getCount() {
		return cake_list.size();
	}

	@Override
	public Object getItem(int position) {
		return cake_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Nadangaoholder hold = null;
		
		if (convertView == null) {
			hold = new Nadangaoholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.nadangao_item, arg2,false);
			  hold.cakepei_list = (MyListView) convertView.findViewById(R.id.cakepei_list);
			  hold.tv_paixu=(TextView)convertView.findViewById(R.id.tv_paixu);
			  hold.bt_isnadangao=(TextView)convertView.findViewById(R.id.bt_isnadangao);
			 convertView.setTag(hold);
		} else {
			hold = (Nadangaoholder) convertView.getTag();
		}
		
		// 4.将position索引对用的结构内容的信息绑定到控件上
		  hold.tv_paixu.setText(cake_list.get(position).getNO());
		  // Status "1" shows the red marker; any other value uses INVISIBLE, so the row keeps the
		  // marker's space. Both branches set visibility because a recycled view keeps whatever
		  // state its last row left. A null status throws here.
		  if (cake_list.get(position).getStatue().equals("1")) {
			  hold.bt_isnadangao.setVisibility(View.VISIBLE);
			  hold.bt_isnadangao.setText("已拿");
			  hold.bt_isnadangao.setTextColor(Color.RED);
		}else {
			hold.bt_isnadangao.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind, so a recycled view fires for its current
		// position. The clicked item's index is ignored: any item in the nested list sends the
		// same request for the whole row.
		hold.cakepei_list.setOnItemClickListener(new OnItemClickListener() { @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sta =cake_list.get(position).getStatue();
				num=position;
				queryOrder();
			}
		});
		 // A new PeiJianAdapter is built on each bind, so the nested list always shows this row's
		 // items.
		 PeiJianAdapter listAdapter = new PeiJianAdapter(context, cake_list.get(position).getNadangaopei_list());
		  hold.cakepei_list.setAdapter(listAdapter);
		return convertView;
	}
	/**
	 * Reads num and sta, so it must run after the click handler has set them. A JSONException is
	 * only printed, and the object built so far is still returned.
	 */
	private String getGetOrderJson(String timestamp) {
		
		  JSONObject jsonObject = new JSONObject();
		     try { 
		    	 jsonObject.put("DeliveryOrderId", cake_list.get(num).getID()); 
		    	 jsonObject.put("Statue", sta);
		    	 jsonObject.put("changeValue", NaDanGaoActivity.changeValue);
		    	 jsonObject.put("timestamp", timestamp);
		     } catch (JSONException e) {
		         e.printStackTrace();
		     }
		return jsonObject.toString() ;
	}
	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	private void queryOrder() {
		
		// Formats the device's current local time, with second precision, in the default time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = df.format(new Date());// new Date()为获取当前系统时间
		final String json =getGetOrderJson(timestamp);
		Log.i("TEST", "查询数据---"+json);
		// The signature covers this exact json string, and the same string is sent, so neither may
		// change between signing and sending.
		final String sign =MD5Util.getMD5Encoding(json, Utils.publicKey, Utils.input_charset);
		// The row index is copied into a local now, so a later tap that changes num before this
		// reply arrives cannot redirect the update. It travels back to the handler in arg1.
		final int row = num;
		// Each call makes a new dialog and overwrites the field. The handler dismisses whichever
		// dialog the field holds when a reply arrives.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle("请稍候...");
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call, which is why it runs on a separate thread rather than
				// the UI thread.
				String getOrderList = ServiceUtils.getMember(json,sign, "UpdateDeliveryStatus");
				Message msg = handler.obtainMessage();
				msg.what = Utils.NADANGAOY;
				msg.arg1 = row;
				msg.obj = getOrderList;
				msg.sendToTarget();
			}
		});
		thread.start();
	}
	ProgressDialog mProgressDialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter.
	 * handleMessage runs there, where the views may be changed.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before parsing, so it closes even when the reply is empty or
			// malformed.
			mProgressDialog.dismiss();
			String result = (String) msg.obj;
			Log.i("TEST", "查询---"+result);
			JSONObject object = null;
			// An empty reply skips parsing. A parse failure also leaves object null. In both cases
			// the checks below do nothing further, with no toast.
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == Utils.NADANGAOY && object != null) {
				// Status is compared as a string; optString yields "" when the key is absent,
				// which falls into the toast branch.
				if ("200".equals(object.optString("Status"))) {
					String temp = object.optString("Msg");
					tv_dangaonum.setText("已拿蛋糕："+object.optString("Data"));
					// Only a non-empty Msg flips the status. For example, if row 2 is "1", it
					// becomes "0" and the red marker hides after notifyDataSetChanged.
					if (!temp.equals("")) {
						if (cake_list.get(msg.arg1).getStatue().equals("1")) {
							cake_list.get(msg.arg1).setStatue("0");
						}else {
							cake_list.get(msg.arg1).setStatue("1");
						}
						
						notifyDataSetChanged();
					}
				}else {
					// A non-200 reply shows the server's Msg.
					Toast.makeText(context, object.optString("Msg"), Toast.LENGTH_LONG).show();
			    }
			}
	    }
	};
	/**
	 * listview 使用 view-holder 保存 item 里的控件引用，
	 * 避免每次 getView 时重复查找控件
	 */
	private class Nadangaoholder{
		private MyListView cakepei_list;
		private TextView tv_shengripai;
		private TextView tv_shengchan;
		private TextView tv_dangaoname;
		private TextView tv_qiefen;
		private TextView tv_paixu;
		private TextView bt_isnadangao;
	}
	/**
	 * Draws one row's line items, reusing Nadangaoholder but filling only its name, cut,
	 * birthday-card and production-note views.
	 */
	private class PeiJianAdapter extends BaseAdapter {
		List<NaDangao> cakepei_list;
		Context context1;
		public PeiJianAdapter(Context context,List<NaDangao> cake_list){
			this.context1=context;
			this.cakepei_list=cake_list;
		}
		@Override
		public int getCount() {
			return cakepei_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cakepei_list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Nadangaoholder hold = null;
			if (convertView == null) {
				hold = new Nadangaoholder();
				convertView = LayoutInflater.from(context1).inflate(R.layout.nadangao_item2, arg2,false);
				hold.tv_dangaoname=(TextView)convertView.findViewById(R.id.tv_dangaoname);
				hold.tv_qiefen=(TextView)convertView.findViewById(R.id.tv_qiefen);
				hold.tv_shengripai=(TextView)convertView.findViewById(R.id.tv_shengripai);
				hold.tv_shengchan=(TextView)convertView.findViewById(R.id.tv_shengchan);
				 convertView.setTag(hold);
			} else {
				hold = (Nadangaoholder) convertView.getTag();
			}
			// 4.将position索引对用的结构内容的信息绑定到控件上
			NaDangao dangao =cakepei_list.get(position);
			// OType "0" items are drawn in red with size and their optional extra lines. All other
			// items are drawn in black with name and quantity only.
			if (dangao.getOType().equals("0")) {
				hold.tv_dangaoname.setTextColor(Color.RED);
				hold.tv_dangaoname.setText(dangao.getProductName()+"("+dangao.getSize()+")x"+dangao.getProductNum());
				 // The cut line hides when CutNum is null, the literal text "null", empty, or "0".
				 if(dangao.getCutNum()==null||(dangao.getCutNum().equals("null"))||dangao.getCutNum().equals("")||dangao.getCutNum().equals("0")){
					 hold.tv_qiefen.setVisibility(View.GONE);
				 }else{
					 hold.tv_qiefen.setTextColor(Color.RED);
					 hold.tv_qiefen.setVisibility(View.VISIBLE);
					 hold.tv_qiefen.setText("切分:"+dangao.getCutNum());
				 }
				 if(dangao.getRemarks()==null||(dangao.getRemarks().equals("null"))||dangao.getRemarks().equals("")){
					 hold.tv_shengripai.setVisibility(View.GONE);
				 }else{
					 hold.tv_shengripai.setTextColor(Color.RED);
					 hold.tv_shengripai.setVisibility(View.VISIBLE);
					 hold.tv_shengripai.setText("生日牌:"+dangao.getRemarks());
				 }
				 if(dangao.getPremark()==null||(dangao.getPremark().equals("null"))||dangao.getPremark().equals("")){
					 hold.tv_shengchan.setVisibility(View.GONE);
				 }else{
					 hold.tv_shengchan.setTextColor(Color.RED);
					 hold.tv_shengchan.setVisibility(View.VISIBLE);
					 hold.tv_shengchan.setText("生产备注:"+dangao.getPremark());
				 }
			}else{
				 // These are hidden explicitly because a recycled view may still show lines from
				 // an OType "0" item.
				 hold.tv_shengripai.setVisibility(View.GONE);
				 hold.tv_shengchan.setVisibility(View.GONE);
				 hold.tv_dangaoname.setTextColor(Color.BLACK);
				 hold.tv_dangaoname.setText(dangao.getProductName()+"x"+dangao.getProductNum());
				 // Only these two candle product names show Remarks as a number line, reusing
				 // tv_qiefen. Every other item hides it.
				 if (dangao.getProductName().equals("数字蜡烛(收费)")||dangao.getProductName().equals("数字蜡烛(免费)")) {
					 if(dangao.getRemarks()==null||(dangao.getRemarks().equals("null"))||dangao.getRemarks().equals("")){
						 hold.tv_qiefen.setVisibility(View.GONE);
					 }else{
						 hold.tv_qiefen.setVisibility(View.VISIBLE);
						 hold.tv_qiefen.setText("数字:"+dangao.getRemarks());
						 hold.tv_qiefen.setTextColor(Color.BLACK);
					 }
				 }else {
					 hold.tv_qiefen.setVisibility(View.GONE);
				}
				
			}
			return convertView;
		}
		
	}
}
