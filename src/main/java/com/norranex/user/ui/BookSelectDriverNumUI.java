/*
 * Offers a list of one to ten drivers and returns the chosen count to the starting activity. Setup
 * matches the arrival-time screen: portrait lock in onResume, no title bar, header text, and a
 * back button that finishes with no result; then the table is filled and committed. A tap turns
 * the row position into a driver count and finishes with result code 10.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

public class BookSelectDriverNumUI extends CommonActivity {

	TextView tvHeaderTitle;
	UITableView tableView;
	TextView back_btn;
	
	@Override
	protected void onResume() {
		// 竖屏显示
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.book_selectdrivernum);
        tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        if (null != tvHeaderTitle) {
        	tvHeaderTitle.setText("司机人数");
        }
        back_btn = (TextView) findViewById(R.id.back_btn);
        if (null != back_btn) {
        	back_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
        		
        	});
        }
 
        tableView = (UITableView) findViewById(R.id.tableView);
        createList();
        tableView.commit();
        
        NorraNexApplication.getInstance().addActivity(this);
        
    }
     

    private void createList() {
        CustomClickListener listener = new CustomClickListener();
 
        tableView.setClickListener(listener);

        // Each row's label equals its position plus one, which the click handler relies on; keep
        // the two in step if rows change.
        tableView.addBasicItem("1位司机");
        tableView.addBasicItem("2位司机");
        tableView.addBasicItem("3位司机");
        tableView.addBasicItem("4位司机");
        tableView.addBasicItem("5位司机");
        tableView.addBasicItem("6位司机");
        tableView.addBasicItem("7位司机");
        tableView.addBasicItem("8位司机");
        tableView.addBasicItem("9位司机");
        tableView.addBasicItem("10位司机");
         
    }
 
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	Bundle bundle = new Bundle();
            // Stores position plus one rather than the position, matching the labels: positions 0
            // through 9 become counts 1 through 10.
            bundle.putInt("drivernum", index+1);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Result code 10 separates this reply from the other selection screens, such as code 9
            // for arrival time.
            BookSelectDriverNumUI.this.setResult(10, intent);
            finish();
        }
    }

}
