/*
 * Shows the user's orders as a list that grows page by page as the user scrolls. onScroll decides
 * whether another page is due and, if so, adds a loading footer, opens a progress dialog and
 * starts a thread running updateCurrentData, which fetches page currentPage for the stored user
 * and updates size, mustStop and currentPage. loadingHandler then appends the page on the main
 * thread and sets loadFinished again, which keeps later loads one at a time. CustomAdapter draws
 * rows straight from the shared list, and a tap opens MyOrderDetailUI with that row's id.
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

public class MyOrderListUI extends CommonActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	public Bundle bundle;
	private ListView listView;
	private CustomAdapter customadapter;
	/**
	 * Set once a fetch returns no rows; from then on onScroll starts no further loads.
	 */
	public boolean mustStop = false;
	private View loadingView;

	private int BOYSHOES = 0;
	private int GIRLSHOES = 1;
	private int MORESHOES = 2;

	/**
	 * Rows fetched so far; CustomAdapter holds this same list object, so rows that loadingHandler
	 * appends show up after notifyDataSetChanged.
	 */
	private List<Map> list = new ArrayList();
	/**
	 * Next page to request, starting at 1; updateCurrentData advances it after every fetch.
	 */
	private int currentPage = 1;
	/**
	 * Total order count reported with the last page, turned into maxPage by onScroll; it is 0
	 * until a page arrives.
	 */
	private int size;
	private int pageSize = 10;
	/**
	 * True from onCreate until the first load starts, letting that load through while the list is
	 * empty and size is still 0.
	 */
	boolean isFirst = false;

	private String keyWord;
	private int cat = 0;

	private float density = 0f;
	private int index = 0;

	private boolean isLoading = false;
	private boolean flag;
	/**
	 * Cleared when a load starts and set again by loadingHandler, so scroll events during a load
	 * start no second one.
	 */
	boolean loadFinished = true;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = true;
		isFirst = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mustStop = false;
		setContentView(R.layout.my_order_list);
		TextView titleTv = (TextView) findViewById(R.id.tvHeaderTitle);
		titleTv.setText("我的订单");
		TextView back_btn = (TextView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyOrderListUI.this.finish();
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.list_page_load, null);
		// The adapter receives the list object itself, so later appends to list reach it.
		customadapter = new CustomAdapter(this, list);
		listView.setAdapter(customadapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		TextView loginBtn = (TextView)findViewById(R.id.loginBtn);
		loginBtn.setVisibility(View.INVISIBLE);
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * Runs on the worker thread. The lookup key is "mp" when non-empty, otherwise "u". A missing
	 * "size" entry throws, and the caller's catch prints it. The page is returned for
	 * loadingHandler to add to list on the main thread, where the adapter reads it.
	 */
	private List<Map> updateCurrentData() {
		SharedPreferences sp = getSharedPreferences("norranex_user_info",
				Context.MODE_PRIVATE);
		String mp = sp.getString("mp", "");
		String u = sp.getString("u", "");
		Map retMap = null;
		if (mp != null && mp.length() > 0) {
			retMap = MyOrderService.findOrderList(currentPage, mp);
		} else {
			retMap = MyOrderService.findOrderList(currentPage, u);
		}
		List<Map> _list = null;
		int _size = 0;
		// A null result leaves the page null and the total 0.
		if (retMap != null) {
			_list = (List<Map>) retMap.get("list");
			_size = ((Integer) retMap.get("size")).intValue();
		}
		if (_list == null||_list.size()==0) {
			// An empty or missing page ends paging for good.
			mustStop = true;
		}
		size = _size;
		// Advanced even when the page is empty or the fetch returned null.
		currentPage++;
		if (list == null) {
			flag = false;
		}
		if (_list != null && _list.size() > 0 && list.size() + _list.size() == _size) {
			flag = false;
		}
		return _list;
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// When the inherited exit flag is set, it is cleared and the activity finishes during
		// resume.
		if (exit) {
			exit = false;
			finish();
		}
		super.onResume();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Rounded up: a size of 25 with pages of 10 gives maxPage 3, so a partial last page counts.
		int maxPage = (size + pageSize - 1) / pageSize;
		last_item_position = firstVisibleItem + visibleItemCount - 1;
		int lastItemPst = listView.getLastVisiblePosition();
		// Acts when the last item is visible, or while isFirst is set, which lets the first call
		// through with no items at all.
		if (((lastItemPst + 1) == totalItemCount || isFirst)
				&& (((lastItemPst + 1) == totalItemCount || isFirst))
				&& (totalItemCount > 0 || isFirst)) {
			int nextPage = 0;
			// Counted from the loaded rows, as totalItemCount also counts the footer views. For
			// example, 20 rows give nextPage 3, and 11 give 1 + 1 + 1 = 3.
			if (customadapter.getCount() % pageSize == 0) {
				nextPage = customadapter.getCount() / pageSize + 1;
			} else {
				nextPage = customadapter.getCount() / pageSize + 1 + 1;
			}
			// On the first call size is 0, so maxPage is 0 and only isFirst lets page 1 load. With
			// size 25 and 25 rows, nextPage is 2 + 1 + 1 = 4, above maxPage 3, so loading stops.
			if(!mustStop&&(nextPage <= maxPage&&loadFinished || isFirst)){
				loadFinished = false;
				isFirst = false;
				// The footer is not selectable, so it takes no item clicks; loadingHandler removes
				// it once the load ends.
				listView.addFooterView(loadingView, null, false);
				progressDialog = ProgressDialog.show(this, "安程代驾",
				"数据获取中....", true);
				new Thread(new Runnable() {
				public void run() {
						// The page travels as msg.obj; when the fetch throws, an empty message 1
						// still goes out so the dialog closes and loadFinished is set again.
						try {
							isLoading = true;
							loadingHandler.obtainMessage(1, updateCurrentData()).sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
							loadingHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		}
	}

	private int last_item_position;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (last_item_position == customadapter.getCount()) {
		}
	}

	/**
	 * Runs on the main thread after each page, or after a failed load; it adds the page to the
	 * rows, removes the loading row and closes the progress dialog opened in onScroll.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					if (msg.obj != null) {
						// A null obj, from a failed or empty fetch, adds nothing, but the footer
						// and dialog are still cleared below.
						list.addAll((List<Map>) msg.obj);
					}
					listView.removeFooterView(loadingView);
					customadapter.count = currentPage * pageSize;
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingHandler.removeMessages(1);
					isLoading = false;
					progressDialog.cancel();
					loadFinished = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come before the footer, so position indexes list directly; the "id" value must be
		// stored as a Long for this cast.
		Long orderId =(Long)list.get(position).get("id");
		Intent intent = new Intent();
		intent.setClass(this, MyOrderDetailUI.class);
		Bundle b = new Bundle();
		b.putLong("id", orderId);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Adapts the shared list; each entry is a Map whose string fields fill one user_order_cell
	 * view.
	 */
	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List _list;
		private AsyncImageLoader asyncImageLoader;
		
		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		int count;

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			_list = list;
			asyncImageLoader = new AsyncImageLoader(MyOrderListUI.this);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is offered, keeping its child views in a
			// ViewHolder tag so reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_order_cell, null);
				
				holder = new ViewHolder();
				holder.addTimeTv=(TextView)convertView.findViewById(R.id.addTimeTv);
				holder.arriveTimeTv=(TextView)convertView.findViewById(R.id.arriveTimeTv);
				holder.driverNameTv = (TextView)convertView.findViewById(R.id.driverNameTv);
				holder.startAddrTv=(TextView)convertView.findViewById(R.id.startAddrTv);
				holder.companyImgView = (ImageView)convertView.findViewById(R.id.companyImgView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map m = (Map)_list.get(position);
			String start_addr = (String)m.get("start_addr");
			String arrive_time=(String)m.get("arrive_time");
			Log.e("到达时间", "arrive_time="+arrive_time);
			// A longer time value is cut to its first 16 characters; a 19-character value, for
			// instance, loses its last 3.
			if(arrive_time!=null&&arrive_time.length()>10){
				try{
					arrive_time=arrive_time.substring(0, 16);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Absent or literal "null" text shows as empty.
			if(arrive_time==null||arrive_time.length()==0||"null".equals(arrive_time)){
				arrive_time="";
			}
			String mp =(String)m.get("mp");
			String add_time =(String)m.get("add_time");
			// Values shorter than 16 characters are shown whole.
			if(add_time!=null&& add_time.length()>=16){
				add_time = add_time.substring(0,16);
			}
			holder.addTimeTv.setText(add_time);
			holder.arriveTimeTv.setText(arrive_time);
			String avatar=(String)m.get("avatar");
			holder.driverNameTv.setText(mp);
			holder.startAddrTv.setText(start_addr);
			ImageView imageView = holder.companyImgView;
			// the URL tag lets the async callback find the view it belongs to
			imageView.setTag(avatar);
			// Cleared first so a recycled cell does not keep the previous row's image while the
			// new one loads.
			imageView.setImageDrawable(null);
			if (avatar!=null && avatar.length()>0) {

				// A drawable returned here is shown at once; the callback looks the view up by its
				// URL tag, so a cell since given another URL is left alone.
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						avatar, new AsyncImageLoader.ImageCallback() {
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
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
			return convertView;
		}

	}
	/**
	 * Child views of one cell, stored as that cell's tag.
	 */
	private class ViewHolder {
		TextView addTimeTv;
		TextView arriveTimeTv;
		TextView driverNameTv;
		TextView startAddrTv;
		ImageView companyImgView;
	}
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
