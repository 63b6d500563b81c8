/*
 * Drives the app's square screens end to end under Robolectric, against the server named by the
 * doing.server property. Each test first seeds users, topics and records through wire calls made
 * with DetailTest.call. It then logs a user in through the UI, opens the square tab and acts on
 * the screens as a user would. The Host field steps the main looper and polls with until and
 * waitFor, so every check on list content waits for the asynchronous loads to land. Private steps
 * build the wire payloads and read rows back as ResultTrendsEntity groups or ResultTopicListEntity
 * items, and two tests start UploadTopicService and CreateTopicService directly.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import com.renleren.doing.activity.EditTopicActivity;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.ImageSelectActivty;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.activity.SquareActivity;
import com.renleren.doing.activity.lowest.SquareHotActivity;
import com.renleren.doing.activity.lowest.SquareNearActivity;
import com.renleren.doing.activity.lowest.SquareNewActivity;
import com.renleren.doing.activity.lowest.SquarePushActivity;
import com.renleren.doing.activity.lowest.SquareTopActivity;
import com.renleren.doing.activity.lowest.SquareTopicDetailActivity;
import com.renleren.doing.activity.lowest.SquareTopicDetailDefultActivity;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.ResultTopicListEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendCreateTopicEntity;
import com.renleren.doing.service.CreateTopicService;
import com.renleren.doing.service.UploadTopicService;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.PopWindowInput;
import com.renleren.doing.view.listview.XExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 9: the square: topics, lists, week rank, topic details and joining a topic. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	/**
	 * Shared with AccountSteps, so every poll in this class gives up after the same time limit.
	 */
	static final long WAIT = AccountSteps.WAIT;
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own Host, which
	 * tracks the current activity, steps the looper and answers started intents.
	 */
	private final Host host = new Host();

	/** Job 1: the square lists the topics with their counts and the tiles; a topic opens its details. */
	@Test
	public void squareListsTopics() throws Exception {
		// Seed data goes through wire calls before the app opens, so the square's first load
		// already sees one topic with one joined record.
		JSONObject red = user("小红", "女");
		String topic = topic(red, "周末去哪");
		join(red, topic, "去爬山");
		SquareActivity square = square();
		// The square list carries header or footer views, so rows are read from the wrapped
		// adapter, where position 0 is the first topic rather than a header.
		ListAdapter topics = wrapped((ListView) square.findViewById(R.id.listview));
		host.until(() -> topics.getCount() > 0, WAIT);
		View row = topics.getView(0, null, null);
		assertEquals("周末去哪", text(row, R.id.nickName));
		// One join by one user gives the participant count "1人参与".
		assertEquals("1人参与", text(row, R.id.otherTv));
		assertEquals("热门内容", ((TextView) square.findViewById(R.id.newTxt)).getText().toString());
		assertEquals("最新动态", ((TextView) square.findViewById(R.id.comtentTxt)).getText().toString());
		row.performClick();
		SquareTopicDetailActivity detail = host.waitFor(SquareTopicDetailActivity.class, WAIT);
		assertEquals("周末去哪", text(detail.getWindow().getDecorView(), R.id.topicContent));
		ExpandableListView records = (ExpandableListView) detail.findViewById(R.id.listView);
		// The detail list fills asynchronously; one group stands for the single joined record.
		host.until(() -> groups(records) == 1, WAIT);
		assertEquals("去爬山", content(records, 0));
	}

	/** Job 2: create a topic with a camera picture (single mode picker); the square then shows the server's topic. */
	@Test
	public void createTopic() throws Exception {
		SquareActivity square = square();
		square.findViewById(R.id.createTopic).performClick();
		View pop = AccountSteps.popup();
		// Touching send with an empty name and no picture must leave the popup showing; host.step
		// runs any posted work before the check.
		AccountSteps.touch(pop.findViewById(R.id.inputSend));
		host.step();
		assertTrue("no name, no picture: nothing sent", shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		((EditText) pop.findViewById(R.id.input)).setText("一起跑步");
		pop.findViewById(R.id.img).performClick();
		// The picture comes from the picker's camera cell; the returned file is kept for the byte
		// comparison at the end.
		File picture = camera(host.waitFor(ImageSelectActivty.class, WAIT));
		// Send only becomes clickable once both text and picture are set, so the test waits for
		// that before clicking.
		host.until(() -> pop.findViewById(R.id.inputSend).isClickable(), WAIT);
		pop.findViewById(R.id.inputSend).performClick();
		ListAdapter topics = wrapped((ListView) square.findViewById(R.id.listview));
		// The first item appears at once as a local row with an empty id, so waiting for a
		// non-empty topic_id waits for the server's topic to replace it.
		host.until(() -> topics.getCount() > 0 && ((ResultTopicListEntity) topics.getItem(0)).getTopic_id().length() > 0, WAIT);
		ResultTopicListEntity t = (ResultTopicListEntity) topics.getItem(0);
		assertEquals("一起跑步", StringUtils.decode64String(t.getContent()));
		// Compares the camera file byte for byte with the big picture fetched back from the
		// server.
		assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), AccountTest.fetch(t.getBig_picture())));
	}

	/** Job 3: new and recommended lists page by page (no page skipped), and the sex filter starts them over. */
	@Test
	public void listsPageAndFilter() throws Exception {
		// Red posts 11 records and blue posts 1, giving 12, which is more than one page of ten.
		JSONObject red = user("小红", "女"), blue = user("小蓝", "男");
		for (int i = 0; i < 11; i++) {
			post(red, "日记" + i, null);
		}
		post(blue, "蓝的日记", null);
		SquareActivity square = square();
		// new (all): 蓝的日记, 日记10 ... 日记2, then 日记1; filtered to 女. recommended (女 kept): 日记10 ... 日记1, then 日记0; filtered to 男
		Object[][] runs = { { R.id.comtent, SquareNewActivity.class, "日记1", R.id.woman, "日记10" },
				{ R.id.push, SquarePushActivity.class, "日记0", R.id.man, "蓝的日记" } };
		// Each run holds the button, the list activity class, the expected content of row 10 (the
		// first row of page two), the filter button and the expected first row after filtering.
		for (Object[] run : runs) {
			square.findViewById((Integer) run[0]).performClick();
			Activity list = host.waitFor((Class<? extends Activity>) run[1], WAIT);
			ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.listView);
			// The first page must hold exactly ten groups before asking for more.
			host.until(() -> groups(rows) == 10, WAIT);
			((XExpandableListView.IXListViewListener) list).onLoadMore();
			host.until(() -> groups(rows) > 10, WAIT);
			// Example: in new, page one holds 蓝的日记 and 日记10 down to 日记2, so row 10 must be 日记1; a
			// skipped page would put 日记0 there or leave it empty.
			assertEquals(run[2], content(rows, 10));
			list.findViewById(R.id.tvFiltrate).performClick();
			AccountSteps.popup().findViewById((Integer) run[3]).performClick();
			// Filtering restarts the list, so it holds at most ten rows and a new first row; for
			// new filtered to 女 the blue record drops out and 日记10 leads.
			host.until(() -> groups(rows) <= 10 && run[4].equals(content(rows, 0)), WAIT);
			// Going back to MainActivity lets the next run open its list from the square again.
			list.findViewById(R.id.goBack).performClick();
			host.waitFor(MainActivity.class, WAIT);
		}
	}

	/** Job 3: hot puts the liked before the unliked; near says so without a position, then orders by distance from the stored one; a reply from a list. */
	@Test
	public void hotNearAndReply() throws Exception {
		JSONObject red = user("小红", "女"), blue = user("小蓝", "男");
		// Both posts share longitude 100.0; far sits at latitude 10.5 and the other at 10.0.
		String far = post(red, "远处", new double[] { 100.0, 10.5 });
		String liked = post(blue, "近处", new double[] { 100.0, 10.0 });
		JSONObject like = new JSONObject();
		like.put("record_id", liked);
		// Sends Record-4 with the second record's id under red's session; the test then expects
		// that record above the other one in hot.
		DetailTest.call("Record-4", red.getString("session"), like);
		SquareActivity square = square();
		square.findViewById(R.id.newP).performClick();
		SquareHotActivity hot = host.waitFor(SquareHotActivity.class, WAIT);
		ExpandableListView hotRows = (ExpandableListView) hot.findViewById(R.id.listView);
		// Waits until the far record is listed, so both indexes exist when they are compared.
		host.until(() -> index(hotRows, far) >= 0, WAIT);
		assertTrue(index(hotRows, liked) >= 0 && index(hotRows, liked) < index(hotRows, far));
		hot.findViewById(R.id.goBack).performClick();
		host.waitFor(MainActivity.class, WAIT);

		square.findViewById(R.id.near).performClick();
		SquareNearActivity near = host.waitFor(SquareNearActivity.class, WAIT);
		// Before any location fix, opening near shows this toast.
		assertEquals("未开启定位", ShadowToast.getTextOfLatestToast());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(100.0);
		here.setLatitude(10.4);
		// The simulated fix at latitude 10.4 is stored through SharePerfenceUtils, and the until
		// below checks for a non-empty stored latitude.
		shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		host.until(() -> SharePerfenceUtils.getInstance(near).getAtitude().length() > 0, WAIT);
		// Refreshes only after the position is stored, so the request carries it.
		near.onRefresh();
		ExpandableListView rows = (ExpandableListView) near.findViewById(R.id.listView);
		host.until(() -> groups(rows) >= 2, WAIT);
		// Example: far is 0.1 degrees of latitude from 10.4, about 11.1 km, while the other is 0.4
		// degrees away, about 44.5 km, so far is row 0.
		assertEquals(far, record(rows, 0).getData_value().getRecord_id());
		assertEquals(liked, record(rows, 1).getData_value().getRecord_id());
		assertEquals("11.1km", record(rows, 0).getData_value().getDistance());

		// Builds a fresh group view from the adapter and clicks its share-and-review button there,
		// without relying on laid-out list children.
		View group = rows.getExpandableListAdapter().getGroupView(0, true, null, rows);
		group.findViewById(R.id.shareAndReview).performClick();
		AccountSteps.popup().findViewById(R.id.review).performClick();
		PopWindowInput input = host.waitFor(PopWindowInput.class, WAIT);
		((EditText) input.findViewById(R.id.et_reply)).setText("真远");
		input.findViewById(R.id.inputSend).performClick();
		// The reply shows up as the first child of group 0, and the record's reply_count becomes
		// "1".
		host.until(() -> rows.getExpandableListAdapter().getChildrenCount(0) == 1, WAIT);
		assertEquals("1", record(rows, 0).getData_value().getReply_count());
	}

	/** Job 4: the week rank orders who posted this week by the likes and replies they got, marks the first three, and a row opens the user. */
	@Test
	public void weekRank() throws Exception {
		JSONObject[] users = new JSONObject[4];
		String[] records = new String[4];
		for (int i = 0; i < 4; i++) {
			users[i] = user("用户" + i, "男");
			// Four users, each with one post this week.
			records[i] = post(users[i], "本周" + i, null);
		}
		// replies this week: 40, 30, 20 and 10, more than the other tests' users get
		for (int i = 0; i < 4; i++) {
			// Example: user 0 gets 40 replies and user 3 gets 10, so the rank must list 用户0 to 用户3
			// in that order.
			for (int j = 0; j < 40 - 10 * i; j++) {
				JSONObject reply = new JSONObject();
				reply.put("record_id", records[i]);
				reply.put("content", StringUtils.encode64String("顶"));
				// Each reply is sent under the record owner's own session.
				DetailTest.call("Record-2", users[i].getString("session"), reply);
			}
		}
		// The button with id hot opens SquareTopActivity, the week rank, while newP opens the hot
		// list.
		square().findViewById(R.id.hot).performClick();
		SquareTopActivity rank = host.waitFor(SquareTopActivity.class, WAIT);
		ListAdapter rows = wrapped((ListView) rank.findViewById(R.id.listView));
		host.until(() -> rows.getCount() >= 4, WAIT);
		for (int i = 0; i < 4; i++) {
			View row = rows.getView(i, null, null);
			assertEquals("用户" + i, text(row, R.id.nickName));
			// Only the first three rows show the ic_num badge; the fourth hides it.
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ic_num).getVisibility());
		}
		// The fourth row shows its place as the text "4" instead of a badge.
		assertEquals("4", text(rows.getView(3, null, null), R.id.ic_num_more));
		rows.getView(0, null, null).performClick();
		HomePageOtherActivity page = host.waitFor(HomePageOtherActivity.class, WAIT);
		// A rank row opens HomePageOtherActivity with the user's u_id in the "id" extra.
		assertEquals(users[0].getString("u_id"), page.getIntent().getStringExtra("id"));
	}

	/** Job 5: topic details page older records ("1", can_loadmore) and fetch newer ones ("0") on refresh. */
	@Test
	public void topicDetailsPaging() throws Exception {
		JSONObject red = user("小红", "女");
		String topic = topic(red, "晒晒早餐");
		for (int i = 0; i < 12; i++) {
			// Twelve joined records, 早餐0 first and 早餐11 last.
			join(red, topic, "早餐" + i);
		}
		SquareTopicDetailActivity detail = firstTopic();
		ExpandableListView rows = (ExpandableListView) detail.findViewById(R.id.listView);
		host.until(() -> groups(rows) == 10, WAIT);
		detail.onLoadMore();
		// The second load adds the two older records, for 12.
		host.until(() -> groups(rows) == 12, WAIT);
		detail.onLoadMore();
		// A third load finds nothing older; pumping 500 ms and still counting 12 shows an empty
		// page adds no rows and no duplicates.
		host.pump(500);
		assertEquals(12, groups(rows));
		join(red, topic, "早餐12");
		// Refresh asks for records newer than the top one, bringing in 早餐12.
		detail.onRefresh();
		host.until(() -> groups(rows) == 13, WAIT);
		// Example: row 0 is 早餐12 and row 12 is 早餐0, newest first.
		for (int i = 0; i < 13; i++) {
			assertEquals("早餐" + (12 - i), content(rows, i));
		}
	}

	/** Job 5: someone joins my topic; its notification opens SquareTopicDetailDefultActivity (Topic-4, then Topic-2). */
	@Test
	public void topicFromNotification() throws Exception {
		JSONObject me = user("小方", "男"), red = user("小红", "女");
		// The other user joining my topic gives me a notification to open.
		join(red, topic(me, "我的话题"), "我来了");
		// Logs in as the topic's owner rather than a fresh user.
		square(me);
		MainActivity main = (MainActivity) host.current();
		main.findViewById(R.id.tab_message).performClick();
		// The message tab runs as the "tab3" child activity of MainActivity's
		// LocalActivityManager.
		MessageActivity message = (MessageActivity) main.getLocalActivityManager().getActivity("tab3");
		message.findViewById(R.id.message_tab_inform).performClick();
		// Stepping lets the inform fragment attach before its view is read.
		host.step();
		ListView informs = (ListView) message.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_ListView);
		host.until(() -> informs.getChildCount() > 1, WAIT);
		// Waits for more than one child, then clicks the child at position 1.
		informs.performItemClick(informs.getChildAt(1), 1, 0);
		SquareTopicDetailDefultActivity detail = host.waitFor(SquareTopicDetailDefultActivity.class, WAIT);
		ExpandableListView rows = (ExpandableListView) detail.findViewById(R.id.listView);
		host.until(() -> groups(rows) == 1, WAIT);
		assertEquals("我的话题", text(detail.getWindow().getDecorView(), R.id.topicContent));
		// One participant and one view, joined by a tab.
		assertEquals("1人参与\t1次浏览", text(detail.getWindow().getDecorView(), R.id.topicState));
		assertEquals("我来了", content(rows, 0));
		detail.findViewById(R.id.joinTopic).performClick();
		EditTopicActivity edit = host.waitFor(EditTopicActivity.class, WAIT);
		((EditText) edit.findViewById(R.id.content)).setText("我也来");
		edit.findViewById(R.id.send).performClick();
		host.waitFor(SquareTopicDetailDefultActivity.class, WAIT);
		// Right after send, the top row is the local copy, carrying the nickname from shared
		// preferences.
		assertTrue(record(rows, 0).isLocal());
		assertEquals(SharePerfenceUtils.getInstance(detail).getNickName(), record(rows, 0).getData_value().getNickname());
		host.until(() -> !record(rows, 0).isLocal(), WAIT); // the join is sent before the next test starts
	}

	/** Job 6: join a topic with 8 photos (no "add" cell sent) also to the feed; the local row is replaced by the server's record. */
	@Test
	public void joinTopic() throws Exception {
		JSONObject red = user("小红", "女");
		String topic = topic(red, "拍拍天空");
		SquareTopicDetailActivity detail = firstTopic();
		detail.findViewById(R.id.joinTopic).performClick();
		EditTopicActivity edit = host.waitFor(EditTopicActivity.class, WAIT);
		// Touching send with no text and no photo must keep the edit screen current.
		AccountSteps.touch(edit.findViewById(R.id.send));
		host.step();
		assertEquals("no text, no photo: nothing sent", edit, host.current());
		((EditText) edit.findViewById(R.id.content)).setText("八张天空");
		GridView photos = (GridView) edit.findViewById(R.id.photoView);
		for (int i = 0; i < 8; i++) {
			// After i photos, cell i is the add cell, so each loop adds one more camera picture
			// and returns to the edit screen.
			photos.getAdapter().getView(i, null, photos).performClick();
			camera(host.waitFor(ImageSelectActivty.class, WAIT));
			host.waitFor(EditTopicActivity.class, WAIT);
		}
		((CompoundButton) edit.findViewById(R.id.switchBtn)).setChecked(true);
		edit.findViewById(R.id.send).performClick();
		host.waitFor(SquareTopicDetailActivity.class, WAIT);
		ExpandableListView rows = (ExpandableListView) detail.findViewById(R.id.listView);
		assertTrue(record(rows, 0).isLocal());
		// Eight photos are kept, with no add cell among them.
		assertEquals(8, record(rows, 0).getData_value().getPhoto_array().size());
		// Waits for the server's record to replace the local row.
		host.until(() -> !record(rows, 0).isLocal(), WAIT);
		ResultTrendsEntity r = record(rows, 0);
		assertEquals(8, r.getData_value().getPhoto_array().size());
		// The eighth photo is now an http address rather than a local path.
		assertTrue(r.getData_value().getPhoto_array().get(7).getBig_picture().startsWith("http"));
		JSONObject newest = new JSONObject();
		newest.put("first_time", "0");
		newest.put("page", "0");
		newest.put("sex", "全部");
		// Asks Square-3 for page 0 across all sexes; its first row must be the joined record.
		JSONArray square3 = DetailTest.call("Square-3", red.getString("session"), newest).getJSONArray("data");
		assertEquals(r.getData_value().getRecord_id(), square3.getJSONObject(0).getJSONObject("data_value").getString("record_id"));
	}

	// ---- steps ----

	/** Opens the square's first topic. */
	private SquareTopicDetailActivity firstTopic() throws Exception {
		// Logs in a fresh user each call, so the list reflects everything seeded before it.
		SquareActivity square = square();
		ListAdapter topics = wrapped((ListView) square.findViewById(R.id.listview));
		host.until(() -> topics.getCount() > 0, WAIT);
		topics.getView(0, null, null).performClick();
		return host.waitFor(SquareTopicDetailActivity.class, WAIT);
	}

	/** A user registered on another phone logs in through the app (DoingLoginActivity) and shows the square tab. */
	private SquareActivity square() throws Exception {
		// Registers a new account each call, always with the same nickname and sex.
		return square(user("小方", "男"));
	}

	private SquareActivity square(JSONObject me) throws Exception {
		// Account-2 sets the MD5 of "secret1" as the password for the register session, so the UI
		// login with the doing id and "secret1" succeeds.
		JSONObject pass = new JSONObject();
		pass.put("register_session", me.getString("session"));
		pass.put("doing", me.getString("doing"));
		pass.put("password", StringUtils.getMD5("secret1"));
		DetailTest.call("Account-2", "", pass);
		// AccountSteps.login leaves MainActivity current.
		AccountSteps.login(host, me.getString("doing"), "secret1");
		MainActivity main = (MainActivity) host.current();
		main.findViewById(R.id.tab_square).performClick();
		// Stepping lets the tab's child activity start; the square runs as "tab2".
		host.step();
		return (SquareActivity) main.getLocalActivityManager().getActivity("tab2");
	}

	/** Plays the camera from the picker's camera cell; returns the picture. */
	private File camera(ImageSelectActivty picker) {
		GridView grid = (GridView) picker.findViewById(R.id.imageSelectGridView);
		// Cell 0 of the picker grid is the camera cell; its image view takes the click.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageSelectImageView).performClick();
		// Waits until the app starts an image capture intent.
		android.content.Intent asked = host.asked(MediaStore.ACTION_IMAGE_CAPTURE, WAIT);
		// Writes a green picture for the captured intent.
		File file = AccountSteps.photo(asked, Color.GREEN);
		// Answers the capture with RESULT_OK and no data intent.
		host.answer(asked, Activity.RESULT_OK, null);
		return file;
	}

	private static ListAdapter wrapped(ListView list) {
		// Throws ClassCastException if the list has no header or footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Counts 0 while the adapter is still null, so polls can start before the list is set up.
		return a == null ? 0 : a.getGroupCount();
	}

	private static ResultTrendsEntity record(ExpandableListView list, int i) {
		return (ResultTrendsEntity) list.getExpandableListAdapter().getGroup(i);
	}

	private static String content(ExpandableListView list, int i) {
		// Content travels base64 encoded and is decoded here for comparison.
		return StringUtils.decode64String(record(list, i).getData_value().getContent());
	}

	/** The row of the record in the list, or -1. */
	private static int index(ExpandableListView list, String recordId) {
		// Scans from row 0; the first matching record id wins.
		for (int i = 0; i < groups(list); i++) {
			if (record(list, i).getData_value().getRecord_id().equals(recordId)) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Another user on his own phone, through the wire contract: u_id and session. */
	private static JSONObject user(String nickname, String sex) throws Exception {
		JSONObject d = new JSONObject();
		d.put("account", "");
		d.put("account_type", "0");
		// Nicknames go out base64 encoded; account is empty and account_type "0".
		d.put("nickname", StringUtils.encode64String(nickname));
		d.put("sex", sex);
		d.put("headphoto_url", "");
		JSONObject reply = DetailTest.call("Account-1", "", d);
		// user_info arrives as a JSON string and is parsed, then the session from data is added,
		// so the result holds u_id, doing and session for the other steps.
		JSONObject u = JSON.parseObject(reply.getString("user_info"));
		u.put("session", reply.getJSONObject("data").getString("session"));
		return u;
	}

	/** A topic the user creates (Topic-3); its id. */
	private static String topic(JSONObject user, String content) throws Exception {
		JSONObject d = new JSONObject();
		// The data_key repeats the content text; the photo is a fixed name.
		d.put("data_key", content);
		d.put("content", StringUtils.encode64String(content));
		d.put("photo", "topic.jpg");
		return DetailTest.call("Topic-3", user.getString("session"), d).getJSONObject("data").getString("topic_id");
	}

	/** The user joins the topic with a text record (Record-6). */
	private static void join(JSONObject user, String topic, String content) throws Exception {
		JSONObject d = new JSONObject();
		d.put("data_key", content);
		d.put("content", StringUtils.encode64String(content));
		d.put("visible_type", "0");
		d.put("msg_type", "0");
		d.put("topic_id", topic);
		d.put("only_topic", "1");
		DetailTest.call("Record-6", user.getString("session"), d);
	}

	/** A public text record (Record-1), at a position {longitude, latitude} or none; its id. */
	private static String post(JSONObject user, String content, double[] at) throws Exception {
		JSONObject d = new JSONObject();
		d.put("data_key", content);
		d.put("content", StringUtils.encode64String(content));
		d.put("visible_type", "0");
		d.put("msg_type", "0");
		// With no position both fields are empty strings; otherwise at[0] is longitude and at[1]
		// latitude.
		d.put("longitude", at == null ? "" : String.valueOf(at[0]));
		d.put("latitude", at == null ? "" : String.valueOf(at[1]));
		return DetailTest.call("Record-1", user.getString("session"), d).getJSONObject("data").getString("record_id");
	}

	/** Joining a topic: UploadTopicService started again while sending sends the record once; an upload that fails ends it, the row pending. */
	@Test
	public void uploadTopicServiceSendsOnceAndEndsOnFailure() throws Exception {
		String topic = topic(user("小红", "女"), "天天向上");
		square();
		DbUtils db = DbUtils.create(Host.app());
		// Saves a local unsent row for the topic, built by RecordTest.localRow.
		db.save(RecordTest.localRow("我来了", "0", topic));
		ServiceController<?> s = Robolectric.buildService(UploadTopicService.class).create().startCommand(0, 1);
		// until the record is on the server, its reply not yet handled
		for (long end = System.currentTimeMillis() + WAIT; topicRecords(topic).isEmpty(); Thread.sleep(20)) {
			assertTrue("not sent", System.currentTimeMillis() < end);
		}
		// Starts the service again while the first send's reply is still pending; it must not send
		// the row a second time.
		s.startCommand(0, 2);
		host.until(() -> pending(db) == 0, WAIT);
		host.pump(500);
		// Waiting for no pending rows, then pumping, and finding exactly one record shows the row
		// went out once.
		assertEquals(1, topicRecords(topic).size());
		LocalTrendsEntity photo = RecordTest.localRow("带图的", "0", topic);
		photo.setPhotoKey("[p1]");
		// The photo path is wrapped in brackets, alongside the photo key and a count of 1.
		photo.setLocalPhoto("[" + picture(Color.RED).getPath() + "]");
		photo.setCount(1);
		db.save(photo);
		// An expired upload token makes the photo upload fail.
		SharePerfenceUtils.getInstance(Host.app()).setRecord_uploadtoken("expired");
		Service failing = Robolectric.buildService(UploadTopicService.class).create().startCommand(0, 1).get();
		// The service stops itself after the failure, and the row stays pending, so one unsent row
		// remains.
		host.until(() -> shadowOf(failing).isStoppedBySelf(), WAIT);
		assertEquals(1, pending(db));
	}

	/** Creating topics: a second started while the first uploads keeps both, each with its picture; a failed upload refreshes the square and ends; a restart without its intent ends. */
	@Test
	public void createTopicServiceKeepsEachTopicAndEndsOnFailure() throws Exception {
		SquareActivity square = square();
		// Two colors keep the pictures different byte for byte.
		File run = picture(Color.RED), swim = picture(Color.BLUE);
		ServiceController<CreateTopicService> c = Robolectric
				.buildService(CreateTopicService.class, topicIntent("跑步", run)).create().startCommand(0, 1);
		// The second start arrives while the first topic is still uploading.
		c.withIntent(topicIntent("游泳", swim)).startCommand(0, 2);
		// Both topics must reach the server, in either order.
		host.until(() -> topics().size() >= 2 && (topicText(0) + topicText(1)).matches("跑步游泳|游泳跑步"), WAIT);
		for (int i = 0; i < 2; i++) {
			// Each server topic is matched to its picture by its text.
			File picture = "跑步".equals(topicText(i)) ? run : swim;
			assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), AccountTest.fetch(topics().getJSONObject(i).getString("big_picture"))));
		}
		// an upload that fails: the square drops the topic it showed unsent
		ListAdapter shown = wrapped((ListView) square.findViewById(R.id.listview));
		square.findViewById(R.id.createTopic).performClick();
		View pop = AccountSteps.popup();
		((EditText) pop.findViewById(R.id.input)).setText("爬山");
		pop.findViewById(R.id.img).performClick();
		camera(host.waitFor(ImageSelectActivty.class, WAIT));
		host.until(() -> pop.findViewById(R.id.inputSend).isClickable(), WAIT);
		// An expired token makes this topic's upload fail.
		SharePerfenceUtils.getInstance(Host.app()).setRecord_uploadtoken("expired");
		pop.findViewById(R.id.inputSend).performClick();
		// Right after send, item 0 is the square's local unsent row, with an empty topic_id.
		assertEquals("", ((ResultTopicListEntity) shown.getItem(0)).getTopic_id());
		// After the failure the square refreshes and its top row has a server id again.
		host.until(() -> ((ResultTopicListEntity) shown.getItem(0)).getTopic_id().length() > 0, WAIT);
		// A restart with no intent and the retry flag returns START_NOT_STICKY.
		assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(null, Service.START_FLAG_RETRY, 3));
	}

	/** A picture as the camera leaves it. */
	private static File picture(int color) {
		// A nanoTime name keeps the files apart.
		File file = new File(Host.app().getExternalFilesDir(null), System.nanoTime() + ".jpg");
		AccountSteps.picture(file, color);
		return file;
	}

	/** The start of CreateTopicService as SquareActivity sends a new topic. */
	private static Intent topicIntent(String text, File picture) {
		SendCreateTopicEntity e = new SendCreateTopicEntity();
		e.setContent(StringUtils.encode64String(text));
		// The data_key joins a nanoTime value and the user's doing id.
		e.setData_key(System.nanoTime() + "_" + SharePerfenceUtils.getInstance(Host.app()).getDoing());
		e.setPhoto(picture.getPath());
		// The entity goes to the service as JSON in the "data" extra.
		return new Intent(Host.app(), CreateTopicService.class).putExtra("data", JSON.toJSONString(e));
	}

	/** The topics on the server, newest first. */
	private static JSONArray topics() {
		// Topic-1 is sent with an empty body.
		return DetailTest.call("Topic-1", SharePerfenceUtils.getInstance(Host.app()).getSession(), new JSONObject()).getJSONArray("data");
	}

	private static String topicText(int i) {
		return StringUtils.decode64String(topics().getJSONObject(i).getString("content"));
	}

	/** The records of a topic on the server. */
	private static JSONArray topicRecords(String topic) {
		JSONObject d = new JSONObject();
		d.put("topic_id", topic);
		// Empty record_id and direction "0" ask for the topic's records from the start.
		d.put("record_id", "");
		d.put("direction", "0");
		return DetailTest.call("Topic-2", SharePerfenceUtils.getInstance(Host.app()).getSession(), d).getJSONArray("data");
	}

	private static int pending(DbUtils db) {
		try {
			// Rows with upDoing 0 are the ones not yet sent.
			return db.findAll(Selector.from(LocalTrendsEntity.class).where("upDoing", "=", 0)).size();
		} catch (Exception e) {
			// Wrapped unchecked so pending can be called inside until lambdas.
			throw new RuntimeException(e);
		}
	}

	/** Job 5: a topic opened while it had no records: loading more brings the one joined since. */
	@Test
	public void topicMoreFromEmpty() throws Exception {
		JSONObject red = user("小红", "女");
		String topic = topic(red, "空的话题");
		SquareTopicDetailActivity detail = firstTopic();
		assertEquals("空的话题", text(detail.getWindow().getDecorView(), R.id.topicContent));
		// Pumping lets the first, empty load finish before the record is joined.
		host.pump(1000);
		join(red, topic, "第一条");
		// Loading more after the empty start must bring the record joined since.
		detail.onLoadMore();
		ExpandableListView rows = (ExpandableListView) detail.findViewById(R.id.listView);
		host.until(() -> groups(rows) == 1, WAIT);
		assertEquals("第一条", content(rows, 0));
	}

	/** Job 3: near closed before its fix asks for no more fixes; a pull without a position ends, and the fix then loads the page. */
	@Test
	public void nearPullBeforeFix() throws Exception {
		String here = post(user("小红", "女"), "这里", new double[] { 100.0, 10.0 });
		SquareActivity square = square();
		LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		// Counts location listeners before near opens.
		int asking = shadowOf(locations).getLocationUpdateListeners().size();
		square.findViewById(R.id.near).performClick();
		host.waitFor(SquareNearActivity.class, WAIT).findViewById(R.id.goBack).performClick();
		host.waitFor(MainActivity.class, WAIT);
		// An equal count after closing shows near removed its listener.
		assertEquals(asking, shadowOf(locations).getLocationUpdateListeners().size());
		square.findViewById(R.id.near).performClick();
		SquareNearActivity near = host.waitFor(SquareNearActivity.class, WAIT);
		XExpandableListView rows = (XExpandableListView) near.findViewById(R.id.listView);
		// Pulls to refresh before any fix has arrived.
		rows.startRefresh();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(100.0);
		fix.setLatitude(10.0);
		shadowOf(locations).simulateLocation(fix);
		// The fix then loads the page, which includes the seeded record.
		host.until(() -> index(rows, here) >= 0, WAIT);
	}

	/** Job 3: hot and near: a "more" that failed is asked again for the same page, and the sex filter starts them over. */
	@Test
	public void hotAndNearFilter() throws Exception {
		JSONObject red = user("小红", "女");
		for (int i = 0; i < 11; i++) {
			post(red, "远方" + i, new double[] { 50.0, 50.0 });
		}
		// Eleven red posts plus the blue one, all at (50, 50), make 12 records.
		String his = post(user("小蓝", "男"), "蓝在远方", new double[] { 50.0, 50.0 });
		SquareActivity square = square();
		// the second page as the server has it: its first row follows the first ten after a "more" that failed
		JSONObject second = new JSONObject();
		second.put("first_time", "0");
		second.put("page", "1");
		second.put("sex", "全部");
		second.put("longitude", "50.0");
		second.put("latitude", "50.0");
		// Saved so the server address can be restored after the failed load.
		String server = System.getProperty("doing.server");
		Object[][] runs = { { R.id.newP, SquareHotActivity.class, "Square-4" }, { R.id.near, SquareNearActivity.class, "Square-2" } };
		for (Object[] run : runs) {
			square.findViewById((Integer) run[0]).performClick();
			Activity list = host.waitFor((Class<? extends Activity>) run[1], WAIT);
			// Near needs a fix at the same place before it loads.
			if (list instanceof SquareNearActivity) {
				Location there = new Location(LocationManager.NETWORK_PROVIDER);
				there.setLongitude(50.0);
				there.setLatitude(50.0);
				shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
			}
			ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.listView);
			host.until(() -> groups(rows) == 10, WAIT);
			// Points the server property at a local address so the next "more" fails.
			System.setProperty("doing.server", "http://127.0.0.1:1/");
			TextView more = SocialTest.loadMore(rows);
			// The footer text returns to "查看更多" once the failed load ends.
			host.until(() -> "查看更多".equals(more.getText().toString()), WAIT);
			System.setProperty("doing.server", server);
			SocialTest.loadMore(rows);
			host.until(() -> groups(rows) > 10, WAIT);
			// Row 10 must equal the first row of the server's page 1, so the retry asked for page
			// 1 again rather than page 2.
			assertEquals(DetailTest.call((String) run[2], SharePerfenceUtils.getInstance(list).getSession(), second).getJSONArray("data")
					.getJSONObject(0).getJSONObject("data_value").getString("record_id"), record(rows, 10).getData_value().getRecord_id());
			list.findViewById(R.id.tvFiltrate).performClick();
			AccountSteps.popup().findViewById(R.id.man).performClick();
			// The 男 filter restarts the list with at most ten rows and brings in the blue record.
			host.until(() -> groups(rows) <= 10 && index(rows, his) >= 0, WAIT);
			list.findViewById(R.id.tvFiltrate).performClick();
			// Sets the filter back to all before leaving.
			AccountSteps.popup().findViewById(R.id.all).performClick();
			list.findViewById(R.id.goBack).performClick();
			host.waitFor(MainActivity.class, WAIT);
		}
	}

	/** Job 6: choosers that end with no result intent leave the joining screen as it was and close the place window. */
	@Test
	public void joinTopicChoosersWithoutResult() throws Exception {
		topic(user("小红", "女"), "拍拍天空");
		firstTopic().findViewById(R.id.joinTopic).performClick();
		EditTopicActivity edit = host.waitFor(EditTopicActivity.class, WAIT);
		GridView photos = (GridView) edit.findViewById(R.id.photoView);
		photos.getAdapter().getView(0, null, photos).performClick();
		// Adds one photo, so the grid holds the photo and the add cell.
		camera(host.waitFor(ImageSelectActivty.class, WAIT));
		host.waitFor(EditTopicActivity.class, WAIT);
		// a chooser that ends with no result intent; handed on here too, as the host keeps a crash on hand-on to itself
		java.util.function.Consumer<Activity> noResult = chooser -> {
			// Cancels with no result intent, finishes, and hands the same cancelled result to the
			// edit screen.
			chooser.setResult(Activity.RESULT_CANCELED, null);
			chooser.finish();
			shadowOf(edit).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
			host.step();
		};
		photos.getAdapter().getView(1, null, photos).performClick();
		noResult.accept(host.waitFor(ImageSelectActivty.class, WAIT));
		// Cell 1 is the add cell; after the cancel the grid still has two cells.
		assertEquals(2, photos.getAdapter().getCount());
		edit.findViewById(R.id.lbs).performClick();
		// The place popup's edit_location opens UniversalInputActivity, which is then cancelled.
		AccountSteps.popup().findViewById(R.id.edit_location).performClick();
		noResult.accept(host.waitFor(com.renleren.doing.activity.UniversalInputActivity.class, WAIT));
		// After the cancel the place popup is closed and the edit screen is still current.
		assertTrue(!shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		assertEquals(edit, host.current());
	}
}
