/*
 * TextView subclass that adds no behaviour of its own. Its three constructors forward to TextView,
 * so it can be created in code, inflated from XML, or inflated with a default style attribute.
 */
package com.Peltera_Car_Machine_MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// 布局里使用的 TextView
public class MyTextViw extends TextView {
	public MyTextViw(Context context) {
		super(context);
	}

	public MyTextViw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextViw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
