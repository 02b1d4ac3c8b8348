/*
 * Shows a list of service orders that loads ten rows at a time as the user scrolls to its end,
 * fetched for the value stored under "mp", or else "u", in shared preferences. onScroll decides
 * when a page is needed, then a worker thread calls updateCurrentData, which fetches page
 * currentPage, advances it and passes the rows to loadingHandler. The handler appends them on the
 * main thread to the list that CustomAdapter reads, removes the loading footer and progress
 * dialog, and sets loadFinished so a later scroll may load again. Tapping a row opens the detail
 * screen for that row's id.
 */
package com.norranex.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.MyOrderService;
import com.norranex.tools.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyServiceOrderListUI extends CommonActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public Bundle bundle;
	private CustomAdapter customadapter;
	private boolean flag;
	private String keyWord;
	private int last_item_position;
	private ListView listView;
	private View loadingView;
	private int size;
	/**
	 * Set once a fetch returns no rows, including a null result map; after that onScroll starts no
	 * more loads for this activity instance.
	 */
	public boolean mustStop = false;
	private int BOYSHOES = 0;
	private int GIRLSHOES = 1;
	private int MORESHOES = 2;

	/**
	 * Backing list for CustomAdapter; only loadingHandler adds to it, on the main thread, so
	 * adapter positions and onItemClick positions index the same rows.
	 */
	private List<Map> list = new ArrayList<Map>();

	/**
	 * Next page to request, starting at 1; updateCurrentData increments it after every fetch that
	 * reaches that step, even one that comes back empty.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	
	/**
	 * True until the first load starts, letting onScroll load while the list is still empty and
	 * size is still 0.
	 */
	boolean isFirst = false;
	private boolean isLoading = false;
	/**
	 * False while a page is in flight, so scroll events during a fetch do not start a second one.
	 */
	boolean loadFinished = true;
	private int cat = 0;
	

	private float density = 0;

	
	private int index = 0;

	
	ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = true;
		isFirst = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mustStop = false;
		setContentView(R.layout.my_order_list);
		TextView headertitleTxt = (TextView) this
				.findViewById(R.id.tvHeaderTitle);
		headertitleTxt.setText("我的服务单");
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		listView = (ListView) this.findViewById(android.R.id.list);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.list_page_load, null);
		// The adapter holds this same list instance, so rows added by loadingHandler appear
		// after notifyDataSetChanged.
		customadapter = new CustomAdapter(this, list);
		listView.setAdapter(customadapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);


		
		TextView loginBtn = (TextView)findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);
		
		NorraNexApplication.getInstance().addActivity(this);
	}
	

	

	/**
	 * Runs on the worker thread and returns the page, which loadingHandler adds to list on the
	 * main thread, where the adapter reads it.
	 */
	private List<Map> updateCurrentData() {

		Map retMap = null;
	
		// Both keys default to the empty string, so "u" is sent whenever "mp" is missing or empty.
		SharedPreferences setting = getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE);
		String mp = setting.getString("mp", "");
		String u = setting.getString("u", "");
		
		if(mp!=null && mp.length()>0) {
			retMap = MyOrderService.findMyServiceOrderList(currentPage, mp);
		}else {
			retMap = MyOrderService.findMyServiceOrderList(currentPage, u);
		}
		
		List<Map> _list = null;
		int _size = 0;
		if(retMap!=null) {
			_list = (List<Map>)retMap.get("list");
			// size is the total row count reported by the server, which onScroll turns into
			// maxPage; a missing "size" entry fails the unboxing and ends in the worker thread's
			// catch.
			_size = (Integer)retMap.get("size");
		}
	
		if(_list == null || _list.size() == 0) {
			mustStop = true;
		}
		
		this.size = _size;
		this.currentPage++;
		if (list == null)
			flag = false;
		if (this.list != null) {
			if (_list != null && _list.size() > 0 && list.size() + _list.size() == _size)
				flag = false;
		}
		return _list;
	}

	

	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// CommonActivity.exit is a static flag; this screen clears it and closes itself when it
		// resumes with the flag set.
		if (CommonActivity.exit) {
			CommonActivity.exit = false;
			finish();
		}
		super.onResume();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Rounded up: with size 25 and pageSize 10, maxPage is 3, so a last partial page counts.
		int maxPage = (size + pageSize - 1)/pageSize;
		this.last_item_position = firstVisibleItem + visibleItemCount - 1;
		int lastItemPst = listView.getLastVisiblePosition();
		// isFirst lets the first call through even when totalItemCount is 0; otherwise a load
		// needs the last visible row to be the last item.
		if (((lastItemPst + 1 == totalItemCount) || isFirst)
				&& ((lastItemPst + 1 == totalItemCount) || isFirst)
				&& ((totalItemCount > 0) || isFirst)) {
			// Pages already shown, rounded up, plus one, counted from the loaded rows (not the
			// footer views). With 20 rows this gives 2, then nextPage 3; with 21 rows, 3 then 4.
			int nextPage = (customadapter.getCount() % pageSize == 0) ? (customadapter.getCount()
					/ pageSize) : (customadapter.getCount() / pageSize + 1);
			nextPage = nextPage+1;
			// Loads only if no empty page has been seen and either the next page is within the
			// total while no fetch is running, or this is the first load. Example: size 25 with 20
			// rows held gives nextPage 3 and maxPage 3, so page 3 loads; at 25 rows nextPage is 4
			// and loading stops.
			if (!mustStop && ((nextPage <= maxPage && loadFinished) || isFirst)) {
				loadFinished = false;
				isFirst = false;
				// The footer is added as non-selectable, and loadingHandler removes it once the
				// page arrives.
				listView.addFooterView(loadingView, null, false);
				
				progressDialog = ProgressDialog.show(MyServiceOrderListUI.this, "示例出行", "数据获取中....", true);
				// Network work runs off the UI thread. updateCurrentData changes currentPage
				// there, and the handler then adds the page to list and redraws on the main thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							isLoading = true;
							loadingHandler.obtainMessage(1, updateCurrentData()).sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
							// On failure the handler still receives what 1 with no rows, so the
							// footer and dialog go away and loadFinished is reset; currentPage has
							// advanced only if updateCurrentData reached its increment.
							loadingHandler.sendEmptyMessage(1);
						}
					}
				}).start();
				
				
			}
		}
	}
	
	/**
	 * 加载新的数据
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					if (msg.obj != null) {
						// msg.obj is null on the failure path or when the result held no list, and
						// then nothing is appended.
						list.addAll((List<Map>) msg.obj);
					}
					listView.removeFooterView(loadingView);
					// currentPage has already been incremented by updateCurrentData at this point.
					customadapter.count = (currentPage * pageSize);
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					// Drops any other what-1 messages still queued, so only this one completes the
					// load.
					loadingHandler.removeMessages(1);
					isLoading = false;
					// Cancels the dialog shown by the onScroll call that started this load.
					progressDialog.cancel();
					loadFinished = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.last_item_position == customadapter.getCount()) {
		}
	}

	/**
	 * position indexes list directly because no header view is added and the only footer is
	 * non-selectable; the "id" entry must be a Long, since a missing or differently typed value
	 * fails the cast or unboxing.
	 */
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		
		Long orderId = (Long)(list.get(position).get("id"));
		
		Intent intent = new Intent();
		intent.setClass(this, MyServiceOrderDetailUI.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", orderId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView addTimeTv;
		TextView arriveTimeTv;
		TextView driverNameTv;
		TextView startAddrTv;
		ImageView companyImgView;
	}

	class CustomAdapter extends BaseAdapter {

		private List _list;

		private LayoutInflater mInflater;
		int count;
		private AsyncImageLoader asyncImageLoader;
		

		/**
		 * The count comes from the shared list itself, so it grows as soon as loadingHandler
		 * appends and notifies.
		 */
		public int getCount() {
			return this._list.size();
		}

		/**
		 * Returns the position, not the row map; onItemClick reads list directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			this._list = list;
			this.asyncImageLoader = new AsyncImageLoader(MyServiceOrderListUI.this);
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_order_cell, null);

				holder = new ViewHolder();

				holder.addTimeTv = (TextView) convertView
						.findViewById(R.id.addTimeTv);
				holder.arriveTimeTv = (TextView) convertView
						.findViewById(R.id.arriveTimeTv);
				holder.driverNameTv = (TextView) convertView
						.findViewById(R.id.driverNameTv);
				holder.startAddrTv = (TextView) convertView
						.findViewById(R.id.startAddrTv);
				holder.companyImgView = (ImageView) convertView
						.findViewById(R.id.companyImgView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			Map m = (Map) this._list.get(position);
			
			String start_addr = (String)m.get("start_addr");
			String arrive_time = (String)m.get("arrive_time");
			Log.e("到达时间", "arrive_time="+arrive_time);
			// An arrival time longer than 10 characters is cut to its first 16, so a 19-character
			// value keeps 16; a substring exception is caught and leaves the text as received, and
			// null or empty shows as empty text.
			if (arrive_time != null
					&& arrive_time.length() > 10) {
				try {
					arrive_time = arrive_time.substring(0, 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(arrive_time==null || arrive_time.length()==0){
				arrive_time="";
			}
			String mp = (String)m.get("mp");
			String add_time = (String)m.get("add_time");
			// The add time is cut to 16 characters only when it has at least that many; shorter or
			// null values are passed on unchanged.
			if(add_time!=null && add_time.length()>=16){
				add_time = add_time.substring(0, 16);
			}

			holder.addTimeTv.setText(add_time);
			holder.arriveTimeTv.setText(arrive_time);
			
			String avatar = (String)m.get("avatar");

			holder.driverNameTv.setText(mp);
			holder.startAddrTv.setText(start_addr);

			
			ImageView imageView = holder.companyImgView;
			// Tagging the view with its avatar URL lets the async callback find the view still
			// showing that URL; a recycled row gets a new tag, so a late image for its old URL
			// finds no view. Clearing the drawable keeps the previous row's image from showing
			// meanwhile.
			imageView.setTag(avatar);
			imageView.setImageDrawable(null);
			if(avatar!=null && avatar.length()>0){
				Drawable cachedImage = this.asyncImageLoader
						.loadDrawable(avatar,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) listView
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null) {
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}
									}
								});
				// When loadDrawable returns a drawable it is set right away; otherwise only the
				// callback can set one.
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}

			return convertView;
		}

	}
	
}
