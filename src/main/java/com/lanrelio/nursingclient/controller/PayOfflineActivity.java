/*
 * Lets the user attach a photo of a bank remittance slip from the camera or the gallery, preview
 * or remove it through popups, and upload it. A picked image is scaled down by rebuildImage and
 * stored in the shared bitmap field. The thumbnail's click listener switches between addListener
 * and dealListener depending on whether an image is held. Submitting needs a non-null bitmap;
 * after the send confirmation, the UpdateInfo task compresses the image with compressImage, sends
 * it through HttpGetPost.getPutContent and turns the reply into a status code. The orderId and
 * month intent extras decide whether an amount is shown, whether orderId is added to the request,
 * and where the user goes after success.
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
import com.lanrelio.nursingclient.util.Trace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class PayOfflineActivity extends BaseActivity implements OnClickListener {

	private ImageView front_picture;
	/**
	 * Holds the currently attached slip image, or null when none is attached. It is shown in the
	 * preview popup, and UpdateInfo reads it on its background thread.
	 */
	private Bitmap bitmap;
	private View parentView;
	private PopupWindow addImagePop = null;
	private PopupWindow dealImagePop = null;
	private PopupWindow showImagePop = null;

	private ImageView show_ll_popup;

	private Button mPayOfflineCommitBtn;

	private LinearLayout add_ll_popup;
	private LinearLayout deal_ll_popup;

	private LinearLayout camera_l;
	private LinearLayout picture_xiton;

	/**
	 * Path of the file the camera writes to. The camera result handler reads it back, so it is
	 * saved and restored across recreation. compressImage also reassigns it to the compressed copy
	 * it writes.
	 */
	private String mPhotoPath;
	private String oldInfo;

	private String selectIdValue;
	private String chargevalue;
	/**
	 * addListener opens the add-image popup and dealListener opens the view/delete popup. Only one
	 * of them is installed on front_picture at a time.
	 */
	private View.OnClickListener addListener;
	private View.OnClickListener dealListener;
	private String path1;
	/**
	 * Set from the orderId extra when that extra passes TextUntil.isValidate, otherwise set to an
	 * empty string. It is appended to the upload query only in the order branch of doInBackground.
	 */
	private String orderId;
	private String careName;
	private TextView text_money;
	private RelativeLayout money_rl;
	private RelativeLayout mOrderHalfOneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, PayOfflineActivity.this,
				PayOfflineActivity.class);
		// Restores the camera target path so that a result arriving after the activity was
		// recreated can still find the photo file.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}

		parentView = getLayoutInflater().inflate(R.layout.pay_offline, null);
		setContentView(parentView);
		init();
	}

	private void init() {

		setBodyView();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps mPhotoPath across recreation; onActivityResult for request 10 depends on it.
		outState.putString("mPhotoPath", mPhotoPath);
	}

	private void setBodyView() {

		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(PayOfflineActivity.this);

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("银行汇款");

		money_rl = (RelativeLayout) findViewById(R.id.money_rl);
		// The amount row is shown only for a valid orderId extra. The money extra is parsed as a
		// float and shown as an absolute value, so "-120.5" is displayed as ￥120.5元.
		if (TextUntil.isValidate(getIntent().getStringExtra("orderId"))) {
			System.out.println("----------------------111");
			orderId = getIntent().getStringExtra("orderId");
			String money = getIntent().getStringExtra("money");

			Float amount = Math.abs(Float.parseFloat(money));

			money_rl.setVisibility(View.VISIBLE);
			text_money = (TextView) findViewById(R.id.money);

			text_money.setText("￥" + amount + "元");
		} else {
			money_rl.setVisibility(View.GONE);
			System.out.println("-------------------222");
			orderId = "";
		}

		System.out.println("--------------------传之后" + chargevalue);

		camera_l = (LinearLayout) findViewById(R.id.camera_l);
		camera_l.setOnClickListener(this);
		picture_xiton = (LinearLayout) findViewById(R.id.picture_xitong);
		picture_xiton.setOnClickListener(this);
		front_picture = (ImageView) findViewById(R.id.front_picture);

		mPayOfflineCommitBtn = (Button) findViewById(R.id.mPayOfflineCommitBtn);
		mPayOfflineCommitBtn.setOnClickListener(this);

		// 查看图片 弹出框
		showImagePop = new PopupWindow(PayOfflineActivity.this);

		View showimageView = getLayoutInflater().inflate(
				R.layout.show_item_picture_popwindow, null);
		show_ll_popup = (ImageView) showimageView
				.findViewById(R.id.show_picture);

		// The three popups share this setup. Each has a non-null background and is focusable and
		// outside-touchable, so tapping outside or pressing back dismisses it.
		showImagePop.setWidth(LayoutParams.MATCH_PARENT);
		showImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		showImagePop.setBackgroundDrawable(new BitmapDrawable());
		showImagePop.setFocusable(true);
		showImagePop.setOutsideTouchable(true);
		showImagePop.setContentView(showimageView);

		RelativeLayout showparent = (RelativeLayout) showimageView
				.findViewById(R.id.show_parent);
		showparent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImagePop.dismiss();
				show_ll_popup.clearAnimation();
			}
		});
		// Tapping either the full-size preview or its surrounding area closes the preview and
		// stops its slide-in animation.
		show_ll_popup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImagePop.dismiss();
				show_ll_popup.clearAnimation();
			}
		});

		// 添加图片 弹出框
		addImagePop = new PopupWindow(PayOfflineActivity.this);

		View addimageView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		add_ll_popup = (LinearLayout) addimageView
				.findViewById(R.id.ll_popup);

		addImagePop.setWidth(LayoutParams.MATCH_PARENT);
		addImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		addImagePop.setBackgroundDrawable(new BitmapDrawable());
		addImagePop.setFocusable(true);
		addImagePop.setOutsideTouchable(true);
		addImagePop.setContentView(addimageView);

		RelativeLayout parent = (RelativeLayout) addimageView
				.findViewById(R.id.parent);
		Button bt1 = (Button) addimageView
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) addimageView
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) addimageView
				.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});
		// Camera and gallery buttons both close the add popup. The camera button starts the
		// capture first, while the gallery button dismisses first and then opens the picker.
		bt1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				takePhoto();
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
				selectPhoto();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				addImagePop.dismiss();
				add_ll_popup.clearAnimation();
			}
		});

		// 处理图片 弹出框
		dealImagePop = new PopupWindow(PayOfflineActivity.this);

		View optionImageView = getLayoutInflater().inflate(
				R.layout.item_picture_option_popwindow, null);
		deal_ll_popup = (LinearLayout) optionImageView
				.findViewById(R.id.option_popup);

		dealImagePop.setWidth(LayoutParams.MATCH_PARENT);
		dealImagePop.setHeight(LayoutParams.WRAP_CONTENT);
		dealImagePop.setBackgroundDrawable(new BitmapDrawable());
		dealImagePop.setFocusable(true);
		dealImagePop.setOutsideTouchable(true);
		dealImagePop.setContentView(optionImageView);

		RelativeLayout optionParent = (RelativeLayout) optionImageView
				.findViewById(R.id.parent);
		Button showBtn = (Button) optionImageView
				.findViewById(R.id.item_popupwindows_show);
		Button deleteBtn = (Button) optionImageView
				.findViewById(R.id.item_popupwindows_delete);
		Button removeBtn = (Button) optionImageView
				.findViewById(R.id.item_popupwindows_remove);

		optionParent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dealImagePop.dismiss();
				deal_ll_popup.clearAnimation();
			}
		});
		showBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dealImagePop.dismiss();
				deal_ll_popup.clearAnimation();

				// The preview slides in from the bottom and shows the same bitmap object held in
				// the field, not a copy.
				show_ll_popup.startAnimation(AnimationUtils.loadAnimation(
						PayOfflineActivity.this, R.anim.activity_translate_in));
				showImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				show_ll_popup.setImageBitmap(bitmap);
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dealImagePop.dismiss();
				deal_ll_popup.clearAnimation();

				front_picture
						.setImageResource(R.drawable.icon_addpic_unfocused);
				// Clearing the bitmap makes the submit button show the "please upload" alert
				// again. It also restores addListener, so the next tap on the thumbnail offers
				// camera or gallery.
				bitmap = null;
				front_picture.setOnClickListener(null);
				front_picture.setOnClickListener(addListener);
			}
		});
		removeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dealImagePop.dismiss();
				deal_ll_popup.clearAnimation();
			}
		});

		// These listeners are created after the popups they open, because they refer to those
		// popup fields when clicked.
		addListener = new OnClickListener() {

			public void onClick(View v) {
				add_ll_popup.startAnimation(AnimationUtils.loadAnimation(
						PayOfflineActivity.this, R.anim.activity_translate_in));
				addImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		};

		dealListener = new OnClickListener() {

			public void onClick(View v) {
				deal_ll_popup.startAnimation(AnimationUtils.loadAnimation(
						PayOfflineActivity.this, R.anim.activity_translate_in));
				dealImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		};
		// The thumbnail starts in the empty state; onActivityResult swaps in dealListener once an
		// image is loaded.
		front_picture.setOnClickListener(addListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_l:
			takePhoto();
			break;
		case R.id.picture_xitong:
			selectPhoto();
			break;

		case R.id.backLayout:
			finish();
			break;
		case R.id.mPayOfflineCommitBtn:
			// Submission is blocked until an image has been loaded. With an image present, send
			// asks for confirmation before anything is uploaded.
			if (bitmap == null) {
				DialogTool.showAlterDialog(PayOfflineActivity.this, "请上传水单照片");
			} else {
				send();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 启动手机系统相册
	 */
	private void selectPhoto() {
		// Request code 11 routes the gallery result to the content-URI branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 11);
	}

	/**
	 * 启动手机相机拍照
	 */
	private void takePhoto() {
		// Request code 10 tells onActivityResult to decode the file at mPhotoPath. The camera app
		// writes to that file through EXTRA_OUTPUT instead of returning data.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 检查目录是否存在，如果不存在要创建
		File dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A random UUID name gives each capture a new file under wdHost/Camera, so earlier photos
		// are not overwritten.
		mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + UUID.randomUUID().toString()
				+ ".jpg";
		File file = new File(mPhotoPath);
		if (!file.exists()) {
			try {
                file.createNewFile();
            }catch(IOException e){
            }

		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 10);
	}

	/**
	 * Runs the upload off the UI thread and shows a loading dialog while it runs. The result codes
	 * are: 1 means success; 0 and other values come from the server status; -1 means the reply
	 * contains a failure result; -3 means a connection error string or any exception.
	 */
	public class UpdateInfo extends AsyncTask<String, Integer, Integer> {
		private HashMap<String, String> params = new HashMap<String, String>();
		public String returnResult = "";
		String message = "";
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("---------------------token");
			progressDialog = DialogTool.getQueryLoadingDialog(PayOfflineActivity.this);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... message) {
			int i = -10;
			String imageString;
			// With no image, the file1 field is just ",". Otherwise it holds the hex text from
			// compressImage with its trailing comma.
			if (bitmap == null) {
				imageString = ",";
			} else {
				imageString = compressImage(bitmap);
			}
			params.put("file1", imageString);

			try {
				HttpGetPost httpgetpost = new HttpGetPost(mImplContext);

				// The request carries orderId only when TextUntil.isValidate accepts both the
				// orderId and month extras. Otherwise the same endpoint is called without an
				// order.
				if (TextUntil.isValidate(getIntent().getStringExtra("orderId"),
						getIntent().getStringExtra("month"))) {
					returnResult = httpgetpost.getPutContent(
							"http://203.0.113.10:8081/NBBT/rest/client/orders/xxAccount.action?userId="
									+ GlobalBuffer.userId + "&token="
									+ GlobalBuffer.token
									+ "&chargevalue=0&type=04&orderId="
									+ orderId, 2, params);
					Trace.e("returnResult-------   1" + returnResult);
				} else {
					returnResult = httpgetpost.getPutContent(
							"http://203.0.113.10:8081/NBBT/rest/client/orders/xxAccount.action?userId="
									+ GlobalBuffer.userId + "&token="
									+ GlobalBuffer.token
									+ "&chargevalue=0&type=04", 2, params);
					Trace.e("returnResult-------   2" + returnResult);
				}

				System.out.println("操作返回：returnResult：" + returnResult);
				// The failure test is a plain substring match on the raw reply. JSON parsing
				// happens only when neither "connectionerror" nor that substring is present, and a
				// parse error falls into the catch and gives -3.
				if (returnResult.equals("connectionerror"))
					i = -3;
				else if (returnResult.contains("\"result\":\"failure\"")) {
					i = -1;
				} else {
					JSONObject allObj = new JSONObject(returnResult);
					if (allObj != null) {
						i = allObj.getInt("status");
						System.out.println("---------------i的值" + i);
						this.message = allObj.optString("message");
						// These global refresh flags are set for any reply that parses, whatever
						// its status. Other screens therefore reload their bill and cash data even
						// after a failed status.
						GlobalBuffer.isUpdateBills = true;
						GlobalBuffer.isUpdatePaycash = true;
						GlobalBuffer.isUpdateCash = true;
						GlobalBuffer.isUpdateMine = true;
						if (i == 0) {
							JSONObject result = new JSONObject();
							result = allObj.getJSONObject("response");

						}
						System.out.println("------------------i=" + i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				i = -3;
			}
			// Publishing the code lets onProgressUpdate close the loading dialog on the UI thread
			// before onPostExecute runs.
			publishProgress(i);
			return i;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Only status 1 counts as success. The success dialog is skipped if the activity is
			// already finishing, so it is not shown on a closing window.
			if (result == 1) {
				if (!isFinishing()) {
					// A valid orderId alone picks the remittance-awaiting-confirmation message.
					// Without one, the upload is treated as a standalone slip and the user is
					// returned to BillsActivity.
					if (TextUntil.isValidate(getIntent().getStringExtra(
							"orderId"))) {
						String ok = "汇款成功等待工作人员确认！";
						final AlertDialog dlg = new AlertDialog.Builder(
								PayOfflineActivity.this).create();
						dlg.show();
						Window window = dlg.getWindow();
						window.setContentView(R.layout.alert_dialog_commit);
						((TextView) window
								.findViewById(R.id.mSettlementDialogTotalLabelText))
								.setText(ok);
						window.findViewById(R.id.commit).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {

										// With both orderId and month valid, confirming opens
										// EvaluationActivity with those extras, passing the order
										// under the key "orderid". Otherwise it goes back to
										// BillsActivity. This is the same test doInBackground
										// used.
										if (TextUntil
												.isValidate(getIntent()
														.getStringExtra(
																"orderId"),
														getIntent()
																.getStringExtra(
																		"month"))) {
											Intent intent = new Intent(
													PayOfflineActivity.this,
													EvaluationActivity.class);
											intent.putExtra(
													"orderid",
													getIntent().getStringExtra(
															"orderId"));
											intent.putExtra(
													"month",
													getIntent().getStringExtra(
															"month"));
											startActivity(intent);
											finish();
											dlg.dismiss();

										} else {
											dlg.dismiss();
											finish();
											Intent backintent = new Intent(
													PayOfflineActivity.this,
													BillsActivity.class);
											startActivity(backintent);

										}
									}
								});

					} else {

						String ok = "水单上传成功";
						final AlertDialog dlg = new AlertDialog.Builder(
								PayOfflineActivity.this).create();
						dlg.show();
						Window window = dlg.getWindow();
						window.setContentView(R.layout.alert_dialog_commit);
						((TextView) window
								.findViewById(R.id.mSettlementDialogTotalLabelText))
								.setText(ok);
						window.findViewById(R.id.commit).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {

										dlg.dismiss();
										finish();
										Intent backintent = new Intent(
												PayOfflineActivity.this,
												BillsActivity.class);
										startActivity(backintent);
									}
								});
					}
				}

			} else {
				// A server message, read with optString so it may be empty, takes priority over
				// the generic failure text. A -3 result has no message, so it shows the generic
				// text.
				if (!StringUtils.isEmpty(message)) {
					HpToast.showMessageBottom(mImplContext, message);
				} else {
					HpToast.showMessageBottom(mImplContext, "提交失败");
				}

			}
		}
	}

	/**
	 * Asks for confirmation before uploading. Each confirm tap starts a fresh UpdateInfo, since an
	 * AsyncTask instance can run only once.
	 */
	private void send() {
		final AlertDialog dlg = new AlertDialog.Builder(PayOfflineActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.fail_namedialog);
		window.findViewById(R.id.commit).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						System.out.println("-------------准备提交了");
						dlg.dismiss();
						new UpdateInfo().execute();
					}
				});
		window.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The camera result carries no data intent, so the photo is read back from mPhotoPath. It
		// is decoded only when resultCode is RESULT_OK and external storage is mounted.
		case 10:
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					bitmap = rebuildImage(mPhotoPath);
					front_picture.setImageBitmap(bitmap);
					front_picture.setOnClickListener(null);
					front_picture.setOnClickListener(dealListener);
				} else {
					HpToast.showMessageBottom(mImplContext, "SD卡不可用");
				}

			}
			break;
		case 11:
			// The gallery branch does nothing when data is null. A returned intent whose result is
			// not OK shows the photo-failed toast.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Uri imageUri = data.getData();
						// The content URI is resolved to a file path, because rebuildImage decodes
						// from a path and not from a stream.
						bitmap = rebuildImage(getRealFilePath(this, imageUri));
						front_picture.setImageBitmap(bitmap);
						front_picture.setOnClickListener(null);
						front_picture.setOnClickListener(dealListener);
					} else {
						HpToast.showMessageBottom(mImplContext, "SD卡不可用");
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
	 * The first decode only reads the image size. That size selects an integer sample size that
	 * brings the longer side near 480 px for landscape images or 800 px for portrait ones, and the
	 * second decode returns the smaller bitmap.
	 */
	private Bitmap rebuildImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// For example, 3264x2448 is landscape, so be = (int)(3264/480) = 6. A portrait 1080x1920
		// gives be = (int)(1920/800) = 2. A 400x300 image stays at 1.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// The truncating division can yield 0, for instance for heights just over 800 in a
		// square-ish image, so the sample size is forced to at least 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 重新读入图片，注意此时已经把options.inJustDecodeBounds
																	// 设回false了
		return bitmap;

	}

	/**
	 * Re-encodes the bitmap as JPEG, lowering quality in steps of 10 until it is at most 100 KB.
	 * It returns the bytes as hex text from StringUtils.byte2hex plus a trailing comma, and also
	 * saves them to a new file under wdHost/Camera. If an exception occurs before the hex
	 * conversion, it returns null.
	 */
	private String compressImage(Bitmap image) {
		String imageString = null;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayInputStream isBm = null;
		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// The size check uses integer division, so anything up to 102399 bytes passes. For
			// example, 250 KB at quality 100 is retried at 90, 80 and so on until the size drops
			// under the limit.
			while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				options -= 10;// 每次都减少10
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			}

			byte[] bytes = baos.toByteArray();
			// The trailing comma matches the "," sent for an empty image, so the file1 value
			// always ends with a comma.
			imageString = StringUtils.byte2hex(bytes) + ",";

			isBm = new ByteArrayInputStream(bytes);// 把压缩后的数据baos存放到ByteArrayInputStream中
			BitmapFactory.decodeStream(isBm, null, null);

			File dir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filename = UUID.randomUUID().toString();
			// This overwrites mPhotoPath on the background thread. After an upload, the field
			// names the saved compressed copy rather than the camera file.
			mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + filename + ".jpg";
			System.out.println("save  pic ===========:" + mPhotoPath);
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				}catch(IOException e){
				}
			}
			fos = new FileOutputStream(file);

			bos = new BufferedOutputStream(fos);
			bos.write(bytes); // 把压缩后的图片写入本地文件
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed on its own, so a failure in one close does not skip the
			// others. The file streams stay null if an earlier step threw.
			if (null != baos) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != bos) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != isBm) {
				try {
					isBm.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return imageString;
	}

	/**
	 * 根据Uri获取文件的绝对路径
	 * 
	 * @param context
	 * @param uri
	 * @return 如果Uri对应的文件存在的话，返回绝对路径；不存在的话，返回null
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Only the DATA column is requested. The cursor is closed whether or not a row was
			// found.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
}
