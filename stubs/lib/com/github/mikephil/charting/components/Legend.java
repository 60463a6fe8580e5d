// Small working replacement for MPAndroidChart 2.x's Legend: keeps its settings (the replacement
// chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	public LegendPosition position = LegendPosition.RIGHT_OF_CHART;
	public float xEntrySpace, yEntrySpace;
	public boolean enabled = true;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
