/*
 * Lets a user view and edit their profile: name, login name, phone number and head picture. On
 * creation it binds the views and loads the current profile with an authenticated Volley GET,
 * filling the fields and storing the old phone number and picture URL. Verification-code buttons
 * ask the server to text a code to the old or new number. A new head picture comes from the camera
 * or the gallery through onActivityResult, is downsampled into frontBitmap, and is sent with the
 * form by the UpdateInfo task after the user confirms in a dialog.
 */
package com.lanrelio.nursingclient.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.TimeCountUtil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;
import com.lanrelio.nursingclient.util.image.LoadImageB;
import com.lanrelio.nursingclient.view.XCRoundImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen controller that routes every clickable view on the form through the single onClick
 * switch; several fields below carry state between the load request, the picture picker and the
 * final submit.
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_oldnumber_getcode, btn_newnumber_getcode;
	// Input fields read directly by UpdateInfo when the form is submitted; et_title_newnumbercode
	// and et_newnumber_value are also looked up again by id at that point.
	private EditText et_title_newnumbercode, et_newnumber_value, et_name,
			et_username;

	private XCRoundImageView riv_head;
	private LinearLayout back;

	// Bottom sheet offering camera, gallery or cancel; built once in setBodyView and shown from
	// the tv_modifyhead click.
	private PopupWindow addImagePop = null;
	private LinearLayout deal_ll_popup;
	private View parentView;
	// The newly chosen head picture, or null when the user has not picked one or has restored the
	// original; UpdateInfo sends a lone comma instead of image data when it is null.
	private Bitmap frontBitmap;

	// Set by takePhoto to the file the camera writes into and read back for request code 10;
	// compressImage later reuses the field for the copy it saves before upload.
	private String mPhotoPath;// 用于存放拍照照片的完整路径
	// Phone number on record, filled from the profile response; stays null if the response has no
	// mobilephone, which makes the old-number code request show the "enter your number" toast.
	private String oldnumber;
	private LinearLayout add_ll_popup;
	// Address of the current head picture from the profile response; the restore-default click
	// reloads it into riv_head.
	private String url_picture;
	private int selectIndex = -1;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated into parentView and kept because the picture popup is anchored to
		// it in showAtLocation.
		super.onCreate(savedInstanceState,this,ModifyNameActivity.class);
		parentView = getLayoutInflater().inflate(R.layout.activity_modify_name,
				null);
		setContentView(parentView);

		// Views must be bound before httpGet, because the response callback writes into et_name,
		// tv_name, et_username and riv_head.
		setBodyView();
		httpGet();
	}

	@SuppressLint("WrongViewCast")
	private void httpGet() {
		// The loading dialog is dismissed in both the success and error callbacks, so it never
		// outlives the request.
		final Dialog progressDialog = DialogTool
				.getQueryLoadingDialog(ModifyNameActivity.this);
		progressDialog.show();
		StringRequest sr = new StringRequest(
				Request.Method.GET,"http://203.0.113.10:8081/NBBT/rest/client/user/userInfo.action",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						progressDialog.dismiss();
						try {
							
							Trace.e("picture---------    " + response);
							JSONObject jo = new JSONObject(response);
							// The response is parsed a second time with JSONTokener only to reach
							// the nested "response" object; the first parse is used for the
							// success check.
							if (Res.isSuccess(jo)) {
								JSONTokener jsonParser = new JSONTokener(
										response);
								JSONObject jo_res = (JSONObject) jsonParser
										.nextValue();
								JSONObject jo_res_info = jo_res
										.getJSONObject("response");
								JSONArray ja=jo_res_info.getJSONArray("fileInfo");
								// Only the first entry of fileInfo is used; with an empty array
								// the head keeps the layout's default and url_picture stays null.
								if (jo_res_info.getJSONArray("fileInfo").length() >= 1) {
									JSONObject jo_res_fileInfoList = ja.getJSONObject(0);
									url_picture = jo_res_fileInfoList.optString("fileAdress");
									LoadImageB.getInstance().setCardOrCouponListImage(
													ModifyNameActivity.this,
													url_picture, riv_head,
													R.drawable.icon_head_default);
								}

								JSONObject jo_custom_Info = jo_res_info
										.getJSONObject("tCustomerInfo");

								// isrz "1" hides the editable name and shows the stored xm value
								// read-only; "0" hides the read-only label so only the edit box
								// remains; any other non-empty value leaves both visible.
								if (TextUntil.isValidate(jo_custom_Info
										.optString("isrz"))) {
									if (jo_custom_Info.optString("isrz").equals(
											"1")) {
										et_name.setVisibility(View.GONE);
										tv_name.setText(jo_custom_Info.optString("xm"));
									} else if (jo_custom_Info.optString("isrz")
											.equals("0")) {
										tv_name.setVisibility(View.GONE);
									}
								}

								if (TextUntil.isValidate(jo_custom_Info
										.optString("loginname"))) {
									et_username.setText(jo_custom_Info
											.optString("loginname"));
								}

								if (TextUntil.isValidate(jo_custom_Info
										.optString("mobilephone"))) {
									oldnumber = jo_custom_Info
											.optString("mobilephone");
									((TextView) findViewById(R.id.tv_oldnumber_value))
											.setText(oldnumber);
								}

							} else {
								UIHelper.showMyToast(ModifyNameActivity.this,
										"获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(ModifyNameActivity.this,
									"获取失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(ModifyNameActivity.this, "获取失败");
						Trace.e(error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", GlobalBuffer.userId);
				params.put("token", GlobalBuffer.token);
				return params;
			}
		};
		// 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
		sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GlobalBuffer.getRequestQueue().add(sr);

	}

	private void setBodyView() {
		((TextView) findViewById(R.id.main_head_title)).setText("信息维护");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_ok)).setOnClickListener(this);
		riv_head = (XCRoundImageView) findViewById(R.id.riv_head);
		
		((TextView) findViewById(R.id.tv_modifyhead)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_defaultyhead)).setOnClickListener(this);
		btn_oldnumber_getcode = (Button) findViewById(R.id.btn_oldnumber_getcode);
		btn_oldnumber_getcode.setOnClickListener(this);
		btn_newnumber_getcode = (Button) findViewById(R.id.btn_newnumber_getcode);
		btn_newnumber_getcode.setOnClickListener(this);
		et_title_newnumbercode = (EditText) findViewById(R.id.et_title_newnumbercode);
		et_newnumber_value = (EditText) findViewById(R.id.et_newnumber_value);

		et_name = (EditText) findViewById(R.id.et_name);
		tv_name=(TextView) findViewById(R.id.tv_name);
		et_username = (EditText) findViewById(R.id.et_username);

		deal_ll_popup = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_picture_option_popwindow, null).findViewById(
				R.id.option_popup);

		// PopupWindow with full-width wrap-content size; the background drawable together with
		// focusable and outside-touchable lets a tap outside the sheet dismiss it.
		addImagePop = new PopupWindow(this);
		View addimageView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		add_ll_popup = (LinearLayout) addimageView.findViewById(R.id.ll_popup);

		addImagePop.setWidth(LayoutParams.MATCH_PARENT);
		addImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		addImagePop.setBackgroundDrawable(new BitmapDrawable());
		addImagePop.setFocusable(true);
		addImagePop.setOutsideTouchable(true);
		addImagePop.setContentView(addimageView);

		RelativeLayout parent = (RelativeLayout) addimageView
				.findViewById(R.id.parent);
		Button bt1 = (Button) addimageView.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) addimageView.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) addimageView.findViewById(R.id.item_popupwindows_cancel);
		// Each handler below dismisses the popup and clears the slide-in animation started in
		// onClick, so the next show starts it fresh.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request codes 10 (camera) and 11 (gallery) must match the cases in
				// onActivityResult.
				takePhoto(10);
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
				selectPhoto(11);
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modify_name, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;

		case R.id.tv_ok:
			send();
			break;

		case R.id.tv_modifyhead:
			add_ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			addImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;

		// Restores the server picture and clears frontBitmap so the submit sends no new image; it
		// does nothing if no picture URL was loaded.
		case R.id.tv_defaultyhead:
			Trace.e("url_picture----    " + url_picture);
			if (TextUntil.isValidate(url_picture)) {
				LoadImageB.getInstance().setCardOrCouponListImage(
						ModifyNameActivity.this, url_picture, riv_head,
						R.drawable.icon_head_default);
				frontBitmap = null;
				UIHelper.showMyToast(ModifyNameActivity.this, "已还原为原头像!");
			}
			break;

		case R.id.btn_oldnumber_getcode:
			// The old number is sent with an empty isyz value and the new number with "0", letting
			// the server tell the two requests apart.
			confirmPhoneByVolley(oldnumber, btn_oldnumber_getcode, "");
			break;

		case R.id.btn_newnumber_getcode:
			confirmPhoneByVolley(et_newnumber_value.getText().toString(),
					btn_newnumber_getcode, "0");
			break;

		case R.id.backLayout:
			finish();
			break;
		}
	}

	// Creates the target directory and an empty file with a random UUID name, then passes its file
	// URI as EXTRA_OUTPUT so the camera saves the full-size photo there instead of returning a
	// thumbnail.
	private void takePhoto(int type) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File front_dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
		if (!front_dir.exists()) {
			front_dir.mkdirs();
		}
		mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + UUID.randomUUID().toString() + ".jpg";

		File front_file = new File(mPhotoPath);
		if (!front_file.exists()) {
			try {
				front_file.createNewFile();
			} catch (IOException e) {
			}

		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(front_file));
		startActivityForResult(intent, type);
	}

	private void selectPhoto(int type) {
		// Opens the system picker on external image media; the chosen item's URI comes back in the
		// result Intent's data.
		Intent intent_album = new Intent("android.intent.action.PICK", null);
		intent_album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent_album, type);
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneString
	 */
	private void confirmPhoneByVolley(String phoneString, Button btn,
			final String isyz) {

		// Only an 11-character string is accepted; anything shorter, longer or null shows the
		// prompt toast and sends nothing.
		if (phoneString == null || phoneString.length() != 11) {
			UIHelper.showMyToast(this, "请输入您的手机号码");
		} else {
			final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
			progressDialog.show();
			// The 60-second countdown, ticking every second, starts on the pressed button before
			// the request is sent, so it runs whatever the server answers.
			TimeCountUtil timeCountUtil = new TimeCountUtil(this, 60000L, 1000L,
					btn);
			timeCountUtil.start();

			// The phone number and flag go into the query string as typed, with no URL encoding.
			StringRequest sr = new StringRequest(Request.Method.GET,
					"http://203.0.113.10:8081/NBBT/rest/client/user/updatePhoneConfirm.action?sj="
							+ phoneString + "&isyz=" + isyz,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							try {
								Trace.e("confirmPhoneByVolley---------    "
										+ response);
								JSONObject jo = new JSONObject(response);
								// On failure the server's own message field is shown as the toast
								// text.
								if (Res.isSuccess(jo)) {
									UIHelper.showMyToast(
											ModifyNameActivity.this, "验证短信已发送!");
								} else {
									UIHelper.showMyToast(
											ModifyNameActivity.this,
											jo.optString("message"));
								}
							} catch (JSONException e) {
								Trace.e(e.toString());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only closes the dialog; the countdown already
							// started keeps running.
							progressDialog.dismiss();

						}
					}) {
			};
			sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			GlobalBuffer.getRequestQueue().add(sr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The camera result carries no data; the photo is read from mPhotoPath, which takePhoto
		// set before launching.
		case 10:// 相机返回
			if (resultCode == RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					HpToast.showMessageBottom(mImplContext, "SD卡不可用");
				} else {
					frontBitmap = rebuildImage(mPhotoPath);
					riv_head.setImageBitmap(frontBitmap);
					// Clears any click listener on the head view once a new picture is shown.
					riv_head.setOnClickListener(null);
				}
			}
			break;

		case 11:// 相册返回
			// A cancelled gallery pick usually returns null data, so it is ignored without a
			// toast; a non-null result that is not OK shows the failure toast.
			if (null != data) {
				if (resultCode == RESULT_OK) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						HpToast.showMessageBottom(mImplContext, "SD卡不可用");
					} else {
						Uri uri_front = data.getData();
						// The content URI is turned into a file path so the same file-based
						// downsampling serves both sources.
						frontBitmap = rebuildImage(getRealFilePath(
								ModifyNameActivity.this, uri_front));
						riv_head.setImageBitmap(frontBitmap);
						riv_head.setOnClickListener(null);
					}
				} else {
					HpToast.showMessageBottom(mImplContext, "照片获取失败");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 图片尺寸处理
	 * 
	 * @param srcPath
	 * @return
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	private Bitmap rebuildImage(String srcPath) {
		// Two-pass decode: the first pass reads only the size, the second decodes a subsampled
		// bitmap so a large photo is never fully loaded into memory.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
	
		float hh = 800f;
		float ww = 480f;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Landscape or square images are scaled by width against 480 and portrait ones by height
		// against 800. Example: 1920x1080 gives be = (int)(1920/480) = 4; 1080x1920 gives
		// (int)(1920/800) = 2; 400x400 stays 1.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// If the file cannot be decoded the bounds come back as -1, neither branch runs and be
		// stays 1; the guard also covers any result below 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,
				newOpts);
		return bitmap;
	}

	// Resolves a picker URI to a filesystem path: null or file schemes use the URI path, content
	// URIs are queried for the DATA column, and any other scheme or an empty cursor yields null.
	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row or the column was found.
				cursor.close();
			}
		}
		return data;
	}

	// Shows a confirmation dialog; only the commit button starts the UpdateInfo upload.
	private void send() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();

		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown and would otherwise replace it.
		window.setContentView(R.layout.fail_namedialog);

		TextView text = (TextView) window
				.findViewById(R.id.mSettlementDialogTotalLabelText);
		text.setText("确认修改？");
		window.findViewById(R.id.commit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("-------------准备提交了");
						dlg.dismiss();
						new UpdateInfo().execute();

					}
				});

		window.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
	}

	// Background submit of the whole form. doInBackground builds the request and maps the reply to
	// a code: 1 success, -1 empty reply or server "no data", -2 other server failure, -3 any
	// exception. The code is delivered through publishProgress so the UI handling runs on the main
	// thread.
	public class UpdateInfo extends AsyncTask<String, Integer, Integer> {

		/**
		 * Multipart-style parameters passed to HttpGetPost; only "file1" is set.
		 */
		private HashMap<String, String> params = new HashMap<String, String>();;
		/**
		 * Raw server reply, written on the worker thread and parsed again in onProgressUpdate for
		 * its message.
		 */
		public String returnResult = "";
		Dialog progressDialog;
		String message = "";

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogTool
					.getQueryLoadingDialog(ModifyNameActivity.this);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			String frontImageString;
			if (frontBitmap == null) {
				frontImageString = ",";
			} else {
				frontImageString = compressImage(frontBitmap);
			}

			params.put("file1", frontImageString);

			int result = 0;
			try {
				HttpGetPost httpgetpost = new HttpGetPost(mImplContext);
				String name = "";
				// The editable name wins when filled; otherwise the read-only verified name is
				// sent, so a hidden empty et_name falls through to tv_name.
				if (TextUntil.isValidate(et_name.getText().toString())) {
					name = et_name.getText().toString();
				} else if (TextUntil.isValidate(tv_name.getText().toString())) {
					name = tv_name.getText().toString();
				}
				// Name and login name are passed through StringUtils.translateStringForDB; the
				// phone numbers and codes are appended as typed.
				returnResult = httpgetpost
						.getPutContent(
								"http://203.0.113.10:8081/NBBT/rest/client/user/changeCoustomer.action?name="
										+ StringUtils.translateStringForDB(name)
										+ "&loginname="
										+ StringUtils.translateStringForDB(et_username.getText().toString())
										+ "&oldphone="
										+ oldnumber
										+ "&oldyzm="
										+ ((EditText) findViewById(R.id.et_title_oldnumbercode))
												.getText().toString()
										+ "&newphone="
										+ ((EditText) findViewById(R.id.et_newnumber_value))
												.getText().toString()
										+ "&newyzm="
										+ ((EditText) findViewById(R.id.et_title_newnumbercode))
												.getText().toString(),
								2, params);
				System.out.println("操作返回：returnResult：" + returnResult);
				if (TextUntil.isValidate(returnResult)) {
					JSONObject jo = new JSONObject(returnResult);
					if (Res.isSuccess(jo)) {
						result = 1;
					} else {
						if (Res.isNoData(jo)) {
							result = -1;
						} else {
							result = -2;
						}
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = -3;
				e.printStackTrace();
			}
			publishProgress(result);

			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.dismiss();
			try {
				// An empty or non-JSON reply throws here and is only printed, so for codes -1 and
				// -3 the user sees no toast after the dialog closes.
				JSONObject resultJsonObject = new JSONObject(returnResult);
				UIHelper.showMyToast(ModifyNameActivity.this,
						resultJsonObject.optString("message"));
				// Only on success are the shared refresh flags raised and the screen closed; on
				// any other code the form stays open for another try.
				if (values[0] == 1) {
					GlobalBuffer.isUpdateMine = true;
					GlobalBuffer.isUpdateBills = true;
					ModifyNameActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}

	// Re-encodes the bitmap as JPEG, lowering quality by 10 until the data is at most 100 KB by
	// integer division, saves a copy under a new UUID name, and returns the bytes as a hex string
	// followed by a comma. Returns null if any step throws.
	private String compressImage(Bitmap image) {
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		String imageString = null;
		BufferedOutputStream bos = null;
		ByteArrayInputStream isBm = null;
		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// Integer division means anything under 101 KB passes. Example: 350 KB at quality 100,
			// 180 KB at 90 and 95 KB at 80 stops at quality 80.
			while ((baos.toByteArray().length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				options -= 10;// 每次都减少10
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			}

			byte[] bData = baos.toByteArray();

			isBm = new ByteArrayInputStream(bData);
			BitmapFactory.decodeStream(isBm, null, null);

			File dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String upload_imageName = UUID.randomUUID().toString();

			// mPhotoPath is overwritten with the saved copy's path, so it no longer points at the
			// camera file after an upload.
			mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + upload_imageName + ".jpg";

			System.out.println("save  pic ===========:" + mPhotoPath);
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}

			}

			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);

			bos.write(bData);
			imageString = StringUtils.byte2hex(bData) + ",";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed separately so a failure closing one does not skip the rest.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isBm != null) {
				try {
					isBm.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return imageString;
	}
}
