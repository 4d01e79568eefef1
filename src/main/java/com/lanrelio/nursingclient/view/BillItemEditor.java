/*
 * A compound row that inflates its own layout and exposes a content text and a clickable pay
 * control. All three constructors run initView, so both fields are bound before any public method
 * can be called.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

public class BillItemEditor extends RelativeLayout {

    private TextView mBillItemEditorContent;
    private TextView mBillItemEditorPayBtn;

    public BillItemEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BillItemEditor(Context context) {
        super(context);
        initView(context);
    }

    public BillItemEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * initView: inflate the layout and bind the views
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        mInflater.inflate(R.layout.bill_item_editor, this);
        mBillItemEditorContent = (TextView) this.findViewById(R.id.mBillItemEditorContent);
        mBillItemEditorPayBtn = (TextView) this.findViewById(R.id.mBillItemEditorPayBtn);
    }

    public void setText(String text) {
        // Only the content text changes; the pay control keeps the label set in the layout.
        mBillItemEditorContent.setText(text);
    }

    public String getText() {
        return mBillItemEditorContent.getText().toString();
    }

    public void setListener(View.OnClickListener listener) {
        // The listener is attached only to the pay control, not to the whole row.
        mBillItemEditorPayBtn.setOnClickListener(listener);
    }


}
