/*
 * Shows the signed-in user's recharge records as a list that loads one page at a time as the user
 * scrolls. onScroll decides when the next page is due, then adds a footer row, shows a progress
 * dialog and starts a worker thread that calls updateCurrentData. That method fetches the page for
 * the stored user and advances currentPage. The worker hands the page to loadingHandler, which
 * appends it to rechargeList on the main thread and refreshes CustomAdapter, whose rows are read
 * from that same list.
 */
package com.norranex.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.RechargeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: RechargeUI
 * @Description: 充值记录
 */
@SuppressWarnings("unchecked")
public class RechargeUI extends CommonActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener  {
	
	public Bundle bundle;
	private ListView listView;
	private CustomAdapter customadapter;
	/**
	 * Shared with CustomAdapter as its data list, so rows that loadingHandler appends here appear
	 * after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> rechargeList = new ArrayList<HashMap<String, Object>>();
	private int size;
	private String keyWord;
	private View loadingView;
	private boolean flag;

	private int last_item_position;

	/**
	 * 1-based number of the next page to request; updateCurrentData increments it after each
	 * request, even when the reply is null.
	 */
	private int currentPage = 1;
	
	private int pageSize = 10;

	boolean isFirst = false;

	private boolean isLoading = false;

	ProgressDialog progressDialog;

	/**
	 * False from the start of a load until loadingHandler has handled its result, so scroll events
	 * in between start no second load.
	 */
	boolean loadFinished = true;

	private float density = 0f;
	private int index = 0;

	/**
	 * Created on the main thread, so it runs there. The worker sends 1 after each page, with the
	 * page, or after a failed load, and the rows are added, the loading row removed, the list
	 * refreshed and the dialog cancelled on the UI thread.
	 */
	Handler loadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (msg.obj != null) {
						rechargeList.addAll((List<HashMap<String, Object>>) msg.obj);
					}
					listView.removeFooterView(loadingView);
					customadapter.count = pageSize * currentPage;
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingHandler.removeMessages(1);
					isLoading = false;
					progressDialog.cancel();
					 
					loadFinished = true;
					  
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Builds the header and an empty list without requesting data; the first page comes from
	 * onScroll, which isFirst lets through while the list is still empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = true;
		isFirst = true;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.recharge_list);

		TextView titleView = (TextView)findViewById(R.id.tvHeaderTitle); 
		titleView.setText("我的充值记录");
		
		TextView loginBtn = (TextView)findViewById(R.id.loginBtn); 
		loginBtn.setVisibility(View.INVISIBLE);
		
		TextView back_btn = (TextView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		listView = (ListView) findViewById(android.R.id.list);

		// Inflated once; it is added as a footer only while a page loads, and loadingHandler
		// removes it again.
		loadingView = LayoutInflater.from(this).inflate(R.layout.list_page_load,
				null);

		customadapter = new CustomAdapter(this, rechargeList);

		listView.setAdapter(customadapter);
		
		listView.setOnItemClickListener(this);

		listView.setOnScrollListener(this);
		
		NorraNexApplication.getInstance().addActivity(this);
	}

 

	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	/**
	 * Returns the page, which loadingHandler adds to rechargeList on the main thread.
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> updateCurrentData() {
		
		// Reads the phone number that RegUI stores under "u" after a successful registration; an
		// empty string is sent when none is stored.
		SharedPreferences sharedPreferences = this.getSharedPreferences("norranex_user_info", Context.MODE_PRIVATE);
		String u = sharedPreferences.getString("u", "");
		
		// Runs on the worker thread. The reply carries the page rows under "list" and the total
		// count under "size"; a missing "size" makes the unboxing throw, which the worker reports
		// as an empty result.
		Map retMap = RechargeService.findOrderList(currentPage, u);
		List<HashMap<String, Object>> pageList = null ;
		
		int totalSize = 0;
		
		if(null!=retMap){
			pageList = (List)retMap.get("list"); 
			totalSize = (Integer)retMap.get("size");
		}
		// A null reply leaves size at 0, so maxPage becomes 0 and later scrolls start no load.
		size = totalSize;
		currentPage += 1;

		if (rechargeList == null) {
			flag = false;
		}
		// The handler has not added this page yet, so the sum is the new row count: 20 shown plus
		// 5 new with size 25 clears flag.
		if (pageList != null && pageList.size() > 0 && rechargeList.size() + pageList.size() == totalSize) {
			flag=false;
		}
		return pageList;
	}

	/**
	 * Forces portrait and finishes when CommonActivity's exit flag is set, clearing it first so a
	 * later resume does not finish again unless it is set anew.
	 */
	@Override
	protected void onResume() {
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){     
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
		if (exit){
			CommonActivity.exit=false;
			 this.finish();
		}
		super.onResume();
	}
	

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Number of pages, rounded up: size 25 gives maxPage = 3.
		int maxPage = (size + pageSize - 1)/pageSize;
		int nextPage = 0;
		last_item_position = firstVisibleItem + visibleItemCount - 1;

		int lastItemPst = this.listView.getLastVisiblePosition();
	 
		// The first two clauses are the same test; together the condition means the last row is on
		// screen and the list is not empty (the footer counts), or this is the first call.
		if ((lastItemPst + 1 == totalItemCount || isFirst)
				&& (lastItemPst + 1 == totalItemCount || isFirst)
				&& (totalItemCount > 0 || isFirst)) {
			 // nextPage is the page after those covered by the loaded rows (the footer views left
			 // out), plus one more when the last page is partial. 10 rows give 2 and 15 give 3. With
			 // size 25, 10 and 20 rows load again; 25 rows (nextPage = 4) do not.
			 if (customadapter.getCount() % pageSize == 0) {
				nextPage = (customadapter.getCount() / pageSize)+1;
			} else {
				nextPage = (customadapter.getCount() / pageSize + 1)+1;
			}
			 if((nextPage<=maxPage && loadFinished) || isFirst){
				 
			
			loadFinished = false;
			isFirst = false;
			listView.addFooterView(loadingView);
			progressDialog = ProgressDialog.show(RechargeUI.this, "道宽代驾", "数据获取中....",true);
			new Thread(new Runnable() {

				public void run() {
					try {
						isLoading = true;
						// updateCurrentData makes the network call off the main thread, and its
						// page travels to loadingHandler as the message object.
						loadingHandler.obtainMessage(1, updateCurrentData()).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed load still posts what 1 with no page, so the footer and dialog
						// go away and loadFinished is reset.
						loadingHandler.sendEmptyMessage(1);
					}
				}

			}).start();
			}
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (last_item_position == customadapter.getCount()) {
		} else {
		}
	}

	/**
	 * Renders each map in dataList as one recharge row; dataList is the same list object passed to
	 * the constructor.
	 */
	class CustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List dataList;

		int count;

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			this.dataList = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.recharge_cell, null);
				
				holder = new ViewHolder();
				
				holder.addTimeTv = (TextView)convertView.findViewById(R.id.addTimeTv); 
				holder.endLocationTv = (TextView)convertView.findViewById(R.id.endLocationTv); 
				holder.driverNameTv = (TextView)convertView.findViewById(R.id.driverNameTv); 
				holder.balanceTv = (TextView)convertView.findViewById(R.id.balanceTv); 
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map map = (Map)dataList.get(position);
			
			String money = (String)map.get("money");
			// A missing value and the literal text "null" are both shown as empty.
			if(money==null || "null".equals(money)){
				money="";
			}
			String addTime = (String)map.get("add_time");
			if(addTime==null || "null".equals(addTime)){
				addTime="";
			}
			String channel = (String)map.get("channel"); 
			if(channel==null || "null".equals(channel)){
				channel="";
			}
			
			holder.addTimeTv.setText(addTime);
			// The amount, prefixed with a yuan sign, fills endLocationTv and the channel fills
			// driverNameTv; an empty amount still shows the bare sign.
			holder.endLocationTv.setText("￥"+money);
			holder.driverNameTv.setText(channel);
			
			String balance = (String)map.get("balance");
			
			if(balance!=null && balance.length()>0 && !"null".equals(balance)){
				holder.balanceTv.setText("￥"+balance); 
			} else {
				holder.balanceTv.setText("");
			}
			
			return convertView;
		}

		

	}

	private class ViewHolder {
		 
		TextView addTimeTv;
		TextView endLocationTv;
		TextView driverNameTv;
		TextView balanceTv;

	}

	
	 

	class listViewLitongOnclickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {

		}

	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	 
	
}
