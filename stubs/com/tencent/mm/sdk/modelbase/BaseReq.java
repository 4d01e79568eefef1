package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's SDK request base (com.tencent.mm.sdk.modelbase.BaseReq).
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
