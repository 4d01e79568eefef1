/*
 * A progress bar that moves an attached view on every draw so that it sits above the current
 * progress point. The view is attached with setvalueTextView and is given RelativeLayout params,
 * so it must live in a RelativeLayout.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MyProgressBar extends ProgressBar {
    private View mOrderProgressBarValue;

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setvalueTextView(View view) {
        mOrderProgressBarValue = view;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         setValueTextPosition();
    }

    private void setValueTextPosition() {
        // Does nothing until a view has been attached.
        if (mOrderProgressBarValue != null) {
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Multiplying before dividing keeps integer precision; for example, progress 30, width
            // 500 and max 100 give 150 - 25 = 125 pixels from the left, with a fixed top margin of
            // 45.
            long leftPosition = this.getProgress() * this.getWidth() / this.getMax() - 25;
            linearParams.setMargins((int) leftPosition, 45, 0, 0);
            mOrderProgressBarValue.setLayoutParams(linearParams);
        }
    }
}
