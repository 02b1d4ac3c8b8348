/*
 * Screen of extra features. The string array more_items fills a plain list, and a tap opens the
 * screen at the same index in ITEM_SCREENS, so the two must keep the same length and order. It
 * also sets the header and the back button, and the bottom menu with its fifth icon highlighted.
 */
package com.norranex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 更多
 *
 */
public class MoreUI extends CommonListActivity {
	/** Opened by the list entries of more_items, in the same order. */
	private static final Class<?>[] ITEM_SCREENS = { MyOrderListUI.class,
			MyServiceOrderListUI.class, RechargeUI.class, TransactionLogUI.class,
			SuggestUI.class, LoginUI.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		TextView headerTitleTv = (TextView) findViewById(R.id.tvHeaderTitle);
		headerTitleTv.setText("更多");
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreUI.this.finish();
			}
		});

		// simple_list_item_1 shows each string as a single-line text row.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.more_items)));

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position is the tapped row. If more_items had more rows than the six classes, a seventh
		// row at position 6 would throw ArrayIndexOutOfBoundsException.
		startActivity(new Intent(MoreUI.this, ITEM_SCREENS[position]));
	}

	private void parentControl() {
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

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
		// Only the more icon uses a _focus image, which marks this tab.
		imageViewMore.setImageResource(R.drawable.menu5_focus);
	}
}
