/*
 * Shows one driver's details. onCreate starts a worker that fetches the driver's field map with
 * CarService.findDriver, stores it in retMap and then signals loadingHandler, which fills the
 * views on the main thread.
 */
package com.norranex.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norranex.net.CarService;

import java.util.Map;

/**
 * 司机详情：按 NearByDriverUI 传来的 "driverId" 从服务器取司机信息并显示。
 */
public class DriverDetailUI extends CommonActivity {
	/**
	 * The worker writes it before it sends the message, and the handler reads it afterwards. It is
	 * null when the call failed, and the views then stay as the layout has them.
	 */
	private Map<String, String> retMap;

	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (retMap == null) {
				return;
			}
			((TextView) findViewById(R.id.driverNameTv)).setText(retMap.get("truename"));
			((TextView) findViewById(R.id.nativePlace)).setText(retMap.get("nativePlace"));
			((TextView) findViewById(R.id.big)).setText(retMap.get("workYear") + "年");
			((TextView) findViewById(R.id.driveCntTv)).setText(retMap.get("driveCnt") + "次");
			// status "1" shows 空闲, "2" shows 忙, and any other value or a missing one shows blank
			// text.
			String status = retMap.get("status");
			((TextView) findViewById(R.id.statusTv)).setText("1".equals(status) ? "空闲" : "2".equals(status) ? "忙" : "");
			int[] stars = { R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5 };
			for (int i = 0; i < stars.length; i++) {
				// The star rating is matched as the text "1" to "5". For example "3" selects
				// star3, and any other value leaves the background unchanged.
				if (String.valueOf(i + 1).equals(retMap.get("star"))) {
					findViewById(R.id.starTv).setBackgroundResource(stars[i]);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.driver_detail);
		((TextView) findViewById(R.id.tvHeaderTitle)).setText("司机详情");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DriverDetailUI.this.finish();
			}
		});
		// This is 0 when the extra is absent, and 0 is still sent to the server as the id.
		final long driverId = getIntent().getLongExtra("driverId", 0);
		new Thread() {
			public void run() {
				retMap = new CarService().findDriver(driverId);
				loadingHandler.sendEmptyMessage(1);
			}
		}.start();
		NorraNexApplication.getInstance().addActivity(this);
	}
}
