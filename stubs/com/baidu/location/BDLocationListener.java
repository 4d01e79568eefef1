package com.baidu.location;

/**
 * Stand-in for Baidu's location callback (com.baidu.location.BDLocationListener).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
