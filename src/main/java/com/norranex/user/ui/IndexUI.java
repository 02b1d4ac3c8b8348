/*
 * Home screen. onCreate reads the device's last known location, GPS first and network as the
 * fallback, and saves it as text in the "loc" preferences. It then initialises the map manager
 * before inflating the layout, and centres the map on that point at zoom 18. The nearby button
 * passes the same coordinates to NearByDriverUI as doubles. The map manager and view follow the
 * activity through onResume, onPause and onDestroy, and back asks before exiting the whole app.
 */
package com.norranex.user.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 首页：取设备最后已知位置存入 "loc"（BookUI 读取），地图居中于此，可打开附近司机列表。
 */
public class IndexUI extends CommonActivity {
	private BMapManager mMapManager = null;
	private MapView mMapView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either provider may return null when it has no fix or is unavailable. With neither fix,
		// both coordinates fall back to "0".
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		final String longitude = location == null ? "0" : String.valueOf(location.getLongitude());
		final String latitude = location == null ? "0" : String.valueOf(location.getLatitude());
		// commit writes synchronously. The values are stored as strings, so any reader must parse
		// them back.
		getSharedPreferences("loc", MODE_PRIVATE).edit().putString("longitude", longitude)
				.putString("latitude", latitude).commit();

		// The manager is created and initialised before setContentView inflates the MapView. Its
		// listener ignores the network state and permission results.
		this.mMapManager = new BMapManager(getApplicationContext());
		this.mMapManager.init(BookUI.BAIDU_MAP_KEY, new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int iError) {
			}

			@Override
			public void onGetPermissionState(int iError) {
			}
		});
		setContentView(R.layout.index);

		mMapView = (MapView) findViewById(R.id.map_view);
		// GeoPoint takes micro-degrees as ints: a latitude of 31.2304 becomes 31230400. The "0"
		// fallback centres the map on 0,0.
		mMapView.getController().setCenter(new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
				(int) (Double.parseDouble(longitude) * 1E6)));
		mMapView.getController().setZoom(18);

		findViewById(R.id.nearby_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(IndexUI.this, NearByDriverUI.class);
				// The text is parsed again, so the extras match exactly what was saved in "loc".
				intent.putExtra("longitude", Double.parseDouble(longitude));
				intent.putExtra("latitude", Double.parseDouble(latitude));
				startActivity(intent);
			}
		});

		// The home icon uses its pressed image, which marks this tab.
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);
		imageViewShopping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShopping.setOnClickListener(viewShopping);
		imageViewShopping.setImageResource(R.drawable.menu3);
		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4);
		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5);

		NorraNexApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("道宽代驾").setMessage("是否退出道宽代驾？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NorraNexApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", null).show();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// mMapView is assigned in onCreate, which runs before the first onResume, so it is set
		// here.
		mMapView.onResume();
		if (mMapManager != null) {
			mMapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mMapManager != null) {
			mMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The view and then the manager are released after the superclass call. Setting the
		// manager to null makes the null checks skip it afterwards.
		super.onDestroy();
		mMapView.destroy();
		if (mMapManager != null) {
			mMapManager.destroy();
			mMapManager = null;
		}
	}
}
