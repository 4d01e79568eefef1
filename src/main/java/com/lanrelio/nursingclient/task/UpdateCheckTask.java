/*
 * Checks a server for a newer build of the app, then either starts a download service or asks the
 * user whether to upgrade. onPreExecute shows a loading dialog only for a manual check (type 1).
 * doInBackground posts the request, parses the JSON reply into the version fields and passes the
 * server's version code to publishProgress. onProgressUpdate then runs on the UI thread, compares
 * that code with the installed one and picks the outcome, reading fields that were set in the
 * background before publishProgress was called.
 */
package com.lanrelio.nursingclient.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.dialog.BaseDialog;
import com.lanrelio.nursingclient.dialog.HpDialog;
import com.lanrelio.nursingclient.service.UpdateService;
import com.lanrelio.nursingclient.service.UpdateVersionService;
import com.lanrelio.nursingclient.util.Config;
import com.lanrelio.nursingclient.util.Configure;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Trace;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateCheckTask  extends AsyncTask<Void, Integer, String>{

	/**
	 * Stays 0 when the reply carries no usable data and becomes -1 on any exception, so in neither
	 * case can it pass the comparison against a positive installed code.
	 */
	private int newVerCode = 0;     
	private String newVerName = "";   
	private String updDesc = "";
	private String apkPath = "";
	
	String mDeviceID = "" ;
	
	/**
	 * A positive value taken from "isprompt" means the package is downloaded without asking the
	 * user.
	 */
	private int isAutoDownload = 0;
	private int verCode = 0;
	
	String returnResult = "";
	
	private Context mContext;
	
	private HashMap<String, String> params = new HashMap<String, String>();
	
	private int mUpdateType;//1：手动升级更新
	
	public UpdateCheckTask(Context aContext,int aUpdateType){
		mContext = aContext;
		mUpdateType = aUpdateType;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		if(mUpdateType==1){
			HpDialog.showLoadingDialog(mContext, "版本检测中");
		}
	}
	@Override
	protected String doInBackground(Void... ipnut) {
		// Reset on each run so that a previous result cannot trigger a silent download.
		isAutoDownload = 0;
		// Installed version code, compared with the server's code in onProgressUpdate.
		verCode = Config.getVerCode(mContext);
		try {
			returnResult = new HttpGetPost(mContext).http_post(
					"http://203.0.113.10:8081/NBBT/rest/client/version/versionInfo.action?versionType=02", null);
			Trace.d("升级返回：" + returnResult);
			if(returnResult.contains("\"result\":\"failure\"")){
				;
			} else{
				JSONObject json_up = new JSONObject(returnResult);
				if(json_up == null){
					
				}else {
					if(json_up.getInt("status")==1){
						JSONObject updateJson = new JSONObject();
						updateJson = json_up.getJSONObject("response");
						if(updateJson != null&&!updateJson.equals("")&&updateJson.length()>0){
							newVerCode = updateJson.getInt("versioncode");
							newVerName = updateJson.getString("versionname");
							apkPath = updateJson.getString("downloadpath");
							updDesc = updateJson.optString("versiondesc");
							// optString returns "" when "isprompt" is absent, and parseInt then
							// throws, which reaches the catch block and marks the whole check as
							// failed.
							isAutoDownload = Integer.parseInt(updateJson.optString("isprompt"));
						}
					}	
					
					
				}
			}
		} catch (Exception e) {
			// With -1 the comparison in onProgressUpdate fails, so a manual check reports the app
			// as already current.
			newVerCode=-1;
			newVerName="";
			e.printStackTrace();
		}
		// The result reaches the UI thread through onProgressUpdate, and the null return value is
		// not used.
		publishProgress(newVerCode);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... newVerCode) {
		super.onProgressUpdate(newVerCode);
		if(mUpdateType==1){
			HpDialog.dismissLoadingDialog();
		}
		// For example, an installed code of 5 and a server code of 7 lead to an update, while a
		// server code of 5 or -1 does not.
		if(newVerCode[0]>verCode){
			if(isAutoDownload>0){
				Intent inten = new Intent(mContext,UpdateService.class);
				inten.putExtra("apkPath", apkPath);
				mContext.startService(inten);
			}else{
				doNewVersionUpdate();
			}
		}else{
			if(mUpdateType==1){
				HpToast.showCustomToast(mContext, "当前已是最新版",Gravity.CENTER);
			}
			
		}
	}

	
	/**
	 * 
	 * 有新版本时提示
	 */

	private void doNewVersionUpdate() {
		final String verName = Config.getVerName(mContext);
		final View myViewU = LayoutInflater.from(mContext).inflate(
				R.layout.update_content, null);
		// The dialog is 100 pixels narrower than the screen, for example 980 on a 1080-pixel
		// display, so Configure.inits must have run first.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configure.screenWidth-100,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		myViewU.setLayoutParams(params);
		TextView tvContent = (TextView) myViewU.findViewById(R.id.content_info);
		tvContent.setText("当前版本：" + verName + "\n" + "最新版本：" + newVerName
				+ "\n" + updDesc);
		// 对话框.....
		final BaseDialog upgradeDialog = new BaseDialog(mContext, myViewU);
		upgradeDialog.show();
		upgradeDialog.setDialogTitle("版本更新提示");
		upgradeDialog.buttonOk.setText("立即升级");
		upgradeDialog.buttonCancel.setText("暂不升级");
		upgradeDialog.buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service receives both the version name and the download path.
				Intent it = new Intent(mContext,UpdateVersionService.class);
				it.putExtra("version", newVerName);
				it.putExtra("apkPath", apkPath);
				mContext.startService(it);
				upgradeDialog.dismiss();
			}
		});
		upgradeDialog.buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				upgradeDialog.dismiss();
			}
		});
	}

}
