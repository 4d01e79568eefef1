package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

// PLACEHOLDER: replaced by the real adapter in its issue
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	public ArrayWheelAdapter(Context context, T[] items) {
	}
	public View getItem(int index, View convertView, ViewGroup parent) {
		return null;
	}
	public int getItemsCount() {
		return 0;
	}
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}
	public void registerDataSetObserver(DataSetObserver observer) {
	}
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
