/*
 * Base screen that gives its subclasses an options menu and a set of prebuilt click listeners for
 * the bottom tabs, each of which starts another screen of the app. A subclass assigns the public
 * view fields from its layout and then attaches the listener fields to its views. Most launches
 * reuse the one `intent` field and only change its target class, so extras put on it stay for
 * later launches; ImageViewType and the two shopping listeners build a fresh Intent instead.
 * checkNetWork only warns with a dialog, and the Exit menu item asks for confirmation before it
 * calls the application object's exit().
 */
package com.norranex.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.tools.Tools;

public class CommonActivity extends Activity implements Runnable {
	public static boolean exit = false;
	/**
	 * Shared by the menu and most listeners: setClass only swaps the target, so once an index tab
	 * has added selTab="1", every later launch through this object carries that extra too.
	 */
	public Intent intent = new Intent();
	public Handler handler = new Handler();
	private int i = 0;
	
	/**
	 * View fields start null; a subclass must assign each one before any listener that
	 * dereferences it runs, or that click throws a NullPointerException.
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

	// 检查网络状态
	public void checkNetWork() {
		boolean isNetWork = Tools.isNetworkConnected(CommonActivity.this);
		// When offline it shows a dialog whose OK button only dismisses it, then returns; the
		// caller carries on and must not assume a connection afterwards.
		if (!isNetWork) {// 判断当前网络是否可用
			new AlertDialog.Builder(CommonActivity.this).setTitle("提示")
					.setMessage("当前网络无法访问，请连接网络...")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Menu item ids that onOptionsItemSelected matches against; INDEX is also the request code
	 * passed to startActivityForResult by the index listeners.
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
	    // imageViewIndex is dereferenced here, so this must run only after the subclass has
	    // assigned it.
	    imageViewIndex.setOnClickListener(new IndexOnclickListener());
    }
	class IndexOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this, IndexUI.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch retargets the shared intent and launches, while EXIT only opens the
		// confirmation; for every item, handled or not, the base class's result is what gets
		// returned.
		if (item.getItemId() == INDEX) {
			intent.setClass(CommonActivity.this,IndexUI.class);
			startActivity(intent);

		} else if (item.getItemId() == BOOK) {
			intent.setClass(CommonActivity.this, BookUI.class);
			startActivity(intent);

		} else if (item.getItemId() == FEE) {
			
			intent.setClass(CommonActivity.this, FeeUI.class);
			startActivity(intent);
		} else if (item.getItemId() == INVITEFRIENDS){
			intent.setClass(CommonActivity.this, InviteFriendsUI.class);
			startActivity(intent);
		} else if (item.getItemId() == MORE){
			intent.setClass(CommonActivity.this, MoreUI.class);
			startActivity(intent);
		} else if (item.getItemId() == EXIT){
			openQuitDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks before leaving. OK hands off to NorraNexApplication.exit(), and Cancel only closes the
	 * dialog.
	 */
	private void openQuitDialog(){
		new AlertDialog.Builder(CommonActivity.this).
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
	
	
	
	
	/**
	 * A fresh Intent, so no extras from the shared one carry over; the application context only
	 * names the package, and the launch still goes through this activity's startActivity.
	 */
	class TextViewShopping implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonActivity.this.getApplicationContext(), FeeUI.class));
		}
	}
	

	/**
	 * Empty body, so posting this activity as a Runnable has no effect.
	 */
	@Override
	public void run() {
		
	}
	/**
	 * Shows the pressed home icon, then starts IndexUI with selTab "1" for a result under request
	 * code INDEX (1); it needs imageViewIndex assigned and leaves selTab on the shared intent.
	 */
	class ProductListIndex implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
			intent.setClass(CommonActivity.this, IndexUI.class);
			intent.putExtra("selTab", "1");
			CommonActivity.this.startActivityForResult(intent, INDEX);
		}
	}

	

	class ImageViewType implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonActivity.this
					.getApplicationContext(), BookUI.class));
		}
	}

	

	/**
	 * Starts InviteFriendsUI, then highlights imageViewMyLetao, which must be non-null by then.
	 */
	class TextViewMyLetao implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this.getApplicationContext(),
					InviteFriendsUI.class);
			startActivity(intent);
			imageViewMyLetao.setImageResource(R.drawable.menu4_focus);
		}
	}

	

	/**
	 * Starts BookUI through the shared intent, then highlights imageViewType, which must already
	 * be assigned.
	 */
	class ProductTypeText implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this.getApplicationContext(),
					BookUI.class);
			startActivity(intent);
			imageViewType.setImageResource(R.drawable.menu2_focus);
		}
	}
	/**
	 * Same launch as ProductListIndex (selTab "1", request code 1), but with no icon change, so it
	 * touches no view field.
	 */
	class ImageViewIndex implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this,IndexUI.class);
			intent.putExtra("selTab", "1");
			CommonActivity.this.startActivityForResult(intent,INDEX);
		}
		
	}
	/**
	 * Opens PayUI through the shared intent, so any extras left on it go along.
	 */
	class ImageViewMyLetao implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this.getApplicationContext(), PayUI.class);
			startActivity(intent);
		}
	}
	class ImageViewMore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(CommonActivity.this, MoreUI.class);
			startActivity(intent);
		}
	}
	class ImageViewShopping implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(CommonActivity.this.getApplicationContext(), FeeUI.class));
		}
	}
}
