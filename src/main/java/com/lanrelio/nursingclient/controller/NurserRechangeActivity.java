/*
 * Lets a user attach one receipt photo, from the camera or the gallery, and upload it to the
 * server. onCreate restores any pending camera file path and builds the views and three reusable
 * popup windows. Taps on the photo slot switch between an add-photo popup and a view/delete popup,
 * depending on whether a photo is loaded. Camera and gallery results arrive in onActivityResult,
 * which decodes a downscaled Bitmap into the shared bitmap field. The confirm button needs that
 * bitmap, asks for confirmation, then runs UpdateInfo, which compresses the image to hex, sends it
 * and shows the outcome.
 */
package com.lanrelio.nursingclient.controller;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class NurserRechangeActivity extends BaseActivity implements OnClickListener {
	private Button btn_ok;
	private ImageView iv_photos;
	private LinearLayout ll_takephotos;
	private LinearLayout ll_mobile_photos;
	private LinearLayout back;
	private PopupWindow addImagePop = null;
	private PopupWindow dealImagePop=null;
	private PopupWindow showImagePop=null;
	private LinearLayout add_ll_popup,deal_ll_popup;
	private ImageView show_ll_popup;
	private OnClickListener addListener,dealListener;
	/**
	 * Path of the JPEG the camera was told to write. It is read back when request 10 returns, and
	 * compressImage overwrites it with the path of its saved copy.
	 */
	private String mPhotoPath;
	/**
	 * The currently attached photo, or null when none. btn_ok refuses to submit while it is null,
	 * and UpdateInfo reads it on the background thread.
	 */
	private Bitmap bitmap;
	private View parentView;
	private String chargevalue1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this , NurserRechangeActivity.class);
		// mPhotoPath is restored because the activity can be recreated while the camera app is in
		// front; without it, request 10 would have no file to decode.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_nurser_rechange, null);
		setContentView(parentView);
		seBodyView();
	}

	/**
	 * Stores mPhotoPath under the same key that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}
	
	/**
	 * Wires the header, the two source buttons and the confirm button, then builds the three popup
	 * windows once so every tap reuses them. It must run after setContentView because it looks
	 * views up in the inflated layout.
	 */
	private void seBodyView() {
		((TextView) findViewById(R.id.main_head_title)).setText("家护师代收");
		back= (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ll_takephotos=(LinearLayout) findViewById(R.id.ll_takephotos);
		ll_takephotos.setOnClickListener(this);
		ll_mobile_photos=(LinearLayout) findViewById(R.id.ll_mobile_photos);
		ll_mobile_photos.setOnClickListener(this);
		iv_photos=(ImageView) findViewById(R.id.iv_photos);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		//选择照片显示的popwindow
		showImagePop = new PopupWindow(this);
		View showimageView = getLayoutInflater().inflate(R.layout.show_item_picture_popwindow, null);
		show_ll_popup=(ImageView) showimageView.findViewById(R.id.show_picture);
		showImagePop.setWidth(LayoutParams.MATCH_PARENT);
		showImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background drawable, together with focusable and outside-touchable, lets a
		// touch outside the popup dismiss it.
		showImagePop.setBackgroundDrawable(new BitmapDrawable());
		showImagePop.setFocusable(true);
		showImagePop.setOutsideTouchable(true);
		showImagePop.setContentView(showimageView);
		RelativeLayout showparent = (RelativeLayout) showimageView.findViewById(R.id.show_parent);
		showparent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePop.dismiss();
				show_ll_popup.clearAnimation();
			}
		});
		show_ll_popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePop.dismiss();
				show_ll_popup.clearAnimation();
			}
		});
		//添加图片pop
		addImagePop=new PopupWindow(this);
		View addimageView=getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		add_ll_popup=(LinearLayout) addimageView.findViewById(R.id.ll_popup);
		addImagePop.setWidth(LayoutParams.MATCH_PARENT);
		addImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		addImagePop.setBackgroundDrawable(new BitmapDrawable());
		addImagePop.setFocusable(true);
		addImagePop.setOutsideTouchable(true);
		addImagePop.setContentView(addimageView);
		  RelativeLayout parent = (RelativeLayout) addimageView.findViewById(R.id.parent);
	        Button bt1 = (Button) addimageView
	                .findViewById(R.id.item_popupwindows_camera);
	        Button bt2 = (Button) addimageView
	                .findViewById(R.id.item_popupwindows_Photo);
	        Button bt3 = (Button) addimageView
	                .findViewById(R.id.item_popupwindows_cancel);
	        parent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addImagePop.dismiss();
					add_ll_popup.clearAnimation();
					
				}
			});
	        // Camera button: starts the capture first, then closes the popup and stops its slide
	        // animation.
	        bt1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					takePhoto();
					addImagePop.dismiss();
					add_ll_popup.clearAnimation();
					
				}
			});
	        bt2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addImagePop.dismiss();
					add_ll_popup.clearAnimation();
					selectPhoto();
				}
			});
	        bt3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addImagePop.dismiss();
					add_ll_popup.clearAnimation();
					
				}
			});
	        //查看、删除、取消popwindow
	        dealImagePop=new PopupWindow(this);
	        View optionImageView=getLayoutInflater().inflate(R.layout.item_picture_option_popwindow, null);
	        deal_ll_popup=(LinearLayout) optionImageView.findViewById(R.id.option_popup);
	        dealImagePop.setWidth(LayoutParams.MATCH_PARENT);
	        dealImagePop.setHeight(LayoutParams.WRAP_CONTENT);
	        dealImagePop.setBackgroundDrawable(new BitmapDrawable());
	        dealImagePop.setFocusable(true);
	        dealImagePop.setOutsideTouchable(true);
	        dealImagePop.setContentView(optionImageView);
	        RelativeLayout optionParent = (RelativeLayout) optionImageView.findViewById(R.id.parent);
	        Button showBtn = (Button) optionImageView
	                .findViewById(R.id.item_popupwindows_show);
	        Button deleteBtn = (Button) optionImageView
	                .findViewById(R.id.item_popupwindows_delete);
	        Button removeBtn = (Button) optionImageView
	                .findViewById(R.id.item_popupwindows_remove);
	        optionParent.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				dealImagePop.dismiss();
	 				deal_ll_popup.clearAnimation();
	 				
	 			}
	 		});
	        // Shows the current bitmap at full width in the preview popup; with no bitmap the
	        // preview ImageView is simply cleared.
	        showBtn.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				dealImagePop.dismiss();
	 				deal_ll_popup.clearAnimation();
	 				show_ll_popup.startAnimation(AnimationUtils.loadAnimation(NurserRechangeActivity.this, R.anim.activity_translate_in));
	                showImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	 				show_ll_popup.setImageBitmap(bitmap);
	 			}
	 		});
	        // Returns the slot to its empty state: the placeholder icon is shown, bitmap is
	        // cleared so btn_ok refuses again, and taps go back to addListener.
	        deleteBtn.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				dealImagePop.dismiss();
	 				deal_ll_popup.clearAnimation();
	 				iv_photos.setImageResource(R.drawable.icon_addpic_unfocused);
	 				bitmap=null;
	 				iv_photos.setOnClickListener(null);
	 				iv_photos.setOnClickListener(addListener);
	 			}
	 		});
	        removeBtn.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				dealImagePop.dismiss();
	 				deal_ll_popup.clearAnimation();
	 			}
	 		});
	        // addListener opens the add popup and dealListener the view/delete popup. Both are
	        // built after the popups they show, and iv_photos starts with addListener, which is
	        // the empty state.
	        addListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					add_ll_popup.startAnimation(AnimationUtils.loadAnimation(NurserRechangeActivity.this, R.anim.activity_translate_in));
	                addImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					
				}
			};
			dealListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deal_ll_popup.startAnimation(AnimationUtils.loadAnimation(NurserRechangeActivity.this, R.anim.activity_translate_in));
					dealImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					
				}
			};
			
			iv_photos.setOnClickListener(addListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_takephotos:
			takePhoto();
			break;
		case R.id.ll_mobile_photos:
			selectPhoto();
			break;
		case R.id.btn_ok:
			// Submission needs a photo; without one only an alert is shown.
			if (bitmap==null) {
				DialogTool.showAlterDialog(this, "请上传收据照片");
			}else {
				send();
			}
			break;
		case R.id.backLayout:
			finish();
		default:
			break;
		}
	}

	//调用相册
	private void selectPhoto() {
		// Opens the gallery picker for images; request code 11 sends the chosen image back to the
		// gallery branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,
				null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		this.startActivityForResult(intent,
				11);
	}
	// 调用相机
	private void takePhoto() {

		// Creates the target folder and an empty UUID-named .jpg under external storage, stores
		// its path in mPhotoPath, and asks the camera app to write the picture there through
		// EXTRA_OUTPUT. Request code 10 selects the camera branch of onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// create mkdir
		File front_dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
		if (!front_dir.exists()) {
			front_dir.mkdirs();
		}
		mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + UUID.randomUUID().toString()
				+ ".jpg";
		File front_file = new File(mPhotoPath);
		if (!front_file.exists()) {
			try {
				front_file.createNewFile();
			} catch (IOException e) {
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(front_file));
		this.startActivityForResult(intent,
				10);
	}
	/**
	 * 提交确认对话框
	 */
	private void send() {
		// Confirmation dialog: the dialog is shown first, then its window content is replaced with
		// the custom layout, and the commit and cancel buttons are looked up in that layout.
		// Commit closes the dialog and starts a new UpdateInfo upload.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.fail_namedialog);
		window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("-------------准备提交了");
				dlg.dismiss();
				new UpdateInfo().execute();
			}
		});
		window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the camera and 11 the gallery; any other code does nothing here.
		switch (requestCode)
		{
		
		case 10://  相机返回的数据
		// The camera branch reads the file at mPhotoPath rather than data, so only resultCode is
		// checked.
		if (resultCode == RESULT_OK)
		{
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				bitmap=rebuildImage(mPhotoPath);
				iv_photos.setImageBitmap(bitmap);
				iv_photos.setOnClickListener(null);
				// Once a photo is shown, tapping it opens the view/delete popup instead of the add
				// popup.
				iv_photos.setOnClickListener(dealListener);
			} else
			{
				HpToast.showMessageBottom(mImplContext, "SD卡不可用");
			}

		}
		break;
		case 11:// 相册返回数据
		// A pick that returns null data is ignored silently; a non-OK result that still carries
		// data shows a failure toast.
		if (data != null)
		{
			if (resultCode == RESULT_OK)
			{
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					Uri uri_front = data.getData();
					// The content Uri is turned into a file path first, because rebuildImage
					// decodes only from a path.
					bitmap=rebuildImage(getRealFilePath(
							this, uri_front));
					iv_photos.setImageBitmap(bitmap);
					iv_photos.setOnClickListener(null);
					iv_photos.setOnClickListener(dealListener);
				} else
				{
					HpToast.showMessageBottom(mImplContext, "SD卡不可用");
				}

			} else
			{
				HpToast.showMessageBottom(mImplContext, "照片获取失败");
			}
		}
		break;
		}
	}
	/**
	 * Decodes picPath in two passes. The first, with inJustDecodeBounds, reads only the size; the
	 * second decodes with an integer inSampleSize that brings the width toward 480 px for
	 * landscape or square images, or the height toward 800 px for portrait ones. For example,
	 * 3000x2000 gives be = (int)(3000/480) = 6, 1200x1600 gives (int)(1600/800) = 2, and 400x300
	 * keeps 1. If the file can't be decoded, neither size branch fires and the second decode
	 * returns null.
	 */
	private Bitmap rebuildImage(String picPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Each branch only runs when the side exceeds its limit, so its quotient is at least 1;
		// this floor keeps inSampleSize at 1 or more in every case.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, newOpts);
		return bitmap;
	}
	// 压缩位转String
		private String compressImage(Bitmap bitMp) {
			// Re-encodes bitMp as JPEG, starting at quality 100 and lowering it by 10 until the
			// encoded size in whole KiB is 100 or less. It returns the bytes as
			// StringUtils.byte2hex text with a trailing comma, and also writes them to a new
			// UUID-named file whose path replaces mPhotoPath. If an exception occurs before sig is
			// set, it is printed and null is returned.
			ByteArrayOutputStream baos = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ByteArrayInputStream isBm = null;
			String sig = null;
			try {
				baos = new ByteArrayOutputStream();
				bitMp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				int options = 100;
				// Integer division lets anything under 103424 bytes pass. For example, a 300 KiB
				// encode at quality 100 is redone at 90, 80 and so on until it fits.
				while (baos.toByteArray().length / 1024 > 100) {
					baos.reset();
					options -= 10;
					bitMp.compress(Bitmap.CompressFormat.JPEG, options, baos);
				}
				byte[] byteArray = baos.toByteArray();
				// Hex encoding doubles the size, so a 100 KiB JPEG becomes about 204800 characters
				// plus the comma.
				sig = StringUtils.byte2hex(byteArray) + ",";
				isBm = new ByteArrayInputStream(byteArray);
				BitmapFactory.decodeStream(isBm, null, null);
				File dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String filename = UUID.randomUUID().toString();
				mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + filename + ".jpg";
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
				bos.write(byteArray);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so one failing close does not skip the
				// others. bos is closed before fos, which flushes its buffered bytes into the
				// file.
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
			return sig;
		}

	/**
	 * Maps a Uri to a filesystem path. A null Uri gives null; no scheme or the file scheme gives
	 * the Uri's path; the content scheme queries the MediaStore DATA column of the first row. Any
	 * other scheme, an empty cursor or a missing column leaves null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) { 
		if ( null == uri ) return null; 
		final String scheme = uri.getScheme();
		String data = null; 
		if ( scheme == null ) data = uri.getPath(); 
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) { 
			data = uri.getPath(); 
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) { 
			Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null ); 
			if ( null != cursor ) { 
				if ( cursor.moveToFirst() ) { 
					int index = cursor.getColumnIndex( ImageColumns.DATA ); 
					if ( index > -1 ) { 
						data = cursor.getString( index ); 
					} 
				} 
				// The cursor is closed whether or not a row was found.
				cursor.close(); 
			} 
		} 
		return data; 
	}
	/**
	 * Uploads the attached photo off the UI thread. onPreExecute shows a loading dialog,
	 * doInBackground encodes and sends the photo, publishProgress closes the dialog, and
	 * onPostExecute reports the result code.
	 */
	public class UpdateInfo extends AsyncTask<String, Integer, Integer> {
		private boolean updating;// true更新数据（调用接口），else doing other
		/**
		 * Form fields for the upload. Inside doInBackground the varargs parameter shadows this
		 * field, hence this.params there.
		 */
		private HashMap<String, String> params = new HashMap<String, String>();
		public String returnResult = "";
		Dialog progressDialog;
		String message="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updating = true;
			progressDialog=DialogTool.getQueryLoadingDialog(NurserRechangeActivity.this);
			progressDialog.show();
		}

		/**
		 * Result codes: -3 for a connectionerror reply or any exception, including unparsable JSON
		 * or a missing status; -1 when the body contains a failure result; otherwise the JSON
		 * status. message keeps the server's message for onPostExecute.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			int i;
			HttpGetPost httpgetpost = null;
			// bitmap is read from the activity here; when it is null the file1 field is just a
			// comma.
			String imageString = bitmap == null ? "," : compressImage(bitmap);
			this.params.put("file1", imageString);
			try {
				httpgetpost = new HttpGetPost(mImplContext);
				// orderId is added to the query only when TextUntil.isValidate accepts both the
				// orderId and month extras; the same check later picks which screen opens after
				// success.
				if (TextUntil.isValidate(getIntent().getStringExtra("orderId"),getIntent().getStringExtra("month"))) {
					returnResult = httpgetpost
							.getPutContent(
									"http://203.0.113.10:8081/NBBT/rest/client/orders/xxAccount.action?userId="
											+ GlobalBuffer.userId + "&token="+GlobalBuffer.token+"&chargevalue="+"&type=05&orderId="+getIntent().getStringExtra("orderId"),
									2, this.params);
				}else {
					returnResult = httpgetpost
							.getPutContent(
									"http://203.0.113.10:8081/NBBT/rest/client/orders/xxAccount.action?userId="
											+ GlobalBuffer.userId + "&token="+GlobalBuffer.token+"&chargevalue="+"&type=05",
									2, this.params);
				}
				System.out.println("操作返回：" + "returnResult：" + returnResult);

				if (returnResult.equals("connectionerror")) {
					i = -3;
				} else if (returnResult.contains("\"result\":\"failure\"")) {
					i = -1;
				} else {
					JSONObject allObj = new JSONObject(returnResult);
					if (allObj != null) {
						i = allObj.getInt("status");
						System.out.println("---------------i的值"+i);
						message=allObj.optString("message");
						JSONObject jsonObj = null;
						// For status 0 the response object must be present, otherwise
						// getJSONObject throws and i becomes -3.
						if (i == 0) {
							jsonObj = new JSONObject();
							jsonObj = allObj.getJSONObject("response");
						}
						System.out.println("------------------i="+i);
							
					} else {
						i = -10;
					}
				}

			} catch (Exception e) {
				i = -3;
				e.printStackTrace();
			}

			// Every path reaches this call, because the catch also sets i. onProgressUpdate runs
			// on the UI thread and closes the loading dialog before onPostExecute.
			publishProgress(i);

			return i;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.dismiss();
		}

		/**
		 * Only status 1 counts as success. Every other code, including 0 and the negative local
		 * codes, shows the server message or a generic failure toast.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				String ok="收据上传成功";
				// The success dialog is skipped if the activity is finishing, so in that case no
				// follow-up screen opens.
				if (!isFinishing()) {
					final AlertDialog dlg = new AlertDialog.Builder(NurserRechangeActivity.this).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.alert_dialog_commit);
					TextView text = (TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText);
					text.setText(ok);
					window.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// With a valid orderId and month the user goes on to
							// EvaluationActivity, which receives the order id under the lowercase
							// key orderid; otherwise BillsActivity opens. Both paths finish this
							// activity.
							if (TextUntil.isValidate(getIntent().getStringExtra("orderId"),getIntent().getStringExtra("month"))) {
								Intent intent = new Intent(NurserRechangeActivity.this,EvaluationActivity.class);
								intent.putExtra("orderid",getIntent().getStringExtra("orderId"));
								intent.putExtra("month", getIntent().getStringExtra("month"));
								startActivity(intent);
								finish();
								dlg.dismiss();
							}else {
								 
							dlg.dismiss();
							finish();
							Intent backintent = new Intent(NurserRechangeActivity.this,BillsActivity.class);
							startActivity(backintent);
							}
						}
					});
				}
				
			} else {
				if (!StringUtils.isEmpty(message)) {
					HpToast.showMessageBottom(mImplContext, message);
				}else {
					HpToast.showMessageBottom(mImplContext, "提交失败");
				}
				
			}

			updating = false;
		}

	}
}
