/*
 * Shows one piece of equipment from the JSON passed in the launching Intent and lets the user add
 * a chosen quantity of it to a cart kept as a JSON array string under the "EqArray" property of
 * GlobalBuffer. setView binds every widget, fills them from the Intent JSON and refreshes the cart
 * badge through shopping(); it runs on create, on restart and again when the add-to-cart animation
 * ends. onClick steps the quantity between 0 and "numperorder", then merges it into the stored
 * array. When the Intent carries no valid orderid, the ordering controls are hidden and the screen
 * is view only.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:器材详情
 */
public class HomeEquipmentDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout back;
	private TextView tvTitle;
	private ImageView mEquipmentDetailImage;
	private TextView mEquipmentDetailName;
	private TextView mEquipmentDetailComment;
	private TextView equipment_choose_count;
	private ImageButton add;
	private ImageButton reduce;
	private TextView mEquipmentAll;
	private TextView mEquipmentMoneyUnit;
	private Button equipment_ok;
	private CustomToast mToast;
	private RelativeLayout shopping_car;
	private TextView shopping_count;
	/**
	 * Application object, cast in setView, whose "EqArray" property holds the cart as a JSON array
	 * text.
	 */
	GlobalBuffer gb;
	private String orderid;
	private String data;
	private TextView equipment_zu_count;
	private TextView equipment_goon;
	private String price_eq;
	private ImageView mAnimImageView;
	private Animation mAnimation;
	/**
	 * Scratch value that onClick re-reads each time from equipment_choose_count, so the displayed
	 * text is the real source of the chosen quantity.
	 */
	private int count = 0;
	/**
	 * Device JSON from the Intent; onClick adds a "count" key to it and appends this same object
	 * to the cart.
	 */
	private JSONObject jsonObject;
	private LinearLayout eq_orderscount;
	private RelativeLayout eq_rent;
	private RelativeLayout eq_choose;
	private TextView mEquipmentAllLable;
	/**
	 * Set to the latest created instance in onCreate and not cleared in this class.
	 */
	public static HomeEquipmentDetailActivity _instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, HomeEquipmentDetailActivity.class);
		setContentView(R.layout.home_equipment_detail);
		_instance = this;
		setView();
	}

	private void setView() {
		gb = (GlobalBuffer) getApplication();
		// Seeds the cart property from GlobalBuffer.EqArray's text when it has not been set yet,
		// so the later reads find a string.
		if (GlobalBuffer.mInstance.getProperty("EqArray") == null) {
			gb.setProperty("EqArray", GlobalBuffer.EqArray.toString());
		}
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("器材详情");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mEquipmentDetailImage = (ImageView) findViewById(R.id.mEquipmentDetailImage);
		mEquipmentDetailName = (TextView) findViewById(R.id.mEquipmentDetailName);
		mEquipmentDetailComment = (TextView) findViewById(R.id.mEquipmentDetailComment);
		equipment_choose_count = (TextView) findViewById(R.id.equipment_choose_count);
		add = (ImageButton) findViewById(R.id.equipment_add);
		add.setOnClickListener(this);
		reduce = (ImageButton) findViewById(R.id.equipment_reduce);
		reduce.setOnClickListener(this);
		mEquipmentAllLable = (TextView) findViewById(R.id.mEquipmentAllLable);
		mEquipmentMoneyUnit = (TextView) findViewById(R.id.mEquipmentMoneyUnit);
		equipment_ok = (Button) findViewById(R.id.equipment_ok);
		equipment_ok.setOnClickListener(this);
		shopping_car = (RelativeLayout) findViewById(R.id.shopping_car);
		shopping_car.setVisibility(View.VISIBLE);
		shopping_car.setOnClickListener(this);
		shopping_count = (TextView) findViewById(R.id.shopping_count);
		mEquipmentAll = (TextView) findViewById(R.id.mEquipmentAll);
		equipment_zu_count = (TextView) findViewById(R.id.equipment_zu_count);
		try {
			shopping();
			Intent intent = getIntent();
			orderid = intent.getStringExtra("orderid");
			data = intent.getStringExtra("data");
			jsonObject = new JSONObject(data);
			System.out.println("orderid---------------" + jsonObject.toString());
			String name = jsonObject.optString("devicename");
			String jianjie = jsonObject.optString("memo");
			price_eq = jsonObject.optString("price");
			String max = jsonObject.optString("numperorder");
			// Type "01" is labelled as a rental price per day; any other type is labelled as a
			// unit price per item.
			if (jsonObject.optString("devicetype").equals("01")) {
				mEquipmentAllLable.setText("租赁价：");
				mEquipmentMoneyUnit.setText("元/天");
			} else {
				mEquipmentAllLable.setText("单价：");
				mEquipmentMoneyUnit.setText("元/件");
			}
			mEquipmentAll.setText(price_eq);
			mEquipmentDetailName.setText(name);
			mEquipmentDetailComment.setText(jianjie);
			mEquipmentAll.setText(price_eq);
			equipment_zu_count.setText(max);
			// When orderid is invalid, the cart icon, rental and quantity rows and the confirm
			// button are all hidden, so onClick can only receive the back click.
			if (!TextUntil.isValidate(orderid)) { // 判断是器材预约还是下单
				mEquipmentAll.setText(price_eq);
				shopping_car.setVisibility(View.GONE);
				eq_rent = (RelativeLayout) findViewById(R.id.eq_rent);
				eq_rent.setVisibility(View.GONE);
				eq_choose = (RelativeLayout) findViewById(R.id.eq_choose);
				eq_choose.setVisibility(View.GONE);
				eq_orderscount = (LinearLayout) findViewById(R.id.eq_orderscount);
				eq_orderscount.setVisibility(View.GONE);
				equipment_ok.setVisibility(View.GONE);
			}
			if (GlobalBuffer.mInstance.getProperty("EqArray") != null) {
				JSONArray json = new JSONArray(GlobalBuffer.mInstance.getProperty("EqArray"));
				if(json.length()==0){
				}else{
					for (int j = 0; j < json.length(); j++) {
						JSONObject one = (JSONObject) json.opt(j);
						String gbid = one.optString("deviceid");
						String id = jsonObject.optString("deviceid");
					}
				}

			}

			// Only entries whose filetype is "07" are loaded, each into the same ImageView; an
			// empty list shows the default drawable, and a missing list leaves the image
			// untouched.
			if (TextUntil.isValidate(jsonObject.optString("fileInfoList"))) {
				Log.i("false", "" + TextUntil.isValidate(jsonObject.optString("fileInfoList")));
				JSONArray jsonArray = new JSONArray(jsonObject.optString("fileInfoList"));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject imagejson = (JSONObject) jsonArray.get(i);
						if ("07".equals(imagejson.optString("filetype"))) {
							LoadImageB.getInstance().setCardOrCouponListImage(this,
									imagejson.optString("fileAdress"),
									mEquipmentDetailImage,
									R.drawable.equipment_default_s);
						}
					}
				} else {
					mEquipmentDetailImage
							.setImageResource(R.drawable.equipment_default_s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 加入 购物车动画效果
		mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		// When the fly-to-cart animation finishes, setView runs again so the badge shows the new
		// cart total, and the animated icon is then hidden.
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 设置当前Activity视图
				setView();
				// 影藏动画view（mAnimImageView）
				mAnimImageView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Sums the string "count" of every cart entry into the badge, e.g. counts "2" and "3" show
	 * "5"; a missing property or an empty array shows "0".
	 */
	private void shopping() throws JSONException {
		if (gb.getProperty("EqArray") != null) {
			System.out.println("-------------到这可以吗");
			JSONArray json = new JSONArray(gb.getProperty("EqArray"));
			if(json.length()==0){
				shopping_count.setText("0");
				System.out.println("---------------11没有值吗？");
			}else{
				int sum= 0;
				for (int j = 0; j < json.length(); j++) {
					JSONObject jsonObject1 = (JSONObject) json.opt(j);
					int count=Integer.valueOf(jsonObject1.optString("count"));
					sum=sum+count;
				}
				shopping_count.setText(Integer.toString(sum));
			}
			
		} else {
			shopping_count.setText("0");
			System.out.println("---------------222没有值吗？");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.shopping_car:
			// The orderid is handed on unchanged, so the cart screen works on the same order.
			Intent i = new Intent(this, RentActivity.class);
			i.putExtra("orderid", orderid);
			startActivity(i);
			break;
		case R.id.equipment_reduce:
			// Stops at 0: from "0" the text stays and a "cannot be less than 0" toast appears.
			count = Integer.parseInt(equipment_choose_count.getText().toString().trim());
			if (count > 0) {
				count--;
				equipment_choose_count.setText(count + "");
			} else {
				mToast = UIHelper.showReusedToast(this, mToast, "不能小于0");
			}
			break;
		case R.id.equipment_add:
			count = Integer.parseInt(equipment_choose_count.getText().toString()
					.trim());
			// Caps the choice at this device's "numperorder"; with "3", pressing add at "3" only
			// shows the "cannot exceed maximum" toast.
			if (count < Integer.valueOf(jsonObject.optString("numperorder"))) {
				count++;
				equipment_choose_count.setText(count + "");
			} else {
				mToast = UIHelper.showReusedToast(this, mToast, "不能大于最大值");
			}
			break;
		case R.id.equipment_ok:
			try {
				// A quantity of "0" only raises a dialog; nothing is written to the cart.
				if (equipment_choose_count.getText().toString().equals("0")) {
					DialogTool.showAlterDialog(this, "商品数量为0！");

				} else {
					// If the cart property is null, nothing is stored, yet the counter is still
					// reset to 0 below.
					if (GlobalBuffer.mInstance.getProperty("EqArray") != null) {
						JSONArray json = new JSONArray(GlobalBuffer.mInstance.getProperty("EqArray"));
						JSONObject jsonObject1 = new JSONObject();
						boolean flag = false;
						// First item: the device JSON, now holding the chosen count, becomes the
						// only entry and the array is written back as text.
						if (json.length()==0) {
							mAnimImageView.setVisibility(View.VISIBLE);
							mAnimImageView.startAnimation(mAnimation);
							jsonObject.put("count",equipment_choose_count.getText().toString());
							json.put(jsonObject);
							gb.setProperty("EqArray", json.toString());
							for (int j = 0; j < json.length(); j++) {
								JSONObject one = (JSONObject) json.opt(j);
								String gbid = one.optString("deviceid");
								String id = jsonObject.optString("deviceid");
							}

						} else {
							// Entries are matched by "deviceid"; a match sets flag, so the device
							// is never appended a second time.
							for (int j = 0; j < json.length(); j++) {
								JSONObject one = (JSONObject) json.opt(j);
								String gbid = one.optString("deviceid");
								String id = jsonObject.optString("deviceid");
								if (id.equals(gbid)) {
									// Merged total must stay within "numperorder": stored "2" plus
									// chosen 1 with a limit of "3" gives 3 and is saved, while
									// chosen 2 gives 4, leaving the entry unchanged with a "can't
									// add more" toast.
									int c = Integer.parseInt(one.optString("count"))+ Integer.parseInt(equipment_choose_count.getText().toString());
									if (c <= Integer.parseInt(jsonObject.optString("numperorder"))) {
										mAnimImageView.setVisibility(View.VISIBLE);
										mAnimImageView.startAnimation(mAnimation);
										one.remove("count");
										one.put("count", String.valueOf(c));
										gb.setProperty("EqArray", json.toString());
									} else {
										mAnimImageView.setVisibility(View.GONE);
										mToast = UIHelper.showReusedToast(this,mToast, "不能再添加了");
									}
									flag = true;
								}
							}
							// No entry had this deviceid, so the device is appended with its
							// chosen count.
							if (!flag) {
								mAnimImageView.setVisibility(View.VISIBLE);
								mAnimImageView.startAnimation(mAnimation);
								jsonObject.put("count",equipment_choose_count.getText().toString());
								json.put(jsonObject);
								gb.setProperty("EqArray", json.toString());
								for (int j = 0; j < json.length(); j++) {
									JSONObject one = (JSONObject) json.opt(j);
									String gbid = one.optString("deviceid");
									String id = jsonObject.optString("deviceid");
								}
							}
						}
					}
				}
				// Runs after every confirm press, whether the cart changed, was refused or the
				// count was zero.
				equipment_choose_count.setText("0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_equipment, menu);
		return true;
	}
	@Override
	public void onRestart() {
		super.onRestart();
		// Re-runs setView so the badge and fields reflect cart changes made while another screen
		// was in front.
		setView();
	}
}
