/*
 * Drives the app's record-detail screens under Robolectric while building the other side of each
 * scene straight on the server. The static wire helpers post JSON operations through call, as
 * other users' apps would, to create users, records, comments, replies, likes and friendships. The
 * tests then log in through AccountSteps and act on feed, detail, likes and message views, polling
 * with host.until until views or fresh server replies match. Each wire user is a {u_id, session,
 * doing} array: the session drives later wire calls and the doing number drives the UI login.
 * Server data is set up before login, so the first feed pull already sees it.
 */
package com.renleren.doing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.LikeListActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.activity.lowest.FriendTrendsActivity;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.PopWindowInput;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Record details: comments and replies, likes, deletes, forward and share (issue 8). A tall screen shows the comments below the record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetailTest {
	/**
	 * How long each host.until or waitFor in these tests may wait before it fails.
	 */
	static final long WAIT = 20000;
	/**
	 * Every wireUser registers with this password's MD5 and login types it in plain, so both sides
	 * must use this one constant.
	 */
	static final String PASSWORD = "secret1";
	private final Host host = new Host();

	/**
	 * Job 1: a record opened from the feed shows its text, place and photo, its comments with replies,
	 * by pages; a notification opens it at the page of its comment, scrolled to it (a phone-sized screen).
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void opensARecordWithCommentsRepliesAndPagesAndScrollsToANotifiedOne() {
		String[] b = wireUser("乙");
		String[] a = wireUser("甲");
		String rid = post(a, "湖边散步");
		// Twenty first-level comments from b make two pages of ten, which is why the detail is
		// awaited at 10 groups and again at 20 after onLoadMore.
		for (int i = 1; i <= 20; i++) {
			comment(b, rid, a[0], "c" + i, "0");
		}
		// The reply goes under the first comment of page 0 in server order, so group 0 in the
		// detail is expected to carry exactly one child showing "r1".
		reply(a, rid, comments(a, rid, 0).getJSONObject(0), "r1");
		FriendTrendsActivity feed = login(a);
		TrendsDetailsActivity detail = open(feed, "湖边散步");
		ExpandableListView list = detail.findViewById(R.id.listView);
		host.until(() -> list.getExpandableListAdapter().getGroupCount() == 10, WAIT);
		assertEquals("西湖", ((TextView) detail.findViewById(R.id.location)).getText().toString());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// getChildView with a null convertView builds the reply row on its own, so its text can be
		// searched even if the list has not laid it out.
		assertTrue(find(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), "r1") != null);
		detail.findViewById(R.id.singleImg).performClick();
		// Tapping the single photo must show a popup window over the detail.
		assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		detail.onLoadMore();
		host.until(() -> list.getExpandableListAdapter().getGroupCount() == 20, WAIT);

		detail.findViewById(R.id.goBack).performClick();
		MainActivity main = host.waitFor(MainActivity.class, WAIT);
		main.findViewById(R.id.tab_message).performClick();
		MessageActivity message = (MessageActivity) main.getLocalActivityManager().getActivity("tab3");
		message.findViewById(R.id.message_tab_inform).performClick();
		host.step();
		ListView informs = message.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_ListView);
		host.until(() -> informs.getAdapter().getCount() > 10, WAIT);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger taps the notification
		// Position 6 with id 5: the list position is one more than the item index, as with a
		// single header row, and that notification must lead to comment c15 on the second page.
		informs.performItemClick(null, 1 + 5, 5);
		ExpandableListView notified = host.waitFor(TrendsDetailsActivity.class, WAIT).findViewById(R.id.listView);
		// The notified detail holds one page of ten groups, and its first laid-out child must show
		// c15, which means the list was scrolled to that comment.
		host.until(() -> notified.getExpandableListAdapter().getGroupCount() == 10 && find(notified.getChildAt(0), "c15") != null, WAIT);
	}

	/** Job 2: like and unlike with the heads; the count cell opens the likes list, by pages; a row opens the user. */
	@Test
	public void likesAndUnlikesWithHeadsAndTheLikesList() {
		String[] a = wireUser("甲"), b = wireUser("乙");
		String rid = post(a, "今天晴");
		like(a, rid);
		like(b, rid);
		for (int i = 0; i < 10; i++) {
			// a, b and ten passers-by make twelve likers, more than one page of ten in the likes
			// list.
			like(wireUser("路人" + i), rid);
		}
		// Befriending a puts a's record in b's feed, so b can open it through the UI.
		befriend(b, a[0]);
		TrendsDetailsActivity detail = open(login(b), "今天晴");
		GridView heads = detail.findViewById(R.id.praiseHeadGrid);
		// The grid's ninth child is the count cell, which opens the likes list instead of a user.
		heads.getChildAt(8).performClick();
		LikeListActivity likes = host.waitFor(LikeListActivity.class, WAIT);
		ListView rows = likes.findViewById(R.id.listView);
		ListAdapter liked = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		host.until(() -> liked.getCount() == 10, WAIT);
		String server = System.getProperty("doing.server");
		try {
			System.setProperty("doing.server", "http://127.0.0.1:1/"); // a pull that fails: the next one asks for the same page
			likes.onLoadMore();
		} finally {
			System.setProperty("doing.server", server);
		}
		// Gives the failed pull time to finish before the retry, so the retry runs against the
		// restored server.
		host.pump(1500);
		likes.onLoadMore();
		// After the retry fetches the page again, all twelve likers are shown and a's row is among
		// them.
		host.until(() -> liked.getCount() == 12 && find(rows, "甲") != null, WAIT);
		find(rows, "甲").performClick();
		assertEquals(a[0], host.waitFor(HomePageOtherActivity.class, WAIT).getIntent().getStringExtra("id"));

		detail.findViewById(R.id.praise).performClick(); // my like is not among the heads
		// b liked the record on the wire, so this first tap unlikes: twelve becomes eleven.
		host.until(() -> likers(a, rid).size() == 11, WAIT);
		detail.findViewById(R.id.praise).performClick();
		// Checked without waiting: the heads grid puts b's head first as soon as the tap is
		// handled, before the server answers.
		assertEquals(b[0], ((Like) heads.getAdapter().getItem(0)).getAuthor_id());
		// The server must also list b first once the like lands.
		host.until(() -> likers(a, rid).size() == 12 && likers(a, rid).getJSONObject(0).getString("author_id").equals(b[0]), WAIT);
		detail.findViewById(R.id.praise).performClick();
		host.until(() -> likers(a, rid).size() == 11, WAIT);
	}

	/** Job 3: a comment from the feed and a private reply from the detail: shown at once and after a reload. */
	@Test
	public void commentsFromTheFeedAndRepliesPrivatelyFromTheDetail() {
		String[] a = wireUser("甲");
		// c takes no part in the scene; it is only there to check later that a private reply stays
		// hidden from a third user.
		String[] c = wireUser("丙");
		String rid = post(a, "求评论");
		comment(a, rid, a[0], "甲先说", "0");
		String[] b = wireUser("乙");
		befriend(b, a[0]);
		FriendTrendsActivity feed = login(b);
		ViewGroup feedList = feed.findViewById(R.id.listView);
		host.until(() -> row(feedList, "求评论") != null, WAIT);
		row(feedList, "求评论").findViewById(R.id.shareAndReview).performClick();
		AccountSteps.popup().findViewById(R.id.review).performClick();
		send(host.waitFor(PopWindowInput.class, WAIT), "列表里评论", false);
		// In the feed a record's comments are children of its group, so a's comment plus the new
		// one make 2.
		host.until(() -> ((ExpandableListView) feedList).getExpandableListAdapter().getChildrenCount(0) == 2, WAIT);
		host.until(() -> comments(a, rid, 0).size() == 2, WAIT);

		TrendsDetailsActivity detail = open(feed, "求评论");
		host.until(() -> find(detail.findViewById(R.id.listView), "列表里评论") != null, WAIT);
		// Tapping a comment opens the input to reply to it; send with locked true taps
		// R.id.visible first, which turns the reply private.
		find(detail.findViewById(R.id.listView), "甲先说").performClick();
		send(host.waitFor(PopWindowInput.class, WAIT), "悄悄话", true);
		host.until(() -> adapter(detail).getChildrenCount(0) == 1, WAIT);
		// The record owner a sees the private reply on the server, while c, checked on the next
		// line, sees none.
		host.until(() -> comments(a, rid, 0).getJSONObject(0).getJSONObject("data_value").getJSONArray("comment_second_array").size() == 1, WAIT);
		assertEquals(0, comments(c, rid, 0).getJSONObject(0).getJSONObject("data_value").getJSONArray("comment_second_array").size());
		feed.onRefresh();
		// After a reload the feed group holds both comments and the private reply, 3 children in
		// all.
		host.until(() -> ((ExpandableListView) feedList).getExpandableListAdapter().getChildrenCount(0) == 3, WAIT);
	}

	/** Job 4: delete my comment, my reply (copy popup) and my record (share sheet); copy a comment. */
	@Test
	public void deletesMyCommentReplyAndRecordAndCopiesAComment() {
		String[] b = wireUser("乙");
		String[] a = wireUser("甲");
		String rid = post(a, "要删的");
		comment(a, rid, a[0], "我的评论", "0");
		comment(b, rid, a[0], "乙的评论", "0");
		// The reply goes under the comment at index 1 of page 0 in server order.
		reply(a, rid, comments(a, rid, 0).getJSONObject(1), "我的回复");
		FriendTrendsActivity feed = login(a);
		TrendsDetailsActivity detail = open(feed, "要删的");
		View list = detail.findViewById(R.id.listView);
		host.until(() -> find(list, "我的回复") != null, WAIT);

		// A long click on someone else's comment offers copy; the clipboard must then hold exactly
		// the comment text.
		find(list, "乙的评论").performLongClick();
		AccountSteps.popup().findViewById(R.id.copy).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("乙的评论", clip.getText().toString());
		find(list, "我的回复").performLongClick();
		AccountSteps.popup().findViewById(R.id.delete).performClick();
		find(list, "我的评论").performClick();
		AccountSteps.popup().findViewById(R.id.ok).performClick();
		// Deleting my comment and my reply leaves one comment on the server, with no replies under
		// it.
		host.until(() -> comments(a, rid, 0).size() == 1, WAIT);
		host.until(() -> comments(a, rid, 0).getJSONObject(0).getJSONObject("data_value").getJSONArray("comment_second_array").isEmpty(), WAIT);

		detail.findViewById(R.id.rightBtn).performClick();
		// Item 2 of the sheet deletes the record: the detail must close, the feed must empty, and
		// the server's Follow-2 for a must return no data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		host.until(() -> detail.isDestroyed() && feedGroups(feed) == 0, WAIT);
		host.until(() -> call("Follow-2", a[1], data("first_time", "0", "page", "0")).getJSONArray("data").isEmpty(), WAIT);
	}

	/** Job 5: forward from the feed (the feed shows it), share through the share sheet. */
	@Test
	public void forwardsFromTheFeedAndShares() {
		String[] a = wireUser("甲");
		String rid = post(a, "好风景");
		FriendTrendsActivity feed = login(a);
		ViewGroup feedList = feed.findViewById(R.id.listView);
		host.until(() -> row(feedList, "好风景") != null, WAIT);
		row(feedList, "好风景").findViewById(R.id.shareAndReview).performClick();
		AccountSteps.popup().findViewById(R.id.share).performClick();
		send(host.waitFor(PopWindowInput.class, WAIT), "转给大家", false);
		// The forward shows at once as a local entry; the wait ends only when the feed has two
		// groups and the top one is no longer local, meaning the server's version replaced it.
		host.until(() -> feedGroups(feed) == 2 && !top(feed).isLocal(), WAIT);
		android.app.NotificationManager nm = (android.app.NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("转发完成", shadowOf(nm).getNotification(1234).tickerText.toString());
		// The notification's channel must be registered with the manager, or it would not be shown
		// on 8.0 and later.
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1234).getChannelId())); // shown on 8.0 and later
		assertNotNull(shadowOf(nm).getNotification(1234).contentView);
		assertEquals("1", top(feed).getData_value().getIs_forward());
		assertEquals(rid, top(feed).getData_value().getForward_record_entity().getData_value().getRecord_id());
		ResultTrendsEntity shown = top(feed);
		feed.onRefresh();
		// Reloading must bring a different top object that is still marked as a forward.
		host.until(() -> top(feed) != shown && "1".equals(top(feed).getData_value().getIs_forward()), WAIT);

		TrendsDetailsActivity detail = open(feed, "好风景");
		detail.findViewById(R.id.rightBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 of the sheet shares: the app starts a chooser, and the intent wrapped inside it
		// carries the text.
		Intent sent = host.asked(Intent.ACTION_CHOOSER, WAIT).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("好风景\n"));
		// The shared text begins with the record's text and a line break and ends with the share
		// link for this record id.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("shareRecord?r_id=" + rid));
	}

	/** Rules the jobs rest on: a forward shown before the server answers has its time in seconds. */
	@Test
	public void aLocalForwardIsTimedInSeconds() {
		// A bare entity holding only a record id is enough for transTrends to build the local
		// forward.
		ResultTrendsEntity original = JSON.parseObject("{\"data_value\":{\"record_id\":\"1\"}}", ResultTrendsEntity.class);
		long time = Long.parseLong(AdapterUtils.transTrends(original, "x", Host.app()).getData_value().getTime());
		// The local time must be seconds: current milliseconds divided by 1000 must lie within 5
		// of it.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 5);
	}

	// --- steps ---

	/** Logs the wire user in through the app's start and DoingLoginActivity; returns the friend feed. */
	private FriendTrendsActivity login(String[] user) {
		AccountSteps.login(host, user[2], PASSWORD);
		MainActivity main = host.waitFor(MainActivity.class, WAIT);
		// Tab "tab0" of MainActivity's LocalActivityManager holds the friend feed.
		return (FriendTrendsActivity) main.getLocalActivityManager().getActivity("tab0");
	}

	/** Taps the feed row showing the text; returns the details. */
	private TrendsDetailsActivity open(FriendTrendsActivity feed, String text) {
		ViewGroup list = feed.findViewById(R.id.listView);
		// Feed rows arrive asynchronously, so the wait must come before the click.
		host.until(() -> row(list, text) != null, WAIT);
		row(list, text).performClick();
		return host.waitFor(TrendsDetailsActivity.class, WAIT);
	}

	/**
	 * Sends text from the comment or forward input; locked makes the message private.
	 */
	private static void send(PopWindowInput input, String text, boolean locked) {
		if (locked) {
			input.findViewById(R.id.visible).performClick();
		}
		AccountSteps.touch(input.findViewById(R.id.inputSend));
		// The send is first touched with an empty field, and idling the main looper runs anything
		// it posted, so a send of empty text would happen here, before the text is set.
		shadowOf(Looper.getMainLooper()).idle(); // nothing typed: nothing is sent
		((EditText) input.findViewById(R.id.et_reply)).setText(text);
		input.findViewById(R.id.inputSend).performClick();
	}

	private static ExpandableListAdapter adapter(TrendsDetailsActivity detail) {
		return ((ExpandableListView) detail.findViewById(R.id.listView)).getExpandableListAdapter();
	}

	private static int feedGroups(FriendTrendsActivity feed) {
		return ((ExpandableListView) feed.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount();
	}

	private static ResultTrendsEntity top(FriendTrendsActivity feed) {
		return (ResultTrendsEntity) ((ExpandableListView) feed.findViewById(R.id.listView)).getExpandableListAdapter().getGroup(0);
	}

	/** The list's row that shows the text. */
	private static View row(ViewGroup list, String text) {
		// Only children a list has laid out are searched, so a row off screen is not found; this
		// is why the class asks for a tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The text view under v that shows the text (a reply's after "甲回复乙："). */
	private static View find(View v, String text) {
		// Matches the exact text or text ending in a full-width colon plus it, so "r1" finds
		// "甲回复乙：r1".
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString()) || ((TextView) v).getText().toString().endsWith("：" + text))) {
			return v;
		}
		// The loop condition checks for ViewGroup, so a plain view just ends the search.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// --- other users, on the wire as their apps would send ---

	static JSONObject call(String op, String session, Object data) {
		JSONObject body = new JSONObject();
		body.put("operation", op);
		// The key field repeats the operation name.
		body.put("key", op);
		body.put("session", session);
		body.put("data", data);
		try {
			// With setDoOutput the connection sends a POST; the request goes out when the body is
			// written and the reply is read.
			HttpURLConnection c = (HttpURLConnection) new URL(NetOperacationUtils.serverUrl("http://203.0.113.10:8000/records/recordOpt")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(body.toJSONString().getBytes(UTF_8));
			JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
			// Any non-zero result_code fails the test, with the whole reply as the message.
			assertEquals(reply.toJSONString(), 0, reply.getIntValue("result_code"));
			return reply;
		} catch (java.io.IOException e) {
			// I/O failures become unchecked, so the wire helpers and lambdas need not declare
			// them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes alternating keys and values, so data("a", "1", "b", "2") gives {"a":"1","b":"2"}; an
	 * odd count throws on pairs[i + 1].
	 */
	private static JSONObject data(String... pairs) {
		JSONObject data = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/** A user registered with Account-1 and Account-2 (password PASSWORD); returns {u_id, session, doing}. */
	static String[] wireUser(String nickname) {
		// user_info comes back as a JSON string and is parsed a second time; the session sits
		// under data.
		JSONObject reply = call("Account-1", "", data("account", "", "account_type", "0", "nickname", StringUtils.encode64String(nickname)));
		JSONObject user = JSON.parseObject(reply.getString("user_info"));
		String session = reply.getJSONObject("data").getString("session");
		// Account-2 uses the registration session to set the MD5 password, which lets
		// DoingLoginActivity log this user in.
		call("Account-2", "", data("register_session", session, "doing", user.getString("doing"), "password", StringUtils.getMD5(PASSWORD)));
		return new String[] { user.getString("u_id"), session, user.getString("doing") };
	}

	/** Record-1: a public record with the text, the place 西湖 and one photo; returns its id. */
	static String post(String[] user, String text) {
		// A fresh data_key from System.nanoTime() makes each posted record distinct.
		JSONObject data = data("data_key", "k" + System.nanoTime(), "content", StringUtils.encode64String(text), "visible_type", "0",
				"location", StringUtils.encode64String("西湖"), "msg_type", "0");
		data.put("photo_array", JSON.parseArray("[{\"photo_url\":\"p.jpg\"}]"));
		return call("Record-1", user[1], data).getJSONObject("data").getString("record_id");
	}

	static void comment(String[] user, String rid, String ruid, String text, String visible) {
		call("Record-2", user[1], data("data_key", "k" + System.nanoTime(), "record_id", rid, "record_uid", ruid,
				"content", StringUtils.encode64String(text), "visible_type", visible, "msg_type", "0"));
	}

	/** Record-3: a reply to a first-level comment (a ReplyEntity of Comment-1). */
	static void reply(String[] user, String rid, JSONObject comment, String text) {
		JSONObject c = comment.getJSONObject("data_value");
		call("Record-3", user[1], data("data_key", "k" + System.nanoTime(), "record_id", rid, "comment_id", c.getString("comment_id"),
				"comment_uid", c.getString("comment_uid"), "comment_second_id", "", "comment_second_uid", "", "floor", "0",
				"content", StringUtils.encode64String(text), "visible_type", "0", "msg_type", "0"));
	}

	static JSONArray comments(String[] user, String rid, int page) {
		return call("Comment-1", user[1], data("record_id", rid, "page", "" + page)).getJSONArray("data");
	}

	static void like(String[] user, String rid) {
		call("Record-4", user[1], data("record_id", rid));
	}

	static JSONArray likers(String[] user, String rid) {
		JSONArray all = new JSONArray();
		// Page 0 is always read; reading goes on while every page so far was full. With 12 likers,
		// page 0 gives 10, page 1 gives 2, and 12 is not 20, so it stops; with exactly 10, an
		// empty page 1 ends it.
		for (int page = 0; page == 0 || all.size() == page * 10; page++) {
			all.addAll(call("RecordLike-1", user[1], data("record_id", rid, "page", "" + page)).getJSONArray("data"));
		}
		return all;
	}

	static void befriend(String[] user, String uid) {
		// Makes user a friend of uid, which brings uid's records into user's feed in these tests.
		call("Friend-1", user[1], data("friend_uid", uid, "type", "1", "is_private", "0"));
	}

	/** Jobs 2 and 5: the comment, forward, delete and like services, restarted by the system without an intent after their process was killed, stop. */
	@Test
	public void commentForwardDeleteAndLikeServicesRestartedWithoutAnIntentStop() {
		for (android.app.Service service : new android.app.Service[] { org.robolectric.Robolectric.setupService(com.renleren.doing.service.ReviewService.class),
				org.robolectric.Robolectric.setupService(com.renleren.doing.service.TransService.class),
				org.robolectric.Robolectric.setupService(com.renleren.doing.service.DeleteService.class),
				org.robolectric.Robolectric.setupService(com.renleren.doing.service.PraiseService.class) }) {
			// A null intent is what the system passes to a sticky service it restarts; each
			// service must then stop itself.
			service.onStartCommand(null, 0, 2);
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}
}
