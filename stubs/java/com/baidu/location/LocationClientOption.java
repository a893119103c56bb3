/*
 * Plain stand-in written for this project for the Baidu location LocationClientOption, which no
 * registry serves. Takes the settings the app makes; no location service reads them.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
