// Small working replacement for MPAndroidChart 2.x's PieChart: draws the slices of its data in
// their colours, from the rotation angle, with the hole and the centre text when they are on;
// animateXY grows the slices in.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private PieData data;
	private float rotationAngle = 270;
	private float holeRadius = 50;
	private boolean drawHole = true;
	private boolean holeTransparent;
	private boolean drawCenterText = true;
	private String centerText = "";
	private float phase = 1;
	/**
	 * The description, the transparent circle radius and the highlight, rotation and percent flags
	 * are only stored here. This stub draws no description or transparent circle and handles no
	 * touch, unlike MPAndroidChart's PieChart, which draws both and supports highlighting and
	 * rotating by touch.
	 */
	public float transparentCircleRadius = 55;
	public String description = "";
	public boolean highlightEnabled = true, rotationEnabled = true, usePercentValues;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void animateXY(int durationX, int durationY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(Math.max(durationX, durationY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * This stub draws no slice value labels and no legend, unlike MPAndroidChart, which draws
	 * both.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) {
			return;
		}
		float total = 0;
		for (int i = 0; i < data.getSliceCount(); i++) {
			total += Math.max(0, data.getValue(i));
		}
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		RectF box = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
				getWidth() / 2f + radius, getHeight() / 2f + radius);
		float angle = rotationAngle;
		for (int i = 0; total > 0 && i < data.getSliceCount(); i++) {
			float sweep = Math.max(0, data.getValue(i)) / total * 360 * phase;
			paint.setColor(data.getColor(i));
			canvas.drawArc(box, angle + data.getSliceSpace() / 2, Math.max(0, sweep - data.getSliceSpace()), true, paint);
			angle += sweep;
		}
		if (drawHole && holeRadius > 0 && !holeTransparent) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(box.centerX(), box.centerY(), radius * holeRadius / 100, paint);
		}
		if (drawCenterText && centerText.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(radius / 6);
			canvas.drawText(centerText, box.centerX(), box.centerY() + paint.getTextSize() / 3, paint);
		}
	}
}
