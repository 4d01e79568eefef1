/*
 * Second step of a form for adding or editing a cared-for person's record. It takes the first
 * step's answers from Intent extras, adds disease checkboxes and an optional free-text "other"
 * disease, and sends everything as URL query parameters. setBodyView reads the extras and wires
 * the views before initData pre-checks boxes from an existing record, so the call order in init
 * matters. On submit, onClick encodes the ten fixed diseases as a ten-character 0/1 string and
 * runs LoadData off the UI thread. Its result either returns to the caller through setResult or,
 * when opened from ordering, leads to getOrderTypeByVolley choosing the next order screen.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the first step's values in String fields so that both the submit request and
 * buildOlderInfo can reuse them; disease is rewritten by the checkbox listener during toggling and
 * then replaced by the bit string at submit.
 */
public class AddOlderInfoTwoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back;
	private CheckBox cb_hypertension,cb_seniledementia,cb_diabetesmellitus,cb_rheumatoidarthritis,cb_coronaryheartdisease,
		    cb_parkinsondisease,cb_stroke,cb_gout,cb_paraplegia,cb_emphysema,cb_others;
	/**
	 * Every string except disease and disease_others comes straight from an Intent extra and is
	 * null when that extra is absent; encodeParam then sends it as the text null.
	 */
	private String callName,name,gender,age,religion,area,address,communication,action,eating,defecation,disease,disease_others;
	private EditText et_others;
	private List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	/**
	 * True when the caller passed isModify; it selects the modify endpoint and the setResult path
	 * carrying oldInfo, and enables pre-filling.
	 */
	private boolean isModify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,AddOlderInfoTwoActivity.class);
		setContentView(R.layout.activity_add_older_info_two);
		init();
	}

	private void init(){
		// disease must be non-null before initData checks boxes, because each setChecked(true)
		// fires the listener, which calls disease.isEmpty().
		disease = "";
		// Views must be found and listeners attached before initData can check boxes.
		setBodyView();
		initData();
	}
	
	private void initData(){
		isModify = getIntent().getBooleanExtra("isModify", false);
		if(isModify && TextUntil.isValidate(getIntent().getStringExtra("oldInfo"))){
			try {
				JSONObject infoObject = new JSONObject(getIntent().getStringExtra("oldInfo"));
				String diseasestate = infoObject.optString("diseasestate");
				// Only a string of exactly ten characters is applied, with position i mapped to
				// the i-th box below, e.g. 1010000000 checks hypertension and diabetes mellitus;
				// any other length leaves every box unchecked, the other box included.
				if(TextUntil.isValidate(diseasestate) && diseasestate.length()==10){
					if(diseasestate.charAt(0) == '1')cb_hypertension.setChecked(true);
					if(diseasestate.charAt(1) == '1')cb_seniledementia.setChecked(true);
					if(diseasestate.charAt(2) == '1')cb_diabetesmellitus.setChecked(true);
					if(diseasestate.charAt(3) == '1')cb_rheumatoidarthritis.setChecked(true);
					if(diseasestate.charAt(4) == '1')cb_coronaryheartdisease.setChecked(true);
					if(diseasestate.charAt(5) == '1')cb_parkinsondisease.setChecked(true);
					if(diseasestate.charAt(6) == '1')cb_stroke.setChecked(true);
					if(diseasestate.charAt(7) == '1')cb_gout.setChecked(true);
					if(diseasestate.charAt(8) == '1')cb_paraplegia.setChecked(true);
					if(diseasestate.charAt(9) == '1')cb_emphysema.setChecked(true);
					// otherdeiease is the same key that buildOlderInfo writes, so a record
					// produced there pre-fills the text field here.
					if(TextUntil.isValidate(infoObject.optString("otherdeiease"))){
						cb_others.setChecked(true);
						et_others.setText(infoObject.optString("otherdeiease"));
					}
				}
			} catch (JSONException e) {
				// Malformed oldInfo is only logged and the form stays blank.
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Copies every first-step extra into fields, finds each checkbox and resets it to unchecked
	 * before the listener is attached, then registers click and focus handlers.
	 */
	private void setBodyView() {
		Intent intent = this.getIntent();
		communication = intent.getStringExtra("communication");
		action = intent.getStringExtra("action");
		eating = intent.getStringExtra("eating");
		defecation = intent.getStringExtra("defecation");
		
		callName = intent.getStringExtra("callName");
		name = intent.getStringExtra("name");
		gender = intent.getStringExtra("gender");
		age = intent.getStringExtra("age");
		religion = intent.getStringExtra("religion");
		area = intent.getStringExtra("area");
		address = intent.getStringExtra("address");
		
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		((TextView) findViewById(R.id.main_head_title)).setText("添加受护人资料");
		
		cb_hypertension = (CheckBox) findViewById(R.id.cb_hypertension);
		cb_hypertension.setChecked(false);
		
		cb_seniledementia = (CheckBox) findViewById(R.id.cb_seniledementia);
		cb_seniledementia.setChecked(false);
		
		cb_diabetesmellitus = (CheckBox) findViewById(R.id.cb_diabetesmellitus);
		cb_diabetesmellitus.setChecked(false);
		
		cb_rheumatoidarthritis = (CheckBox) findViewById(R.id.cb_rheumatoidarthritis);
		cb_rheumatoidarthritis.setChecked(false);
		
		cb_coronaryheartdisease = (CheckBox) findViewById(R.id.cb_coronaryheartdisease);
		cb_coronaryheartdisease.setChecked(false);
		
		cb_parkinsondisease = (CheckBox) findViewById(R.id.cb_parkinsondisease);
		cb_parkinsondisease.setChecked(false);
		
		cb_stroke = (CheckBox) findViewById(R.id.cb_stroke);
		cb_stroke.setChecked(false);
		
		cb_gout = (CheckBox) findViewById(R.id.cb_gout);
		cb_gout.setChecked(false);
		
		cb_paraplegia = (CheckBox) findViewById(R.id.cb_paraplegia);
		cb_paraplegia.setChecked(false);
		
		cb_emphysema = (CheckBox) findViewById(R.id.cb_emphysema);
		cb_emphysema.setChecked(false);
		
		cb_others = (CheckBox) findViewById(R.id.cb_others);
		cb_others.setChecked(false);
		
		et_others = (EditText) findViewById(R.id.et_others);
		
		cb_hypertension.setOnCheckedChangeListener(listener);
		cb_seniledementia.setOnCheckedChangeListener(listener);
		cb_diabetesmellitus.setOnCheckedChangeListener(listener);
		cb_rheumatoidarthritis.setOnCheckedChangeListener(listener);
		cb_coronaryheartdisease.setOnCheckedChangeListener(listener);
		cb_parkinsondisease.setOnCheckedChangeListener(listener);
		cb_stroke.setOnCheckedChangeListener(listener);
		cb_gout.setOnCheckedChangeListener(listener);
		cb_paraplegia.setOnCheckedChangeListener(listener);
		cb_emphysema.setOnCheckedChangeListener(listener);
		cb_others.setOnCheckedChangeListener(listener);
		// Focusing or tapping the other text field checks the other box, so typed text is not
		// dropped by the isChecked test at submit.
		et_others.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cb_others.setChecked(true);
				}
			}
		});
		et_others.setOnClickListener(this);
		
		// checkBoxs holds the eleven boxes in the same order as the bit string, with the other box
		// last.
		checkBoxs.add(cb_hypertension);
		checkBoxs.add(cb_seniledementia);
		checkBoxs.add(cb_diabetesmellitus);
		checkBoxs.add(cb_rheumatoidarthritis);
		checkBoxs.add(cb_coronaryheartdisease);
		checkBoxs.add(cb_parkinsondisease);
		checkBoxs.add(cb_stroke);
		checkBoxs.add(cb_gout);
		checkBoxs.add(cb_paraplegia);
		checkBoxs.add(cb_emphysema);
		checkBoxs.add(cb_others);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
	}
	
	/**
	 * While the user toggles, keeps disease as a comma-joined list of checked box labels, e.g.
	 * checking A then B gives A,B; the box labelled 其他 is left out of this list.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox cb = (CheckBox)buttonView;
				if(isChecked){
					if(!cb.getText().toString().equals("其他")){
						if(disease.isEmpty()){
							disease = cb.getText().toString();
						}else{
							disease = disease + "," +cb.getText().toString();
						}
					}
					
				}else if(!isChecked){
					String type = cb.getText().toString();
					if(!type.equals("其他")){
						disease = disease.replaceAll(type + "|" + "," + type, "");
					}
				}

			}
		};
		
	//获取订单类型，care_type 为 01 时进入 OrderTotalActivity，否则进入 OrderHalfActivity
	private void getOrderTypeByVolley(final String oldId, final String info){
		// The dialog is dismissed in both the success and the error callback.
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		// Only the communication, movement and defecation answers are sent when asking which order
		// types apply.
		String requestURL = "http://203.0.113.10:8081/NBBT/rest/client/orders/interruptOrder.action?communicateability="+encodeParam(communication)+
				"&movementability="+encodeParam(action)+"&defecationstate="+encodeParam(defecation);
		StringRequest sr = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				try {
					Trace.e("getOrderTypeByVolley---------    " + response);
					JSONObject jo = new JSONObject(response);
					if (Res.isSuccess(jo)) {
						// response holds a JSON array as a string; an empty value or an empty
						// array leaves the screen unchanged with no message.
						if(TextUntil.isValidate(jo.optString("response"))){
							JSONArray orderTypes = new JSONArray(jo.optString("response"));
							if(orderTypes != null && orderTypes.length() > 0){
								Intent intent = null;
								// Only the first element's care_type decides the screen: 01 opens
								// OrderTotalActivity, anything else OrderHalfActivity, and the
								// whole array is passed on as orderType.
								if("01".equals(((JSONObject)orderTypes.get(0)).optString("care_type"))){
									intent = new Intent(AddOlderInfoTwoActivity.this, OrderTotalActivity.class);
								}else{
									intent = new Intent(AddOlderInfoTwoActivity.this, OrderHalfActivity.class);
								}
								intent.putExtra("isFromOrder", true);
								intent.putExtra("orderType",jo.optString("response"));
								intent.putExtra("oldInfo", info);
								intent.putExtra("oldId", oldId);
								AddOlderInfoTwoActivity.this.startActivity(intent);
								
							}
							
						}
					}else {
						UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "获取失败");
					}
				} catch (JSONException e) {
					// Reached when the reply is not JSON or its response field is not an array.
					e.printStackTrace();
					UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "提交失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "获取失败");
				Trace.e(error.toString());
			}
		}) {
		};
		// 10 s timeout with one retry; the backoff multiplier of 1.0 keeps the retry's timeout at
		// 10 s as well.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}
	
	/**
	 * 组装老人资料json
	 */
	private String buildOlderInfo(){
		// Keys such as xb, csrq and ssdq are kept as written; diseasestate takes whatever disease
		// holds, which is the bit string only after onClick has run for submit.
		JSONObject oldInfoJsonObject = new JSONObject();
		try {
			oldInfoJsonObject.put("callname", callName);
			oldInfoJsonObject.put("name", name);
			oldInfoJsonObject.put("xb", gender);
			oldInfoJsonObject.put("csrq", age);
			oldInfoJsonObject.put("religion", religion);
			oldInfoJsonObject.put("ssdq", area);
			oldInfoJsonObject.put("address", address);
			oldInfoJsonObject.put("communicateability", communication);
			oldInfoJsonObject.put("movementability", action);
			oldInfoJsonObject.put("eatability", eating);
			oldInfoJsonObject.put("defecationstate", defecation);
			oldInfoJsonObject.put("diseasestate", disease);
			oldInfoJsonObject.put("otherdeiease", disease_others);
		} catch (JSONException e) {
			// A failed put is logged, and the partly filled object is still returned.
			e.printStackTrace();
			Trace.e("buildOlderInfo()   " + e);
		}
		return oldInfoJsonObject.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_older_info_two, menu);
		return true;
	}
	
	/**
	 * String.valueOf turns null into the text null, which is then encoded; if UTF-8 were
	 * unsupported, the raw text would go out unencoded.
	 */
	private static String encodeParam(String value){
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * Maps a checkbox state to one character of the disease bit string: checked gives 1, unchecked
	 * gives 0.
	 */
	private String diseaseisonclicked(boolean checked){
		String is;
		if (checked) {
			is="1";
		}else {
			is="0";
		}
		return is;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_others:
			cb_others.setChecked(true);
			break;
		// Replaces disease with ten 0/1 characters in the fixed box order, the layout initData
		// reads; e.g. with only stroke checked the result is 0000001000.
		case R.id.btn_submit:
			//-------提交受护人资料
			disease = diseaseisonclicked(cb_hypertension.isChecked()) + diseaseisonclicked(cb_seniledementia.isChecked()) + diseaseisonclicked(cb_diabetesmellitus.isChecked()) + diseaseisonclicked(cb_rheumatoidarthritis.isChecked()) +
					diseaseisonclicked(cb_coronaryheartdisease.isChecked()) + diseaseisonclicked(cb_parkinsondisease.isChecked()) + diseaseisonclicked(cb_stroke.isChecked()) + diseaseisonclicked(cb_gout.isChecked()) +
					diseaseisonclicked(cb_paraplegia.isChecked()) + diseaseisonclicked(cb_emphysema.isChecked());
			
			// Other text is kept only when the box is checked and TextUntil accepts the field;
			// otherwise an empty string is sent.
			if(cb_others.isChecked()&& TextUntil.isValidate(et_others.getText().toString())){
				disease_others = et_others.getText().toString();
			}else{
				disease_others = "";
			}
			// The request runs in LoadData so the network call stays off the UI thread.
			new LoadData().execute();
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
	         break;
		}
	}
	
	/**
	 * Submits the record and reports an outcome code through publishProgress: 1 for success, -1
	 * for an empty reply or a no-data status, -2 for any other failure status, -3 for any
	 * exception.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {
		Dialog progressDialog ;
		/**
		 * Written in the background step and read in onProgressUpdate; on success it is replaced
		 * by the reply's response field.
		 */
		public String returnResult = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogTool
					.getQueryLoadingDialog(AddOlderInfoTwoActivity.this);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... postMessage) {
			int currentType = 0;
			try {
				// The modify URL ends with & after oldId and the add URL ends with ?, so the
				// shared parameter list below can be appended to either.
				String submitURL = null;
				//修改或增加老人资料
				if(isModify ){
					submitURL = "http://203.0.113.10:8081/NBBT/rest/client/old/oldModify.action?oldId="
							+ encodeParam(getIntent().getStringExtra("oldId")) + "&";
				}else {
					submitURL = "http://203.0.113.10:8081/NBBT/rest/client/old/oldAdd.action?";
				}
				submitURL += "callName="
						+ encodeParam(callName) + "&name=" + encodeParam(name) + "&gender=" + encodeParam(gender) + "&age=" + encodeParam(age)
						+ "&religion=" + encodeParam(religion) + "&area=" + encodeParam(area) + "&address=" + encodeParam(address)
						+ "&communicateability=" + encodeParam(communication) + "&movementability="
						+ encodeParam(action) + "&eatability=" + encodeParam(eating) + "&defecationstate=" + encodeParam(defecation)
						+ "&disease=" + encodeParam(disease) + "&other=" + encodeParam(disease_others);
				returnResult = new HttpGetPost(mImplContext).getContent(
						submitURL, 1);
				Trace.e("AddOlderInfoTwoActivity       returnResult:" + returnResult);
				// An empty reply is treated as no data without attempting to parse it.
				if (TextUntil.isValidate(returnResult)) {

					JSONObject jo = new JSONObject(returnResult);
					if (Res.isSuccess(jo)) {
						currentType = 1;
						returnResult = jo.optString("response");
					} else if (Res.isNoData(jo)) {
						currentType = -1;
					} else {
						currentType = -2;
					}
				} else {
					currentType = -1;
				}
				
			} catch (Exception e) {
				Trace.e("cashesActivity ==" + e.toString());
				currentType = -3;
			}
			// The outcome travels through publishProgress rather than the return value, so
			// onProgressUpdate on the UI thread handles every code.
			this.publishProgress(currentType);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.dismiss();
			if (values[0] == 1) {
				GlobalBuffer.isUpdateOlders = true;
				try {
					// On success returnResult holds the response field, parsed here to read oldid
					// for the order flow.
					JSONObject oldJsonObject = new JSONObject(returnResult);
					// isFromOrder chains into getOrderTypeByVolley and leaves this screen open;
					// otherwise the screen closes with result code 1.
					if(getIntent().getBooleanExtra("isFromOrder", false)){
						getOrderTypeByVolley(oldJsonObject.optString("oldid"), returnResult);
					}else{
						Intent intent = new Intent();
						if (isModify) {
							// The caller receives the locally built JSON rather than the server
							// reply, using the same keys initData reads.
							String oldInfoString = buildOlderInfo();
							intent.putExtra("oldInfo", oldInfoString);
							System.out.println("~~~~~选择了吗");
							setResult(1, intent);
							finish();
						}else{
							// back to the list, which reloads; the first form closes on this result
							setResult(1, intent);
							AddOlderInfoTwoActivity.this.finish();
						}
					}

				} catch (JSONException e) {
					// A reply that is not a JSON object is only logged, and the screen stays open.
					e.printStackTrace();
				}
			} else if (values[0] == -1) {
				// -1 covers both an empty reply and a no-data status.
				UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "没有返回数据");
			} else if (values[0] == -3) {
				UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "提交失败");
			} else if (values[0] == -2) {
				UIHelper.showMyToast(AddOlderInfoTwoActivity.this, "提交失败");
			}
		}
	}
	
}
