/*
 * Lets the user choose between two care types for an elder before continuing to the order
 * information screen. The launching Intent carries a JSON array of care types under "orderType",
 * plus "oldId" and "oldInfo"; init preselects the first type's id, name and price. Clicking either
 * row switches the selection, the check images and the shown price, and the next button forwards
 * the chosen id and name with the elder data. After the elder is edited, onActivityResult fetches
 * the care types again with Volley and replaces this screen with OrderTotalActivity or a new
 * OrderHalfActivity, depending on the first type's care_type.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHalfActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The check-mark images of the two rows; exactly one is made visible by each row click.
     */
    private ImageView selectOne;
    private ImageView selectTwo;
    private JSONObject firstJson;
    private JSONObject secJson;
    private TextView mOrderHalfCost;
    /**
     * Holds the first type's id from init until a row click replaces it; it is sent on as
     * orderTypeId.
     */
    private String selectIdValue;//选择的护理类型Id
    private String careName;//选择护理类型name
    private RelativeLayout mOrderHalfOneLayout;
    private RelativeLayout mOrderHalfTwoLayout;
    private TextView mOrderModify;//修改老人信息
    /**
     * Kept in a field because a successful edit replaces it with the updated details.
     */
    private String oldInfo;//老人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, OrderHalfActivity.class);
        setContentView(R.layout.order_half);
        init();
    }

    private void init() {
        setBodyView();
        oldInfo = getIntent().getStringExtra("oldInfo");
        if (getIntent().hasExtra("orderType")) {
            try {
                JSONArray orderTypes = new JSONArray(getIntent().getStringExtra("orderType"));

                // Reads only the first two entries; with a single one, the second row is hidden.
                if (orderTypes.length() > 0) {
                    firstJson = (JSONObject) orderTypes.get(0);
                    //默认选中第一个护理类型
                    mOrderHalfCost.setText(firstJson.optString("price"));
                    ((TextView) findViewById(R.id.mOrderHalfOneText)).setText(firstJson.optString("care_name"));
                    selectIdValue = firstJson.optString("care_id");
                    careName = firstJson.optString("care_name");
                }
                if (orderTypes.length() > 1) {
                    secJson = (JSONObject) orderTypes.get(1);
                    ((TextView) findViewById(R.id.mOrderHalfTwoText)).setText(secJson.optString("care_name"));
                } else {
                    findViewById(R.id.mOrderHalfTwoLayout).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed array is only logged, leaving the screen without a preselection.
                Trace.e("OrderHalfActivity init()  " + e);
            }
        }
    }

    private void setBodyView() {
        btnBack = (LinearLayout) findViewById(R.id.backLayout);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.main_head_title);
        tvTitle.setText("订单信息");

        findViewById(R.id.mOrderHalfNext).setOnClickListener(this);
        mOrderModify = (TextView) findViewById(R.id.mOrderModify);
        // Underlines the edit-elder link text.
        mOrderModify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mOrderModify.setOnClickListener(this);
        findViewById(R.id.mOrderHalfOneLayout).setOnClickListener(this);
        findViewById(R.id.mOrderHalfTwoLayout).setOnClickListener(this);

        selectOne = (ImageView) findViewById(R.id.mOrderHalfOneImage);
        selectTwo = (ImageView) findViewById(R.id.mOrderHalfTwoImage);
        // The price of the selected care type is shown in the mPayCoupon view.
        mOrderHalfCost = (TextView) findViewById(R.id.mPayCoupon);

    }

    @Override
    public void onClick(View v) {
        Intent targetIntent;
        switch (v.getId()) {
            // Choosing a row updates the id, the name and the shown price together, so they always
            // describe the same care type.
            case R.id.mOrderHalfOneLayout:
                selectOne.setVisibility(View.VISIBLE);
                selectTwo.setVisibility(View.GONE);
                selectIdValue = firstJson.optString("care_id");
                careName = firstJson.optString("care_name");
                mOrderHalfCost.setText(firstJson.optString("price"));
                break;
            case R.id.backLayout:
                this.finish();
                break;
            case R.id.mOrderModify: //修改老人信息
                targetIntent = new Intent(OrderHalfActivity.this, AddOlderInfoOneActivity.class);
                targetIntent.putExtra("oldId", getIntent().getStringExtra("oldId"));
                targetIntent.putExtra("oldInfo", oldInfo);
                targetIntent.putExtra("isModify", true);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(targetIntent, 1);
                break;
            case R.id.mOrderHalfTwoLayout:
                selectTwo.setVisibility(View.VISIBLE);
                selectOne.setVisibility(View.GONE);
                selectIdValue = secJson.optString("care_id");
                careName = secJson.optString("care_name");
                mOrderHalfCost.setText(secJson.optString("price"));

                break;
            // Forwards the current selection; the elder id is read again from the launching
            // Intent, not from a field.
            case R.id.mOrderHalfNext:
                targetIntent = new Intent(OrderHalfActivity.this, OrdersInformationActivity.class);
                targetIntent.putExtra("orderTypeId", selectIdValue);
                targetIntent.putExtra("careName", careName);
                targetIntent.putExtra("oldId", getIntent().getStringExtra("oldId"));
                targetIntent.putExtra("oldInfo", oldInfo);
                startActivity(targetIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the edit screen returns result code 1 for request 1; a cancelled edit
        // leaves the screen unchanged.
        if (requestCode == 1 && resultCode == 1) {
            oldInfo = data.getStringExtra("oldInfo");
            // Fetches the care types again for the updated elder, because the choice offered may
            // differ after the edit.
            getOrderTypeByVolley(getIntent().getStringExtra("oldId"), oldInfo);
        }
    }

    private void getOrderTypeByVolley(final String oldId, final String oldInfo) {
        // The dialog is dismissed in both the success and the error listener, so every outcome
        // closes it.
        final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
        progressDialog.show();
        String url = "http://203.0.113.10:8081/NBBT/rest/client/orders/interruptOrder.action?oldId=";
        // The elder id is appended to the query string; the POST sends no body of its own.
        StringRequest sr = new StringRequest(Request.Method.POST, url + oldId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Intent targetIntent;
                        try {
                            Trace.e("getOrderTypeByVolley---------    " + response);
                            JSONObject jo = new JSONObject(response);
                            if (Res.isSuccess(jo)) {
                                if (TextUntil.isValidate(jo.optString("response"))) {
                                    JSONArray orderTypes = new JSONArray(jo.optString("response"));
                                    if (orderTypes != null && orderTypes.length() > 0) {
                                        // Only the first entry's care_type is checked: "01" opens
                                        // OrderTotalActivity, and any other value reopens this
                                        // screen with the new list.
                                        if ("01".equals(((JSONObject) orderTypes.get(0)).optString("care_type"))) {
                                            targetIntent = new Intent(OrderHalfActivity.this, OrderTotalActivity.class);
                                        } else {
                                            targetIntent = new Intent(OrderHalfActivity.this, OrderHalfActivity.class);
                                        }
                                        targetIntent.putExtra("isFromOrder", true);
                                        targetIntent.putExtra("orderType", jo.optString("response"));
                                        targetIntent.putExtra("oldId", oldId);
                                        targetIntent.putExtra("oldInfo", oldInfo);
                                        startActivity(targetIntent);
                                        // Finishing removes this screen with its old selection
                                        // from the back stack, leaving only the new screen.
                                        finish();
                                    }
                                }

                            } else {
                                UIHelper.showMyToast(OrderHalfActivity.this, "获取失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows a different toast text from a server-reported
                            // failure.
                            UIHelper.showMyToast(OrderHalfActivity.this, "提交失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        UIHelper.showMyToast(OrderHalfActivity.this, "获取失败");
                        Trace.e(error.toString());
                    }
                }) {};
        // 设置超时时间等参数
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1f);
        sr.setRetryPolicy(retryPolicy);
        // Volley delivers both listeners on the main thread, so they can update views and start
        // activities directly.
        GlobalBuffer.getRequestQueue().add(sr);
    }
}
