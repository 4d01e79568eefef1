/*
 * A quantity stepper view: reduce and increase buttons change an integer shown in a text view, and
 * a second text view shows that quantity times a unit price. Each click also moves
 * GlobalBuffer.selectEquipmentCount, a static total shared by every editor, and an increase is
 * refused once it would exceed GlobalBuffer.maxSelectEquipmentCount. Changes and refused increases
 * are reported to an optional ProductNumEditListener along with the productId set by the owner.
 * The displayed text is the only store of the quantity, so it must hold an integer before
 * getValue, onClick or setSingalPrice run.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.GlobalBuffer;

public class CountEditor extends RelativeLayout implements View.OnClickListener {
    private Button mNumberEditReduceBtn;
    private Button mNumberEditIncreaseBtn;
    private TextView mNumberEditContentText;
    private TextView mEquipmentAll;
    /**
     * Unit price; mEquipmentAll shows the current quantity multiplied by it.
     */
    private double singalPrice;
    private String productId;
    private ProductNumEditListener productNumEditListener;

    public CountEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountEditor(Context context) {
        super(context);
    }

    /**
     * The constructor used for XML inflation; it inflates count_editor into this layout and makes
     * this view the click listener for both buttons.
     */
    public CountEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.count_editor, this);
        mNumberEditIncreaseBtn = (Button) findViewById(R.id.mNumberEditIncreaseBtn);
        mNumberEditContentText = (TextView) findViewById(R.id.mNumberEditContentText);
        mEquipmentAll = (TextView) findViewById(R.id.mEquipmentAll);
        mNumberEditReduceBtn = (Button) findViewById(R.id.mNumberEditReduceBtn);
        mNumberEditReduceBtn.setOnClickListener(this);
        mNumberEditIncreaseBtn.setOnClickListener(this);
    }

    public void setText(String text) {
        mNumberEditContentText.setText(text);
    }

    public void setText(int number) {
        mNumberEditContentText.setText(String.valueOf(number));
    }

    public String getText() {
        return mNumberEditContentText.getText().toString();
    }

    /**
     * Parses the displayed text, so empty or non-integer text throws NumberFormatException;
     * getValue does the same.
     */
    public int getNum() {
        return Integer.valueOf(mNumberEditContentText.getText().toString());
    }

    public int getValue() {
        return Integer.valueOf(mNumberEditContentText.getText().toString());
    }


    public ProductNumEditListener getProductNumEditListener() {
        return productNumEditListener;
    }

    public void setProductNumEditListener(ProductNumEditListener productNumEditListener) {
        this.productNumEditListener = productNumEditListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mNumberEditReduceBtn.setClickable(enabled);
        mNumberEditIncreaseBtn.setClickable(enabled);
        mNumberEditReduceBtn.setEnabled(enabled);
        mNumberEditIncreaseBtn.setEnabled(enabled);
        mNumberEditContentText.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // The quantity is read back from the text view on each click.
        int currentValue = this.getValue();
        if (v.getId() == R.id.mNumberEditReduceBtn) {
            // The quantity never goes below zero; at zero a reduce click changes nothing and
            // notifies no one.
            if (currentValue > 0) {
                currentValue--;
                GlobalBuffer.selectEquipmentCount--;
                this.setText(currentValue);
                mEquipmentAll.setText(String.valueOf(currentValue * singalPrice));
                if (productNumEditListener != null) {
                    productNumEditListener.numberChanged(this.getProductId(), -1, currentValue);
                }
            }
        } else if (v.getId() == R.id.mNumberEditIncreaseBtn) {
            // Example: max 5, shared count already 5, this editor showing 2: the text stays 2, and
            // the listener still gets (productId, 1, 3), the refused value.
            if (GlobalBuffer.selectEquipmentCount + 1 > GlobalBuffer.maxSelectEquipmentCount) {
                if (productNumEditListener != null) {
                    productNumEditListener.numberChanged(this.getProductId(), 1, currentValue + 1);
                }
            } else {
                GlobalBuffer.selectEquipmentCount++;
                currentValue++;
                this.setText(currentValue);
                // Example: quantity 3 at price 12.5 shows "37.5".
                mEquipmentAll.setText(String.valueOf(currentValue * singalPrice));
                if (productNumEditListener != null) {
                    productNumEditListener.numberChanged(this.getProductId(), 1, currentValue);
                }
            }
        }
    }

    public double getSingalPrice() {
        return singalPrice;
    }

    public void setSingalPrice(double singalPrice) {
        // Recomputes the total from the current text before storing the new price, so the text
        // must already hold an integer.
        mEquipmentAll.setText(String.valueOf(this.getValue() * singalPrice));
        this.singalPrice = singalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
