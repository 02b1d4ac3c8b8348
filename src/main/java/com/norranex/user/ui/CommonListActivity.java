/*
 * Base list screen for ListActivity subclasses: it is held in portrait on each resume, and it
 * supplies an options menu and prebuilt bottom-tab listeners that start the app's other screens.
 * Subclasses assign the public view fields and attach the listener fields; most listeners also
 * switch their tab icon to its focused image. Launches mostly reuse one shared Intent whose extras
 * persist between uses, while ImageViewType and both shopping listeners build a fresh one. Exit
 * from the menu goes through a confirmation dialog to the application object's exit().
 */
package com.norranex.user.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.tools.Tools;

public class CommonListActivity extends ListActivity implements Runnable {
	public static boolean exit = false;

	/**
	 * One Intent reused across launches; setClass replaces only the target, so the selTab extra
	 * added by the index listeners stays on it for later menu and tab launches.
	 */
	public Intent intent = new Intent();
	public Handler handler = new Handler();
	private int i = 0;
	/**
	 * All view fields begin null; nearly every listener below sets an icon on one of them, so the
	 * subclass must assign them before the listeners can be clicked.
	 */
	public ImageView imageViewIndex = null;
	public TextView productListText = null;
	public ProductListIndex productListIndex = new ProductListIndex();
	public TextView productTypeText = null;
	public ImageView imageViewType = null;
	public ImageView imageViewShopping = null;
	public TextView  textViewShopping = null;
	public TextViewShopping textViewShoppingIndex = new TextViewShopping();
	public ImageView imageViewMyLetao = null;
	public TextView textICenter = null;
	public ImageView imageViewMore = null;
	public ProductTypeText productTypeTextIndex = new ProductTypeText();
	public ImageViewIndex viewIndex = new ImageViewIndex();
	public ImageViewType viewType = new ImageViewType();
	public ImageViewShopping viewShopping = new ImageViewShopping();
	public ImageViewMyLetao  viewMyLetao = new ImageViewMyLetao();
	public TextViewMyLetao textI = new TextViewMyLetao();
	public ImageViewMore viewMore = new ImageViewMore();
	public ListView listViewAll = null;
	public TextView textViewTitle = null;
	@Override
	protected void onResume() {
		// Requests portrait only when another orientation is set, and does so before
		// super.onResume(); an actual change can make the system recreate the activity.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	// 检查网络状态
	public void checkNetWork() {
		boolean isNetWork = Tools.isNetworkConnected(CommonListActivity.this);
		// Offline, it shows a warning whose OK button only dismisses it; the method returns
		// normally in both cases.
		if (!isNetWork) {// 判断当前网络是否可用
			new AlertDialog.Builder(CommonListActivity.this).setTitle("提示")
					.setMessage("当前网络无法访问，请连接网络...")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Ids shared by onCreateOptionsMenu and onOptionsItemSelected; INDEX doubles as the
	 * startActivityForResult request code.
	 */
	private static final int INDEX = 1;
	private static final int BOOK = 2;
	private static final int FEE= 3;
	private static final int INVITEFRIENDS = 4;
	private static final int MORE = 5;
	private static final int EXIT = 6;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, INDEX, 1, R.string.index);
		menu.add(0, BOOK, 1, R.string.book);
		menu.add(0, FEE, 1, R.string.more);
		menu.add(0, INVITEFRIENDS, 1, R.string.record);
		menu.add(0, MORE, 1, R.string.advice);
		menu.add(0, EXIT, 1, R.string.exit);
		return super.onCreateOptionsMenu(menu);
	}
    public void BottomOnclickListenerAll(){
	    // Dereferences imageViewIndex, so it must be called after that field is assigned.
	    imageViewIndex.setOnClickListener(new IndexOnclickListener());
    }
	/**
	 * Starts IndexUI through the shared intent; it adds no selTab itself, but one left by an
	 * earlier index tap is still sent.
	 */
	class IndexOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonListActivity.this, IndexUI.class);
			CommonListActivity.this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// EXIT only opens the dialog; the other ids retarget the shared intent and launch, and the
		// base class's result is returned for every item.
		if (item.getItemId() == INDEX) {
			intent.setClass(CommonListActivity.this,IndexUI.class);
			startActivity(intent);

		} else if (item.getItemId() == BOOK) {
			intent.setClass(CommonListActivity.this, BookUI.class);
			startActivity(intent);

		} else if (item.getItemId() == FEE) {
			
			intent.setClass(CommonListActivity.this, FeeUI.class);
			startActivity(intent);
		} else if (item.getItemId() == INVITEFRIENDS){
			intent.setClass(CommonListActivity.this, InviteFriendsUI.class);
			startActivity(intent);
		} else if (item.getItemId() == MORE){
			intent.setClass(CommonListActivity.this, MoreUI.class);
			startActivity(intent);
		} else if (item.getItemId() == EXIT){
			openQuitDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Confirm before leaving. OK calls NorraNexApplication.exit(), and Cancel only closes the
	 * dialog.
	 */
	private void openQuitDialog(){
		new AlertDialog.Builder(CommonListActivity.this).
		setTitle("示例出行").
		setMessage("是否退出示例出行？").
		setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NorraNexApplication.getInstance().exit();
			}
			
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).
		show();
	}
	
	
	
	
	class TextViewShopping implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonListActivity.this.getApplicationContext(), FeeUI.class));
			// The icon changes after the launch call, so imageViewShopping must be set.
			imageViewShopping.setImageResource(R.drawable.menu3_focus);
		}
	}
	

	/**
	 * No body, so running this activity as a Runnable does nothing.
	 */
	@Override
	public void run() {
		
	}
	/**
	 * Marks the home icon pressed, then starts IndexUI with selTab "1" for a result under request
	 * code 1, leaving that extra on the shared intent.
	 */
	class ProductListIndex implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
			intent.setClass(CommonListActivity.this, IndexUI.class);
			intent.putExtra("selTab", "1");
			CommonListActivity.this.startActivityForResult(intent, INDEX);
		}
	}

	

	/**
	 * A fresh Intent avoids extras from the shared one; imageViewType must be set for the icon
	 * change that follows.
	 */
	class ImageViewType implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonListActivity.this
					.getApplicationContext(), BookUI.class));
			imageViewType.setImageResource(R.drawable.menu2_focus);
		}
	}

	

	/**
	 * Starts InviteFriendsUI, then needs imageViewMyLetao assigned for its focus icon.
	 */
	class TextViewMyLetao implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonListActivity.this.getApplicationContext(),
					InviteFriendsUI.class);
			startActivity(intent);
			imageViewMyLetao.setImageResource(R.drawable.menu4_focus);
		}
	}

	

	/**
	 * Launches BookUI through the shared intent, then requires imageViewType for the highlight.
	 */
	class ProductTypeText implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonListActivity.this.getApplicationContext(),
					BookUI.class);
			startActivity(intent);
			imageViewType.setImageResource(R.drawable.menu2_focus);
		}
	}
	/**
	 * Sets the pressed home icon before the launch, with selTab "1" and request code 1.
	 */
	class ImageViewIndex implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
			intent.setClass(CommonListActivity.this,IndexUI.class);
			intent.putExtra("selTab", "1");
			CommonListActivity.this.startActivityForResult(intent,INDEX);
		}
		
	}
	/**
	 * Opens PayUI with whatever extras the shared intent holds, then highlights imageViewMyLetao.
	 */
	class ImageViewMyLetao implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonListActivity.this.getApplicationContext(), PayUI.class);
			startActivity(intent);
			imageViewMyLetao.setImageResource(R.drawable.menu4_focus);
		}
	}
	/**
	 * Highlights imageViewMore first, so that field must be non-null before MoreUI is started.
	 */
	class ImageViewMore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			imageViewMore.setImageResource(R.drawable.menu5_focus);
			intent.setClass(CommonListActivity.this, MoreUI.class);
			startActivity(intent);
		}
	}
	/**
	 * Fresh Intent to FeeUI, then the shopping icon is set, so imageViewShopping must be assigned.
	 */
	class ImageViewShopping implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonListActivity.this.getApplicationContext(), FeeUI.class));
			imageViewShopping.setImageResource(R.drawable.menu3_focus);
		}
	}
}
