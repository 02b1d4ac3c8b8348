/*
 * Shows a list of cities fetched through CityService and returns the tapped city to the caller.
 * onCreate starts a worker thread that loads the list, appends it to cityList and signals
 * cityHandler. The handler builds the table rows on the main thread. A tap looks the city up by
 * row index, returns its id and name with result code 1, and finishes.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.norranex.net.CityService;
import com.norranex.po.City;

import java.util.ArrayList;
import java.util.List;

public class CityListUI extends CommonActivity {
	UITableView tableView;
	/**
	 * Filled once by the worker thread before it sends message 1; the handler and click listener
	 * read it afterwards.
	 */
	List<City> cityList =  new ArrayList<City>();
	
	@Override
	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){ 
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} 
		super.onResume();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_list);

        
        tableView = (UITableView) findViewById(R.id.tableView);
        
        
        new Thread() {
			public void run() {
				CityService cityService = new CityService();
				List<City> cities  = cityService.findCityList();
				// The list is filled before the message is sent, so the handler sees every city.
				CityListUI.this.cityList.addAll(cities);
				CityListUI.this.cityHandler.sendEmptyMessage(1);
			}
		}.start();
        
       TextView back_btn = (TextView)findViewById(R.id.back_btn); 
       back_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CityListUI.this.finish();
		}
	});

       NorraNexApplication.getInstance().addActivity(this);
    }

    Handler cityHandler = new Handler() {
    	@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						CustomClickListener listener = new CustomClickListener();
						tableView.setClickListener(listener);
						// Rows are added in list order, so a row index equals the position in
						// cityList.
						for (City po : cityList) {
							// The leading spaces indent each label inside its row.
							tableView.addBasicItem("    " + po.getCity_name());
						}
						// commit is called once, after all rows are added.
						tableView.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	};
	
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Bundle bundle = new Bundle();
            // Relies on row order matching cityList order.
            City po = cityList.get(index);
            bundle.putLong("cityId", po.getCity_id());
            bundle.putString("cityName", po.getCity_name());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Result code 1 carries "cityId" as a long and "cityName" as a string.
            CityListUI.this.setResult(1, intent);
            CityListUI.this.finish();
        }
     }
}
