/*
 * A form for the first page of a cared-for person's details: nickname, sex, birth date, religion,
 * area, street address, and four ability levels. Sex and religion come from in-place dialogs,
 * while area and birth date come from picker activities whose results arrive in onActivityResult.
 * The picks are kept in shared fields that the dialogs, listeners and btn_next all read. Pressing
 * next checks every input, saves area and address to the "order" preferences, and hands everything
 * to AddOlderInfoTwoActivity. When isModify and oldInfo are given, initData first fills the form
 * from the oldInfo JSON.
 */
package com.lanrelio.nursingclient.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.view.BornSelectedctivity;
import com.lanrelio.nursingclient.view.CitySelectedActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the rows and buttons, and its own checked-change
 * listener for the four ability radio groups.
 */
public class AddOlderInfoOneActivity extends BaseActivity implements
		OnClickListener ,OnCheckedChangeListener{
	private EditText et_callname, et_address;
	private LinearLayout back;
	/**
	 * sex and religion hold the choice made in their dialogs, and born holds the yyyy-MM-dd birth
	 * date. communication, action, eating and defecation hold codes "1" to "3" and are set only in
	 * onCheckedChanged. They stay null until a radio in their group gets checked.
	 */
	private String sex, born, religion, communication, action, eating,
			defecation;
	private TextView tv_city, tv_sex, tv_age, tv_religion;
	/**
	 * Indices returned by CitySelectedActivity and sent back to it when it is reopened. They are 0
	 * until a city result arrives.
	 */
	private int currentProvice, currentCity, currentDistrict;
	private RadioButton rb_communication_light, rb_communication_middle,rb_communication_heavy;
	private RadioButton rb_action_light, rb_action_middle,rb_action_heavy;
	private RadioButton rb_eating_light, rb_eating_middle, rb_eating_heavy;
	private RadioButton rb_defecation_light, rb_defecation_middle,rb_defecation_heavy;
	/**
	 * Request codes for the two picker activities. The second form page uses the literal request
	 * code 1, in btn_next and onActivityResult.
	 */
	private final int requestCode_city = 2, requestCode_age = 5;
	private SharedPreferences sp;
	private Editor ed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, AddOlderInfoOneActivity.class);
		setContentView(R.layout.activity_add_order_info_one);

		init();
	}

	/**
	 * setBodyView must run before initData. initData writes into the views that setBodyView looks
	 * up, and its setChecked calls only fill the ability codes because the group listeners are
	 * already registered.
	 */
	private void init() {
		setBodyView();
		initData();

	}

	private void initData() {
		// Both the flag and a valid oldInfo string are needed for modify mode. If either is
		// missing, the default-area branch runs instead.
		if (getIntent().getBooleanExtra("isModify", false)
				&& TextUntil.isValidate(getIntent().getStringExtra(
						"oldInfo"))) {// 表示修改或者是查看资料
			try {
				// Only this constructor can throw here. Invalid JSON therefore skips the whole
				// block, leaving the add title and an empty form.
				JSONObject infoObject = new JSONObject(getIntent()
						.getStringExtra("oldInfo"));
				((TextView) findViewById(R.id.main_head_title))
						.setText("确认受护人信息");
				et_callname.setText(infoObject.optString("callname"));
				tv_sex.setText(StringUtils.tranGenderToString(infoObject
						.optString("xb")));
				String dateString = infoObject.optString("csrq");
				// Only the first ten characters, the date part, are kept. For example, "1950-03-07
				// 00:00:00" gives "1950-03-07" for both tv_age and born.
				if (TextUntil.isValidate(dateString) && dateString.length() > 9) {
					tv_age.setText(dateString.substring(0, 10));
					born = dateString.substring(0, 10);
				}
				tv_religion.setText(infoObject.optString("religion"));
				tv_city.setText(infoObject.optString("ssdq"));
				et_address.setText(infoObject.optString("address"));
				String communicateability = infoObject
						.optString("communicateability");
				// setChecked fires the rg_communication listener, which turns the button label
				// back into the code stored in communication. A value other than "1" to "3" leaves
				// the group unchecked and the field null, so btn_next stops at that check.
				if ("1".equals(communicateability)) {
					rb_communication_light.setChecked(true);
				} else if ("2".equals(communicateability)) {
					rb_communication_middle.setChecked(true);
				} else if ("3".equals(communicateability)) {
					rb_communication_heavy.setChecked(true);
				}

				String movementability = infoObject
						.optString("movementability");
				if ("1".equals(movementability)) {
					rb_action_light.setChecked(true);
				} else if ("2".equals(movementability)) {
					rb_action_middle.setChecked(true);
				} else if ("3".equals(movementability)) {
					rb_action_heavy.setChecked(true);
				}

				String eatability = infoObject.optString("eatability");
				if ("1".equals(eatability)) {
					rb_eating_light.setChecked(true);
				} else if ("2".equals(eatability)) {
					rb_eating_middle.setChecked(true);
				} else if ("3".equals(eatability)) {
					rb_eating_heavy.setChecked(true);
				}

				String defecationstate = infoObject.optString("defecationstate");
				if ("1".equals(defecationstate)) {
					rb_defecation_light.setChecked(true);
				} else if ("2".equals(defecationstate)) {
					rb_defecation_middle.setChecked(true);
				} else if ("3".equals(defecationstate)) {
					rb_defecation_heavy.setChecked(true);
				}
				
			} catch (JSONException e) {
				// On failure only the stack trace is printed, and the screen stays in its add
				// state.
				e.printStackTrace();
			}
		}else{
			// The first listed district name found in the address decides the area, in the order
			// written. For example, an address holding "鄞州" yields "浙江省宁波市鄞州区". With no match the
			// area text is set empty, and btn_next will ask for a city.
			final String address = GlobalBuffer.myAddress;
			
				String city = "";
				if (address.contains("北仑")) {
					city = "浙江省宁波市北仑区";
				} else if (address.contains("慈溪")) {
					city = "浙江省宁波市慈溪市";
				}else if (address.contains("奉化")) {
					city = "浙江省宁波市奉化市";
				}else if (address.contains("海曙")) {
					city = "浙江省宁波市海曙区";
				}else if (address.contains("江北")) {
					city = "浙江省宁波市江北区";
				}else if (address.contains("江东")) {
					city = "浙江省宁波市江东区";
				}else if (address.contains("宁海")) {
					city = "浙江省宁波市宁海县";
				}else if (address.contains("象山")) {
					city = "浙江省宁波市象山县";
				}else if (address.contains("鄞州")) {
					city = "浙江省宁波市鄞州区";
				}else if (address.contains("余姚")) {
					city = "浙江省宁波市余姚市";
				}else if (address.contains("镇海")) {
					city = "浙江省宁波市镇海区";
				}
				tv_city.setText(city);
		}

	}

	private void setBodyView() {
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		// Back closes the screen without setting a result.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		((TextView) findViewById(R.id.main_head_title)).setText("添加受护人资料");
		((RadioGroup) findViewById(R.id.rg_communication))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rg_action))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rg_eating))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rg_defecation))
				.setOnCheckedChangeListener(this);
		((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_voice)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_city)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_sex)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_religion))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_age)).setOnClickListener(this);

		rb_communication_light = (RadioButton) findViewById(R.id.rb_communication_light);
		rb_communication_middle = (RadioButton) findViewById(R.id.rb_communication_middle);
		rb_communication_heavy = (RadioButton) findViewById(R.id.rb_communication_heavy);

		rb_action_light = (RadioButton) findViewById(R.id.rb_action_light);
		rb_action_middle = (RadioButton) findViewById(R.id.rb_action_middle);
		rb_action_heavy = (RadioButton) findViewById(R.id.rb_action_heavy);

		rb_eating_light = (RadioButton) findViewById(R.id.rb_eating_light);
		rb_eating_middle = (RadioButton) findViewById(R.id.rb_eating_middle);
		rb_eating_heavy = (RadioButton) findViewById(R.id.rb_eating_heavy);
		
		rb_defecation_light = (RadioButton) findViewById(R.id.rb_defecation_light);
		rb_defecation_middle = (RadioButton) findViewById(R.id.rb_defecation_middle);
		rb_defecation_heavy = (RadioButton) findViewById(R.id.rb_defecation_heavy);
		et_callname = (EditText) findViewById(R.id.et_callname);
		// The nickname field gets focus with the cursor at the end of any text.
		et_callname.requestFocus();
		et_callname.setSelection(et_callname.getText().length());
		et_address = (EditText) findViewById(R.id.et_address);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_religion = (TextView) findViewById(R.id.tv_religion);
		tv_city = (TextView) findViewById(R.id.tv_city);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_order_info_one, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the second page is passed on with its data to this screen's
		// caller, and this screen closes. The switch below then falls to default, since 1 is
		// neither picker code.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1, data);
			finish();
		}
		switch (requestCode) {
		case requestCode_city:// 城市

			if (data != null) {
				// The picker returns the display text in "change01" and the three indices. Missing
				// indices become 0.
				tv_city.setText(data.getStringExtra("change01"));
				currentProvice = data.getIntExtra("currentProvice", 0);
				currentCity = data.getIntExtra("currentCity", 0);
				currentDistrict = data.getIntExtra("currentDistrict", 0);
			}
			break;
		case requestCode_age:// 出生日期

			// born and the displayed date change together, only when "change02" holds a date.
			if (data != null) {
				if (TextUntil.isValidate(data.getStringExtra("change02"))) {
					((TextView) findViewById(R.id.tv_age)).setText(data
							.getStringExtra("change02"));
					born = data.getStringExtra("change02");
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sex:// 输入性别
		{
			// The dialog is shown first and then given the custom layout through its window. The
			// radio buttons and actions are therefore looked up on window_sex, not on the
			// activity.
			final AlertDialog alert_sex = new AlertDialog.Builder(this)
					.create();
			alert_sex.show();
			final Window window_sex = alert_sex.getWindow();
			window_sex.setContentView(R.layout.alert_sex);
			// 初始化性别
			if (tv_sex.getText().toString().equals("男")) {
				((RadioButton) window_sex.findViewById(R.id.rb_male))
						.setChecked(true);
				sex = "男";
			} else if (tv_sex.getText().toString().equals("女")) {
				((RadioButton) window_sex.findViewById(R.id.rb_female))
						.setChecked(true);
				sex = "女";
			}
			// 监听性别的选择
			RadioGroup rg_sex = (RadioGroup) window_sex
					.findViewById(R.id.rg_sex);
			// Each change copies the chosen button's label into sex at once, before OK is pressed.
			rg_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					int radioButtonId = rg.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) window_sex
							.findViewById(radioButtonId);
					sex = rb.getText().toString();
				}
			});
			// 确定
			((TextView) window_sex.findViewById(R.id.tv_ok))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// OK needs a non-empty sex. Cancel leaves tv_sex unchanged even though
							// sex may already hold a new pick, but btn_next reads tv_sex, not the
							// field.
							if (!TextUntil.isValidate(sex)) {
								UIHelper.showMyToast(
										AddOlderInfoOneActivity.this, "请选择性别");
								return;
							} else {
								((TextView) findViewById(R.id.tv_sex))
										.setText(sex);
								alert_sex.dismiss();
							}

						}
					});
			// 取消
			((TextView) window_sex.findViewById(R.id.tv_cancel))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							alert_sex.dismiss();
						}
					});
		}
			break;
		case R.id.rl_age:// 选择年龄
		{

			Intent intent_age = new Intent();
			// The shown date is split by fixed positions, so it is expected as yyyy-MM-dd. For
			// example, "1950-03-07" sends year "1950", month "03" and day "07", plus the whole
			// date.
			if (TextUntil.isValidate(tv_age.getText().toString())) {
				String year = tv_age.getText().toString().substring(0, 4);
				String month = tv_age.getText().toString().substring(5, 7);
				String day = tv_age.getText().toString().substring(8, 10);
				Trace.e("age--------------------     "
						+ tv_age.getText().toString());
				intent_age.putExtra("date", tv_age.getText().toString());
				intent_age.putExtra("year", year);
				intent_age.putExtra("month", month);
				intent_age.putExtra("day", day);
			}

			intent_age.setClass(this, BornSelectedctivity.class);
			startActivityForResult(intent_age, requestCode_age);
		}
			break;
		case R.id.rl_religion:// 选择宗教信仰
		{
			// Built like the sex dialog: preselect from tv_religion, track picks in religion, and
			// copy it to tv_religion on OK.
			final AlertDialog alert_religion = new AlertDialog.Builder(this)
					.create();
			alert_religion.show();
			final Window window_religion = alert_religion.getWindow();
			window_religion.setContentView(R.layout.alert_religion);
			// 初始化
			if (tv_religion.getText().toString().equals("无")) {
				((RadioButton) window_religion.findViewById(R.id.rb_none))
						.setChecked(true);
				religion = "无";
			} else if (tv_religion.getText().toString().equals("佛教")) {
				((RadioButton) window_religion.findViewById(R.id.rb_buddha))
						.setChecked(true);
				religion = "佛教";
			} else if (tv_religion.getText().toString().equals("基督教")) {
				((RadioButton) window_religion.findViewById(R.id.rb_jeasus))
						.setChecked(true);
				religion = "基督教";
			} else if (tv_religion.getText().toString().equals("其他")) {
				((RadioButton) window_religion.findViewById(R.id.rb_others))
						.setChecked(true);
				religion = "其他";
			}
			// 监听
			RadioGroup rg_religion = (RadioGroup) window_religion
					.findViewById(R.id.rg_religion);
			rg_religion
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							int radioButtonId = group
									.getCheckedRadioButtonId();
							RadioButton rb = (RadioButton) window_religion
									.findViewById(radioButtonId);
							religion = rb.getText().toString();
						}
					});
			// 确定
			((TextView) window_religion.findViewById(R.id.tv_ok))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUntil.isValidate(religion)) {
								UIHelper.showMyToast(
										AddOlderInfoOneActivity.this, "请选择宗教信仰");
								return;
							} else {
								((TextView) findViewById(R.id.tv_religion))
										.setText(religion);
								alert_religion.dismiss();
							}
						}
					});
			// 取消
			((TextView) window_religion.findViewById(R.id.tv_cancel))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							alert_religion.dismiss();
						}
					});
		}
			break;
		case R.id.rl_city:// 选择城市
		{
			Intent intent_city = new Intent();
			// The last chosen indices go to the picker so it can start from them.
			if (TextUntil.isValidate(String.valueOf(currentProvice))) {
				intent_city.putExtra("currentProvice", currentProvice);
				intent_city.putExtra("currentCity", currentCity);
				intent_city.putExtra("currentDistrict", currentDistrict);
			}
			// The result comes back under requestCode_city and updates tv_city and the three
			// indices.
			intent_city.setClass(this, CitySelectedActivity.class);
			startActivityForResult(intent_city, requestCode_city);
		}
			break;
		case R.id.btn_next:// 下一步
		{
			// The checks run in screen order. The first empty item shows its toast and stops the
			// handler, so only one message appears per press.
			if (!TextUntil.isValidate(et_callname.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "称呼不能为空");
				return;
			} else if (!TextUntil.isValidate(tv_sex.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "性别不能为空");
				return;
			} else if (!TextUntil.isValidate(tv_age.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "年龄不能为空");
				return;
			} else if (!TextUntil.isValidate(tv_religion.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "宗教信仰不能为空");
				return;
			} else if (!TextUntil.isValidate(tv_city.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "城市不能为空");
				return;
			} else if (!TextUntil.isValidate(et_address.getText().toString())) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "详细地址不能为空");
				return;
			} else if (!TextUntil.isValidate(communication)) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "沟通能力不能为空");
				return;
			} else if (!TextUntil.isValidate(action)) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "行动能力不能为空");
				return;
			} else if (!TextUntil.isValidate(eating)) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "进食能力不能为空");
				return;
			} else if (!TextUntil.isValidate(defecation)) {
				UIHelper.showMyToast(AddOlderInfoOneActivity.this, "排便能力不能为空");
				return;
			}// 保存服务区域
			// Area and address are written synchronously with commit() before the next page
			// starts.
			sp = getSharedPreferences("order", MODE_PRIVATE);
			ed = sp.edit();
			ed.putString("area", tv_city.getText().toString());
			ed.putString("address", et_address.getText().toString());
			ed.commit();

			// Nickname is sent under both "callName" and "name".
			Intent intent = new Intent(this, AddOlderInfoTwoActivity.class);
			intent.putExtra("isFromOrder", getIntent().getBooleanExtra("isFromOrder", false));
			intent.putExtra("callName", et_callname.getText().toString());
			intent.putExtra("name", et_callname.getText().toString());
			// The shown sex is turned into a code: "女" becomes "0" and "男" becomes "1". Any other
			// text is sent as it is.
			sex = tv_sex.getText().toString();
			if (sex.equals("女")) {
				sex = "0";
			} else if (sex.equals("男")) {
				sex = "1";
			}
			intent.putExtra("gender", sex);
			// 出生日期格式：yyyy-MM-dd
			intent.putExtra("age", born);
			intent.putExtra("religion", tv_religion.getText().toString());
			intent.putExtra("area", tv_city.getText().toString());
			intent.putExtra("address", et_address.getText().toString());
			intent.putExtra("communication", communication);
			intent.putExtra("action", action);
			intent.putExtra("eating", eating);
			intent.putExtra("defecation", defecation);

			// The modify flag, oldInfo and oldId are passed through unchanged, so the second page
			// sees the same context.
			intent.putExtra("isModify", getIntent().getBooleanExtra(
					"isModify", false));
			intent.putExtra("oldInfo",
					getIntent().getStringExtra("oldInfo"));
			intent.putExtra("oldId",
					getIntent().getStringExtra("oldId"));
			Trace.e("two----------------   " + born);

			// Request code 1 matches the check at the top of onActivityResult, which passes the
			// second page's result back up.
			startActivityForResult(intent, 1);
		}
			break;
		default:
			break;
		}
	}
	
	
	  @Override
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        // Each group is mapped from the checked button's label text to a code. The labels must
        // match exactly, including the trailing spaces padding some of them. A label that matches
        // none leaves the field's earlier value in place.
        switch (rg.getId()) {
            case R.id.rg_communication:
                int radioButtonId_communication = rg.getCheckedRadioButtonId();
                // The button is found through the activity by the checked id. This works because
                // the ability groups are part of the activity layout.
                RadioButton rb_communication = (RadioButton)  findViewById(radioButtonId_communication);
                if(rb_communication.getText().toString().equals("正常        ")){
                	communication = "1";
                } else if(rb_communication.getText().toString().equals("部分丧失")){
                	communication = "2";
                } else if(rb_communication.getText().toString().equals("完全丧失")){
                	communication = "3";
                }
                break;
            case R.id.rg_action:
                int radioButtonId_action = rg.getCheckedRadioButtonId();
                RadioButton rb_action = (RadioButton)  findViewById(radioButtonId_action);
                // For action, "需要协助" is code 2 and the space-padded "卧床" label is code 3.
                if(rb_action.getText().toString().equals("正常        ")){
                	action = "1";
                } else if(rb_action.getText().toString().equals("需要协助")){
                	action = "2";
                } else if(rb_action.getText().toString().equals("卧床        ")){
                	action = "3";
                }
                break;
            case R.id.rg_eating:
                int radioButtonId_eating = rg.getCheckedRadioButtonId();
                RadioButton rb_eating = (RadioButton)  findViewById(radioButtonId_eating);
                // For eating, the codes run from self-feeding at 1 to full feeding at 3.
                if(rb_eating.getText().toString().equals("自行进食")){
                	eating = "1";
                } else if(rb_eating.getText().toString().equals("协助进食")){
                	eating = "2";
                } else if(rb_eating.getText().toString().equals("完全喂食")){
                	eating = "3";
                }
                break;
            case R.id.rg_defecation:
                int radioButtonId_defecation = rg.getCheckedRadioButtonId();
                RadioButton rb_defecation = (RadioButton)  findViewById(radioButtonId_defecation);
                // For defecation, the space-padded "正常" label is code 1. "需要帮助" is 2 and "不能控制" is
                // 3.
                if(rb_defecation.getText().toString().equals("正常        ")){
                	defecation = "1";
                } else if(rb_defecation.getText().toString().equals("需要帮助")){
                	defecation = "2";
                } else if(rb_defecation.getText().toString().equals("不能控制")){
                	defecation = "3";
                }
                break;
        }
    }
}
