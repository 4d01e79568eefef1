/*
 * A row with two text views and a second icon, inflated from its own layout. The check methods set
 * a text and, once that text view reports any lines, permanently remove the second icon and second
 * text from the row, returning false; true means the line count was still 0. hiddenSecondText
 * removes and hides the same pair. After removal the setters still update the detached views, but
 * nothing is shown.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

public class CareContentItem extends RelativeLayout {

    private ImageView mCareContentSecondIcon;
    private TextView mCareContentFirstContent;
    private TextView mCareContentSecondContent;

    public CareContentItem(Context context) {
        super(context);
        init(context);
    }

    public CareContentItem(Context context, AttributeSet attr){
        super(context, attr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.care_content_item, this);

        mCareContentSecondIcon = (ImageView) findViewById(R.id.mCareContentSecondIcon);
        mCareContentFirstContent = (TextView) findViewById(R.id.mCareContentFirstContent);
        mCareContentSecondContent = (TextView) findViewById(R.id.mCareContentSecondContent);
    }

    public boolean checkFirstText(String labelString) {
        mCareContentFirstContent.setText(labelString);
        boolean res = true;
        // TextView.getLineCount is 0 until the view has been laid out, so calls made before layout
        // leave both second views in place and return true.
        if (mCareContentFirstContent.getLineCount() > 0) {
            res = false;
            removeView(mCareContentSecondIcon);
            removeView(mCareContentSecondContent);
        }
        return res;
    }

    public boolean checkSecondText(String labelString) {
        mCareContentSecondContent.setText(labelString);
        boolean res = true;
        // Same check as checkFirstText but on the second text; either outcome removes the same two
        // views.
        if (mCareContentSecondContent.getLineCount() > 0) {
            res = false;
            removeView(mCareContentSecondIcon);
            removeView(mCareContentSecondContent);
        }
        return res;
    }

    public void setFirstText(String labelString) {
        mCareContentFirstContent.setText(labelString);
    }

    public void setSecondText(String labelString) {
        mCareContentSecondContent.setText(labelString);
    }

    public void hiddenSecondText() {
        removeView(mCareContentSecondContent);
        removeView(mCareContentSecondIcon);
        // Besides removing them, the pair is also set to GONE, so they stay hidden if they are
        // added back later.
        mCareContentSecondContent.setVisibility(GONE);
        mCareContentSecondIcon.setVisibility(GONE);
    }
}
