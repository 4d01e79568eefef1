package com.baidu.location;

/**
 * Stand-in for Baidu's location options (com.baidu.location.LocationClientOption): it only keeps
 * what the app sets.
 */
public class LocationClientOption {
	public boolean openGps;
	public String coorType, prodName, addrType;
	public int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
