/*
 * Shows one home nurse's details from a JSON string passed in the launching Intent under "data".
 * setView parses that string into the text views, turns the "csrq" birth date into an age with
 * calculateDatePoor, and picks the round head image from the "fileInfoList" entries. The parsed
 * nurseid is kept in a field so that onClick can forward it to HistoryNursingActivity when the
 * history button is pressed, while the back layout finishes the activity. A "no" extra equal to
 * "no" hides the ok button.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.XCRoundImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNurseDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 家护师详细介绍的布局
	 */
	private TextView tvTitle,name,number,language,serve,age;
	private LinearLayout back;
	private XCRoundImageView riv_head;
	private Button nurse_history,ok;
	/**
	 * Set only when the "data" JSON parses; otherwise it stays null, and null is then what the
	 * history screen is sent.
	 */
	private String nurseid;//家护师ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, HomeNurseDetailActivity.class);
		// The layout must be set before setView, because every findViewById call there looks
		// inside it.
		setContentView(R.layout.home_nurse_detail);
		setView();
	}
	private void setView() {
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("家护师详细介绍");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		name = (TextView)findViewById(R.id.nurser_detail_name);
		age =  (TextView)findViewById(R.id.nurser_detail_age);
		number = (TextView)findViewById(R.id.nurser_detail_number);
		language =  (TextView)findViewById(R.id.nurser_detail_language);
		serve =  (TextView)findViewById(R.id.nurse_serve);
		riv_head =  (XCRoundImageView) findViewById(R.id.riv_head);
		nurse_history = (Button)findViewById(R.id.nurse_history);
		nurse_history.setOnClickListener(this);
		ok = (Button)findViewById(R.id.nurse_ok);
		//分配家護師的頁面
		Intent intent = getIntent();
		String dataString = intent.getStringExtra("data");
		System.out.println("------------------"+dataString);
		JSONObject jsonObject;
		// A JSONException from the outer object or from the file list skips the rest of this
		// block, so views not yet filled keep their layout values.
		try {
			jsonObject = new JSONObject(dataString);
			System.out.println("----------------第一步");
			nurseid = jsonObject.optString("nurseid");
			String noExtra = (String)intent.getSerializableExtra("no");
			String nurseName= jsonObject.optString("name");
			String workNumber = jsonObject.optString("worknumber");
			String languageText = jsonObject.optString("language");
			String sepmemo = jsonObject.optString("specialtymemo");
			// calculateDatePoor yields "0" for a missing, unparseable or future date, so the age
			// text then shows 0 followed by the suffix.
			String ageText = calculateDatePoor(jsonObject.optString("csrq"));
			name.setText(nurseName);
			number.setText("("+workNumber+")");
			language.setText(languageText);
			serve.setText(sepmemo);
			age.setText(ageText+"岁");
			// fileInfoList arrives as a string holding a JSON array. The entries are handled in
			// order on the same view: an entry with filetype "02" starts a load of its fileAdress,
			// also passing the default drawable, and any other entry sets the default drawable
			// directly. An empty array, or a value that fails the check, also gets the default
			// image.
			if(TextUntil.isValidate(jsonObject.optString("fileInfoList"))){
				Log.i("false",TextUntil.isValidate(jsonObject.optString("fileInfoList"))+"");
				System.out.println("----------------第二步");
				JSONArray jsonArray = new JSONArray(jsonObject.optString("fileInfoList"));
				if(jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject imagejson = (JSONObject) jsonArray.get(i);
					System.out.println("----------------第三步");
					if("02".equals(imagejson.optString("filetype"))){
						System.out.println("----------------然后进不来了吗");
						System.out.println("-----------"+imagejson.optString("filetype"));
						System.out.println("-----------好用吗");
						LoadImageB.getInstance().setCardOrCouponListImage(
					this,imagejson.optString("fileAdress"), riv_head,
							R.drawable.equipment_default_s);
					}else{
						riv_head.setImageResource(R.drawable.equipment_default_s);
					}
				 }
				}else{
				riv_head.setImageResource(R.drawable.equipment_default_s);
				}
			}else{
				riv_head.setImageResource(R.drawable.equipment_default_s);
			}
			
			// Hides the ok button only when the caller passed "no"; any other value, or no extra
			// at all, keeps it shown.
			if("no".equals(noExtra)){
				ok.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Attached outside the try, so back still works when parsing fails.
		back.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nurse_detail, menu);
		// Returning true makes the inflated menu display.
		return true;
	}
	@Override
	public void onClick(View v) {
		// Both the back layout and the history button share this listener, and the view id selects
		// the action.
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.nurse_history:
			// Sends the nurseid field filled in setView under the extra key "nurseid".
			Intent intent = new Intent(HomeNurseDetailActivity.this,HistoryNursingActivity.class);
			System.out.println("准备传送"+nurseid);
			intent.putExtra("nurseid", nurseid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Returns the whole years from a yyyy-MM-dd birthday to today as a string. It returns "0" for
	 * an empty input, a date after today or a parse failure.
	 */
	private static final String calculateDatePoor(String birthday) {
	     String goalTime = "0";  
         try {  
             if (TextUtils.isEmpty(birthday))  
                 return goalTime;  
             SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
             // 出生年月日   
             Date mydate = myFormatter.parse(birthday);  
             // 获取当前日期   
             String currTimeStr = myFormatter.format(new Date());   
             // Formatting today and parsing it back drops the time of day, so the comparison below
             // compares dates only and a birthday of today is not treated as future.
             Date currDate= myFormatter.parse(currTimeStr);  
             if (mydate.getTime() > currDate.getTime())  
                 return goalTime;  
             else {
                 // 整岁数: yyyyMMdd 每年增加 10000, 生日当天满一岁
                 SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
                 // The two dates as yyyyMMdd numbers differ by 10000 per full year. For a birth
                 // year 34 years back, a birth month-day of 0316 against today's 0315 gives
                 // 339999, which divides to 33. On the birthday itself the difference is 340000,
                 // giving 34.
                 long total = (Long.parseLong(ymd.format(currDate)) - Long.parseLong(ymd.format(mydate))) / 10000;
                  
                 // 计算岁数   
                 String age = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(total);  
                  
                 if (TextUtils.isEmpty(age)) {   
                     return goalTime;  
                 } else {   
                     goalTime = String.valueOf(new Double(age).intValue());  
                     return goalTime;  
                 }  
             }  
         } catch (ParseException e) {   
             e.printStackTrace();  
         }   
         return goalTime;  
	}
}
