/*
 * Builds its layout in code: a title, the caller's content view, then a row of two equally wide
 * buttons. The buttons have no listeners, so callers attach them through the public fields.
 */
package com.lanrelio.nursingclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, the given content and two buttons that the caller wires.
 */
public class BaseDialog extends Dialog {

	public Button buttonOk;
	public Button buttonCancel;
	private final TextView title;

	public BaseDialog(Context context, View content) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Values are pixels, not dp.
		root.setPadding(24, 24, 24, 24);
		title = new TextView(context);
		title.setTextSize(18);
		root.addView(title);
		root.addView(content);
		LinearLayout buttons = new LinearLayout(context);
		buttonCancel = new Button(context);
		buttonCancel.setText("取消");
		buttonOk = new Button(context);
		buttonOk.setText("确定");
		// Width 0 with weight 1 makes the two buttons share the row equally; the OK button gets
		// its own copy of these params.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(buttonCancel, half);
		buttons.addView(buttonOk, new LinearLayout.LayoutParams(half));
		root.addView(buttons);
		setContentView(root);
	}

	public void setDialogTitle(String text) {
		title.setText(text);
	}
}
