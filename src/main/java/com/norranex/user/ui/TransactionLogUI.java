/*
 * Shows the signed-in user's transaction records as a list that loads ten rows at a time as it is
 * scrolled to the end. onScroll decides when a page is needed, adds a footer row, shows a progress
 * dialog and starts a thread that runs updateCurrentData. That thread posts the rows to
 * loadingHandler, which appends them to transactionList on the main thread and refreshes
 * CustomAdapter. The steps share currentPage, size, isFirst and loadFinished: isFirst forces the
 * first load, loadFinished blocks a second load while one runs, and size caps how many pages are
 * requested.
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

import com.norranex.net.TransactionLogDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own scroll and item-click listener, and its scroll callback is what drives
 * all loading.
 */
public class TransactionLogUI extends CommonActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * This one list instance is read by CustomAdapter and appended to only inside loadingHandler.
     */
    private List<HashMap<String, Object>> transactionList = new ArrayList<HashMap<String, Object>>();
    private String keyWord;
    /**
     * The 1-based page number sent to findMyLogList, raised by one after every fetch.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * True until the first load starts, so the first page is fetched while the list is still
     * empty.
     */
    boolean isFirst = false;
    private CustomAdapter customadapter;
    private int last_item_position;
    private boolean flag;
    /**
     * The total row count reported by the last response, 0 until one arrives.
     */
    private int size;
    private boolean isLoading = false;
    private View loadingView;
    /**
     * Cleared when a load starts and set again in loadingHandler, so only one fetch runs at a
     * time.
     */
    boolean loadFinished = true;
    private float density = 0;
    public Bundle bundle;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flag = true;
        isFirst = true;
        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.transaction_log_list);

        TextView tv = (TextView) this.findViewById(R.id.tvHeaderTitle);
        tv.setText("我的消费记录");

        TextView button = (TextView) this.findViewById(R.id.loginBtn);
        button.setVisibility(View.INVISIBLE);

        button = (TextView) this.findViewById(R.id.back_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionLogUI.this.finish();
            }
        });

        listView = (ListView) this.findViewById(android.R.id.list);

        //load a footer to show loading...
        loadingView = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);

        // The adapter keeps this same transactionList instance, so rows appended to it show up
        // after notifyDataSetChanged without handing the adapter a new list.
        customadapter = new CustomAdapter(this, transactionList);
        listView.setAdapter(customadapter);

        listView.setOnItemClickListener(this);
        // The first onScroll callback finds isFirst true and starts loading page 1.
        listView.setOnScrollListener(this);

        NorraNexApplication.getInstance().addActivity(this);
    }

    /**
     * Stores the display's scale factor in density, for example 2.0 on a 320 dpi screen.
     */
    private void getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    /**
     * Created during field initialization on the main thread, so it runs messages there; the
     * loader thread sends it what 1 with the rows as obj.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    // The page, when one came, is added here on the main thread, and the loading
                    // row goes.
                    if (msg.obj != null) {
                        // obj is null when the fetch threw or the response had no list, and then
                        // nothing is appended.
                        transactionList.addAll((List<HashMap<String, Object>>) msg.obj);
                    }
                    listView.removeFooterView(loadingView);

                    // currentPage was already advanced by updateCurrentData, so after the first
                    // page this is 2 * 10 = 20.
                    customadapter.count = currentPage * pageSize;

                    listView.setVisibility(View.GONE);
                    customadapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);

                    // Drops any other queued what-1 message.
                    loadingHandler.removeMessages(1);
                    isLoading = false;
                    // onScroll assigns progressDialog before starting the thread, so it is set by
                    // the time this runs.
                    progressDialog.cancel();
                    loadFinished = true;
                }
            } catch (Exception e) {
                // An exception here is only printed, and the flags after the failing step keep
                // their old values.
                e.printStackTrace();
            }
        }
    };

    ProgressDialog progressDialog;

    /**
     * Runs on the loader thread. It fetches page currentPage for the stored user key and returns
     * the rows, which loadingHandler appends to transactionList. The page counter advances even when
     * nothing comes back. flag drops to false once the loaded row count equals the total reported
     * in "size".
     */
    private List<HashMap<String, Object>> updateCurrentData() {

        SharedPreferences userInfo = this.getSharedPreferences("norranex_user_info", MODE_PRIVATE);
        // A missing "u" entry yields an empty string, which is still sent.
        String u = userInfo.getString("u", "");

        Map<String, Object> retMap = TransactionLogDao.findMyLogList(this.currentPage, u);

        List<HashMap<String, Object>> _list = null;
        int _size = 0;
        if (retMap != null) {
            _list = (List<HashMap<String, Object>>) retMap.get("list");
            // A null result leaves the total at 0, which makes maxPage 0 in onScroll, so no further
            // page can pass the scroll check.
            _size = (Integer) retMap.get("size");
        }
        size = _size;
        this.currentPage++;
        if (transactionList == null) {
            flag = false;
        }
        // transactionList does not yet hold these rows, since the handler appends them later; with
        // 10 shown, 5 received and a total of 15, 10 + 5 == 15 and flag becomes false.
        if (_list != null && _list.size() > 0 && transactionList.size() + _list.size() == _size) {
            flag = false;
        }
        return _list;
    }

    @Override
    protected void onResume() {
        // Portrait is forced again on every resume.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The shared static exit flag finishes this screen once on resume and is then reset.
        if (CommonActivity.exit) {
            CommonActivity.exit = false;
            this.finish();
        }
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ceiling division: a total of 10 gives 1 page, 11 gives 2, and 0 gives 0.
        int maxPage = (size + pageSize - 1) / pageSize;
        last_item_position = firstVisibleItem + visibleItemCount - 1;
        int lastItemPst = listView.getLastVisiblePosition();
        // getLastVisiblePosition and totalItemCount both count the footer row, so this holds when
        // the very last row, footer included, is on screen.
        if (lastItemPst + 1 == totalItemCount || isFirst) {
            if (lastItemPst + 1 == totalItemCount || isFirst) {
                if (totalItemCount > 0 || isFirst) {
                    // Pages already shown, rounded up, from the loaded rows (not the footer views).
                    // For example, 23 rows at 10 per page give 3.
                    int rows = customadapter.getCount();
                    int nextPage = rows % pageSize == 0 ? rows / pageSize : rows / pageSize + 1;
                    // && binds tighter than ||, so isFirst alone starts a load. Otherwise another
                    // page must fit under maxPage, for example a total of 45 gives 5, and no load
                    // may be running.
                    if (nextPage + 1 <= maxPage && loadFinished || isFirst) {
                        // Cleared before the thread starts, so further scroll callbacks during the
                        // fetch cannot start another one.
                        loadFinished = false;
                        isFirst = false;
                        // The footer adds one to totalItemCount until loadingHandler removes it.
                        listView.addFooterView(loadingView);
                        // The indeterminate dialog stays up until loadingHandler cancels it.
                        progressDialog = ProgressDialog.show(this, "道宽代驾", "数据获取中....", true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    isLoading = true;
                                    // The rows, or null, travel as the message's obj to the main
                                    // thread.
                                    loadingHandler.obtainMessage(1, updateCurrentData()).sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure an empty message is still sent, so the handler
                                    // removes the footer, closes the dialog and allows the next
                                    // load.
                                    loadingHandler.sendEmptyMessage(1);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (last_item_position == customadapter.getCount()) {
        }
    }

    /**
     * Tapping a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Renders each row map of the shared list as a transaction cell.
     */
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int count;

        @Override
        public int getCount() {
            // The count comes straight from the shared list, so appended rows appear after
            // notifyDataSetChanged.
            return _list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the given list reference; it does not copy it.
         */
        public CustomAdapter(Context context, List list) {
            this.mInflater = LayoutInflater.from(context);
            this._list = list;
        }

        private List _list;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when no recycled view is given, and its TextViews are cached
            // in a ViewHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.transaction_cell, null);

                holder = new ViewHolder();
                holder.addTimeTv = (TextView) convertView.findViewById(R.id.addTimeTv);
                holder.endLocationTv = (TextView) convertView.findViewById(R.id.endLocationTv);
                holder.driverNameTv = (TextView) convertView.findViewById(R.id.driverNameTv);
                holder.balanceTv = (TextView) convertView.findViewById(R.id.balanceTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is a map whose "money", "add_time", "channel" and "balance" values are read
            // as strings.
            Map m = (Map) _list.get(position);
            String money = (String) m.get("money");
            // The literal text "null" is treated like a missing value and shown as empty.
            if (money == null || "null".equals(money)) {
                money = "";
            }

            String addTime = (String) m.get("add_time");
            if (addTime == null || "null".equals(addTime)) {
                addTime = "";
            }

            String channel = (String) m.get("channel");
            if (channel == null || "null".equals(channel)) {
                channel = "";
            }
            // The channel text goes into the view named driverNameTv.
            holder.driverNameTv.setText(channel);

            // Only values longer than 10 characters are cut, to at most 16; a 19-character
            // timestamp loses its last 3 characters.
            if (addTime != null && addTime.length() > 10) {
                // keep date and time up to the minutes
                addTime = addTime.substring(0, Math.min(16, addTime.length()));
            }
            holder.addTimeTv.setText(addTime);
            // The amount goes into endLocationTv behind a yuan sign, or the sign alone when the
            // amount is empty.
            holder.endLocationTv.setText("￥" + money);
            String balance = (String) m.get("balance");
            // The balance is shown only when it is non-empty and not "null"; else the row shows none.
            if (balance != null && balance.length() > 0 && !"null".equals(balance)) {
                holder.balanceTv.setText("￥" + balance);
            } else {
                holder.balanceTv.setText("");
            }

            return convertView;
        }
    }

    /**
     * Both selection callbacks have empty bodies.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class listViewLitongOnclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        }
    }

    /**
     * Caches a cell's four TextViews so getView skips findViewById on recycled views.
     */
    private class ViewHolder {
        TextView addTimeTv;
        TextView endLocationTv;
        TextView driverNameTv;
        TextView balanceTv;
    }
}
