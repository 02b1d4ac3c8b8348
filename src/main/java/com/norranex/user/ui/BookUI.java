/*
 * Gathers a chauffeur booking (start and end address, arrival window, driver count and mobile
 * number) and submits it as an Order. Each form field opens a picker activity with
 * startActivityForResult, and onActivityResult copies the returned value into both a field and its
 * TextView. The start address is prefilled by reverse-geocoding the coordinates stored under the
 * "loc" preferences through a hidden Baidu MapView. The save button posts the Order on a worker
 * thread. That thread stores the outcome in saveOrderRetVal and signals bookHandler, which reports
 * it on the main thread.
 */
package com.norranex.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norranex.net.OrderService;
import com.norranex.po.Order;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 预约界面，通过百度地图反Geo搜索获取当前地址
 */
public class BookUI extends CommonActivity {

	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	public static final String TAG = "BaiduMapGeocodeActivity";
	private BMapManager mMapManager = null;
	private MapView mMapView = null;
	// 搜索相关
	private MKSearch mMKSearch = null;
	/**
	 * Application context, used for the network-error toast raised from the map manager's
	 * listener.
	 */
	private Context mContext;
	TextView arriveTimeTv;

	/**
	 * Back asks for confirmation and, on "确定", exits the whole app through NorraNexApplication
	 * rather than just finishing this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("道宽代驾")
					.setMessage("是否退出道宽代驾？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									NorraNexApplication.getInstance().exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		return false;
	}

	TextView startLocationTv;
	TextView mpTv;
	private TextView drivernumTv;
	private TextView endAddrTv;
	private String startLocation;
	private String mp;
	/**
	 * Set from a picker result with result code 10; stays 0 until then and is sent as-is in the
	 * Order.
	 */
	private int drivernum;// 司机数量
	private String endAddr;
	/**
	 * Index of the chosen arrival window, 0 to 9, as returned by BookSelectArriveTimeUI.
	 */
	private int arriveTime;
	/**
	 * Absolute deadline formatted as "yyyy-MM-dd HH:mm", computed when the window is picked; this,
	 * not the index, goes into the Order.
	 */
	private String arriveTimeString;
	/**
	 * Written by the save worker thread and read by bookHandler on the main thread after the
	 * message arrives.
	 */
	private int saveOrderRetVal;

	/**
	 * Only an 11-character stored number is accepted; otherwise mp stays null and onCreate sends
	 * the user to SmsValidateUI.
	 */
	private void initView() {
		SharedPreferences userInfo = getSharedPreferences("norranex_user_info",
				Activity.MODE_PRIVATE);
		String _mp = userInfo.getString("mp", "");
		if (_mp != null && _mp.length() == 11) {
			this.mp = _mp;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by the child's result code, not the request code: both location
		// pickers are launched with request code 3. Code 3 carries "startLocation" and code 30
		// carries "endLocation".
		if (resultCode == 3) {
			startLocation = data.getExtras().getString("startLocation");
			startLocationTv.setText(startLocation);
		}

		if (resultCode == 30) {
			endAddr = data.getExtras().getString("endLocation");
			endAddrTv.setText(endAddr);
		}

		// Code 8 rereads the number from preferences instead of from the intent, so the same
		// 11-character rule as initView applies.
		if (resultCode == 8) {
			SharedPreferences userInfo = getSharedPreferences(
					"norranex_user_info", Activity.MODE_PRIVATE);
			String _mp = userInfo.getString("mp", "");
			if (_mp != null && _mp.length() == 11) {
				this.mp = _mp;
				mpTv.setText(mp);
			}
		}

		if (resultCode == 10) {
			this.drivernum = data.getExtras().getInt("drivernum");
			this.drivernumTv.setText(drivernum + "位司机");
		}

		if (resultCode == 9) {
			// Each index adds its window to the current time. For example, index 3 picks "90分钟内",
			// so 14:00 becomes 15:30. An index outside 0 to 9 leaves the label empty and the time
			// unchanged.
			int arriveTimeIndex = data.getExtras().getInt("arriveTimeIndex");
			String arriveTimeStr = "";
			Calendar now = Calendar.getInstance();// 当前时间
			if (arriveTimeIndex == 0) {
				arriveTimeStr = "30分钟内";
				now.add(Calendar.MINUTE, 30);
			}

			if (arriveTimeIndex == 1) {
				arriveTimeStr = "45分钟内";
				now.add(Calendar.MINUTE, 45);
			}

			if (arriveTimeIndex == 2) {
				arriveTimeStr = "60分钟内";
				now.add(Calendar.MINUTE, 60);
			}

			if (arriveTimeIndex == 3) {
				arriveTimeStr = "90分钟内";
				now.add(Calendar.MINUTE, 90);
			}

			if (arriveTimeIndex == 4) {
				arriveTimeStr = "2个小时内";
				now.add(Calendar.MINUTE, 120);
			}

			if (arriveTimeIndex == 5) {
				arriveTimeStr = "3小时内";
				now.add(Calendar.MINUTE, 180);
			}

			if (arriveTimeIndex == 6) {
				arriveTimeStr = "4小时内";
				now.add(Calendar.MINUTE, 240);
			}

			if (arriveTimeIndex == 7) {
				arriveTimeStr = "6小时内";
				now.add(Calendar.MINUTE, 360);
			}

			if (arriveTimeIndex == 8) {
				arriveTimeStr = "12小时内";
				now.add(Calendar.MINUTE, 720);
			}

			if (arriveTimeIndex == 9) {
				arriveTimeStr = "24小时内";
				now.add(Calendar.MINUTE, 1440);
			}

			// The index is stored even when no branch matched.
			this.arriveTime = arriveTimeIndex;
			this.arriveTimeTv.setText(arriveTimeStr);

			SimpleDateFormat dateformat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			// The deadline is fixed at pick time, so a form left open before saving still sends
			// the earlier deadline, e.g. "2024-01-01 15:30".
			this.arriveTimeString = dateformat1.format(now.getTime());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = this.getApplicationContext();
		// The manager is created and initialised before setContentView and before MKSearch.init,
		// which is handed this same manager.
		this.mMapManager = new BMapManager(getApplicationContext());
		this.mMapManager.init(BAIDU_MAP_KEY, new MKGeneralListener() {

			@Override
			public void onGetNetworkState(int iError) {
				// 2: 网络连接错误
				if (iError == 2) {
					Toast.makeText(BookUI.this.mContext, "您的网络出错啦！",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetPermissionState(int iError) {
			}
		});

		setContentView(R.layout.book);

		TextView saveBtn = (TextView) this.findViewById(R.id.saveBtn);
		// The separate saveBtn is hidden; orders are submitted through save_order_btn below.
		saveBtn.setVisibility(View.INVISIBLE);

		// Reset so that no outcome from an earlier submission is reported before a new one
		// completes.
		this.saveOrderRetVal = 0;

		endAddrTv = (TextView) this.findViewById(R.id.endAddrTv);
		endAddrTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(BookUI.this,
						BookEndLocation.class);
				bintent.putExtra("endLocation", endAddr);
				startActivityForResult(bintent, 3);
			}
		});

		startLocationTv = (TextView) this.findViewById(R.id.startLocationTv);
		startLocationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(BookUI.this,
						BookStartLocation.class);
				bintent.putExtra("startLocation", startLocation);
				startActivityForResult(bintent, 3);
			}
		});

		arriveTimeTv = (TextView) this.findViewById(R.id.arriveTimeTv);
		arriveTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(BookUI.this,
						BookSelectArriveTimeUI.class);
				startActivityForResult(bintent, 9);
			}
		});

		drivernumTv = (TextView) this.findViewById(R.id.drivernumTv);
		drivernumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(BookUI.this,
						BookSelectDriverNumUI.class);
				startActivityForResult(bintent, 10);
			}
		});

		mpTv = (TextView) this.findViewById(R.id.mpTv);

		initView();
		// Without a valid number the SMS validation screen opens at once, with request code 1.
		if (mp != null && mp.length() == 11) {
			this.mpTv.setText(mp);
		} else {
			Intent bintent = new Intent(this, SmsValidateUI.class);
			startActivityForResult(bintent, 1);
		}

		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setBuiltInZoomControls(true);
		// The map is never shown; it only hosts the controller and the reverse geocode.
		mMapView.setVisibility(View.INVISIBLE);
		MapController mMapController = mMapView.getController();

		SharedPreferences userInfo = getSharedPreferences("loc",
				Activity.MODE_PRIVATE);
		// Missing coordinates default to "0", which yields the point at latitude 0, longitude 0.
		String _longitude = userInfo.getString("longitude", "0");
		String _latitude = userInfo.getString("latitude", "0");
		double latitude = Double.parseDouble(_latitude);
		double longitude = Double.parseDouble(_longitude);
		// GeoPoint takes integer microdegrees: latitude 31.2304 becomes 31230400 after multiplying
		// by 1E6 and truncating.
		GeoPoint mGeoPoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		mMapController.setCenter(mGeoPoint);
		mMapController.setZoom(18);

		mMKSearch = new MKSearch();
		// Of all the callbacks, only onGetAddrResult does anything; every other search result is
		// ignored.
		mMKSearch.init(mMapManager, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On failure the error number is shown and the start address keeps whatever it
				// had.
				if (error != 0 || res == null) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(BookUI.this, str, Toast.LENGTH_LONG).show();
					return;
				}
				GeoPoint mPoint = res.geoPt;
				showGeocode(res.strAddr, mPoint);

				/**
				 * 移动到当前位置
				 */
				mMapView.getController().animateTo(mPoint);

				getResources().getDrawable(R.drawable.icon_marka);

				// Existing overlays are removed and the map redrawn after moving to the found
				// point.
				mMapView.getOverlays().clear();
				mMapView.refresh();
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}
		});

		// Asynchronous: the address arrives later in onGetAddrResult, which passes it to
		// showGeocode.
		mMKSearch.reverseGeocode(mGeoPoint);

		TextView save_order_btn = (TextView) this
				.findViewById(R.id.save_order_btn);
		save_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Order is built from the fields as they are at click time; unpicked fields go
				// as null, or 0 for the driver count.
				final Order po = new Order();
				po.setStartAddr(startLocation);
				po.setEndAddr(endAddr);
				po.setDriverNum(drivernum);
				po.setMp(mp);

				po.setSubscribe(arriveTimeString);

				progressDialog = ProgressDialog.show(BookUI.this, "道宽代驾",
						"预约信息提交中，请稍后....", true);
				progressDialog.show();
				// The network call runs off the main thread; the result comes back only through
				// saveOrderRetVal and bookHandler.
				new Thread() {
					public void run() {
						String ret = OrderService.saveOrder(po);
						// saveOrderRetVal becomes 1 only when the server replies exactly "1"; any
						// other reply, including null, sets it to 0.
						BookUI.this.saveOrderRetVal = "1".equals(ret) ? 1 : 0;
						bookHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		});

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * An empty or null address is ignored, so a failed lookup never blanks the start field.
	 */
	private void showGeocode(String address, GeoPoint mPoint) {
		if (address != null && address.length() != 0) {
			this.startLocation = address;
			this.startLocationTv.setText(address);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state is saved and restored with the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The map view and manager resume before super.onResume; the null check skips the manager
		// once onDestroy has released it.
		mMapView.onResume();
		if (mMapManager != null) {
			mMapManager.start();
		}
		// Portrait is forced on every resume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: the view pauses and the manager stops before super.onPause.
		mMapView.onPause();
		if (mMapManager != null) {
			mMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is set to null only when destroy succeeds; if it throws, the trace is
		// printed and the reference is kept.
		mMapView.destroy();
		if (mMapManager != null) {
			try {
				mMapManager.destroy();
				mMapManager = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created in a field initialiser on the main thread, so handleMessage runs there. A refused or
	 * failed order keeps the form; a saved one clears only the displayed text.
	 */
	Handler bookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The progress dialog is dismissed first so it closes on both outcomes.
				progressDialog.dismiss();
				if (saveOrderRetVal != 1) {
					Toast.makeText(getApplicationContext(), "预约失败，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 提交后，清除预约的信息
				arriveTimeTv.setText("");
				startLocationTv.setText("");
				drivernumTv.setText("");
				mpTv.setText("");
				endAddrTv.setText("");

				Toast.makeText(getApplicationContext(), "预约成功，客服马上为您处理！",
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ProgressDialog progressDialog;
	private float density = 0;

	/**
	 * Wires the five bottom-menu images to their click listeners and marks the home image as
	 * selected. It runs after setContentView, since it looks the views up by id.
	 */
	private void parentControl() {

		getDensity();

		imageViewIndex = (ImageView) this.findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		/**
		 * 首页按钮显示为选中状态
		 */
		imageViewIndex.setImageResource(R.drawable.menu1);

		imageViewType = (ImageView) this.findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewShopping = (ImageView) this
				.findViewById(R.id.menu_shopping_cart_img);
		imageViewShopping.setOnClickListener(viewShopping);
		imageViewMyLetao = (ImageView) this
				.findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMore = (ImageView) this.findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
	}

	/**
	 * Stores the default display's density scale factor in density.
	 */
	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

}
