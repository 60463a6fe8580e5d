/*
 * Custom vertical picker that draws the items of a string list around the selected index, shifted
 * by the current drag offset. Dragging changes the index whenever the offset passes half an item
 * height. On release the offset snaps back to zero and the listener receives the selected text.
 */
package com.RalveTra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 滚动选择器：选中项居中，上下拖动换项，松手时回调 onSelect
public class PickerView extends View {
	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	/**
	 * Index into data of the item drawn at the vertical centre.
	 */
	private int selected;
	/**
	 * Pixel offset of the drag that is not yet turned into an index change; it is reset to 0 on
	 * release.
	 */
	private float moveY;
	private float lastY;
	private onSelectListener selectListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	// 设置数据后中间一项（size()/2）为选中项，不回调
	public void setData(List<String> data) {
		// The caller's list is stored as is, not copied, so later changes to it appear on the next
		// draw. A null list throws on the next line.
		this.data = data;
		// For example, five items select index 2. An empty list selects 0, and nothing is drawn or
		// reported for it.
		selected = data.size() / 2;
		moveY = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	private float itemHeight() {
		// Four item heights fill the view. Before layout, when the height is 0, 40dp is used
		// instead.
		return getHeight() > 0 ? getHeight() / 4f : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float unit = itemHeight();
		for (int i = 0; i < data.size(); i++) {
			float offset = (i - selected) * unit + moveY;
			// Only items within two item heights of the centre are drawn.
			if (Math.abs(offset) > 2 * unit) {
				continue;
			}
			// scale is 1 at the centre and 0 at two units away. The text size therefore falls from
			// 0.7 to 0.4 of a unit; with a unit of 100px, the centred item is 70px and a neighbour
			// one unit away is 55px.
			float scale = 1 - Math.abs(offset) / (2 * unit);
			paint.setTextSize(unit * (0.4f + 0.3f * scale));
			paint.setColor(i == selected ? Color.rgb(33, 33, 33) : Color.rgb(150, 150, 150));
			// Adding a third of the text size to the baseline brings the glyphs close to vertical
			// centre.
			canvas.drawText(data.get(i), getWidth() / 2f, getHeight() / 2f + offset + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			moveY += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换项
			float unit = itemHeight();
			// For example, with a 100px unit and a downward drag of 160px: 160 > 50 moves the
			// index up once and leaves 60, which moves it up again and leaves -40. At index 0 the
			// loop stops, so moveY can keep growing past the end.
			while (moveY > unit / 2 && selected > 0) {
				selected--;
				moveY -= unit;
			}
			// The mirror case for upward drags, stopping at the last index.
			while (moveY < -unit / 2 && selected < data.size() - 1) {
				selected++;
				moveY += unit;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The offset snaps back to zero so that the selected item is drawn exactly at the
			// centre.
			moveY = 0;
			invalidate();
			// The listener is called on every release or cancel, even when the selection did not
			// change. Empty data is skipped so that data.get is never called on an empty list.
			if (selectListener != null && !data.isEmpty()) {
				selectListener.onSelect(data.get(selected));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
