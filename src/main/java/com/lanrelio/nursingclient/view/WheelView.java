/*
 * Rebuilds its rows from the adapter whenever the adapter, the row count or the current item
 * changes, and tells the listeners after each change of the current item. Touches move the current
 * item only through setCurrentItem, so clamping and notifying happen in one place.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrelio.nursingclient.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows the visible items around the current one, the current item in the middle.
 * Dragging up or down turns the wheel an item per row height; tapping a row makes it current.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float downY, lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		buildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, e.g. 7 with 5 items becomes 4; an unchanged index
		// neither rebuilds nor notifies.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	// 当前项居中，上下各显示 visibleItems/2 项
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With 5 visible items and current 0, the rows are -2..2. Indexes outside the adapter get
		// empty items, so the current item stays in the middle row; each row gets weight 1 of the
		// height.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			View item = (i >= 0 && i < viewAdapter.getItemsCount()) ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item != null) {
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Kept at least 1 so the divisions below never divide by zero before layout.
		int rowHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up turns forward: with rowHeight 40, lastY 100 and y 15, rows is 2. lastY
			// then moves to 20, so the leftover 5 pixels count toward the next step.
			int rows = (int) ((lastY - event.getY()) / rowHeight);
			if (rows != 0) {
				setCurrentItem(currentItem + rows);
				lastY -= rows * rowHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - downY) < rowHeight / 2) {
				setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
