/*
 * Robolectric tests of the friend features, run against the server behind Backend and a second
 * chat account from ChatPeer. They cover listing fellow patients of a shared doctor, where a
 * profile sets special attention and opens a chat. They also cover finding a user by id and
 * sending a friend request as a subscribe presence, and accepting an incoming request so both
 * rosters and the local database list the friend. The signed-in user's token and uid are read back
 * from preferences written by the sign-in helpers. The peer field holds the chat account so it can
 * be closed after each test.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.db.MyfriendDao;
import com.melsanor.yixin.model.Imgs;
import com.melsanor.yixin.model.MyFriend;
import com.melsanor.yixin.model.MyTangyou;
import com.melsanor.yixin.model.Myfriend2;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that open a second chat account; it stays null otherwise.
	 */
	private ChatPeer peer;

	@After
	public void close() {
		if (peer != null) {
			peer.close();
		}
	}

	private String token() {
		// Written by the sign-in helpers; an empty string means nobody is signed in.
		return PreferenceUtils.getPrefString(app, "token", "");
	}

	private int uid() {
		// Written by the sign-in helpers; 0 means no user is stored.
		return PreferenceUtils.getPrefInt(app, "uid", 0);
	}

	/** The friend list the stand-in keeps for a user (read from the chat server's rosters). */
	private static String friendsOf(int uid, String token) throws Exception {
		// Returns the raw reply text, which callers search for a "uid": n entry rather than parse.
		return Backend.api("GET", "/api/friend/" + uid + "/", null, token).getString("text");
	}

	/** A patient of doctor 103 with a name, a glucose reading and a record with a picture. */
	private static int fellowPatient() throws Exception {
		JSONObject fellow = Backend.register(Backend.newMobile(), "secret2");
		int fid = fellow.getInt("uid");
		String token = fellow.getString("token");
		// Druid 103 is the one the signed-in user is given in the test, so both users share a
		// doctor.
		Backend.api("PUT", "/api/user/" + fid + "/", new JSONObject().put("druid", 103), token);
		Backend.api("POST", "/api/userdetail/" + fid + "/", new JSONObject().put("user", new JSONObject().put("name", "糖友老李"))
				.put("userext", new JSONObject().put("sex", 1).put("birthday", "1960-05-01")), token);
		// A reading of 6.8 and one picture are what the detail screen is later expected to show.
		Backend.api("POST", "/api/bg/" + fid + "/", new JSONObject().put("bgvalue", 6.8).put("bgtiming", 1), token);
		Backend.api("POST", "/api/mediacal/" + fid + "/", new JSONObject().put("imgs",
				new JSONArray().put(new JSONObject().put("url", "media/images/x.jpg").put("imgtype", 0))), token);
		return fid;
	}

	@Test
	public void fellowPatientsOfTheDoctorAreListed_profileTakesSpecialAttentionAndOpensTheChat() throws Exception {
		int fid = fellowPatient();
		Backend.signIn();
		// Puts the signed-in user under the same druid as the fellow patient, so the fellow
		// appears in the list.
		Backend.api("PUT", "/api/user/" + uid() + "/", new JSONObject().put("druid", 103), token());
		Activity screen = Robolectric.buildActivity(MyFriendAndtangyouActivity.class,
				new Intent(app, MyFriendAndtangyouActivity.class).putExtra("title", "我的糖友录")).setup().get();
		ListView list = screen.findViewById(R.id.listview_mytangyou);
		// The adapter is set only once the list has loaded.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null, 10));
		// Row 0 is the header for the doctor.
		View doctor = list.getAdapter().getView(0, null, list);
		assertEquals("张伟", ((TextView) doctor.findViewById(R.id.tv_doctorname)).getText().toString());
		int position = 1; // the header (the doctor) first, then the doctor's other patients
		// Patients come in server order, so the test scans forward for the fellow's fid instead of
		// assuming a position.
		while (((MyTangyou) list.getAdapter().getItem(position)).getFid() != fid) {
			position++;
		}
		View row = list.getAdapter().getView(position, null, list);
		assertEquals("糖友老李", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		list.performItemClick(row, position, position);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyTangYouDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is built from the intent the list click started.
		Activity detail = Robolectric.buildActivity(MyTangYouDetailActivity.class, next).setup().get();
		assertEquals("糖友老李", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("6.8", ((TextView) detail.findViewById(R.id.tv_xuetang)).getText().toString());
		GridView pictures = detail.findViewById(R.id.gridView);
		// One picture, from the single image in the fellow's record.
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_myimage).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(BigImageSubActivity.class.getName(), big.getComponent().getClassName());
		// The large-image screen is only built, to show the intent opens it.
		Robolectric.buildActivity(BigImageSubActivity.class, big).setup();

		((CheckBox) detail.findViewById(R.id.ck_sp)).setChecked(true);
		// Checking the box sends a save, and its success toast is awaited.
		assertTrue(Backend.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()), 10));
		JSONArray stored = Backend.api("GET", "/api/dmfriend/" + uid() + "/", null, token()).getJSONArray("dmfriends");
		for (int i = 0; i < stored.length(); i++) {
			// Only the fellow has specattention 1; every other stored friend must have 0.
			assertEquals(stored.getJSONObject(i).getInt("fid") == fid ? 1 : 0, stored.getJSONObject(i).getInt("specattention"));
		}

		detail.findViewById(R.id.btn_send).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by the fellow's uid on the chat domain, and the display name rides
		// in an extra.
		assertEquals(fid + "@appserver.example", chat.getDataString());
		assertEquals("糖友老李", chat.getStringExtra(ChatActivity.INTENT_EXTRA_USERNAME));
	}

	@Test
	public void aUserFoundByIdIsAskedToBeAFriendOverChat() throws Exception {
		// Signs in with a live chat connection, so presences can travel both ways.
		ChatPeer.signInOnline();
		peer = ChatPeer.patient();
		Activity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText(peer.uid + "");
		search.findViewById(R.id.btn_search).performClick();
		// The result screen opens only after the lookup returns.
		assertTrue(Backend.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null, 10));
		Activity found = Robolectric.buildActivity(SearchFreiendDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		found.findViewById(R.id.btn_add).performClick();
		Intent ask = shadowOf(found).getNextStartedActivity();
		// The add button passes the peer's uid on to the request screen.
		assertEquals(peer.uid, ask.getIntExtra("uid", 0));
		FriendRequestActivity request = Robolectric.buildActivity(FriendRequestActivity.class, ask).setup().get();
		((EditText) request.findViewById(R.id.et_hello)).setText("我是糖友");
		((TitleView) request.findViewById(R.id.title)).getRightButton().performClick();
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(request.isFinishing());
		// startsWith lets a resource part after the bare address still match the sender.
		assertTrue(Backend.waitFor(() -> peer.presences.stream().anyMatch(
				p -> p.getType() == Presence.Type.subscribe && p.getFrom().startsWith(ChatPeer.me())), 10));
	}

	@Test
	public void aRequestIsAccepted_theFriendIsInTheFriendLists() throws Exception {
		XXService service = ChatPeer.signInOnline();
		peer = ChatPeer.patient();
		// The peer asks to subscribe to the signed-in user, which should show up as a pending
		// request.
		peer.presence(ChatPeer.me(), Presence.Type.subscribe);
		assertTrue(Backend.waitFor(() -> XXApp.getInstance().getPresence() != null, 10));

		Activity requests = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView list = requests.findViewById(R.id.listview_newfriemdlist);
		// Exactly one pending request, the peer's, which shows the uid as its name.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(peer.uid + "", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("请求添加你为好友", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
		Button accept = row.findViewById(R.id.btn_receive);
		accept.performClick();
		// Accepting changes the button to its done label at once.
		assertEquals("已添加", accept.getText().toString());
		// The chat server's roster for the peer now lists the user.
		assertTrue("accepted on the chat server", Backend.waitFor(() -> friendsOf(peer.uid, peer.token).contains("\"uid\": " + uid()), 10));
		assertTrue(Backend.waitFor(() -> service.getAllEntries().size() == 1, 10));
		// The local roster holds just the peer.
		assertEquals(peer.jid, service.getAllEntries().get(0).getUser());
		Myfriend2 stored = (Myfriend2) new MyfriendDao(app).findMyfriend3(uid() + "").get(0).get(uid() + "");
		// The local database marks the request as received, as 1.
		assertEquals(1, new Gson().fromJson(stored.getContent(), MyFriend.class).getIsReceived());

		peer.presence(ChatPeer.me(), Presence.Type.subscribed); // the friend lets the user see them too
		// After the peer's subscribed presence, the user's own roster lists the peer too.
		assertTrue(Backend.waitFor(() -> friendsOf(uid(), token()).contains("\"uid\": " + peer.uid), 10));
		Activity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		ListView friends = permissions.findViewById(R.id.listview_myfriend);
		// One friend on the permission screen.
		assertTrue(Backend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1, 10));
		Activity mine = Robolectric.buildActivity(MyFriendAndtangyouActivity.class,
				new Intent(app, MyFriendAndtangyouActivity.class).putExtra("title", "我的好友")).setup().get();
		ListView myFriends = mine.findViewById(R.id.listview_myfriend);
		assertTrue(Backend.waitFor(() -> myFriends.getAdapter().getCount() == 2, 10)); // "new friends", then the friend
		// The badge on the "new friends" row is shown.
		assertEquals(View.VISIBLE, myFriends.getAdapter().getView(0, null, myFriends).findViewById(R.id.iv_num).getVisibility());
	}

	@Test
	public void communityAuthorAndOlderFriendProfilesOpenTheChat() throws Exception {
		Backend.signIn();
		// The author profile takes all its data from extras, so no list is needed.
		Activity author = Robolectric.buildActivity(TangyouDetailActivity.class, new Intent(app, TangyouDetailActivity.class)
				.putExtra("name", "张伟").putExtra("head", "").putExtra("uid", 103).putExtra("age", 50).putExtra("type", 1)).setup().get();
		assertEquals("张伟", ((TextView) author.findViewById(R.id.tv_name)).getText().toString());
		author.findViewById(R.id.btn_send).performClick();
		Intent chat = shadowOf(author).getNextStartedActivity();
		assertEquals("103@appserver.example", chat.getDataString());
		// This profile marks the chat as going to a doctor.
		assertTrue(chat.getBooleanExtra("isTodoctor", false));

		// The older friend profile also reads only from extras, here with an empty picture list.
		Activity older = Robolectric.buildActivity(MyFriendDetailActivity.class, new Intent(app, MyFriendDetailActivity.class)
				.putExtra("name", "糖友老李").putExtra("uid", 2001).putExtra("vbg", 1).putExtra("bgvalue", 6.8)
				.putParcelableArrayListExtra("imgs", new ArrayList<Imgs>())).setup().get();
		assertEquals("6.8", ((TextView) older.findViewById(R.id.tv_xuetang)).getText().toString());
		older.findViewById(R.id.btn_send).performClick();
		assertEquals("2001@appserver.example", shadowOf(older).getNextStartedActivity().getDataString());
	}
}
