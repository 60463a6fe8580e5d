package com.SylaLia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.QualeRo.HomeMainFragment;
import com.QualeRo.LeftMenuFragment;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 登录后的主界面：左侧菜单（LeftMenuFragment）和内容（首页地图或设备列表）
 */
public class MainSlidingMenuActivity extends FragmentActivity {

	private View Menu_Frame;
	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sliding_menu_view);
		Menu_Frame = findViewById(R.id.Menu_Frame);
		// 点菜单外的阴影处收起菜单
		Menu_Frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		// mContent must be set here, because switchContent and removeCurrentFragment remove it.
		mContent = new HomeMainFragment();
		// Menu and first content page go in one transaction, so both appear together.
		getSupportFragmentManager().beginTransaction().add(R.id.Menu_Content, new LeftMenuFragment())
				.add(R.id.Content_Frame, mContent).commit();
	}

	/** 打开或收起左侧菜单 */
	public void toggle() {
		// INVISIBLE counts as hidden and becomes VISIBLE.
		Menu_Frame.setVisibility(Menu_Frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** 收起菜单，显示内容 */
	public void showContent() {
		Menu_Frame.setVisibility(View.GONE);
	}

	/** 换内容页（首页地图与设备列表之间），并收起菜单 */
	public void switchContent(Fragment fragment, String title) {
		// The old page goes first: the map page removes its map fragment as its view goes, and
		// the next map page may only add its own once that removal has run.
		removeCurrentFragment();
		mContent = fragment;
		// This adds rather than replaces, since the old page has already been removed.
		getSupportFragmentManager().beginTransaction().add(R.id.Content_Frame, fragment).commit();
		showContent();
	}

	/** 移除当前内容页（退出登录时） */
	public void removeCurrentFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().remove(mContent).commit();
		// This runs the removal now, before the method returns, instead of on a later frame.
		fragmentManager.executePendingTransactions();
	}
}
