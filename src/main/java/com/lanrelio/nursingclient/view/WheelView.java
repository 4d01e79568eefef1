package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanrelio.nursingclient.adapter.WheelViewAdapter;

// PLACEHOLDER: replaced by the real wheel in its issue
public class WheelView extends View {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void addChangingListener(OnWheelChangedListener listener) {
	}
	public void setViewAdapter(WheelViewAdapter adapter) {
	}
	public void setVisibleItems(int count) {
	}
	public int getCurrentItem() {
		return 0;
	}
}
