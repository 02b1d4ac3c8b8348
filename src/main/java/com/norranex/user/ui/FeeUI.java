/*
 * Static fee-schedule screen. It sets the header, closes on back and wires the five bottom menu
 * icons to the inherited menu listeners, with the third icon highlighted.
 */
package com.norranex.user.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 收费标准
 *
 */
public class FeeUI extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee);

		TextView headerTitleTv = (TextView) findViewById(R.id.tvHeaderTitle);
		headerTitleTv.setText("收费标准");
		// The cast needs the layout's back_btn to be a TextView or a subclass, or it throws
		// ClassCastException.
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeeUI.this.finish();
			}
		});

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * Each icon gets its listener and its image. Only the third uses a _focus image, which marks
	 * this screen's tab. Other screens pick a different highlighted icon in the same way.
	 */
	private void parentControl() {
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);

		imageViewShopping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShopping.setOnClickListener(viewShopping);
		imageViewShopping.setImageResource(R.drawable.menu3_focus);

		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4);

		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5);
	}
}
