/*
 * Robolectric tests that drive the messages tab (notifications, likes, private messages), chats
 * and chat settings through the app's own screens. Other users' actions are seeded by calling the
 * server directly through DetailTest. Each test first logs in a user through the app with appUser
 * and usually reaches the main screen with toMain. tab and message read the main field, so they
 * only work after toMain. Host pumps the looper and runs the activities and services the app
 * starts, and every check polls with host.until up to WAIT. Some tests point the doing.server
 * property at port 1 so that requests fail, then restore it.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renleren.doing.activity.ChatActivity;
import com.renleren.doing.activity.ChatSetActivity;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.activity.StartActivity;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.activity.lowest.SquareTopicDetailDefultActivity;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.localentity.DBCacheEntity;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Upper bound in milliseconds for each host.until; when it runs out, until throws
	 * AssertionError("timed out").
	 */
	private static final long WAIT = 20000;
	private final Host host = new Host();
	/**
	 * Set by toMain and by unreadAtStart; message() and tab() dereference it.
	 */
	private MainActivity main;

	/** Job 1: comment, follow and topic rows; each opens its place; delete one, clear all; the first page is cached. */
	@Test
	public void notifications() throws Exception {
		// a is registered through the app, so the app is logged in as a; b exists only on the
		// server.
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		// Three events for a: b comments on a's record, b follows a, and b joins a's topic.
		String rid = DetailTest.post(a, "我的记录");
		DetailTest.comment(b, rid, a[0], "评论", "0");
		DetailTest.call("Friend-1", b[1], data("friend_uid", a[0], "type", "0", "is_private", "0"));
		String topic = DetailTest.call("Topic-3", a[1], data("data_key", "t", "content", StringUtils.encode64String("话题"), "photo", "t.jpg"))
				.getJSONObject("data").getString("topic_id");
		DetailTest.call("Record-6", b[1], data("data_key", "j", "content", StringUtils.encode64String("参与"), "visible_type", "0", "msg_type", "0",
				"topic_id", topic, "only_topic", "1"));
		toMain();
		ListView list = tab(0);
		// The rows come newest first. Row 2 is the comment, made first; row 1 is b's follow; row 0
		// is the topic reply, made last.
		host.until(() -> rows(list) == 3, WAIT);
		TrendsDetailsActivity detail = (TrendsDetailsActivity) open(list, 2);
		assertEquals(rid, detail.getTitleEntity().getData_value().getRecord_id());
		// The detail screen is handed the id of the comment that raised the row, which the server
		// lists first for that record.
		assertEquals(DetailTest.comments(a, rid, 0).getJSONObject(0).getJSONObject("data_value").getString("comment_id"),
				detail.getIntent().getStringExtra("content_id"));
		assertEquals(b[0], open(list, 1).getIntent().getStringExtra("id"));
		assertEquals(topic, ((SquareTopicDetailDefultActivity) open(list, 0)).getIntent().getStringExtra("topic_id"));
		// The first page is stored under typeCode 11, and all three entries were saved there.
		DBCacheEntity cache = DbUtils.create(Host.app()).findFirst(Selector.from(DBCacheEntity.class).where("typeCode", "=", 11));
		assertEquals(3, JSON.parseObject(cache.getJsonStr()).getJSONArray("data").size());
		deleteRow(list, 0);
		// Deleting the row removes it on the server. The server page is fetched again on every
		// poll until two entries remain.
		host.until(() -> DetailTest.call("Notification-1", a[1], data("page", "0")).getJSONArray("data").size() == 2, WAIT);
		clearAll();
		host.until(() -> DetailTest.call("Notification-1", a[1], data("page", "0")).getJSONArray("data").isEmpty(), WAIT);
		assertEquals(0, rows(list));
	}

	/** Job 2: likes received; a row opens the record; delete one, clear all. */
	@Test
	public void likes() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙"), c = DetailTest.wireUser("丙");
		String rid = DetailTest.post(a, "我的记录");
		DetailTest.like(b, rid);
		DetailTest.like(c, rid);
		toMain();
		ListView list = tab(1);
		// One row for each of the two likes.
		host.until(() -> rows(list) == 2, WAIT);
		assertEquals(rid, ((TrendsDetailsActivity) open(list, 1)).getTitleEntity().getData_value().getRecord_id());
		deleteRow(list, 0);
		host.until(() -> DetailTest.call("Like-1", a[1], data("page", "0")).getJSONArray("data").size() == 1, WAIT);
		clearAll();
		host.until(() -> DetailTest.call("Like-1", a[1], data("page", "0")).getJSONArray("data").isEmpty(), WAIT);
	}

	/** Job 3: the conversations, kept in the database; reading them (from the list or a page) clears the dot; delete one, clear all. */
	@Test
	public void privateMessages() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙"), c = DetailTest.wireUser("丙");
		send(b, a[0], "乙的消息");
		send(c, a[0], "丙的消息");
		toMain();
		ListView list = tab(2);
		host.until(() -> rows(list) == 2, WAIT);
		// The conversation rows are also written to the app's database under a's u_id.
		assertEquals(2, DbUtils.create(Host.app()).findAll(Selector.from(ResultNotificationEntity.class).where("u_id", "=", a[0])).size());
		MessageActivity message = message();
		// The dot for page 2 (private messages) shows while any conversation is unread.
		host.until(() -> message.getShowState(2), WAIT);
		// Adapter positions are one higher than data rows because of the header. So item 1 is data
		// row 0 (c's conversation, the newer), and opening it marks it read.
		open(list, 0);
		assertEquals("1", ((ResultNotificationEntity) list.getAdapter().getItem(1)).getIs_read());
		// b's conversation at item 2 is still unread, so the dot stays.
		assertTrue(message.getShowState(2));
		chatFromPage(b[0]).findViewById(R.id.goBack).performClick();
		// Lets Host destroy the finished chat and user page before checking that b's row turned
		// read.
		host.step();
		assertEquals("1", ((ResultNotificationEntity) list.getAdapter().getItem(2)).getIs_read());
		assertFalse(message.getShowState(2));
		deleteRow(list, 0);
		host.until(() -> DetailTest.call("Privatemsg-1", a[1], data("page", "0")).getJSONArray("data").size() == 1, WAIT);
		clearAll();
		host.until(() -> DetailTest.call("Privatemsg-1", a[1], data("page", "0")).getJSONArray("data").isEmpty(), WAIT);
		assertTrue(DbUtils.create(Host.app()).findAll(Selector.from(ResultNotificationEntity.class)).isEmpty());
	}

	/** Job 4: a chat from a user's page: history, then sending through the outbox; leaving marks it read. */
	@Test
	public void chat() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		send(b, a[0], "在吗");
		ChatActivity chat = chatFromPage(b[0]);
		// The one message b sent shows as history.
		host.until(() -> lines(chat).size() == 1, WAIT);
		EditText input = chat.findViewById(R.id.input);
		// A touch with an empty input stores nothing; the stored count below includes only the
		// received message and the two typed ones.
		AccountSteps.touch(chat.findViewById(R.id.inputSend));
		input.setText("你好");
		AccountSteps.touch(chat.findViewById(R.id.inputSend));
		// Only the main looper runs, not host.step, so the started outbox service has not run yet.
		// The second message is thus queued before the first is answered.
		shadowOf(Looper.getMainLooper()).idle();
		input.setText("带伞"); // before the first one is answered
		AccountSteps.touch(chat.findViewById(R.id.inputSend));
		shadowOf(Looper.getMainLooper()).idle();
		List<ResultPrivateMsgEntity> stored = stored();
		assertEquals(3, stored.size());
		// A queued outgoing message is stored with a's u_id, b as author and content_id "-1" until
		// the server accepts it.
		assertEquals(a[0] + b[0] + "-1", stored.get(1).getU_id() + stored.get(1).getAuthor_id() + stored.get(1).getContent_id());
		// Both sent messages turn "0" once the outbox has delivered them.
		host.until(() -> "0".equals(stored().get(1).getContent_id()) && "0".equals(stored().get(2).getContent_id()), WAIT);
		host.pump(1000);
		// Seen from b, the conversation holds b's message and both of a's, in order.
		JSONArray sent = DetailTest.call("Privatemsg-4", b[1], data("author_id", a[0])).getJSONArray("data");
		assertEquals(3, sent.size());
		assertEquals("你好", text(sent, 1));
		assertEquals("带伞", text(sent, 2));
		chat.findViewById(R.id.goBack).performClick();
		// Leaving the chat tells the server it was read, so a's unread count drops to "0".
		host.until(() -> "0".equals(DetailTest.call("UnreadMessage-1", a[1], null).getJSONObject("data").getString("unread_privatemsg_count")), WAIT);
		// After the chat closes, the current activity is b's page again; reopening the chat loads
		// all three messages.
		host.current().findViewById(R.id.image_message).performClick();
		assertEquals(3, lines(host.waitFor(ChatActivity.class, WAIT)).size());
	}

	/** Job 5: chat settings: block after the confirm (banner), unblock, clear the chat. */
	@Test
	public void chatSettings() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		send(b, a[0], "在吗");
		// Built and created outside Host, so its Privatemsg-4 request is never pumped and the
		// block state it passes on is still the initial "0".
		ChatActivity early = Robolectric.buildActivity(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("id", b[0]).putExtra("nick", "")).create().get();
		early.findViewById(R.id.more).performClick();
		assertEquals("before Privatemsg-4 answers", "0", shadowOf(early).getNextStartedActivity().getStringExtra("refuse"));
		ChatActivity chat = chatFromPage(b[0]);
		chat.findViewById(R.id.more).performClick();
		ChatSetActivity set = host.waitFor(ChatSetActivity.class, WAIT);
		CompoundButton block = set.findViewById(R.id.set_blacklist);
		assertFalse(block.isChecked());
		block.performClick();
		// Blocking needs the confirm popup; its OK applies the block.
		AccountSteps.popup().findViewById(R.id.set_ok).performClick();
		host.step();
		set.findViewById(R.id.goBack).performClick();
		host.step();
		// Back in the chat, the block shows as a banner.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.showRefuse).getVisibility());
		host.until(() -> "1".equals(DetailTest.call("Privatemsg-4", a[1], data("author_id", b[0])).getString("is_refuse")), WAIT);
		send(b, a[0], "还在吗");
		// While a blocks b, b's new message does not reach a's conversation, which still holds
		// only the first one.
		assertEquals(1, DetailTest.call("Privatemsg-4", a[1], data("author_id", b[0])).getJSONArray("data").size());
		chat.findViewById(R.id.more).performClick();
		set = host.waitFor(ChatSetActivity.class, WAIT);
		((CompoundButton) set.findViewById(R.id.set_blacklist)).performClick();
		set.findViewById(R.id.clearChat).performClick();
		AccountSteps.popup().findViewById(R.id.ok).performClick();
		set.findViewById(R.id.goBack).performClick();
		host.step();
		assertEquals(View.GONE, chat.findViewById(R.id.showRefuse).getVisibility());
		assertTrue(lines(chat).isEmpty());
		assertTrue(stored().isEmpty());
		// The unblock reaches the server asynchronously, so the test polls for it, while the
		// cleared chat is already empty there.
		host.until(() -> "0".equals(DetailTest.call("Privatemsg-4", a[1], data("author_id", b[0])).getString("is_refuse")), WAIT);
		assertTrue(DetailTest.call("Privatemsg-4", a[1], data("author_id", b[0])).getJSONArray("data").isEmpty());
	}

	/** Job 6: the push client id is bound; GeTui's pushes update the dots, the private list and the open chat. */
	@Test
	public void push() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		toMain();
		ListView list = tab(2);
		// The chat is opened over the main screen, so the pushed message must reach both the open
		// chat and the private list behind it.
		ChatActivity chat = chatFromPage(b[0]);
		send(b, a[0], "推送");
		host.until(() -> lines(chat).size() == 1 && rows(list) == 1, WAIT);
		assertEquals("推送", StringUtils.decode64String(lines(chat).get(0).getContent()));
		assertEquals(1, stored().size());
		// The pushed message is saved with a as u_id and b as author.
		assertEquals(a[0] + b[0], stored().get(0).getU_id() + stored().get(0).getAuthor_id());
		assertTrue(message().getShowState(2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_message_dot).getVisibility());
		ResultNotificationEntity row = DbUtils.create(Host.app()).findFirst(Selector.from(ResultNotificationEntity.class).where("u_id", "=", a[0]));
		assertEquals(b[0], row.getAuthor_id());
	}

	/** Notifications and likes that came while the app was closed light the dots at the next start, until the tab is opened. */
	@Test
	public void unreadAtStart() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		toMain();
		String rid = DetailTest.post(a, "我的记录");
		DetailTest.comment(b, rid, a[0], "评论", "0");
		DetailTest.like(b, rid);
		// Launching StartActivity again stands in for a new start, while the old MainActivity
		// stays in the list.
		host.launch(StartActivity.class, null);
		// Waits for a MainActivity other than the old one, so the dot checked next belongs to the
		// new start.
		host.until(() -> host.current() instanceof MainActivity && host.current() != main, WAIT);
		main = (MainActivity) host.current();
		host.until(() -> main.findViewById(R.id.tab_message_dot).getVisibility() == View.VISIBLE, WAIT);
		main.findViewById(R.id.tab_message).performClick();
		// Opening the tab shows the dots of pages 0 and 1 for the comment and the like.
		assertTrue(message().getShowState(0) && message().getShowState(1));
	}

	// --- steps ---

	/** Registers and logs in through the app (on to the recommended users); returns {u_id, session}. */
	private String[] appUser(String nickname) {
		// The u_id and session are read from the preferences that the login wrote.
		AccountSteps.registerAndLogin(host, nickname, "secret1");
		SharePerfenceUtils prefs = SharePerfenceUtils.getInstance(Host.app());
		return new String[] { prefs.getU_id(), prefs.getSession() };
	}

	/** From the recommended users on to the main screen. */
	private void toMain() {
		// tvFiltrate on the recommended users screen leads on to the main screen.
		host.current().findViewById(R.id.tvFiltrate).performClick();
		main = host.waitFor(MainActivity.class, WAIT);
	}

	private MessageActivity message() {
		// The messages tab runs as an embedded activity in the main screen's LocalActivityManager
		// under id "tab3".
		return (MessageActivity) main.getLocalActivityManager().getActivity("tab3");
	}

	/** The messages tab, on one page (0 notifications, 1 likes, 2 private messages); its list. */
	private ListView tab(int page) {
		main.findViewById(R.id.tab_message).performClick();
		MessageActivity message = message();
		// The page index picks the button: 0 notifications, 1 likes, 2 private messages.
		message.findViewById(new int[] { R.id.message_tab_inform, R.id.message_tab_praise, R.id.message_tab_private }[page]).performClick();
		host.step();
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
		// The step above lets the fragment create its view before it is looked up.
		return message.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.message_pager + ":" + page).getView()
				.findViewById(R.id.lv_ListView);
	}

	private static int rows(ListView list) {
		// Counts data rows only: an adapter of 5 with one header and one footer gives 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps a row (data index) and returns what it opened, which is then closed. */
	private Activity open(ListView list, int row) {
		Activity before = host.current();
		// Child row+1 and position row+1 skip the header at position 0. This assumes the list is
		// not scrolled, so child 0 is the header.
		list.performItemClick(list.getChildAt(row + 1), row + 1, row);
		host.until(() -> host.current() != before, WAIT);
		Activity opened = host.current();
		opened.finish();
		// The step destroys the finished activity and hands back any result before the caller
		// reads the returned activity's intent or fields.
		host.step();
		return opened;
	}

	/** The row's swipe menu item "delete". */
	private void deleteRow(ListView list, int row) {
		((ViewGroup) ((ViewGroup) list.getChildAt(row + 1)).getChildAt(0)).getChildAt(0).performClick();
		// Pumps so that the delete request is sent.
		host.step();
	}

	/** The messages screen's "clear" with its confirm. */
	private void clearAll() {
		message().findViewById(R.id.message_clear).performClick();
		// The clear only happens after the confirm popup's OK.
		AccountSteps.popup().findViewById(R.id.set_ok).performClick();
		host.step();
	}

	/** A user's page, and from it the chat with him. */
	private ChatActivity chatFromPage(String uid) {
		AdapterUtils.startUsreMain4Id(host.current(), uid);
		HomePageOtherActivity page = host.waitFor(HomePageOtherActivity.class, WAIT);
		// Waits until the page has loaded the user before tapping the message button.
		host.until(() -> ((TextView) page.findViewById(R.id.he_Numbertext)).getText().length() > 0, WAIT);
		page.findViewById(R.id.image_message).performClick();
		return host.waitFor(ChatActivity.class, WAIT);
	}

	/** The messages a chat shows. */
	@SuppressWarnings("unchecked")
	private static List<ResultPrivateMsgEntity> lines(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.chatListView);
		List<ResultPrivateMsgEntity> lines = new ArrayList<>();
		// The chat adapter may hold other items than messages; only ResultPrivateMsgEntity items
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResultPrivateMsgEntity) {
				lines.add((ResultPrivateMsgEntity) list.getAdapter().getItem(i));
			}
		}
		return lines;
	}

	/** The chat messages in the app's database, in the order saved. */
	private static List<ResultPrivateMsgEntity> stored() {
		try {
			// Ordered by id, which is the save order; a null result becomes an empty list.
			List<ResultPrivateMsgEntity> rows = DbUtils.create(Host.app()).findAll(Selector.from(ResultPrivateMsgEntity.class).orderBy("id"));
			return rows == null ? new ArrayList<ResultPrivateMsgEntity>() : rows;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(JSONArray messages, int i) {
		// Message content travels base64 encoded.
		return StringUtils.decode64String(messages.getJSONObject(i).getString("content"));
	}

	/** Another user's phone sends a private message (Privatemsg-5). */
	private static void send(String[] from, String to, String text) {
		// data_key is made unique per call from System.nanoTime.
		DetailTest.call("Privatemsg-5", from[1], data("data_key", "k" + System.nanoTime(), "author_id", to,
				"content", StringUtils.encode64String(text), "msg_type", "0"));
	}

	private static JSONObject data(String... pairs) {
		// Keys and values alternate: data("page", "0") gives {"page":"0"}. An odd count throws at
		// pairs[i + 1].
		JSONObject data = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/** Job 4: a message sent while the server can't be reached stays in the outbox and the outbox ends; the next send sends both. */
	@Test
	public void chatOfflineKeepsTheMessage() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		ChatActivity chat = chatFromPage(b[0]);
		EditText input = chat.findViewById(R.id.input);
		String server = System.getProperty("doing.server");
		try {
			// Port 1 on localhost is expected to refuse, so the send fails.
			System.setProperty("doing.server", "http://127.0.0.1:1/");
			input.setText("你好");
			AccountSteps.touch(chat.findViewById(R.id.inputSend));
			// The outbox service started by the send is built here by hand, so that it runs while
			// the server cannot be reached.
			android.app.Service outbox = Robolectric.buildService(com.renleren.doing.service.PrivateMsgSendService.class,
					shadowOf(Host.app()).getNextStartedService()).create().startCommand(0, 1).get();
			// The outbox gives up and stops itself instead of retrying forever.
			host.until(() -> shadowOf(outbox).isStoppedBySelf(), WAIT);
		} finally {
			System.setProperty("doing.server", server);
		}
		// The failed message stays stored with content_id "-1".
		assertEquals("-1", stored().get(0).getContent_id());
		input.setText("带伞");
		AccountSteps.touch(chat.findViewById(R.id.inputSend));
		// The next send delivers both queued messages.
		host.until(() -> stored().size() == 2 && "0".equals(stored().get(0).getContent_id()) && "0".equals(stored().get(1).getContent_id()), WAIT);
		assertEquals(2, DetailTest.call("Privatemsg-4", b[1], data("author_id", a[0])).getJSONArray("data").size());
	}

	/** Job 5: the chat's block service, restarted by the system without an intent after its process was killed, stops. */
	@Test
	public void blockServiceRestartedWithoutAnIntentStops() {
		android.app.Service refuse = Robolectric.setupService(com.renleren.doing.service.RefuseService.class);
		// A null intent, as when the system restarts the service after its process was killed,
		// with start id 2.
		refuse.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(refuse).isStoppedBySelf());
	}

	/** Job 4: only spaces typed in a chat: the send button stays off and nothing is sent. */
	@Test
	public void chatOnlySpaces() throws Exception {
		appUser("甲");
		String[] b = DetailTest.wireUser("乙");
		ChatActivity chat = chatFromPage(b[0]);
		((EditText) chat.findViewById(R.id.input)).setText("   ");
		// Only spaces count as empty: the send button is not clickable.
		assertFalse(chat.findViewById(R.id.inputSend).isClickable());
		AccountSteps.touch(chat.findViewById(R.id.inputSend));
		// The touch is made anyway, and nothing may be stored afterwards.
		host.step();
		assertTrue(stored().isEmpty());
	}

	/** Jobs 1 to 3: notifications, likes and conversations page by ten; a "more" that fails for want of the network is asked again for the same page. */
	@Test
	public void moreAfterFailure() throws Exception {
		String[] a = appUser("甲"), b = DetailTest.wireUser("乙");
		// Eleven of each kind, one more than the first page of ten. Each message comes from a new
		// user, so there are eleven conversations.
		for (int i = 0; i < 11; i++) {
			String rid = DetailTest.post(a, "记录" + i);
			DetailTest.comment(b, rid, a[0], "评论" + i, "0");
			DetailTest.like(b, rid);
			send(DetailTest.wireUser("友" + i), a[0], "消息" + i);
		}
		toMain();
		String server = System.getProperty("doing.server");
		for (int page = 0; page < 3; page++) {
			ListView list = tab(page);
			host.until(() -> rows(list) == 10, WAIT);
			// From here the next request fails.
			System.setProperty("doing.server", "http://127.0.0.1:1/");
			TextView more = SocialTest.loadMore(list);
			// The footer shows its label "查看更多" again once the failed request ends.
			host.until(() -> "查看更多".equals(more.getText().toString()), WAIT);
			System.setProperty("doing.server", server);
			SocialTest.loadMore(list);
			// Eleven rows only if the retried "more" asked for the same second page that had
			// failed.
			host.until(() -> rows(list) == 11, WAIT);
		}
	}
}
