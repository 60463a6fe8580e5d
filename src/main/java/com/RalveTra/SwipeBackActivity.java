/*
 * Closes subclass activities on a rightward swipe from the left edge, judged only on the down and
 * up events.
 */
package com.RalveTra;

import android.app.Activity;
import android.view.MotionEvent;

// 从屏幕左边缘向右滑动超过屏幕宽度的三分之一时关闭页面
public class SwipeBackActivity extends Activity {
	private float downX = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getWindow().getDecorView().getWidth();
		float edge = 20 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a touch that began outside the 20 dp edge strip.
			downX = ev.getX() <= edge ? ev.getX() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downX >= 0 && ev.getX() - downX > width / 3f) {
				downX = -1;
				finish();
				// Returning true keeps the release from reaching the child views.
				return true;
			}
			downX = -1;
			break;
		default:
		}
		return super.dispatchTouchEvent(ev);
	}
}
