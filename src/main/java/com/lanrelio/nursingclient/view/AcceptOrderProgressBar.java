/*
 * A progress bar that moves an attached view along its track so the view sits over the current
 * progress point. setvalueTextView must be called first; until then drawing leaves no view to
 * move. The view is repositioned on every draw.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class AcceptOrderProgressBar extends ProgressBar {

    /**
     * The view placed above the progress point; it stays null until setvalueTextView is called.
     */
    private View mOrderProgressBarValue;

    public AcceptOrderProgressBar(Context context) {
        super(context);
    }

    public AcceptOrderProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AcceptOrderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setvalueTextView(View view) {
        mOrderProgressBarValue = view;
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Called after the bar is drawn, so the label position tracks each redraw as progress
        // changes.
        this.setValueTextPosition();
    }

    // Moves the value view so it follows the current progress position
    private void setValueTextPosition() {
        if (mOrderProgressBarValue != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // E.g. progress 50 of max 100 on a 600px bar: 50*600/100 - 60 = 240px left margin,
            // with a fixed top margin of 160.
            long leftPosition = this.getProgress() * this.getWidth() / this.getMax() - 60;
            params.setMargins((int)leftPosition, 160, 0, 0);
            mOrderProgressBarValue.setLayoutParams(params);
        }
    }
}
