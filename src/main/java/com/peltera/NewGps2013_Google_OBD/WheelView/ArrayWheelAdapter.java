/*
 * Wraps an array for WheelView, giving its length and each item as text, with null for an index
 * out of range.
 */
package com.peltera.NewGps2013_Google_OBD.WheelView;

/**
 * 滚轮的数据：一组项目
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
