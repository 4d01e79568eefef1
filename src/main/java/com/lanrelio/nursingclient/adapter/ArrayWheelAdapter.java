/*
 * Supplies a wheel view with rows built from an array: each index becomes a centred TextView at
 * size 18 in a fixed colour, showing that element's toString(). Registered data-set observers are
 * kept in one DataSetObservable.
 */
package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred text row.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private DataSetObservable observers = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		// convertView is reused only when it is already a TextView; otherwise a new one is made.
		// Either way the style is applied again, so recycled rows look the same as new ones.
		TextView tv = (TextView) getEmptyItem(convertView, parent);
		// index must lie in 0..getItemsCount()-1 and the element must be non-null, since
		// toString() is called on it.
		tv.setText(items[index].toString());
		return tv;
	}

	public int getItemsCount() {
		return items.length;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor("#333333"));
		return tv;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
