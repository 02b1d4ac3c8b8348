/*
 * Shows one service order's details, loaded in the background by id: onCreate reads the long extra
 * "id" and starts a worker thread that fills retMap from MyOrderService.loadMyOrder and sends
 * message 1, and loadingHandler then fills the views on the main thread. Because the handler
 * belongs to the main thread, it runs only after onCreate returns, when every view field has been
 * set. It differs from MyOrderDetailUI in its layout, in setting the number text before the dial
 * check, and in showing arrive_time untrimmed.
 */
package com.norranex.user.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norranex.net.MyOrderService;

import java.util.Map;

public class MyServiceOrderDetailUI extends CommonActivity{
	private TextView startLocationTv,endAddrTv,arriveTimeTv,drivernumTv,mpTv;
	/**
	 * Written by the worker thread and read only by loadingHandler once message 1 arrives.
	 */
	private Map<String,String> retMap;
	/**
	 * Kept as a field because the dial dialog reads it when confirm is pressed, not when the
	 * listener is made.
	 */
	String driver_mp = "";
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
			if(msg.what==1){
					driver_mp =retMap.get("driver_mp");
					// The literal text "null" counts as absent, like a missing key, and is shown
					// as empty.
					if(driver_mp==null||"null".equals(driver_mp)){
						driver_mp="";
					}
					// The number is shown whatever its length; only the dial control depends on
					// the check below.
					mpTv.setText(driver_mp);
					// only an 11-digit mobile number can be dialled
					if(driver_mp!=null&&driver_mp.length()==11){
						mpTv2.setVisibility(View.VISIBLE);
						mpTv2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(MyServiceOrderDetailUI.this);
								alert.setTitle("拨打电话确认").setMessage("您确认拨打安程服务热线吗？")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// ACTION_CALL dials at once rather than opening the
										// dialer, which Android allows only with the CALL_PHONE
										// permission.
										Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+driver_mp));
										dialog.dismiss();
										startActivity(phoneIntent);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								});
								alert.create().show();
							}
						});
						
					}
					String start_addr =retMap.get("start_addr");
					if(start_addr==null||"null".equals(start_addr)){
						start_addr="";
					}
					startLocationTv.setText(start_addr);
					String end_addr =retMap.get("end_addr");
					if(end_addr==null||"null".equals(end_addr)){
						end_addr="";
					}
					endAddrTv.setText(end_addr);
					String arrive_time =retMap.get("arrive_time");
					// Absent or "null" becomes empty, and only a non-empty value replaces the
					// layout text in arriveTimeTv; no trimming is done.
					if(arrive_time==null||"null".equals(arrive_time)){
						arrive_time="";
						}
					if(arrive_time!=null&&arrive_time.length()>0){
					arriveTimeTv.setText(arrive_time);
					}
					String driver_num =retMap.get("driver_num");
					// A missing, "null" or "0" count is shown as 1, so the label never reads zero
					// drivers.
					if(driver_num==null||"null".equals(driver_num)||"0".equals(driver_num)){
						driver_num="1";
					}
					drivernumTv.setText(driver_num+"位司机");
					
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
	};
	@Override
	protected void onResume() {
		// Forces portrait on every resume, before the superclass runs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
		}
		super.onResume();
	}

	private void updateCurrentData(long id){
		retMap = MyOrderService.loadMyOrder(id);
		
	}
	TextView mpTv2=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_service_order_detail);
		mpTv2 = (TextView)findViewById(R.id.mpTv2);
		// Stays hidden unless the handler finds an 11-character number.
		mpTv2.setVisibility(View.INVISIBLE);
		
		TextView titleTv = (TextView)findViewById(R.id.tvHeaderTitle);
		titleTv.setText("订单详情");
		TextView loginBtn = (TextView)findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);
		
		
		TextView back_btn = (TextView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyServiceOrderDetailUI.this.finish();
			}
		});
	// The caller supplies the order id under this key as a long.
	final Long orderId = this.getIntent().getExtras().getLong("id");
	new Thread(){
			public void run() {
				updateCurrentData(orderId);
				loadingHandler.sendEmptyMessage(1);
			}
		}.start();
		
		mpTv=(TextView)findViewById(R.id.mpTv);
		startLocationTv=(TextView)findViewById(R.id.startLocationTv);
		endAddrTv=(TextView)findViewById(R.id.endAddrTv);
		arriveTimeTv=(TextView)findViewById(R.id.arriveTimeTv);
		drivernumTv=(TextView)findViewById(R.id.drivernumTv);
		NorraNexApplication.getInstance().addActivity(this);
		TextView cancelbtn = (TextView)findViewById(R.id.cancel_address_button);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyServiceOrderDetailUI.this.finish();
			}
		});
	}
	
	
}
