package com.baidu.location;

/**
 * Stand-in for Baidu's location result (com.baidu.location.BDLocation): the address found.
 */
public class BDLocation {
	private final String addrStr;

	public BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
