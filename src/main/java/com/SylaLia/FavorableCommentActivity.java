/*
 * Offers one button that opens this app's page in an app store through a market: link, with a
 * toast when no installed app handles it; the back arrow and an edge swipe close the page.
 */
package com.SylaLia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 好评：请用户到应用商店评分
 */
public class FavorableCommentActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorablecomment_view);
		getTitleBar(R.string.FavorableComment_Title);
		findViewById(R.id.FavorableComment_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开应用商店中本应用的页面
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				// With no app able to handle the market: scheme, startActivity throws
				// ActivityNotFoundException and the toast appears instead of a crash.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(FavorableCommentActivity.this, R.string.FavorableComment_NoStore, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 标题栏：返回键关闭页面 */
	private void getTitleBar(int title) {
		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyTextViw TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		// The int overload treats title as a string resource id.
		TitleText.setText(title);
		TitleText.setVisibility(View.VISIBLE);
	}
}
