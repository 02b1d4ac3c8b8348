/*
 * Shows a fixed list of arrival-time windows and hands the tapped row back to the starting
 * activity. onCreate hides the title bar, sets the header text, wires the back button to close
 * without a result, then fills and commits the table; onResume keeps the screen in portrait. A row
 * tap puts the row index in an Intent and finishes with result code 9, so the caller must map the
 * index using the same item order.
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

public class BookSelectArriveTimeUI extends CommonActivity {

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
        // Must run before setContentView, since window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.book_select_arrivetime);
        tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        if (null != tvHeaderTitle) {
        	tvHeaderTitle.setText("到达时间");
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
        // createList adds the rows and the click listener first, so they are already in place when
        // the table is committed.
        tableView.commit();
        
        NorraNexApplication.getInstance().addActivity(this);
        
    }
     

    private void createList() {
        CustomClickListener listener = new CustomClickListener();
 
        tableView.setClickListener(listener);

        // Row order defines what each returned index means; inserting or reordering rows shifts
        // every later index, for example "60分钟内" is the third row.
        tableView.addBasicItem("30分钟内");
        tableView.addBasicItem("45分钟内");
        tableView.addBasicItem("60分钟内");
        tableView.addBasicItem("90分钟内");
        tableView.addBasicItem("2个小时内");
        tableView.addBasicItem("3小时内");
        tableView.addBasicItem("4小时内");
        tableView.addBasicItem("6小时内");
        tableView.addBasicItem("12小时内");
        tableView.addBasicItem("24小时内");
         
    }
 
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	Bundle bundle = new Bundle();
            // Sends the raw row position, not a number of minutes.
            bundle.putInt("arriveTimeIndex", index);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Code 9 lets the caller tell this reply apart from other results; leaving through the
            // back button sets no result, so the caller gets RESULT_CANCELED.
            BookSelectArriveTimeUI.this.setResult(9, intent);
            finish();
        }
    }

}
