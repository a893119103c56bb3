package com.melsanor.yixin.activity;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;

import org.json.JSONObject;

/**
 * The doctor of the consultation tests: another program, played here by a chat peer of the test's own
 * logged in as one of the stand-in's doctors (101-103), who takes the app's messages one by one.
 */
public final class DoctorClient implements AutoCloseable {
	public final int uid;
	private final ChatPeer peer;
	private int read;

	public DoctorClient(int uid) throws Exception {
		this.uid = uid;
		peer = ChatPeer.doctor(uid);
	}

	/** The next message body the app sent to this doctor, or null after the seconds. */
	public JSONObject next(int seconds) throws Exception {
		return Backend.waitFor(() -> peer.bodies.size() > read, seconds) ? peer.bodies.get(read++) : null;
	}

	/** Sends a text reply of this doctor to the patient, as the doctor's app does (an IMMessage body). */
	public void reply(int patientUid, String askid, String text) throws Exception {
		peer.send(patientUid + BaseActivity.YUMING, new JSONObject().put("type", 0).put("content", text).put("sfType", 1)
				.put("askid", askid).put("name", "医生" + uid).put("headPicUrlStr", ""));
	}

	@Override
	public void close() {
		peer.close();
	}
}
