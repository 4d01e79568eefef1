package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's SDK answer base (com.tencent.mm.sdk.modelbase.BaseResp): 0 is success,
 * -1 an error, -2 cancelled by the user.
 */
public abstract class BaseResp {
	public static final int ERR_OK = 0, ERR_COMM = -1, ERR_USER_CANCEL = -2;

	public int errCode;
	public String errStr;

	public abstract int getType();
}
