package com.lanrelio.nursingclient.alipay;

import org.json.JSONObject;

/**
 * Told when an Alipay payment went through.
 */
public interface AliPayListener {
	void rechargeSuccefull(JSONObject result);
}
