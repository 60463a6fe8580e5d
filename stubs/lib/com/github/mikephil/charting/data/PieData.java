// Small working replacement for MPAndroidChart 2.x's PieData: slice labels and one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
	private final List<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getSliceCount() {
		return dataSet.entries.size();
	}

	public float getValue(int index) {
		return dataSet.entries.get(index).getVal();
	}

	public int getColor(int index) {
		return dataSet.colors.get(index % dataSet.colors.size());
	}

	public float getSliceSpace() {
		return dataSet.sliceSpace;
	}
}
