// Small working replacement for MPAndroidChart 2.x's PieDataSet: the slices' values and colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	final List<Entry> entries;
	final String label;
	List<Integer> colors = new ArrayList<Integer>();
	float sliceSpace;
	float selectionShift;
	int valueTextColor;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
		colors.add(0xff8cebff);
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}
}
