/*
 * Runs a real-name verification form that collects a name, ID number, bank card number, bank name,
 * SMS code and front and back ID photos, checks them locally, then uploads them in the background.
 * Photos arrive through onActivityResult from the camera (request codes 10 and 20) or the gallery
 * (11 and 21), are downsampled by rebuildImage and kept in frontBitmap and backBitmap. The shared
 * selectIndex tells the popup menus which side (0 front, 1 back) they act on. Each photo view
 * switches between addListener and dealListener, depending on whether a photo is present. The
 * phone number read from the login JSON during setup is used both to request the SMS code and in
 * the final submission.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.TimeCountUtil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the fixed buttons (back, camera and gallery per side, code request, submit) in its own
 * onClick; popup buttons and photo views use separate anonymous listeners.
 */
public class NameConfirmActivity extends BaseActivity implements OnClickListener{
private TextView tvTitle;
private LinearLayout btnBack;
private Button picture_ok;
private ImageView front_pricture;
private ImageView back_picture;
private EditText true_name;
private EditText true_number;
private EditText bank_number;
private EditText bank_which;
private EditText shuru;
private LinearLayout camera_front;
private LinearLayout picture_front;
private LinearLayout camera_back;
private LinearLayout picture_back;
private Button mabutton;
/**
 * Set by takePhoto before the camera starts and read back in onActivityResult for codes 10 and 20,
 * because the camera writes to this file rather than returning the image in the intent;
 * compressImage also overwrites it.
 */
private String mPhotoPath;
/**
 * Mobile number from the login JSON; stays null if that JSON cannot be parsed or lacks the key,
 * and string concatenation then sends the text "null".
 */
private String number;
private TextView tell;
private LinearLayout add_ll_popup;
private View parentView;
private PopupWindow addImagePop = null;
private LinearLayout deal_ll_popup;
private PopupWindow dealImagePop = null;
private ImageView show_ll_popup;
private PopupWindow showImagePop = null;
//-1不进行操作,0正面操作，1反面操作
private int selectIndex = -1;
/**
 * Attached to a photo view while it has no photo: tapping it opens the camera/gallery popup.
 */
private OnClickListener addListener;
/**
 * Attached to a photo view once it holds a photo: tapping it opens the view/delete popup.
 */
private OnClickListener dealListener;
/**
 * A null value means that side has no photo yet; the submit check and doInBackground both rely on
 * this.
 */
private Bitmap frontBitmap;
private Bitmap backBitmap;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, NameConfirmActivity.this,NameConfirmActivity.class);
	// Kept as a field because every popup is anchored to this root view in showAtLocation.
	parentView = getLayoutInflater().inflate(R.layout.name_confirm, null);
	setContentView(parentView);
	seBodyView();	
}

private void seBodyView() {
	tvTitle = (TextView) findViewById(R.id.main_head_title);
	tvTitle.setText("实名认证");
	btnBack = (LinearLayout) findViewById(R.id.backLayout);
	btnBack.setVisibility(View.VISIBLE);
	btnBack.setOnClickListener(this);
	
	tell=(TextView)findViewById(R.id.to_tell);
	tell.setText("亲爱的用户，为了您的账户资金安全，我们禁止未完成实名认证的账号进行提现操作。实名认证后，您只能将资金提现与实名信息同名的银行账户中，默认使用实名信息中的银行卡号，因此请如实填写您的信息，如有疑问请联系客服。");
	
	true_name=(EditText)findViewById(R.id.true_name);//真实姓名
	true_number=(EditText)findViewById(R.id.true_number);//真实证件号
	bank_number=(EditText)findViewById(R.id.bank_number);//银行卡号
	bank_which=(EditText)findViewById(R.id.bank_which);//所属银行
	
	camera_front=(LinearLayout)findViewById(R.id.camera_front);
	camera_front.setOnClickListener(this);
	picture_front=(LinearLayout)findViewById(R.id.picture_front);
	picture_front.setOnClickListener(this);
	front_pricture=(ImageView)findViewById(R.id.front_picture);	//前面的图片
	
	camera_back=(LinearLayout)findViewById(R.id.camera_back);
	camera_back.setOnClickListener(this);
	picture_back=(LinearLayout)findViewById(R.id.picture_back);
	picture_back.setOnClickListener(this);
	back_picture=(ImageView)findViewById(R.id.back_picture);//后面的图片
	
	
	shuru=(EditText)findViewById(R.id.shuru);//输入验证码
	mabutton=(Button)findViewById(R.id.mabutton);
	mabutton.setOnClickListener(this);
	picture_ok=(Button)findViewById(R.id.picture_ok);
	picture_ok.setOnClickListener(this);
	
	//获得登陆以后的全部信息的json串：
	System.out.println("-------------------登陆内容"+GlobalBuffer.userInfoString);
	try {
		// A parse failure is only logged, so the screen still opens without a phone number.
		JSONObject all=new JSONObject(GlobalBuffer.userInfoString);
		number = all.getString("mobilephone");
		System.out.println("-------------------电话号"+number);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	//查看大图弹出框
	showImagePop = new PopupWindow(NameConfirmActivity.this);    //这里不是设置页面，直接设置了弹出框的View 
	View showimageView = getLayoutInflater().inflate(R.layout.show_item_picture_popwindow, null);//显示大图的图片
	show_ll_popup = (ImageView) showimageView.findViewById(R.id.show_picture);
	showImagePop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	showImagePop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	// A background drawable is set so the outside-touchable setting can close the popup when the
	// user taps outside it.
	showImagePop.setBackgroundDrawable(new BitmapDrawable());
	showImagePop.setFocusable(true);
	showImagePop.setOutsideTouchable(true);
	showImagePop.setContentView(showimageView);
	RelativeLayout showparent = (RelativeLayout) showimageView.findViewById(R.id.show_parent);
	// Tapping either the backdrop or the enlarged image closes the viewer and stops any running
	// slide-in animation.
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
	
	//添加图片弹出框
	addImagePop = new PopupWindow(NameConfirmActivity.this);    //这里不是设置页面，直接设置了弹出框的View 
	View addimageView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
	add_ll_popup = (LinearLayout) addimageView.findViewById(R.id.ll_popup);
	addImagePop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	addImagePop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	addImagePop.setBackgroundDrawable(new BitmapDrawable());
	addImagePop.setFocusable(true);
	addImagePop.setOutsideTouchable(true);
	addImagePop.setContentView(addimageView);
	RelativeLayout parent = (RelativeLayout) addimageView.findViewById(R.id.parent);
	Button cameraBtn = (Button) addimageView.findViewById(R.id.item_popupwindows_camera);
	Button photoBtn = (Button) addimageView.findViewById(R.id.item_popupwindows_Photo);
	Button cancelBtn = (Button) addimageView.findViewById(R.id.item_popupwindows_cancel);
	
	parent.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			addImagePop.dismiss();
			 add_ll_popup.clearAnimation();
		}
	});
	// Chooses the request code from selectIndex (10 front, 20 back), so onActivityResult knows
	// which bitmap to fill; at -1 no camera starts and the popup only closes.
	cameraBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			if(selectIndex == 0)  takePhoto(10);
			else if(selectIndex == 1) takePhoto(20);
			addImagePop.dismiss();
			add_ll_popup.clearAnimation();
		}
	});
	photoBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			addImagePop.dismiss();
			add_ll_popup.clearAnimation();
			// The popup is dismissed before the gallery starts, using 11 for the front and 21 for
			// the back.
			if(selectIndex == 0)			 selectPhoto(11);
			else if(selectIndex == 1)			 selectPhoto(21);
		}
	});
	cancelBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			addImagePop.dismiss();
			add_ll_popup.clearAnimation();
		}
	});
	//处理图片弹出框
	dealImagePop = new PopupWindow(NameConfirmActivity.this);    //这里不是设置页面，直接设置了弹出框的View 
	View optionImageView = getLayoutInflater().inflate(R.layout.item_picture_option_popwindow, null);
	deal_ll_popup = (LinearLayout) optionImageView.findViewById(R.id.option_popup);
	dealImagePop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	dealImagePop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	dealImagePop.setBackgroundDrawable(new BitmapDrawable());
	dealImagePop.setFocusable(true);
	dealImagePop.setOutsideTouchable(true);
	dealImagePop.setContentView(optionImageView);
	RelativeLayout optionParent = (RelativeLayout) optionImageView.findViewById(R.id.parent);
	Button showBtn = (Button) optionImageView.findViewById(R.id.item_popupwindows_show);
	Button deleteBtn = (Button) optionImageView.findViewById(R.id.item_popupwindows_delete);
	Button removeBtn = (Button) optionImageView.findViewById(R.id.item_popupwindows_remove);
	optionParent.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dealImagePop.dismiss();
			deal_ll_popup.clearAnimation();
		}
	});
	showBtn.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		dealImagePop.dismiss();
		deal_ll_popup.clearAnimation();
		// The slide-in animation starts before the popup is shown, and the bitmap is chosen by the
		// side that opened this menu.
		show_ll_popup.startAnimation(
			AnimationUtils.loadAnimation(NameConfirmActivity.this,
					R.anim.activity_translate_in));
			showImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			if(selectIndex == 0)			 show_ll_popup.setImageBitmap(frontBitmap);
			else if(selectIndex == 1)			 show_ll_popup.setImageBitmap(backBitmap);
		}
	});
	deleteBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			dealImagePop.dismiss();
			deal_ll_popup.clearAnimation();
			// Clearing the bitmap is what makes the submit check fail again; restoring addListener
			// means the next tap offers to add a photo instead of the options menu.
			if(selectIndex == 0)	{
				frontBitmap = null;
				front_pricture.setImageResource(R.drawable.icon_addpic_unfocused);
				front_pricture.setOnClickListener(null);
				front_pricture.setOnClickListener(addListener);
			} else if(selectIndex == 1)	{
				backBitmap = null;
				back_picture.setImageResource(R.drawable.icon_addpic_unfocused);
				back_picture.setOnClickListener(null);
				back_picture.setOnClickListener(addListener);
			}
		}
	});
	removeBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			dealImagePop.dismiss();
			deal_ll_popup.clearAnimation();
			
		}
	});
	// Records the side from the tapped view's id before opening the popup, so the camera and
	// gallery buttons inside it can choose the request code.
	addListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {	
			case R.id.front_picture:
				selectIndex = 0;
				break;
			case R.id.back_picture:
				selectIndex = 1;
				break;
			default:
				break;
			}
			add_ll_popup.startAnimation(
					AnimationUtils.loadAnimation(NameConfirmActivity.this,R.anim.activity_translate_in));
				addImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);	
		}
	};
	// Works like addListener but opens the view/delete menu; selectIndex is set here for showBtn
	// and deleteBtn to read.
	dealListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {	
			case R.id.front_picture:
				selectIndex = 0;
				break;
			case R.id.back_picture:
				selectIndex = 1;
				break;
			default:
				break;
			}
			deal_ll_popup.startAnimation(
				AnimationUtils.loadAnimation(NameConfirmActivity.this,R.anim.activity_translate_in));
				dealImagePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);	
				
		}
	};
	// Both sides start empty, so both begin with the add menu.
	front_pricture.setOnClickListener(addListener);
	back_picture.setOnClickListener(addListener);
	}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	
	 case R.id.backLayout:
	 finish();
	 break;
	 
	case R.id.camera_front://打开照相机
		// The fixed buttons also set selectIndex, keeping it in step with the request code they
		// send.
		selectIndex = 0;
		takePhoto(10);
		break;
	case R.id.picture_front://从图库选择:
		selectIndex = 0;
		selectPhoto(11);
		break;
	case R.id.camera_back://打开照相机
		selectIndex = 1;
		takePhoto(20);
		break;
	case R.id.picture_back:
		selectIndex = 1;
		selectPhoto(21);
		break;
	case R.id.mabutton:
		// Sends the stored phone number, not any value typed on the screen.
		confirmPhoneByVolley(number);
		break;
	case R.id.picture_ok:
		// Each failed check shows one alert and breaks out of the switch, so only the first
		// problem found is reported and send() runs only after every check passes.
		if(!TextUntil.isValidate(true_name.getText().toString())){
			DialogTool.showAlterDialog(NameConfirmActivity.this, "请输入姓名！");
			break;
		}
		if(!TextUntil.isValidate(true_number.getText().toString())){
			DialogTool.showAlterDialog(NameConfirmActivity.this,"请输入身份证号！");
			break;
		}
		// Only lengths 15 and 18 get past this check; any other length stops here.
		if(!(true_number.getText().toString().length()==15)&&!(true_number.getText().toString().length()==18)){
			DialogTool.showAlterDialog(NameConfirmActivity.this, "身份证号码长度应该为15位或18位！");
			break;
		}
		String idCard = "";
		// Normalises both formats to 17 characters that must all be digits. An 18-character number
		// drops its last character, which may be a letter. A 15-character number such as
		// 123456789012345 gets "19" inserted after its sixth character: 123456 + 19 + 789012345
		// gives 12345619789012345.
		if(true_number.getText().toString().length() == 18) idCard = true_number.getText().toString().substring(0,17);
		else if(true_number.getText().toString().length() == 15)	idCard = true_number.getText().toString().substring(0,6)+"19"+true_number.getText().toString().substring(6,15);
		// isNumeric also accepts an empty string, so it is used only after the emptiness and
		// length checks above.
		if(!isNumeric(idCard)) {
			DialogTool.showAlterDialog(NameConfirmActivity.this, "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。");
			break;
		}
		if(!TextUntil.isValidate(bank_number.getText().toString())){
			DialogTool.showAlterDialog(NameConfirmActivity.this,"请输入银行卡号！");
			break;
		}
		if(!isNumeric(bank_number.getText().toString())) {
			DialogTool.showAlterDialog(NameConfirmActivity.this, "银行卡号必须全是数字！");
			break;
		}
		if(!TextUntil.isValidate(bank_which.getText().toString())){
			DialogTool.showAlterDialog(NameConfirmActivity.this, "请输入所属银行");
			break;
		}
		if(frontBitmap == null) {
			DialogTool.showAlterDialog(NameConfirmActivity.this, "请上传身份证正面照片");
			break;
		}
		if(backBitmap == null) {
			DialogTool.showAlterDialog(NameConfirmActivity.this, "请上传身份证背面照片");
			break;
		}
		// The code is checked only for presence; the server validates its value.
		if(!TextUntil.isValidate(shuru.getText().toString())){
			DialogTool.showAlterDialog(NameConfirmActivity.this,"请输入验证码！");
			break;
		}
		// Only opens a confirmation dialog; the upload starts from that dialog's commit button.
		send();
	
		break;
	default:
		break;
	}
}
	//从图库选择图片：对应请求码：11、21
	private void selectPhoto(int type) {
		// The picked image comes back as a content Uri in the result data, which onActivityResult
		// turns into a file path with getRealFilePath.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, type);
	}
	//拍照：对应请求码：10、20
	private void takePhoto(int type) {
		// Creates the folder and an empty file with a random UUID name, then passes its file Uri
		// as EXTRA_OUTPUT so the camera writes the full-size photo there.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File mDir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		String filename = UUID.randomUUID().toString();
		// Must be assigned before startActivityForResult, because the result handler reads the
		// photo back from this path.
		mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + filename + ".jpg";

		File file = new File(mPhotoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, type);
	}
	private void send(){
		// The dialog must be shown before its window content is replaced, and the commit and
		// cancel ids are looked up in that replaced layout.
		final AlertDialog dlg = new AlertDialog.Builder(NameConfirmActivity.this).create();
    	dlg.show();	
    	Window window = dlg.getWindow();
    	window.setContentView(R.layout.fail_namedialog);
    	window.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("-------------准备提交了");
				dlg.dismiss();
				// The dialog is dismissed before the task starts; UpdateInfo shows its own loading
				// dialog.
				new UpdateInfo().execute();//规定好接口，用接口post上传这么多值
			}
		});
    	window.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
     	// The request code picks both the source (camera or gallery) and the side: 10/11 fill the
     	// front, 20/21 fill the back.
     	switch (requestCode) {
    	case 10:
    		if(resultCode == Activity.RESULT_OK) {
    			// Reading the photo needs mounted external storage; if it is not mounted the
    			// result is dropped with a toast and the view keeps its previous state.
    			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    				HpToast.showMessageBottom(mImplContext, "SD卡不可用");
    				break;
    			}
    			// Decodes the file the camera wrote to the path chosen in takePhoto; then the view
    			// switches to dealListener so a second tap opens the options menu.
    			frontBitmap = rebuildImage(mPhotoPath);
    			front_pricture.setImageBitmap(frontBitmap);
    			front_pricture.setOnClickListener(null);
    			front_pricture.setOnClickListener(dealListener);
    		}
    		break;
    	case 11:
    		// A null intent skips the case silently; a non-OK result that still has data shows a
    		// failure toast.
    		if (data != null) {
    			if( resultCode == Activity.RESULT_OK) {
    				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    					HpToast.showMessageBottom(mImplContext, "SD卡不可用");
    					break;
    				}
    				Uri selectedImage = data.getData();
    				frontBitmap = rebuildImage(getRealFilePath(NameConfirmActivity.this, selectedImage));
    				front_pricture.setImageBitmap(frontBitmap);
    				front_pricture.setOnClickListener(null);
    				front_pricture.setOnClickListener(dealListener);
    			} else HpToast.showMessageBottom(mImplContext, "照片获取失败");
    		}
    		break;
    	case 12:
    		if(resultCode == Activity.RESULT_OK) {
    			// 重新获取path
    			mPhotoPath = data.getStringExtra("path");
    			try {
    		    BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(mPhotoPath, options); 
		        DisplayMetrics metric = new DisplayMetrics();
		        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		        wm.getDefaultDisplay().getMetrics(metric);
		        float w2 = metric.widthPixels;
	            float h2 = metric.heightPixels;
     		    int w1 = options.outWidth; 
		        int h1 = options.outHeight;
		        // Sample size is the larger of the width and height ratios to the screen, rounded
		        // up, and only when both exceed 1. For example, a 3000x4000 image on a 1080x1920
		        // screen gives ceil(2.78)=3 and ceil(2.08)=3, so the size is 3.
		        int scale_w = (int) Math.ceil(w1 / w2);
		        int scale_h = (int) Math.ceil(h1 / h2);
		        if (scale_w > 1 && scale_h > 1) {
		             if (scale_w > scale_h) options.inSampleSize = scale_w;
		             else options.inSampleSize = scale_h;
		        }
		        options.inJustDecodeBounds = false;  
		        BitmapFactory.decodeFile(mPhotoPath, options);  // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false  
		        }catch (Exception e) {
		        	e.printStackTrace();
		        	}
    		}
    		break;
    	case 13:
    		if(resultCode == Activity.RESULT_OK) {
    			mPhotoPath = null;
    		}
    		break;
    	case 20:
    		if(resultCode == Activity.RESULT_OK) {
    			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    				HpToast.showMessageBottom(mImplContext, "SD卡不可用");
    				break;
    			}
    			backBitmap = rebuildImage(mPhotoPath);
    			back_picture.setImageBitmap(backBitmap);
    			back_picture.setOnClickListener(null);
    			back_picture.setOnClickListener(dealListener);
    		}
    		break;
    	case 21:
    		if (data != null) {
    			if( resultCode == Activity.RESULT_OK) {
    				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    					HpToast.showMessageBottom(mImplContext, "SD卡不可用");
    					break;
    				}
    				Uri selectedImage = data.getData();
    				backBitmap = rebuildImage(getRealFilePath(NameConfirmActivity.this, selectedImage));
    				back_picture.setImageBitmap(backBitmap);
    				back_picture.setOnClickListener(null);
    				back_picture.setOnClickListener(dealListener);
    			} 
    			else HpToast.showMessageBottom(mImplContext, "照片获取失败");
    		}
    		break;
    	default:
    		break;
		}
	}
    /**
     * Decodes once with inJustDecodeBounds to read only the dimensions, then picks an integer
     * sample size that fits the longer side into a 480x800 box before the real decode.
     */
    private Bitmap rebuildImage(String srcPath) {
    	BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath,newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        int be = 1;
        // The longer side decides the divisor and the quotient is truncated. A 3264x2448 landscape
        // image gives (int)(3264/480)=6; a 2448x3264 portrait gives (int)(3264/800)=4; anything
        // within the box keeps 1.
        if(w>=h && w>ww) {
              be = (int) (newOpts.outWidth / ww);
         }else if(w < h && h >hh) {
              be = (int) (newOpts.outHeight / hh);
          }
        if(be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return bitmap;
    }
	/**
	 * Produces the upload form of a bitmap: JPEG bytes reduced to about 100 KB, saved to a new
	 * file and returned as a hex string with a trailing comma, or null if an exception is thrown
	 * on the way.
	 */
	private String compressImage(Bitmap image) {
		ByteArrayOutputStream baos = null;
	    String imageString = null;
	    FileOutputStream fos = null;
	    BufferedOutputStream bos = null;
	    ByteArrayInputStream bmStream = null;
	    try {
	    	baos = new ByteArrayOutputStream();
	    	image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，把压缩后的数据存放到baos中 
	    	int options = 100; 
	    	// Integer division means looping continues while the data is 101 KB (103424 bytes) or
	    	// more, re-encoding at 10 quality points lower each time; for example a 250 KB result
	    	// at 100 is retried at 90, 80, and so on.
	    	while (baos.toByteArray().length / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩 
	    		baos.reset(); // 重置baos即清空baos 
	    		options -= 10; //每次都减少10 
	    		image.compress(Bitmap.CompressFormat.JPEG, options, baos); //这里压缩options%，把压缩后的数据存放到baos中 
	    	} 
	    	byte[] byteArray = baos.toByteArray();
	    	bmStream = new ByteArrayInputStream(byteArray);
	    	BitmapFactory.decodeStream(bmStream, null, null);
	    	File mDir = new File(Environment.getExternalStorageDirectory() + "/wdHost/Camera/");
	    	if (!mDir.exists()) {
	    		mDir.mkdirs();
	    	}
	    	String filename = UUID.randomUUID().toString();
	    	// Replaces mPhotoPath with a new random file name, so the earlier camera path is no
	    	// longer held.
	    	mPhotoPath = Environment.getExternalStorageDirectory() + "/wdHost/Camera/" + filename + ".jpg";
	    	System.out.println("save  pic ===========:"+mPhotoPath);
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
	    	// The comma matches the "," that doInBackground sends for a missing bitmap, so each
	    	// file parameter always ends with one.
	    	imageString = StringUtils.byte2hex(byteArray) + ",";
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	// Closing bos before fos lets the buffered stream flush its bytes into the file;
	    	// closing fos again afterwards is harmless.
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
	    	if (bmStream != null) {
	    		try {
	    			bmStream.close();//其实就是ByteArrayOutStream.close();其实这里不用关 
	            } catch (Exception e) {
	                 e.printStackTrace();
	            }
	    	}
	    }
	    return imageString;
	}
	
	/**
	    * 通过uri获取文件的绝对路径
	    */
	   public static String getRealFilePath(final Context context, final Uri uri) {
	       // Returns the path as-is for a missing scheme or a file scheme; for a content scheme it
	       // queries the media DATA column, and yields null if there is no row or no such column.
	       if (null == uri) return null;
	       final String scheme = uri.getScheme();
	       String data = null;
	       if (scheme == null)
	           data = uri.getPath();
	       else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
	           data = uri.getPath();
	       } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
	           Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
	           if (null != cursor) {
	               if (cursor.moveToFirst()) {
	                   int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	                   if (index > -1) data = cursor.getString(index);    
	               }
	               // The cursor is closed whether or not a row was found.
	               cursor.close();
	           }
	       }
	       return data;
	   }
	   
		    private void confirmPhoneByVolley(String phoneString) {
		    	final Dialog progressDialog = DialogTool.getQueryLoadingDialog(NameConfirmActivity.this);
		    	progressDialog.show();
		     	// The phone number is appended to the query string unencoded as the sj parameter.
		     	StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/NBBT/rest/client/user/updatePhoneConfirm.action?sj=" + phoneString,
		     			new Response.Listener<String>() {
		    		@Override
		    		public void onResponse(String response) {
		    			progressDialog.dismiss();
		    			// The 60 s countdown with 1 s ticks on the code button starts on any HTTP
		    			// response, even when the body fails to parse, but not on a network error.
		    			TimeCountUtil t = new TimeCountUtil(NameConfirmActivity.this, 60000, 1000,mabutton);
				   		t.start();
		    			try {
		    				Trace.e("confirmPhoneByVolley---------    " + response);
		    				JSONObject jo = new JSONObject(response);
		    				// The server body decides the toast: Res.isSuccess gives the fixed
		    				// success text, otherwise the server's message field is shown.
		    				if (Res.isSuccess(jo))  UIHelper.showMyToast(NameConfirmActivity.this, "发送验证成功!");
	    					else UIHelper.showMyToast(NameConfirmActivity.this, jo.optString("message"));
		    			} catch (JSONException e) {
		    				Trace.e(e.toString());
		    				UIHelper.showMyToast(NameConfirmActivity.this, "发送验证失败");
		    			}
		    		}
		    		}, 
		    		new Response.ErrorListener() {
		    			@Override
		    			public void onErrorResponse(VolleyError error) {
		    				progressDialog.dismiss();
		    				UIHelper.showMyToast(NameConfirmActivity.this, "发送验证失败");
		    			}
		    		})
		    	{
		    	};
		    	// 10 s timeout, one retry and a backoff multiplier of 1.0, so a request waits
		    	// about 10 s per attempt.
		    	stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		    	// Sent through the shared queue from GlobalBuffer; both callbacks close the
		    	// loading dialog.
		    	GlobalBuffer.getRequestQueue().add(stringRequest);    //数据上传于此 
		    }
		    /**
		     * Runs the final submission: onPreExecute shows a loading dialog, doInBackground
		     * compresses both photos and sends everything in one request, publishProgress closes
		     * the dialog, and onPostExecute reports the outcome.
		     */
		    public class UpdateInfo extends AsyncTask<String, Integer, Integer> {
		    	private HashMap<String, String> params = new HashMap<String, String>();
		    	/**
		    	 * Raw server reply; the exact text "connectionerror" is treated as a network
		    	 * failure.
		    	 */
		    	public String returnResult = "";
		    	/**
		    	 * Server message kept for the failure toast in onPostExecute.
		    	 */
		    	String message = "";
		    	Dialog progressDialog ;
		    	@Override
		    	protected void onPreExecute() {
		    		super.onPreExecute();
		    		progressDialog = DialogTool.getQueryLoadingDialog(NameConfirmActivity.this);
		    		progressDialog.show();
		    	}
		    	@Override
		    	protected Integer doInBackground(String... input) {
		    	//把两张照片同时加入map中，规定好接口后，向服务器上传？	
		    		String file1;
		    		// A missing photo is sent as "," so both file parameters are always in the
		    		// map.
		    		if(frontBitmap == null)   file1 = ",";
		    		else   file1 = compressImage(frontBitmap);
		    		params.put("file1", file1);
		    		String file2;
		    		if(backBitmap == null) file2 = ",";
		    		else	file2 = compressImage(backBitmap);
		    		params.put("file2", file2);
		    		int i = -10;
		    		try {
		    			HttpGetPost httpgetpost = new HttpGetPost(mImplContext);
		    			String name=true_name.getText().toString();
		    			String sfzh=true_number.getText().toString();
		    			String yhkh=bank_number.getText().toString();
		    			String bankname=bank_which.getText().toString();
		    			String yzm=shuru.getText().toString();
		    			System.out.println("---------------");
		    			System.out.println("---------------");
		    			System.out.println("---------------");
		    			String sj=number;
		    			System.out.println("------------params"+params.keySet());
		    			
		    			// Name and bank name pass through translateStringForDB; the ID, card, code
		    			// and phone are appended unchanged, and the photos travel in params.
		    			returnResult = httpgetpost.getPutContent("http://203.0.113.10:8081/NBBT/rest/client/user/realNameAuthenticationAndrow.action?name="
		    					+StringUtils.translateStringForDB(name)+"&sfzh="+sfzh+"&yhkh="+yhkh+"&yzm="+yzm+"&sj="+sj+"&bankname="+StringUtils.translateStringForDB(bankname), 2, params);
		    			System.out.println("操作返回：returnResult："+returnResult);
		    			// Result mapping: "connectionerror" gives -3, a body containing a failure
		    			// result gives -1, otherwise the JSON status field is used as the result
		    			// code.
		    			if(returnResult.equals("connectionerror")) i = -3;
		    			else if (returnResult.contains("\"result\":\"failure\""))    i = -1;
		    			else {
		    				JSONObject allObj = new JSONObject(returnResult);
		    				if (allObj != null) {    
		    					// A missing status key throws, which the catch below turns into
		    					// -3.
		    					i = allObj.getInt("status");
		    					System.out.println("---------------i的值"+i);
		    					message = allObj.optString("message");
		    					// With status 0 a "response" object must be present, otherwise
		    					// getJSONObject throws and the code becomes -3.
		    					if (i == 0) {
		    						JSONObject json;
		    						json = new JSONObject();
		    						json=allObj.getJSONObject("response");
		    					}
		    					System.out.println("------------------i="+i);
		                  	}
		    		    }
		    	} catch (Exception e) {
		    		// Any exception here, including JSON parse errors, ends as -3, so the user
		    		// sees the server message if one was read, or the generic failure toast.
		    		i = -3;
		    		e.printStackTrace();
		    	}
		    		// Triggers onProgressUpdate on the UI thread, which closes the loading dialog
		    		// before onPostExecute runs.
		    		publishProgress(i);
		    		return i;
		    	}
		    	@Override
		    	protected void onProgressUpdate(Integer... values) {
		    		super.onProgressUpdate(values);
		    		progressDialog.dismiss();
		    	}
		    	@Override
		    	protected void onPostExecute(final Integer result) {
		    		super.onPostExecute(result);
			    	// Only status 1 counts as success; every other code, including 0, goes to the
			    	// failure toast.
			    	if(result == 1){
			    		String ok="实名认证成功，现在您可以对XXX银行账号进行提现操作。如实名信息填写有误，请拨打客服热线进行修改。";
			    		// Stores the verified name in the shared buffer for other screens before
			    		// the dialog is shown.
			    		GlobalBuffer.usersname=true_name.getText().toString();
			    		// Skips the dialog if the activity is already closing, because showing one
			    		// then would fail.
			    		if(!NameConfirmActivity.this.isFinishing()) {	
				    		final AlertDialog dlg = new AlertDialog.Builder(NameConfirmActivity.this).create();
				       		dlg.show();	
				       		Window window = dlg.getWindow();
				       		window.setContentView(R.layout.alert_dialog_commit);
				       		window.findViewById(R.id.mSettlementDialogTotalTitleLabel).setVisibility(View.VISIBLE);
				       		((TextView) window.findViewById(R.id.mSettlementDialogTotalTitleLabel)).setText("认证成功");
				       		((TextView) window.findViewById(R.id.mSettlementDialogTotalLabelText)).setText(ok);
					     	window.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
					    		@Override
					    		public void onClick(View v) {
									dlg.dismiss();
									// Closing the success dialog also closes this screen.
									finish();
					    		}
					    	});
			    		}
			    	} else {
			    		if(!StringUtils.isEmpty(message))  HpToast.showMessageBottom(mImplContext,message);
			    		else HpToast.showMessageBottom(mImplContext, "提交失败");
		    		}	
		    	}
		    }
		    /**
		     * The whole string must consist of ASCII digits 0 to 9; the * quantifier makes an
		     * empty string match as well.
		     */
		    private static boolean isNumeric(String str){
		    	Pattern pattern = Pattern.compile("[0-9]*"); 
		    	Matcher isNum = pattern.matcher(str);
		    	return isNum.matches();
		    	}
}
