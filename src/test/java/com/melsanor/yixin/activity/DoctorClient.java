package com.melsanor.yixin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.jaldelix.bbt.Backend;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The doctor of the consultation tests: another program, played here by a chat client of the test's own
 * logged in as one of the stand-in's doctors (101-103, chat password doctorNNN).
 */
public final class DoctorClient implements AutoCloseable {
	public final int uid;
	private final XMPPTCPConnection connection;
	private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

	public DoctorClient(int uid) throws Exception {
		this.uid = uid;
		ConnectionConfiguration config = new ConnectionConfiguration("www.appserver.example", 5222, "appserver.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPTCPConnection(config);
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					inbox.add(new JSONObject(((Message) packet).getBody()));
				} catch (Exception e) {
					// not a message of the app
				}
			}
		}, new PacketTypeFilter(Message.class));
		connection.connect();
		connection.login(uid + "", "doctor" + uid);
	}

	/** The next message body the app sent to this doctor, or null after the seconds. */
	public JSONObject next(int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		JSONObject body;
		while ((body = inbox.poll(50, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
			Backend.work(50);
		}
		return body;
	}

	/** Sends a text reply of this doctor to the patient, as the doctor's app does (an IMMessage body). */
	public void reply(int patientUid, String askid, String text) throws Exception {
		JSONObject body = new JSONObject().put("jid", uid + BaseActivity.YUMING).put("fromJid", patientUid + BaseActivity.YUMING)
				.put("type", 0).put("content", text).put("time", System.currentTimeMillis() + "").put("sfType", 1)
				.put("msgId", UUID.randomUUID().toString()).put("askid", askid).put("name", "医生" + uid)
				.put("headPicUrlStr", "");
		Message message = new Message(patientUid + BaseActivity.YUMING, Message.Type.chat);
		message.setPacketID(body.getString("msgId"));
		message.setBody(body.toString());
		connection.sendPacket(message);
	}

	@Override
	public void close() throws Exception {
		connection.disconnect();
	}

	/**
	 * The app's chat service as the main screen holds it: Robolectric binds nothing by itself, so each
	 * bindService of the screens gets this service's binder, and XXApp keeps it as MainNewActivity does.
	 */
	public static XXService chatService() {
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		XXApp.getInstance().setmXxService(service);
		return service;
	}
}
