/*
 * Plain stand-in written for this project for the Baidu location LocationClient, which no
 * registry serves. Starts and stops without locating anything; no position is ever reported.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
