package com.selrelio.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jalvador.util.MD5Encrypt;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selrelio.app.XXApp;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.QiangdanChatActivity;
import com.melsanor.yixin.activity.WWWChatActivity;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.MyfriendDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.SiliaoStatusDao;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.MyFriend;
import com.melsanor.yixin.model.Myfriend2;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.SiliaoStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat client (XMPP over Smack). Connecting, logging in, sending and logging out run one after
 * the other on a background thread; the connection state, incoming messages and friend requests
 * are handed to the screens on the main thread.
 */
public class XXService extends Service {

	private static final int CONNECTED = 0;
	private static final int CONNECTING = 1;
	private static final int DISCONNECTED = -1;

	/** The salt of the password digest the app sends at registration, which is the chat password. */
	private static final String PASSWORD_SALT = "MD5_SALT_PLACEHOLDER";
	private static final int PORT = 5222;

	private final IBinder mBinder = new XXBinder();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** One worker at a time, so a login always finishes before the sends queued behind it. */
	private final ExecutorService mWorker = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/** Messages handed to the worker and not sent yet; a list redrawn meanwhile does not send them twice. */
	private final Set<String> mSending = Collections.synchronizedSet(new HashSet<String>());

	private volatile XMPPTCPConnection mConnection;
	private IConnectionStatusCallback mConnectionStatusCallback;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// friend requests wait for the user's answer (jieshou) instead of being accepted at once
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// the main screen asks for its reminders (new posts, a new version) each time this goes off
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, remindAlarm());
	}

	private PendingIntent remindAlarm() {
		return PendingIntent.getBroadcast(this, 0, new Intent("TANGYOUQUAN_ALARM"), 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(remindAlarm());
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		});
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mConnectionStatusCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/** Clears the callback only while it is still the given one. */
	public void unRegisterConnectionStatusCallback(IConnectionStatusCallback callback) {
		if (mConnectionStatusCallback == callback) {
			mConnectionStatusCallback = null;
		}
	}

	/** Chat bodies are the JSON of an IMMessage or of a push; anything else is not for the app. */
	private static boolean isJsonObject(String body) {
		try {
			return com.google.gson.JsonParser.parseString(body).isJsonObject();
		} catch (JsonSyntaxException e) {
			return false;
		}
	}

	public boolean isAuthenticated() {
		XMPPTCPConnection connection = mConnection;
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * Logs in to chat. account and password are the mobile number and the plain password the user
	 * logs in with; the chat account is the user's uid, its password the digest sent at
	 * registration.
	 */
	public void Login(String account, String password) {
		final String user = PreferenceUtils.getPrefInt(this, "uid", 0) + "";
		final String chatPassword = MD5Encrypt.encode(PASSWORD_SALT + password);
		postConnectionStatus(CONNECTING, "");
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				if (isAuthenticated()) {
					postConnectionStatus(CONNECTED, "");
					return;
				}
				disconnect();
				ConnectionConfiguration config = new ConnectionConfiguration(BaseActivity.ServerIP, PORT,
						BaseActivity.PING_YUMING);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				XMPPTCPConnection connection = new XMPPTCPConnection(config);
				connection.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						Message message = (Message) packet;
						if (message.getType() != Message.Type.error && message.getBody() != null
								&& isJsonObject(message.getBody())) {
							markAskUnread(StringUtils.parseBareAddress(message.getFrom()), message.getBody());
							dispatchMessage(StringUtils.parseBareAddress(message.getFrom()), message.getBody());
						}
					}
				}, new PacketTypeFilter(Message.class));
				connection.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						Presence presence = (Presence) packet;
						if (presence.getType() == Presence.Type.subscribe) {
							friendRequest(presence);
						}
					}
				}, new PacketTypeFilter(Presence.class));
				connection.addConnectionListener(new AbstractConnectionListener() {
					@Override
					public void connectionClosedOnError(Exception e) {
						postConnectionStatus(DISCONNECTED, e.getMessage());
					}

					@Override
					public void reconnectionSuccessful() {
						postConnectionStatus(CONNECTED, "");
					}
				});
				mConnection = connection;
				try {
					connection.connect();
					connection.login(user, chatPassword);
					postConnectionStatus(CONNECTED, "");
				} catch (Exception e) {
					disconnect();
					postConnectionStatus(DISCONNECTED, e.getMessage());
				}
			}
		});
	}

	public void logout() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
				postConnectionStatus(DISCONNECTED, "logout");
			}
		});
	}

	/**
	 * Sends a chat message (body: the JSON of an IMMessage), then stores its status by msgId
	 * (1 sent, 2 failed) and tells the chat screens to redraw (REFRESH_MSG).
	 */
	public void sendMessage(final String toJid, final String message, final String msgId) {
		if (!mSending.add(msgId)) {
			return;
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				int status = 2;
				XMPPTCPConnection connection = mConnection;
				if (connection != null && connection.isAuthenticated()) {
					Message chatMessage = new Message(toJid, Message.Type.chat);
					chatMessage.setPacketID(msgId);
					chatMessage.setBody(message);
					try {
						connection.sendPacket(chatMessage);
						status = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				new IMMesssgetDao(XXService.this).updateMsgStatus(status, msgId);
				mSending.remove(msgId);
				sendBroadcast(new Intent("REFRESH_MSG"));
			}
		});
	}

	/**
	 * Accepts the friend request of friendJid.
	 */
	public void jieshou(String ownJid, final String friendJid) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection connection = mConnection;
				if (connection == null) {
					return;
				}
				Presence subscribed = new Presence(Presence.Type.subscribed);
				subscribed.setTo(friendJid);
				try {
					connection.sendPacket(subscribed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds user to the roster under alias (in group, when not null) and asks for their presence.
	 * Every caller passes "" as the last argument; it is not used.
	 */
	public void addRosterItem(final String user, final String alias, final String group, String unused) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection connection = mConnection;
				if (connection == null) {
					return;
				}
				try {
					connection.getRoster().createEntry(user, alias,
							group == null ? null : new String[] { group });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public List<RosterEntry> getAllEntries() {
		List<RosterEntry> entries = new ArrayList<RosterEntry>();
		XMPPTCPConnection connection = mConnection;
		if (connection != null && connection.isAuthenticated()) {
			entries.addAll(connection.getRoster().getEntries());
		}
		return entries;
	}

	/**
	 * Marks the consultation of an incoming chat message unread (0: the consult list shows its dot)
	 * before the screens get it; an open consultation chat marks it read again (1).
	 */
	private void markAskUnread(final String from, final String body) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				IMMessage message = "messagepush.lll".equals(from) ? null : new Gson().fromJson(body, IMMessage.class);
				if (message == null || message.getAskid() == null) {
					return;
				}
				com.melsanor.yixin.db.WenzenStatusDao wenzenStatusDao = new com.melsanor.yixin.db.WenzenStatusDao(XXService.this);
				try {
					if (wenzenStatusDao.findWenzenStatusByaskid(message.getAskid()) == null) {
						com.melsanor.yixin.model.WenzenStatus unread = new com.melsanor.yixin.model.WenzenStatus();
						unread.setAskid(message.getAskid());
						unread.setStatus(0);
						wenzenStatusDao.save(unread);
					} else {
						android.content.ContentValues unread = new android.content.ContentValues();
						unread.put("status", 0);
						wenzenStatusDao.updateWenzenStatus(unread, message.getAskid());
					}
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void disconnect() {
		XMPPTCPConnection connection = mConnection;
		mConnection = null;
		if (connection != null && connection.isConnected()) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void postConnectionStatus(final int state, final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.connectionStatusChanged(state, reason);
				}
			}
		});
	}

	/**
	 * Gives an incoming body to every registered screen. When no chat screen is open, none of them
	 * stores it, so it is stored here as the chat screens store incoming rows, before the screens
	 * are told (a redrawn list then shows it).
	 */
	private void dispatchMessage(final String from, final String body) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BaseActivity.AbsNewMsg> listeners = new ArrayList<BaseActivity.AbsNewMsg>(XXApp.mListeners1);
				boolean chatOpen = false;
				for (BaseActivity.AbsNewMsg listener : listeners) {
					chatOpen |= listener instanceof ChatActivity || listener instanceof WWWChatActivity
							|| listener instanceof QiangdanChatActivity;
				}
				if (!chatOpen && !"messagepush.lll".equals(from)) {
					storeMessage(body);
				}
				for (BaseActivity.AbsNewMsg listener : listeners) {
					listener.receiveNewMsg(from, body);
				}
			}
		});
	}

	/**
	 * Stores a message that arrived while no chat screen was open: the message itself, the recent
	 * chat with its sender (unread), the unread mark of the private chat list, and a notification
	 * with the sound and vibrate settings of the message notification screen.
	 */
	private void storeMessage(String body) {
		IMMessage message = new Gson().fromJson(body, IMMessage.class);
		String lastMsg = message.getContent();
		// incoming rows: text 0 -> 4, voice 1 -> 5, picture 2 -> 3, record card 6 -> 7
		switch (message.getType()) {
		case 0:
			message.setType(4);
			break;
		case 1:
			message.setType(5);
			lastMsg = "[语音]";
			break;
		case 2:
			message.setType(3);
			lastMsg = "[图片]";
			break;
		case 6:
			message.setType(7);
			lastMsg = "[病历]";
			break;
		}
		String own = PreferenceUtils.getPrefInt(this, "uid", 0) + BaseActivity.YUMING;
		String peer = message.getJid();
		message.setFromJid(peer);
		message.setJid(own);
		new IMMesssgetDao(this).save(message);

		RecentChatDao recentChatDao = new RecentChatDao(this);
		SiliaoStatusDao siliaoStatusDao = new SiliaoStatusDao(this);
		try {
			if (recentChatDao.findAllRecentChat(own, peer).size() > 0) {
				ContentValues values = new ContentValues();
				values.put("type", message.getType());
				values.put("lastMsg", lastMsg);
				values.put("isRead", 0);
				values.put("time", message.getTime());
				values.put("role", message.getRole());
				recentChatDao.updateRecentChat(values, own, peer);
			} else {
				RecentChat recentChat = new RecentChat();
				recentChat.setJid(own);
				recentChat.setFromjid(peer);
				recentChat.setName(message.getName());
				recentChat.setTime(message.getTime());
				recentChat.setLastMsg(lastMsg);
				recentChat.setIsRead(0);
				recentChat.setRole(message.getRole());
				recentChat.setPatient(true);
				recentChat.setHeadPicUrlStr(message.getHeadPicUrlStr());
				recentChat.setType(message.getType());
				recentChatDao.save(recentChat);
			}
			if (siliaoStatusDao.findSiliaoStatusByjidandtojid(own, peer) == null) {
				SiliaoStatus unread = new SiliaoStatus();
				unread.setJid(own);
				unread.setToJid(peer);
				unread.setStatus(0);
				siliaoStatusDao.save(unread);
			} else {
				ContentValues unread = new ContentValues();
				unread.put("status", 0);
				siliaoStatusDao.updateSiliaoStatus(unread, own, peer);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Intent chat = new Intent(this, ChatActivity.class);
		chat.setData(Uri.parse(peer));
		chat.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, message.getName());
		chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		int defaults = 0;
		if (PreferenceUtils.getPrefBoolean(this, "sound", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (PreferenceUtils.getPrefBoolean(this, "vibrate", false)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getName())
				.setContentText(lastMsg)
				.setTicker(message.getName() + ":" + lastMsg)
				.setContentIntent(PendingIntent.getActivity(this, peer.hashCode(), chat, flags))
				.setAutoCancel(true)
				.setDefaults(defaults);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(peer.hashCode(), builder.build());
	}

	/**
	 * A friend request: stored for the new-friends list (once per requester), kept as the pending
	 * request and announced with the broadcast "add".
	 */
	private void friendRequest(Presence presence) {
		String from = StringUtils.parseBareAddress(presence.getFrom());
		String name = StringUtils.parseName(from);
		int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		MyfriendDao myfriendDao = new MyfriendDao(this);
		boolean stored = false;
		try {
			for (HashMap<String, Object> row : myfriendDao.findMyfriend3(uid + "")) {
				stored |= from.equals(((Myfriend2) row.get(uid + "")).getMsgId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!stored) {
			MyFriend friend = new MyFriend();
			friend.setJid(from);
			friend.setName(name);
			friend.setTitle("请求添加你为好友");
			Myfriend2 row = new Myfriend2();
			row.setUid(uid);
			row.setMsgId(from);
			row.setContent(new Gson().toJson(friend));
			myfriendDao.save(row);
		}
		XXApp.getInstance().setPresence(presence);
		Intent intent = new Intent("add");
		intent.putExtra("user1", from);
		intent.putExtra("user2", uid + BaseActivity.YUMING);
		intent.putExtra("name", name);
		sendBroadcast(intent);
	}
}
