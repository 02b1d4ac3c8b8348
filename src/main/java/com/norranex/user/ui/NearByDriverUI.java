/*
 * Shows drivers near a location passed in the starting intent as a pull-to-refresh list, with a
 * two-tab header and a bottom menu bar. onCreate reads the longitude and latitude extras and
 * starts a background thread that asks CarService for nearby drivers. The result goes to
 * loadingHandler, which refills the shared allList on the main thread, and DriverListAdapter
 * renders that same list. Pulling the list repeats the fetch with the same coordinates. Tapping a
 * row opens DriverDetailUI with that driver's id, choosing the first tab opens IndexUI, and the
 * context menu only shows toasts naming the pressed row's driver.
 */
package com.norranex.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CarService;
import com.norranex.po.Driver;
import com.norranex.tools.AsyncImageLoader;

import eu.erikw.PullToRefreshListView;
import eu.erikw.PullToRefreshListView.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearByDriverUI extends CommonActivity {

	private DriverListAdapter adapter; 
	private PullToRefreshListView listView;
	private TabHost tabHost;
	
	/**
	 * Shared by the adapter, which keeps this same list object, and by the row click listener; it
	 * is only changed in loadingHandler on the main thread.
	 */
	List<Driver> allList = new ArrayList<Driver>();
	
	/**
	 * These are constant variables (Menu.FIRST and Menu.FIRST + 1, so 1 and 2), which lets
	 * onContextItemSelected use them as switch labels.
	 */
	private final int idEdit = Menu.FIRST;
	private final int idDelete = Menu.FIRST + 1;
	
	@Override
	protected void onResume() {
		// Forces portrait on every resume, asking for it only when a different orientation is set.
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_driver);
		greenCs = getResources().getColorStateList(android.R.color.holo_green_light);
		redCs = getResources().getColorStateList(android.R.color.holo_red_light);
		tabHost = (TabHost) findViewById(R.id.customer_tabhost);
		tabHost.setup();
		// 第一个tab
		tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator("").setContent(
				R.id.tab_1));
		// 第二个tab
		tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator("").setContent(
				R.id.tab_2));
		updateTabStyle(tabHost);
		
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("tab_1".equals(tabId)) {
					Intent mainIntent = new Intent(getApplicationContext(), IndexUI.class);
					NearByDriverUI.this.startActivity(mainIntent);
				} 

				updateTabStyle(tabHost);
			}

		});
		// The starting intent must carry extras: a missing key reads as 0.0, and a missing bundle
		// throws here. Both fetch threads capture these final values, so every refresh searches
		// the same spot.
		final double longitude = getIntent().getExtras().getDouble("longitude");
		final double latitude = getIntent().getExtras().getDouble("latitude");
		
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		
		if(allList.size() ==0 ){
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						CarService dao = new CarService();
						List list = (List)dao.findNearByDriver(longitude, latitude,0).get("list");
						// The list goes to loadingHandler, which refills allList on the main thread.
						// Message 1 is the only code loadingHandler acts on.
						loadingHandler.obtainMessage(1, list).sendToTarget();
					}catch(Exception e){
						e.printStackTrace();
						// A failed load still sends message 1, with no list, so the handler still
						// ends the refresh state.
						loadingHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}	
		
		// Each pull starts a new thread running the same request as the first load, and its result
		// arrives through the same message.
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			public void onRefresh() {
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							CarService dao = new CarService();
							List list = (List)dao.findNearByDriver(longitude, latitude,0).get("list");
							loadingHandler.obtainMessage(1, list).sendToTarget();
						}catch(Exception e){
							e.printStackTrace();
							loadingHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});
		
		adapter = new DriverListAdapter(this,allList);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Driver po = allList.get(position);
				
					Intent intent = new Intent();
					intent.setClass(NearByDriverUI.this, DriverDetailUI.class);
					Bundle bundle = new Bundle();
					bundle.putLong("driverId", po.getDriverId());
					intent.putExtras(bundle);
					NearByDriverUI.this.startActivity(intent);
			}
			
		} );
		
		parentControl();
		
		TextView order_btn = (TextView) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent mainIntent = new Intent(NearByDriverUI.this, MyOrderListUI.class);
            	NearByDriverUI.this.startActivity(mainIntent);
            }
        });
		
		registerForContextMenu(listView);
		
		NorraNexApplication.getInstance().addActivity(NearByDriverUI.this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);  
		// The ids match the switch in onContextItemSelected; the titles mean edit and delete.
		menu.add(0, idEdit, 0, "修改");  
		menu.add(0, idDelete, 0, "删除");  
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The list position is shifted down by one before the adapter lookup, so list position 1
		// maps to allList index 0. Neither action changes the list.
		switch (item.getItemId()) {
		case idEdit:
			Toast.makeText(this, "修改 " + adapter.getItem(menuInfo.position - 1),
					Toast.LENGTH_SHORT).show();
			break;
		case idDelete:
			Toast.makeText(this,
					" 删除" + adapter.getItem(menuInfo.position - 1),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}


	/**
	 * Each tab indicator must be a RelativeLayout holding a title TextView whose layout params are
	 * RelativeLayout.LayoutParams, or the casts below throw.
	 */
	private void updateTabStyle(TabHost mTabHost) {
		TabWidget tabWidget = mTabHost.getTabWidget();
		// Tab 0 is forced to be current on every call. As a result, tab 0 always gets the liebiao
		// background and black text, and the other tab gets ditu_focus and gray.
		mTabHost.setCurrentTab(0);
		tabWidget.setStripEnabled(false);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = LayoutParams.MATCH_PARENT;
			// The width is a fixed 108 pixels and the height fills the tab bar; density is not
			// applied here.
			tabWidget.getChildAt(i).getLayoutParams().width = 108;
			RelativeLayout tabView = (RelativeLayout) mTabHost.getTabWidget()
					.getChildAt(i);
			TextView text = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			text.setTextSize(20);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			// The title fills its indicator and is centered both as a child and by gravity, so the
			// label sits in the middle.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER);
			if (mTabHost.getCurrentTab() == i) {
				tabView.setBackgroundResource(R.drawable.liebiao);
				text.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			} else {
				tabView.setBackgroundResource(R.drawable.ditu_focus);
				text.setTextColor(this.getResources().getColorStateList(
						android.R.color.darker_gray));
			}

			tabView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Screen density from the display metrics, filled in by getDensity. It stays 0 until
	 * parentControl runs.
	 */
	private float density = 0.0f;
	
	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

	}
	
	/**
	 * Binds the five bottom menu icons to their click listeners and images. The home icon gets its
	 * pressed image, and the other four get their plain ones.
	 */
	private void parentControl() {
		
		getDensity();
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
	}
	
	// Ends the pull-to-refresh state once the driver list has been loaded
	Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: 
					// The adapter holds allList itself, so it is cleared and refilled in place, on
					// the main thread, and the adapter is told. A failed load brings no list and
					// keeps the rows shown.
					if (msg.obj != null) {
						allList.clear();
						allList.addAll((List) msg.obj);
						adapter.notifyDataSetChanged();
					}
					// Drops any other message 1 still queued, so a result from an overlapping load
					// that has not yet been handled is discarded.
					loadingHandler.removeMessages(1);
					listView.onRefreshComplete();
					break;
			}
		}
	};

	
	/**
	 * Renders Driver rows from the list object it is given, not a copy, so changes to allList
	 * appear after notifyDataSetChanged. Avatars come through its AsyncImageLoader.
	 */
	public class DriverListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Driver> _list;
		private AsyncImageLoader asyncImageLoader;

		public DriverListAdapter(Context context,
				List list) {
			this.mInflater = LayoutInflater.from(context);
			this._list = list;
			asyncImageLoader = new AsyncImageLoader(NearByDriverUI.this);
		}

		public int getCount() {
			return _list.size();
		}

		
		public Object getItem(int position) {
			return _list.get(position);
		}

		
		/**
		 * Row ids are just the positions.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
		 * calls.
		 */
		public class ViewHolder {
			TextView driverNameTv;
			TextView drivingLicenceTv;
			ImageView companyImgView;
			TextView nativePlaceTv;
			TextView statusTv;
			TextView starTv;
			TextView driveCntTv;
			TextView juliValTv;
			TextView big;
		}
		

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise its holder is
			// read back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.driver_cell, null);
			
				holder = new ViewHolder();
		
				holder.driverNameTv = (TextView) convertView
						.findViewById(R.id.driverNameTv);
				holder.big = (TextView) convertView.findViewById(R.id.big);

				holder.companyImgView = (ImageView) convertView
						.findViewById(R.id.companyImgView);
		
				holder.nativePlaceTv = (TextView) convertView
						.findViewById(R.id.nativePlace);
		
				holder.statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
	
				holder.starTv = (TextView) convertView
						.findViewById(R.id.starTv);
	
				holder.driveCntTv = (TextView) convertView
						.findViewById(R.id.driveCntTv);
	
				holder.juliValTv = (TextView) convertView
						.findViewById(R.id.juliValTv);
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			Driver driver = _list.get(position);
			String driverNameStr = driver.getTruename();
			String imgStr = driver.getAvatar();
			
			holder.driverNameTv.setText(driverNameStr);
			
			int workYr = driver.getWorkYear();
			
			// Work years and drive count get the unit suffixes 年 (years) and 次 (times).
			holder.big.setText(workYr+"年");
		
			ImageView imageView = holder.companyImgView;
			
			String nativePlace = driver.getNativePlace();
	
			holder.nativePlaceTv.setText(nativePlace);
	
			int status = driver.getStatus();
			// Only status 1 (idle, green) and status 2 (busy, red) are drawn; other values leave
			// the view untouched.
			if(status==1){
				holder.statusTv.setText("空闲");
				holder.statusTv.setTextColor(greenCs);
			}
			if(status==2){
				holder.statusTv.setText("忙");
				holder.statusTv.setTextColor(redCs);
			}
			
			int star = driver.getStar();
			
			// Stars 1 to 5 pick the matching star drawable; other values set none.
			if(star==1){
				holder.starTv.setBackgroundResource(R.drawable.star1);
			}
			if(star==2){
				holder.starTv.setBackgroundResource(R.drawable.star2);
			}
			if(star==3){
				holder.starTv.setBackgroundResource(R.drawable.star3);
			}
			if(star==4){
				holder.starTv.setBackgroundResource(R.drawable.star4);
			}
			if(star==5){
				holder.starTv.setBackgroundResource(R.drawable.star5);
			}
	
			int driveCnt = driver.getDriveCnt();
	
			holder.driveCntTv.setText(driveCnt+"次");
			
			// getJuli must be a decimal integer string, read as meters. Anything else makes
			// parseInt throw NumberFormatException while the row is built.
			Integer distance = Integer.parseInt(driver.getJuli());
			
			// Up to 1000 the distance is rounded up to its 100 m band, so 850 falls in 800–900 and
			// shows within 900 m. Anything 100 or less, including zero or negatives, shows the 100
			// m label.
			if(distance<=1000&distance>900)
			{
				holder.juliValTv.setText("1公里以内");
			}
			if(distance<=900&distance>800)
			{
				holder.juliValTv.setText("900米以内");
			}
			if(distance<=800&distance>700)
			{
				holder.juliValTv.setText("800米以内");
			}
			if(distance<=700&distance>600)
			{
				holder.juliValTv.setText("700米以内");
			}
			if(distance<=600&distance>500)
			{
				holder.juliValTv.setText("600米以内");
			}
			if(distance<=500&distance>400)
			{
				holder.juliValTv.setText("500米以内");
			}
			if(distance<=400&distance>300)
			{
				holder.juliValTv.setText("400米以内");
			}
			if(distance<=300&distance>200)
			{
				holder.juliValTv.setText("300米以内");
			}
			if(distance<=200&distance>100)
			{
				holder.juliValTv.setText("200米以内");
			}
			if(distance<=100)
			{
				holder.juliValTv.setText("100米以内");
			}
			// Past 1000 the distance is shown in kilometres with one decimal; for example, 2560
			// becomes 2.56 and is printed as 2.6 within km.
			if(1000<distance)
			{
				double d =distance*0.001;
				DecimalFormat df = new DecimalFormat("####.0");
				String p = df.format(d);
				holder.juliValTv.setText(p+"公里以内");
			}
			
			// The URL tag lets the callback find the row by URL. If the view has since been
			// recycled for another driver, it carries a new tag, the lookup misses and the late
			// image is dropped.
			imageView.setTag(imgStr);
			Drawable cacheImage = asyncImageLoader
					.loadDrawable(imgStr, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null result is shown at once; otherwise the image arrives through the
			// callback.
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}

			return convertView;
		}
	}
	
	/**
	 * Loaded in onCreate before the adapter exists, and read by getView for the status text color.
	 */
	ColorStateList greenCs = null;
	ColorStateList redCs = null;

}
