/*
 * A bottom-anchored picker for sex: a two-item wheel, OK returns the choice as the "change01"
 * extra with result code 3 and closes, and Cancel only closes. onCreate sets the layout and window
 * attributes, then SetBodyView binds the wheel, its adapter and both text buttons to this
 * activity.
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

public class SexSelectedActivity extends WheelViewActivity implements OnWheelChangedListener, View.OnClickListener {
    /**
     * Wheel items: male at index 0, female at index 1.
     */
    protected String[] sex = {"男", "女"};
    private WheelView mSex;
    private String str_sex;
    /**
     * Result code for setResult, distinct from the 4 used by the religion picker.
     */
    private int requestCode = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_selected);
        // Makes the window full width, wrapped in height and pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM; //设置重心
        this.getWindow().setAttributes(lp);
        SetBodyView();
    }
    private void SetBodyView(){
        mSex=(WheelView)findViewById(R.id.id_sex);
        mSex.addChangingListener(this);
        mSex.setViewAdapter(new ArrayWheelAdapter<String>(this, sex));
        mSex.setVisibleItems(5);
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
                mIntent.putExtra("change01", str_sex);
                // 设置结果，并进行传送
                this.setResult(requestCode, mIntent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Stores the sex matching the current wheel item
     */
    private void showSelectedResult() {
        // Only index 1 gives female; any other index falls back to male.
        if(mSex.getCurrentItem()==1){
            str_sex="女";
        }else{
            str_sex="男";
        }

    }
}
