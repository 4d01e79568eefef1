/*
 * Second step of the forgot-password flow: takes the SMS verification code and a new password and
 * submits them for the number entered in the first step. A Handler counts down a 60-second resend
 * lock from construction, and the resend button restarts it while SendMsg requests a new code.
 * doNext validates the fields and runs UserUpdateTask, which turns the server reply into a status
 * code; status 1 closes the activity, first handing the account and password back when regFrom is
 * empty, and other codes show a toast. An eye icon toggles whether the password is shown.
 */
package com.lanrelio.nursingclient.controller.password;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.MD5;
import com.lanrelio.nursingclient.util.StringUtils;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.view.HandyTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class StepSetPassword extends PwdStep implements View.OnClickListener, TextWatcher {
    /**
     * Prefix placed before the text from getPhoneNumber to tell the user where the code was sent.
     */
    private static final String PROMPT = "验证码已经发送到* ";

    private EditText mEtPwd;
    private HandyTextView mHtvPhoneNumber;

    // 验证码
    private String mVerifyCode;
    private Button mBtnResend;
    private EditText mEtVerifyCode;
    private ForgetPwdActivity activity;

    // 重发验证码时间
    private int mReSendTime = 60;

    /**
     * True means the password field is masked; each tap on the eye icon flips it.
     */
    private boolean isHidden = true;//默认是不可见的
    private boolean mIsChange = true;
    private ImageView ivHV;

    public StepSetPassword(ForgetPwdActivity activity, View contentRootView) {
        super(activity, contentRootView);
        this.activity = activity;
        // The handler field is initialized before this body runs, so the first tick can be posted
        // here; it is handled later on the looper, which starts the countdown.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void initViews() {
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mHtvPhoneNumber = (HandyTextView) findViewById(R.id.verify_htv_phonenumber);
        mHtvPhoneNumber.setText(PROMPT+getPhoneNumber());
        mEtVerifyCode = (EditText)findViewById(R.id.et_verifycode);
        ivHV = (ImageView) findViewById(R.id.iv_pwd_hidden_visible);
        mBtnResend = (Button)findViewById(R.id.btn_resend);
        mBtnResend.setEnabled(false);
        // Matches the countdown start of 60 until the first handler tick replaces it.
        mBtnResend.setText("重发(60)");
    }

    @Override
    public void initEvents() {
        mEtPwd.addTextChangedListener(this);
        mBtnResend.setOnClickListener(this);
        mEtVerifyCode.addTextChangedListener(this);
        ivHV.setOnClickListener(this);
    }

    @Override
    public void doNext() {
        // The update request is sent only when every field check passes.
        if (this.validate()) {
            new UserUpdateTask().execute();
        }
    }

    @Override
    public boolean validate() {
        boolean rs = false;
        // The code is stored even when validation then fails.
        mVerifyCode = mEtVerifyCode.getText().toString().trim();
        if (isNull(mEtVerifyCode)) {
            showCustomToast("请输入验证码");
            mEtVerifyCode.requestFocus();
        } else if (isNull(mEtPwd)) {
            showCustomToast("请输入密码");
            mEtPwd.requestFocus();
        } else if (mEtPwd.getText().toString().trim().length() < 6) {
            showCustomToast("密码不能小于6位");
            mEtPwd.requestFocus();
        } else {
            rs = true;
        }
        return rs;
    }

    @Override
    public boolean isChange() {
        // Always false, whatever has been typed into the fields.
        return false;
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mIsChange = true;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick decrements and reschedules itself one second later: 60 becomes 59 on the
            // first tick, and once the value reaches 1 the next tick resets it to 60, re-enables
            // the button and restores the yellow background, ending the chain.
            if (mReSendTime > 1) {
                mReSendTime--;
                mBtnResend.setEnabled(false);
                mBtnResend.setText("重发(" + mReSendTime + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mReSendTime = 60;
                mBtnResend.setEnabled(true);
                mBtnResend.setText("重    发");
                mBtnResend.setBackgroundResource(R.drawable.btn_yellow_radiou);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_resend:
                // Requests a new code and restarts the countdown at once; the gray background
                // marks the button as locked until the chain ends.
                new SendMsg().execute();
                handler.sendEmptyMessage(0);
                mBtnResend.setBackgroundResource(R.drawable.btn_gray_radiou);
                break;

            case R.id.iv_pwd_hidden_visible:
                if (isHidden) {
                    // HideReturnsTransformationMethod shows the password as plain text, and the
                    // icon swaps to the visible image.
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivHV.setImageResource(0);
                    ivHV.setImageResource(R.drawable.pwd_visible);
                } else {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivHV.setImageResource(0);
                    ivHV.setImageResource(R.drawable.pwd_hidden);
                }
                isHidden = !isHidden;
                mEtPwd.postInvalidate();
                Editable etable = mEtPwd.getText();
                if (etable instanceof Spannable) {
                    Spannable spanText = (Spannable) etable;
                    // Changing the transformation method moves the cursor, so the selection is put
                    // back at the end of the text.
                    Selection.setSelection(spanText, etable.length());
                }
                break;
        }
    }

    public class SendMsg extends AsyncTask<Void, Void, Boolean> {
        private HashMap<String, String> params = new HashMap<String, String>();
        String returnResult = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... inputs) {
            // Reads the number straight from the first step's field, untrimmed, rather than that
            // step's validated mPhone.
            String phoneNo = mActivity.mStepPhone.mEtPhone.getText().toString();
            params.put("phoneNo", phoneNo);
            // The same fixed value is sent in both requests of this step.
            params.put("encodedParams", "123");
            try {
                HttpGetPost post = new HttpGetPost(mContext);
                returnResult = post.http_post("http://203.0.113.10:8081/NBBT/rest/client/user/updatePhoneConfirm.action?sj="+phoneNo, params);
                Trace.d("返回：returnResult：" + returnResult);
                if (returnResult.equals("connectionerror")) {
                    return false;
                } else {
                    if (returnResult.contains("\"result\":\"failure\"")) {
                        return false;
                    }
                    JSONObject allObj = new JSONObject(returnResult);
                    if(allObj != null && allObj.getInt("status") == 1){
                        return true;
                    }else {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            // The outcome is not used; the countdown restarted in onClick runs either way.
            super.onPostExecute(result);
        }
    }

    class UserUpdateTask extends AsyncTask<String, Integer, String> {
        private HashMap<String, String> params = new HashMap<String, String>();
        public String returnResult = "";
        Dialog progressDialog;
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogTool.getQueryLoadingDialog(activity);
            progressDialog.show();
        }

        protected String doInBackground(String... input) {
            String phone = mActivity.mStepPhone.mEtPhone.getText().toString();
            String confirmCode=mEtVerifyCode.getText().toString();
            params.put("phoneNo", phone);
            params.put("encodedParams", "123");
            params.put("password", mEtPwd.getText().toString());
            // -10 stays when the reply contains the failure marker; no onPostExecute branch
            // matches it, so no toast appears.
            int status = -10;
            try {
                HttpGetPost post = new HttpGetPost(mContext);
                // The query carries the phone, the MD5 digest of the password and the code, while
                // the form params carry the password as typed.
                returnResult = post.http_post("http://203.0.113.10:8081/NBBT/rest/admin/user/updateCustomer.action?phone="+phone+"&password="+MD5.MD5(mEtPwd.getText().toString())+"&confirmCode="+confirmCode, params);
                System.out.println("returnResult:" + returnResult);
                if (returnResult.equals("connectionerror")) {
                    // -3 covers a connection error, unparsable JSON and any other exception.
                    status = -3;
                } else {
                    if (!returnResult.contains("\"result\":\"failure\"")) {
                        try {
                            JSONObject allObj = new JSONObject(returnResult);
                            if (allObj != null) {
                                // Otherwise the status is the server's own value; the branches
                                // below read 1 as success, 0 as a wrong code and -1 as a server
                                // error.
                                status = allObj.getInt("status");
                            }
                        } catch (JSONException e) {
                            status = -3;
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                status = -3;
            }
            return status + "";
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            int resultCode = Integer.parseInt(result);
            if (resultCode == 1) {
                HpToast.showMessageBottom(mContext, "修改成功！");
                // Only when regFrom is empty are the account and new password returned with result
                // code 200.
                if(StringUtils.isEmpty(mActivity.regFrom)){
                    // 把账号和密码返回给上一个页面
                    Intent it = new Intent();
                    it.putExtra("account", mActivity.mStepPhone.mEtPhone.getText().toString());
                    it.putExtra("pwd", mEtPwd.getText().toString());
                    mActivity.setResult(200, it);
                }
                // On success the activity finishes whether or not a result was set.
                mActivity.finish();
            } else if (resultCode == -1) {
                HpToast.showMessageBottom(mContext, "服务器异常！");
            } else if (resultCode == 0) {
                HpToast.showMessageBottom(mContext, "验证码错误，请重新输入！");
            } else if (resultCode == -3) {
                HpToast.showMessageBottom(mContext, "解析错误！");
            } else if (resultCode == -3) {
                HpToast.showMessageBottom(mContext, "网络异常！");
            }
            super.onPostExecute(result);
        }

    }
}
