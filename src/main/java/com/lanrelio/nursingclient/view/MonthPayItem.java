/*
 * A row that inflates month_pay_item, adds it as its only child, and fills its label and cost text
 * views through initViews.
 */
package com.lanrelio.nursingclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

public class MonthPayItem extends LinearLayout {  

    private View contentView; 
       
    private LayoutInflater mInflater; 
       
    public MonthPayItem(Context context) {  
        super(context);
        init(context);
    }  
  
  
    public MonthPayItem(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context); 
    }  
  
  
    /**
     * Both constructors call this, so the inflated row exists before initViews or
     * findViewByHeaderId is used.
     */
    public void init(Context context){  
        mInflater = LayoutInflater.from(context); 
        contentView = mInflater.inflate(R.layout.month_pay_item, null);
        addView(contentView); 
    }  

    public void initViews(String labelString,String costsString){
    	((TextView) findViewByHeaderId(R.id.mMonthPayItemLabel)).setText(labelString);
    	((TextView) findViewByHeaderId(R.id.mMonthPayItemCost)).setText(costsString); 
    }
    
    /**
     * Looks up the view by id inside the inflated row.
     */
    public View findViewByHeaderId(int id) { 
        return contentView.findViewById(id); 
    } 
    
}
