/*
 * Shows the equipment cart saved in the "EqArray" property, split into rental items (devicetype
 * 01) and consumables, each list with its own adapter and total. Submitting posts the order id and
 * a compact list of device ids and counts. On success it resets the saved cart to an empty array,
 * raises the unserviced, in-service, bills and cash reload flags and closes. The server's message
 * is shown whatever the outcome.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.RentEquipmentAdapter;
import com.lanrelio.nursingclient.adapter.RentExpendableAdapter;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 器材购物车：GlobalBuffer 中 "EqArray" 里的租赁器材（devicetype 01，按天计）和耗材，提交为订单（orderid）租用。
 */
public class RentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * list holds rental items and list2 consumables; setView rebuilds both, and httpPost submits
	 * them, so the post sends the cart as last drawn.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private List<JSONObject> list2 = new ArrayList<JSONObject>();
	private ListView qicai, expendable;
	private TextView tv_rent_total, tv_expendable_total;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, RentActivity.class);
		setContentView(R.layout.activity_rent);
		orderid = getIntent().getStringExtra("orderid");
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("购物车");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		qicai = (ListView) findViewById(R.id.rent_equipment_list);
		expendable = (ListView) findViewById(R.id.rent_expendable_list);
		tv_rent_total = (TextView) findViewById(R.id.tv_rent_total);
		tv_expendable_total = (TextView) findViewById(R.id.tv_expendable_total);
		findViewById(R.id.btn_rent).setOnClickListener(this);
		setView();
	}

	/** 按购物车重画两张清单和合计；租赁器材按件每天计价，耗材按件计价。 */
	public void setView() {
		list.clear();
		list2.clear();
		int rentTotal = 0, expendableTotal = 0;
		try {
			// Reads the saved property, not the in-memory GlobalBuffer.EqArray; a cart that was
			// never saved is treated as an empty array.
			String cart = GlobalBuffer.mInstance.getProperty("EqArray");
			JSONArray json = new JSONArray(cart == null ? "[]" : cart);
			for (int i = 0; i < json.length(); i++) {
				JSONObject eq = json.getJSONObject(i);
				// price and count must be integer strings; for example, price 15 and count 3 add
				// 45 to their total.
				int money = Integer.parseInt(eq.optString("price")) * Integer.parseInt(eq.optString("count"));
				if (eq.optString("devicetype").equals("01")) {
					list.add(eq);
					rentTotal += money;
				} else {
					list2.add(eq);
					expendableTotal += money;
				}
			}
		} catch (JSONException e) {
			// A parse failure keeps the items read so far; the lists and totals below are still
			// drawn from them.
			e.printStackTrace();
		}
		qicai.setAdapter(new RentEquipmentAdapter(this, list, list2, qicai));
		expendable.setAdapter(new RentExpendableAdapter(this, list, list2, expendable));
		// The rental total is a per-day price: two rental items at 10 each with count 1 show
		// 20元/天.
		tv_rent_total.setText(rentTotal + "元/天");
		tv_expendable_total.setText(expendableTotal + "元");
		// The empty-state view shows only when neither list has an item.
		findViewById(R.id.ll_load_empty).setVisibility(list.isEmpty() && list2.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.btn_rent:
			httpPost();
			break;
		}
	}

	private void httpPost() {
		JSONArray devices = new JSONArray();
		try {
			for (JSONObject eq : list)
				devices.put(new JSONObject().put("deviceid", eq.optString("deviceid")).put("count", eq.optString("count")));
			for (JSONObject eq : list2)
				devices.put(new JSONObject().put("deviceid", eq.optString("deviceid")).put("count", eq.optString("count")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Map<String, String> params = new HashMap<String, String>();
		// A missing orderid extra is posted as the text "null".
		params.put("orderId", String.valueOf(orderid));
		params.put("devices", devices.toString());
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... input) {
				return new HttpGetPost(mImplContext).http_post(
						"http://203.0.113.10:8081/NBBT/rest/client/equipment/rentEquipment.action", params);
			}

			@Override
			protected void onPostExecute(String s) {
				progressDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(s);
					UIHelper.showMyToast(RentActivity.this, jo.optString("message"));
					if (Res.isSuccess(jo)) {
						// Cleared only on success, so a failed submit leaves the cart for another
						// try.
						GlobalBuffer.mInstance.setProperty("EqArray", "[]");
						GlobalBuffer.isUpdateOrderUnserviced = GlobalBuffer.isUpdateOrderServicing = true;
						GlobalBuffer.isUpdateBills = GlobalBuffer.isUpdateCash = true;
						finish();
					}
				} catch (JSONException e) {
					UIHelper.showMyToast(RentActivity.this, "提交失败");
				}
			}
		}.execute();
	}
}
