/*
 * A bottom-anchored picker for religion: a wheel lists three choices, OK returns the chosen one as
 * the "change01" extra with result code 4 and closes, and Cancel only closes. onCreate sets the
 * layout and window attributes, then SetBodyView binds the wheel and its adapter and makes this
 * activity the change listener and the OK and Cancel click handler.
 */
package com.lanrelio.nursingclient.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.ArrayWheelAdapter;

public class ReligionSelectedActivity extends WheelViewActivity implements OnWheelChangedListener, View.OnClickListener {
    /**
     * The wheel shows these in order, and showSelectedResult maps indexes back to the same
     * strings: Christianity, Buddhism, none.
     */
    protected String[] religion = {"基督教", "佛教", "无"};
    private WheelView mReligion;
    private String str_religion;
    /**
     * Passed to setResult as the result code; the sex picker uses 3.
     */
    private int requestCode = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_religion_selected);
        // Makes the window full width, wrapped in height and pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM; //设置重心
        this.getWindow().setAttributes(lp);
        SetBodyView();
    }
    private void SetBodyView(){
        mReligion=(WheelView)findViewById(R.id.id_religion);
        mReligion.addChangingListener(this);
        mReligion.setViewAdapter(new ArrayWheelAdapter<String>(this, religion));
        mReligion.setVisibleItems(5);
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sex_selected, menu);
        return true;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Finishing without setResult leaves the default cancelled result, so no extra
                // reaches the caller.
                finish();
                break;
            case R.id.tv_ok:
                showSelectedResult();
                Intent mIntent = new Intent();
                mIntent.putExtra("change01", str_religion);
                // 设置结果，并进行传送
                this.setResult(requestCode, mIntent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Stores the religion matching the current wheel item
     */
    private void showSelectedResult() {
        // Indexes 0 and 1 map to the first two choices; any other index, including 2, yields the
        // third.
        if(mReligion.getCurrentItem()==0){
            str_religion="基督教";
        }else if(mReligion.getCurrentItem()==1){
            str_religion="佛教";
        }else{
            str_religion="无";
        }

    }
}
