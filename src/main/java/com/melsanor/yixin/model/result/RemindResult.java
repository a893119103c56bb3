package com.melsanor.yixin.model.result;

/**
 * Reply of /api/remind/: new posts (share) and the latest app versions.
 */
public class RemindResult {
	private int share;
	private String version;
	private int android_patient_version;

	public int getShare() {
		return share;
	}

	public String getVersion() {
		return version;
	}

	public int getAndroid_patient_version() {
		return android_patient_version;
	}
}
