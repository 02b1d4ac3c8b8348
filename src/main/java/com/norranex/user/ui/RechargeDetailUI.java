/*
 * Shows the details of one order. The order id comes from the launching intent, and a worker
 * thread loads the order map through MyOrderService.loadMyOrder. It then sends message 1 to
 * loadingHandler, which fills the text views on the main thread and turns missing or "null" values
 * into defaults. When the phone value has exactly 11 characters, a second view is shown; tapping
 * it opens a confirmation dialog that places a call.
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

public class RechargeDetailUI extends CommonActivity {

	private TextView mpTv;
	private TextView startLocationTv;
	private TextView endAddrTv;
	private TextView arriveTimeTv;
	private TextView drivernumTv;
	private Map<String, String> retMap;
	String driver_mp = "";
	
	@Override
	protected void onResume() {
		// Portrait is requested again on every resume, and only when the current request differs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		super.onResume();
	}

	/**
	 * The handler is built as a field initializer while the activity is constructed, so
	 * handleMessage runs on the main thread. Only message 1 is acted on.
	 */
	Handler loadingHandler = new Handler(){
		public void handleMessage(Message msg){
		    try{
			    if(msg.what == 1){
			    	driver_mp = retMap.get("driver_mp");
			    	// Both a missing key and the literal text "null" become an empty string, so
			    	// the view never shows "null".
			    	if(driver_mp == null || "null".equals(driver_mp)) driver_mp = ""; 
			    	mpTv.setText(driver_mp);
			    	// For example, "13800000000" has 11 characters and reveals mpTv2. An empty
			    	// value stays hidden, as set in onCreate.
			    	if(driver_mp != null && driver_mp.length() == 11){
			    		mpTv2.setVisibility(View.VISIBLE);
			    		mpTv2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(RechargeDetailUI.this);
								
								alert.setTitle("拨打电话确认").setMessage("您确认拨打星途服务热线吗？").
								 setPositiveButton("确认", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										// ACTION_CALL dials straight away rather than opening the
										// dialer. The dialog is dismissed before the call activity
										// starts.
										Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + driver_mp));
										dialog.dismiss();
										startActivity(phoneIntent);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alert.create().show();
							}
						});
			    	}
			    	
			    	String start_addr = retMap.get("start_addr");
			    	if(start_addr == null || "null".equals(start_addr)) start_addr = "";
			    	startLocationTv.setText(start_addr);
			    	
			    	String end_addr = retMap.get("end_addr");
			    	if(end_addr == null || "null".equals(end_addr)) end_addr = "";
			    	endAddrTv.setText(end_addr);
			    	
			    	String arrive_time = retMap.get("arrive_time");
			    	// If arrive_time is null or empty, the view keeps its layout text. The value
			    	// is trimmed before the "null" test, so " null " also becomes empty.
			    	if(arrive_time != null && arrive_time.length() > 0){
			    		arrive_time = arrive_time.trim();
			    		if("null".equals(arrive_time)) arrive_time = "";
			    		arriveTimeTv.setText(arrive_time);
			    	}
			    	
			    	String driver_num = retMap.get("driver_num");
			    	// A missing, "null" or "0" count is shown as one driver, e.g. "0" gives
			    	// "1位司机".
			    	if(driver_num == null || "null".equals(driver_num) || "0".equals(driver_num)) driver_num = "1";
			    	drivernumTv.setText(driver_num + "位司机");
			    }
		    }catch(Exception e){e.printStackTrace();}
		}
	};
	
	/**
	 * This is called only from the worker thread in onCreate. loadingHandler reads retMap after
	 * message 1, which is sent once this assignment finishes.
	 */
	private void updateCurrentData(long id){
		retMap = MyOrderService.loadMyOrder(id);
	}
	
	TextView mpTv2 = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge_detail);
        
        mpTv2 = (TextView)findViewById(R.id.mpTv2);
        // The view stays hidden until the handler sees an 11-character number.
        mpTv2.setVisibility(View.INVISIBLE);
        
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText("订单详情");
        TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
        loginBtn.setVisibility(View.INVISIBLE);
        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	RechargeDetailUI.this.finish();
	        }
        });
        // The launching intent must carry extras. A missing "id" key reads as 0.
        final Long orderId = this.getIntent().getExtras().getLong("id");
        
        // The load runs off the main thread, and its result reaches the UI only through
        // loadingHandler.
        new Thread() {
			public void run() {
				updateCurrentData(orderId);
				loadingHandler.sendEmptyMessage(1);
			}
		}.start();
        
        mpTv = (TextView) findViewById(R.id.mpTv);
        startLocationTv = (TextView) findViewById(R.id.startLocationTv);
        endAddrTv = (TextView) findViewById(R.id.endAddrTv);
        arriveTimeTv = (TextView) findViewById(R.id.arriveTimeTv);
        drivernumTv = (TextView) findViewById(R.id.drivernumTv);
        
        NorraNexApplication.getInstance().addActivity(this);
        
        TextView cancel_address_button = (TextView) findViewById(R.id.cancel_address_button);
        // The cancel button closes the screen, the same as the back button.
        cancel_address_button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	RechargeDetailUI.this.finish();
	        }
        });
        
    }

}
