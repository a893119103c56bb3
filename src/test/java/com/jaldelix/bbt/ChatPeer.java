package com.jaldelix.bbt;

import android.app.Application;

import cn.jalvador.util.MD5Encrypt;

import com.melsanor.yixin.activity.BaseActivity;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The other side of a chat in a test: a user of its own on the chat server (smack), who sends
 * message bodies as the app writes them and keeps what reaches it.
 */
public final class ChatPeer implements AutoCloseable {
	public final int uid;
	public final String jid;
	/** The stand-in's token of a patient peer (null for a doctor). */
	public final String token;
	public final List<JSONObject> bodies = new CopyOnWriteArrayList<>();
	public final List<Presence> presences = new CopyOnWriteArrayList<>();
	private final XMPPTCPConnection connection;

	private ChatPeer(int uid, String password, String token) throws Exception {
		this.uid = uid;
		this.token = token;
		this.jid = uid + BaseActivity.YUMING;
		ConnectionConfiguration config = new ConnectionConfiguration(BaseActivity.ServerIP, 5222, BaseActivity.PING_YUMING);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setRosterLoadedAtLogin(false);
		connection = new XMPPTCPConnection(config);
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				String body = ((Message) packet).getBody();
				if (body != null) {
					try {
						bodies.add(new JSONObject(body));
					} catch (Exception e) {
						bodies.add(new JSONObject());
					}
				}
			}
		}, new PacketTypeFilter(Message.class));
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				presences.add((Presence) packet);
			}
		}, new PacketTypeFilter(Presence.class));
		connection.connect();
		connection.login(uid + "", password, "peer");
	}

	/** A new patient, registered with the stand-in, online on the chat server. */
	public static ChatPeer patient() throws Exception {
		JSONObject user = Backend.register(Backend.newMobile(), "secret2");
		return new ChatPeer(user.getInt("uid"), MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + "secret2"), user.getString("token"));
	}

	/** One of the stand-in's doctors (101-103), online on the chat server. */
	public static ChatPeer doctor(int uid) throws Exception {
		return new ChatPeer(uid, "doctor" + uid, null);
	}

	/**
	 * Signs a new user in (Backend.signIn) and gives the Android host the app's chat service, as
	 * MainNewActivity binds and keeps it (Robolectric binds no service by itself); logged in with the
	 * stored account as MainNewActivity does.
	 */
	public static XXService signInOnline() throws Exception {
		Backend.signIn();
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Backend.bindChat();
		service.Login(PreferenceUtils.getPrefString(app, "account", ""), PreferenceUtils.getPrefString(app, "password", ""));
		if (!Backend.waitFor(service::isAuthenticated, 20)) {
			throw new AssertionError("chat login failed");
		}
		return service;
	}

	/** The signed-in user's own chat address. */
	public static String me() {
		return PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "uid", 0) + BaseActivity.YUMING;
	}

	/** Sends a chat message whose body is the JSON of an IMMessage from this peer (jid, msgId, time filled in). */
	public void send(String toJid, JSONObject body) throws Exception {
		body.put("jid", jid).put("fromJid", toJid);
		if (!body.has("msgId")) {
			body.put("msgId", "peer-" + System.nanoTime());
		}
		if (!body.has("time")) {
			body.put("time", System.currentTimeMillis() + "");
		}
		sendRaw(toJid, body.toString());
	}

	/** Sends a chat message with this body as it is (another client's plain text, say). */
	public void sendRaw(String toJid, String body) throws Exception {
		Message message = new Message(toJid, Message.Type.chat);
		message.setBody(body);
		connection.sendPacket(message);
	}

	/** Sends a presence (a subscription answer or request) to a user. */
	public void presence(String toJid, Presence.Type type) throws Exception {
		Presence p = new Presence(type);
		p.setTo(toJid);
		connection.sendPacket(p);
	}

	@Override
	public void close() {
		try {
			connection.disconnect();
		} catch (Exception e) {
			// already gone
		}
	}
}
