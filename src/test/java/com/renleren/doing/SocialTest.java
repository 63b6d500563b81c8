/*
 * Drives the main screen, my page, other users' pages, and the add-friend and search screens under
 * Robolectric, including their failure paths. Each test logs in one user through the app. Other
 * users, follows and records are made directly with DetailTest.call and each user's own session,
 * so the app sees them as done on another phone. Results are read from the screens, with row and
 * rows looking inside list adapters, and from the server through page, which calls Homepage-2 with
 * the app's current session. FixedReply and a changed doing.server property make requests fail.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renleren.doing.activity.AddFriendActivity;
import com.renleren.doing.activity.CaptureActivity;
import com.renleren.doing.activity.ChatActivity;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.HomepageActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.PushUserActivity;
import com.renleren.doing.activity.RecordActivity;
import com.renleren.doing.activity.SearchActivity;
import com.renleren.doing.activity.SetOtherActivity;
import com.renleren.doing.activity.SettingsActivty;
import com.renleren.doing.activity.UniversalInputActivity;
import com.renleren.doing.activity.UpdateUserInfoActivity;
import com.renleren.doing.receiver.MyGeTuiReceiver;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.PopWindowSelectClass;
import com.renleren.doing.view.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Issue 6: the main screen, my page, other users' pages, following, add friend and search. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Package-visible, and the same bound AccountSteps uses.
	 */
	static final long WAIT = AccountSteps.WAIT;
	private final Host host = new Host();

	/** Job 1: the five tabs, onScreen on a tab change, the unread dots (polls and push), the post menu. */
	@Test
	public void mainScreen() throws Exception {
		// me is logged in to the app; b exists only on the server.
		JSONObject me = login("主界面的我"), b = user("来关注的乙");
		MainActivity main = (MainActivity) host.current();
		// tab0 is started and shown as soon as the main screen opens.
		assertEquals(View.VISIBLE, main.getLocalActivityManager().getActivity("tab0").getWindow().getDecorView().getVisibility());
		// Tabs 1 to 4 have no activity until their button is pressed for the first time.
		for (int i = 1; i < 5; i++) {
			assertNull("started when first shown", main.getLocalActivityManager().getActivity("tab" + i));
		}
		HomepageActivity mine = meTab(main);
		host.until(() -> text(mine, R.id.numberFans).equals("0"), WAIT);
		host.pump(1000);
		follow(b, me, "0");
		follow(me, b, "0");
		record(b, "0", "乙的新动态");
		main.findViewById(R.id.tab_square).performClick();
		main.findViewById(R.id.tab_me).performClick();
		host.until(() -> text(mine, R.id.numberFans).equals("1"), WAIT);
		// Advances the main looper's clock by 61 seconds so that delayed work posted on it within
		// that span runs. The message and att dots must then show, while the friend dot stays
		// gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		host.until(() -> main.findViewById(R.id.tab_message_dot).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.tab_att_dot).getVisibility() == View.VISIBLE, WAIT);
		assertEquals(View.GONE, main.findViewById(R.id.tab_friend_dot).getVisibility());
		// After two taps on the att tab, its dot must clear.
		main.findViewById(R.id.tab_att).performClick();
		main.findViewById(R.id.tab_att).performClick();
		host.until(() -> main.findViewById(R.id.tab_att_dot).getVisibility() == View.GONE, WAIT);
		// A push with action 10001 and an UnreadMessage-1 payload in which all three counts are
		// "0" is fed straight to the receiver; it must hide the message dot.
		Intent push = new Intent();
		push.putExtra("action", 10001);
		push.putExtra("payload", "{\"operation\":\"UnreadMessage-1\",\"data\":{\"unread_like_count\":\"0\",\"unread_notification_count\":\"0\",\"unread_privatemsg_count\":\"0\"}}".getBytes(StandardCharsets.UTF_8));
		new MyGeTuiReceiver().onReceive(Host.app(), push);
		host.until(() -> main.findViewById(R.id.tab_message_dot).getVisibility() == View.GONE, WAIT);
		// The post button opens a popup, and the popup's content must hold the imgAtxt view.
		main.findViewById(R.id.main_post).performClick();
		assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		assertTrue(AccountSteps.popup().findViewById(R.id.imgAtxt) != null);
	}

	/** Job 2: my page: profile and counts (Homepage-1), the three lists with paging, its buttons, and itself opened from a list. */
	@Test
	public void myPage() throws Exception {
		JSONObject me = login("主页的我"), friend = user("我的好友"), followed = user("我关注的");
		// friend is befriended with type "1" and followed with "0". Eleven fans means one more
		// than a first page of 10.
		follow(me, friend, "1");
		follow(me, followed, "0");
		for (int i = 0; i < 11; i++) {
			follow(user("我的粉丝" + i), me, "0");
		}
		MainActivity main = (MainActivity) host.current();
		HomepageActivity page = meTab(main);
		host.until(() -> text(page, R.id.numberFans).equals("11"), WAIT);
		assertEquals("主页的我", text(page, R.id.userName));
		assertEquals("你好", text(page, R.id.userIntroduce));
		assertEquals("1", text(page, R.id.numberFriends));
		assertEquals("1", text(page, R.id.numberAttention));
		// The list starts on the friends tab. The attention tab is checked with no wait, so its
		// rows must already be loaded when the tap returns.
		ListView list = (ListView) page.findViewById(R.id.homepage_xlistView);
		host.until(() -> row(list, "我的好友") != null, WAIT);
		page.findViewById(R.id.ll_number_Attention).performClick();
		assertTrue(row(list, "我关注的") != null);
		page.findViewById(R.id.ll_number_Fans).performClick();
		// Fans: the first page shows 10 of 11. One load-more adds the eleventh and hides the
		// footer, since none remain.
		assertEquals(10, rows(list));
		loadMore(list);
		host.until(() -> rows(list) == 11, WAIT);
		assertEquals(View.GONE, footer(list).getVisibility());
		// Each button must open its screen. The screen is finished, and MainActivity must be back
		// before the next button is tapped.
		for (Object[] button : new Object[][] { { R.id.ll_settings, SettingsActivty.class }, { R.id.ll_user, UpdateUserInfoActivity.class },
				{ R.id.userRecord, RecordActivity.class }, { R.id.add, AddFriendActivity.class } }) {
			page.findViewById((Integer) button[0]).performClick();
			host.waitFor((Class<? extends android.app.Activity>) button[1], WAIT).finish();
			host.waitFor(MainActivity.class, WAIT);
		}
		page.findViewById(R.id.ll_number_friends).performClick();
		// Opening the friend's page, then his fans list, then myself from it must give
		// HomepageActivity, not the other-user page. Opened this way it shows ll_image and hides
		// settings and add.
		row(list, "我的好友").performClick();
		HomePageOtherActivity his = host.waitFor(HomePageOtherActivity.class, WAIT);
		host.until(() -> text(his, R.id.numberFans).equals("1"), WAIT);
		his.findViewById(R.id.ll_numberFans).performClick();
		ListView hisList = (ListView) his.findViewById(R.id.he_xlist);
		host.until(() -> row(hisList, "主页的我") != null, WAIT);
		row(hisList, "主页的我").performClick();
		HomepageActivity self = host.waitFor(HomepageActivity.class, WAIT);
		assertEquals(View.VISIBLE, self.findViewById(R.id.ll_image).getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.ll_settings).getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.add).getVisibility());
		// ll_image on that page leads to HomePageOtherActivity.
		self.findViewById(R.id.ll_image).performClick();
		host.waitFor(HomePageOtherActivity.class, WAIT);
	}

	/** Job 3: another user's page (Homepage-2, -7, -5, -6), befriend privately and unfollow, message and more. */
	@Test
	public void otherUsersPage() throws Exception {
		login("看主页的我");
		JSONObject b = user("被看的乙"), c = user("乙关注的丙"), d = user("乙的粉丝丁");
		// One public and one private record: a visitor sees only one row on b's list.
		record(b, "0", "乙公开的");
		record(b, "2", "乙私密的");
		// b follows c and d follows b, so b's attention and fans lists each hold one named user.
		follow(b, c, "0");
		follow(d, b, "0");
		HomePageOtherActivity his = visit(b);
		host.until(() -> text(his, R.id.numberFriends).equals("1"), WAIT);
		assertEquals("被看的乙", text(his, R.id.he_nametext));
		assertEquals("doing号 " + b.getString("doing"), text(his, R.id.he_Numbertext));
		assertEquals("1", text(his, R.id.numberAttention));
		assertEquals("1", text(his, R.id.numberFans));
		ListView list = (ListView) his.findViewById(R.id.he_xlist);
		host.until(() -> rows(list) == 1, WAIT);
		his.findViewById(R.id.ll_numberAttention).performClick();
		host.until(() -> row(list, "乙关注的丙") != null, WAIT);
		his.findViewById(R.id.ll_numberFans).performClick();
		host.until(() -> row(list, "乙的粉丝丁") != null, WAIT);
		// The popup's pop_ll_Wechat and pop_lock_ll are tapped before ok. The button must read
		// "我的好友" at once, and the server must then show friend_type "12" and is_private "1".
		his.findViewById(R.id.image_add).performClick();
		View pop = AccountSteps.popup();
		pop.findViewById(R.id.pop_ll_Wechat).performClick();
		pop.findViewById(R.id.pop_lock_ll).performClick();
		pop.findViewById(R.id.ok).performClick();
		assertEquals("我的好友", text(his, R.id.image_add));
		host.until(() -> "12".equals(page(b).getString("friend_type")), WAIT);
		assertEquals("1", page(b).getString("is_private"));
		his.findViewById(R.id.he_ll_more).performClick();
		SetOtherActivity set = host.waitFor(SetOtherActivity.class, WAIT);
		// SetOtherActivity gets b's u_id inside its "data" extra, under the key vistor_id.
		assertEquals(b.getString("u_id"), JSON.parseObject(set.getIntent().getStringExtra("data")).getString("vistor_id"));
		// ll_image on the settings screen goes back to b's page. Its message button must open
		// ChatActivity with b's u_id as the "id" extra.
		set.findViewById(R.id.ll_image).performClick();
		host.waitFor(HomePageOtherActivity.class, WAIT).findViewById(R.id.image_message).performClick();
		ChatActivity chat = host.waitFor(ChatActivity.class, WAIT);
		assertEquals(b.getString("u_id"), chat.getIntent().getStringExtra("id"));
		chat.finish();
		// Now that b is a friend, tapping image_add opens a popup whose cancel unfollows. The
		// label goes back to "+加关注", and is_follow on the server goes to "0".
		host.waitFor(HomePageOtherActivity.class, WAIT).findViewById(R.id.image_add).performClick();
		AccountSteps.popup().findViewById(R.id.cancel).performClick();
		assertEquals("+加关注", text(his, R.id.image_add));
		host.until(() -> "0".equals(page(b).getString("is_follow")), WAIT);
	}

	/** Job 4: a remark (Friend-3), blacklist on after the confirm popup (Friend-4) and off (Friend-5); the page follows on return. */
	@Test
	public void remarkAndBlacklist() throws Exception {
		JSONObject me = login("备注的我"), b = user("将被备注的乙");
		follow(me, b, "0");
		record(b, "0", "乙的记录");
		HomePageOtherActivity his = visit(b);
		host.until(() -> text(his, R.id.numberFriends).equals("1"), WAIT);
		his.findViewById(R.id.he_ll_more).performClick();
		SetOtherActivity set = host.waitFor(SetOtherActivity.class, WAIT);
		// The remark row starts out showing b's nickname.
		assertEquals("将被备注的乙", text(set, R.id.set_remark));
		set.findViewById(R.id.set_ll_remark).performClick();
		UniversalInputActivity input = host.waitFor(UniversalInputActivity.class, WAIT);
		((EditText) input.findViewById(R.id.input_txt)).setText("老乙");
		input.findViewById(R.id.input_save).performClick();
		host.waitFor(SetOtherActivity.class, WAIT);
		// The remark is kept base64-encoded on the server, and the app's page view must show it.
		host.until(() -> b64("老乙").equals(page(b).getString("remarks")), WAIT);
		// Turning the blacklist on needs the set_ok confirm; turning it off with the second tap
		// needs none. The third tap turns it on again.
		set.findViewById(R.id.set_blacklist).performClick();
		AccountSteps.popup().findViewById(R.id.set_ok).performClick();
		host.until(() -> "1".equals(page(b).getString("is_black")), WAIT);
		set.findViewById(R.id.set_blacklist).performClick();
		host.until(() -> "0".equals(page(b).getString("is_black")), WAIT);
		set.findViewById(R.id.set_blacklist).performClick();
		AccountSteps.popup().findViewById(R.id.set_ok).performClick();
		host.until(() -> "1".equals(page(b).getString("is_black")), WAIT);
		// Back on b's page while he is blacklisted: friends count 0, the remark shown as his name,
		// the add button not clickable, and no list rows.
		set.findViewById(R.id.ll_image).performClick();
		host.until(() -> text(his, R.id.numberFriends).equals("0"), WAIT);
		assertEquals("老乙", text(his, R.id.he_nametext));
		assertFalse(his.findViewById(R.id.image_add).isClickable());
		assertEquals(0, rows((ListView) his.findViewById(R.id.he_xlist)));
	}

	/** Job 5: add friend: my doing number and QR card, the recommended list with follow / unfollow, QQ and WeChat invitations, scanning a card. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addFriend() throws Exception {
		// NATIVE graphics mode gives bitmaps real pixels, which both decoding the card and drawing
		// the QR photo below depend on.
		JSONObject me = login("加好友的我"), b = user("名片上的乙");
		meTab((MainActivity) host.current()).findViewById(R.id.add).performClick();
		AddFriendActivity add = host.waitFor(AddFriendActivity.class, WAIT);
		assertEquals(me.getString("doing"), text(add, R.id.userId));
		add.findViewById(R.id.userQR).performClick();
		Bitmap card = ((BitmapDrawable) ((ImageView) AccountSteps.popup().findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
		// The card popup's QR bitmap must decode to my doing number.
		assertEquals(me.getString("doing"), decode(card));
		ListView list = (ListView) add.findViewById(R.id.listview);
		host.until(() -> row(list, "名片上的乙") != null, WAIT);
		// Follow from the recommended row is confirmed with ok; cancelRelation then cancel
		// unfollows. Each must reach the server's is_follow.
		row(list, "名片上的乙").findViewById(R.id.addUserRelation).performClick();
		AccountSteps.popup().findViewById(R.id.ok).performClick();
		host.until(() -> "1".equals(page(b).getString("is_follow")), WAIT);
		row(list, "名片上的乙").findViewById(R.id.cancelRelation).performClick();
		AccountSteps.popup().findViewById(R.id.cancel).performClick();
		host.until(() -> "0".equals(page(b).getString("is_follow")), WAIT);
		// The qqLL and weChatLL buttons each send a chooser whose inner intent carries my doing
		// number in EXTRA_TEXT. The first chooser is answered; the second is only removed from
		// host.outside.
		add.findViewById(R.id.qqLL).performClick();
		Intent qq = host.asked(Intent.ACTION_CHOOSER, WAIT);
		assertTrue(((Intent) qq.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(me.getString("doing")));
		host.answer(qq, android.app.Activity.RESULT_OK, null);
		add.findViewById(R.id.weChatLL).performClick();
		Intent weChat = host.asked(Intent.ACTION_CHOOSER, WAIT);
		assertTrue(((Intent) weChat.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(me.getString("doing")));
		host.outside.remove(weChat);
		// Scanning opens CaptureActivity, which asks the camera for a photo written to the uri in
		// its EXTRA_OUTPUT.
		add.findViewById(R.id.scanQRCodeLL).performClick();
		host.waitFor(CaptureActivity.class, WAIT);
		Intent camera = host.asked(MediaStore.ACTION_IMAGE_CAPTURE, WAIT);
		// A QR code of b's doing number is drawn into a 300x300 ARGB bitmap, black for set modules
		// and white otherwise, and saved as PNG at that path.
		BitMatrix m = new QRCodeWriter().encode(b.getString("doing"), BarcodeFormat.QR_CODE, 300, 300);
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				photo.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// After RESULT_OK, the scan must lead to b's page showing his doing number.
		host.answer(camera, android.app.Activity.RESULT_OK, null);
		HomePageOtherActivity his = host.waitFor(HomePageOtherActivity.class, WAIT);
		host.until(() -> text(his, R.id.he_Numbertext).equals("doing号 " + b.getString("doing")), WAIT);
	}

	/** Job 6: search (Friend-7): a doing number opens the page, a nickname lists the hits with load-more, a new search starts again. */
	@Test
	public void search() throws Exception {
		login("搜索的我");
		// A per-run prefix keeps names unique in the shared store. For example, nanoTime % 100000
		// = 12345 gives base 36 "9ix", so the names start "搜9ix".
		String tag = "搜" + Long.toString(System.nanoTime() % 100000, 36);
		JSONObject b = user(tag + "单个");
		// The twelve 甲 users fill a first page of 10 and leave 2 for load-more. The two 乙 users
		// make a search that fits on one page.
		for (int i = 0; i < 12; i++) {
			user(tag + "甲" + i);
		}
		user(tag + "乙0");
		user(tag + "乙1");
		// visit searches b's doing number, whose single hit opens his page directly. Finishing it
		// returns to the search screen, which the rest of the test reuses.
		HomePageOtherActivity his = visit(b);
		assertEquals(b.getString("u_id"), his.getIntent().getStringExtra("id"));
		his.finish();
		SearchActivity search = host.waitFor(SearchActivity.class, WAIT);
		ListView list = (ListView) search.findViewById(R.id.listview);
		find(search, tag + "甲");
		host.until(() -> rows(list) == 10, WAIT);
		loadMore(list);
		host.until(() -> rows(list) == 12, WAIT);
		find(search, tag + "乙");
		host.until(() -> rows(list) == 2, WAIT);
		// The count is checked again after a 300 ms pump and must still be 2.
		host.pump(300);
		assertEquals(2, rows(list));
		// A doing number opens the page again. The list view's count must then agree with its
		// adapter, which shows the view was told when the list was emptied.
		find(search, b.getString("doing"));
		host.waitFor(HomePageOtherActivity.class, WAIT);
		assertEquals("the list view saw the list emptied", list.getAdapter().getCount(), list.getCount());
	}

	/** Job 7: after registering, the recommended users (Friend-8) list a new user; follow him, then "完成". */
	@Test
	public void recommendedUsersAfterRegistering() throws Exception {
		// b is created before registering so that he can appear in the recommended list shown
		// after registration.
		JSONObject b = user("推荐的乙");
		AccountSteps.registerAndLogin(host, "新来的", "secret1");
		PushUserActivity push = (PushUserActivity) host.current();
		ListView list = (ListView) push.findViewById(R.id.listView);
		host.until(() -> row(list, "推荐的乙") != null, WAIT);
		row(list, "推荐的乙").findViewById(R.id.addUserRelation).performClick();
		AccountSteps.popup().findViewById(R.id.ok).performClick();
		host.until(() -> "1".equals(page(b).getString("is_follow")), WAIT);
		// Following from this list must leave friend_type "02" on the server.
		assertEquals("02", page(b).getString("friend_type"));
		push.findViewById(R.id.tvFiltrate).performClick();
		host.waitFor(MainActivity.class, WAIT);
	}

	// ---- steps ----

	/** Me: a user with a password set, logged in through the app from its start; ends on MainActivity. */
	JSONObject login(String nickname) throws Exception {
		// user registers through Account-1; Account-2 then sets the password (MD5 of "secret1")
		// against the register session before the login through the app.
		JSONObject u = user(nickname);
		JSONObject d = new JSONObject();
		d.put("register_session", u.getString("session"));
		d.put("doing", u.getString("doing"));
		d.put("password", StringUtils.getMD5("secret1"));
		DetailTest.call("Account-2", "", d);
		AccountSteps.login(host, u.getString("doing"), "secret1");
		return u;
	}

	/** The "me" tab of the main screen. */
	static HomepageActivity meTab(MainActivity main) {
		main.findViewById(R.id.tab_me).performClick();
		// As in myPage of SettingsTest, "tab4" is the me tab's id in the LocalActivityManager.
		return (HomepageActivity) main.getLocalActivityManager().getActivity("tab4");
	}

	/** Another user's page, through me -> add friend -> search for his doing number (one hit opens it). */
	HomePageOtherActivity visit(JSONObject user) {
		meTab((MainActivity) host.current()).findViewById(R.id.add).performClick();
		host.waitFor(AddFriendActivity.class, WAIT).findViewById(R.id.friendIDANick).performClick();
		// The search is by doing number, so exactly one user matches and the page opens without a
		// list.
		find(host.waitFor(SearchActivity.class, WAIT), user.getString("doing"));
		return host.waitFor(HomePageOtherActivity.class, WAIT);
	}

	/** Types a keyword and sends it from the keyboard. */
	static void find(SearchActivity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.keyword);
		edit.setText(keyword);
		// IME_ACTION_SEND is the keyboard action the search field answers; setText alone does not
		// search.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/** Someone follows (type "0") or befriends ("1") someone, on his own phone. */
	static void follow(JSONObject from, JSONObject to, String type) throws Exception {
		JSONObject d = new JSONObject();
		// Sent with the follower's session, so the relation is created as his action.
		d.put("friend_uid", to.getString("u_id"));
		d.put("type", type);
		d.put("remarks", "");
		d.put("is_private", "0");
		DetailTest.call("Friend-1", from.getString("session"), d);
	}

	/** A text record of the user, visible "0" public, "1" friends, "2" private. */
	static void record(JSONObject user, String visible, String content) throws Exception {
		JSONObject d = new JSONObject();
		// The data_key is nanoTime plus the doing number, so each record gets its own key.
		d.put("data_key", System.nanoTime() + "_" + user.getString("doing"));
		d.put("content", b64(content));
		d.put("visible_type", visible);
		d.put("msg_type", "0");
		// The location fields are sent empty.
		for (String f : new String[] { "location", "longitude", "latitude", "city", "province", "country" }) {
			d.put(f, "");
		}
		DetailTest.call("Record-1", user.getString("session"), d);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of a list's own adapter (without header and footer views). */
	static int rows(ListView list) {
		// Worked example: an adapter count of 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** XListView's "查看更多" footer. */
	static View footer(ListView list) {
		// The last adapter position is the footer; getView builds it, and its first child is
		// returned.
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Taps the list's "more" footer; returns its text. */
	static TextView loadMore(ListView list) {
		View footer = footer(list);
		footer.performClick();
		// The footer's first child is a TextView, whose text callers wait on.
		return (TextView) ((ViewGroup) footer).getChildAt(0);
	}

	/** The content of a QR code picture. */
	static String decode(Bitmap bitmap) throws Exception {
		// getPixels fills ARGB ints row by row. RGBLuminanceSource turns them into luminance,
		// HybridBinarizer into black and white, and QRCodeReader decodes them; decode throws if it
		// finds no code.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Another user on his own phone: registered through the wire contract; u_id, doing, nickname and his session. */
	static JSONObject user(String nickname) throws Exception {
		JSONObject d = new JSONObject();
		d.put("account", "");
		d.put("account_type", "0");
		d.put("nickname", b64(nickname));
		d.put("introduce", b64("你好"));
		d.put("sex", "女");
		d.put("country", "中国");
		d.put("province", "浙江");
		d.put("city", "杭州");
		d.put("ownness", "1");
		d.put("headphoto_url", "");
		// The reply carries user_info as a JSON string, which is parsed, and the session under
		// data.session, which is added to the result.
		JSONObject reply = DetailTest.call("Account-1", "", d);
		JSONObject u = JSON.parseObject(reply.getString("user_info"));
		u.put("session", reply.getJSONObject("data").getString("session"));
		return u;
	}

	/** Another user's page (Homepage-2) as the app's logged-in user sees it. */
	static JSONObject page(JSONObject user) {
		JSONObject d = new JSONObject();
		d.put("vistor_uid", user.getString("u_id"));
		try {
			// Uses the session the app stored at login. Failures are rethrown unchecked so the
			// method can be called inside host.until conditions without a throws clause.
			return DetailTest.call("Homepage-2", SharePerfenceUtils.getInstance(Host.app()).getSession(), d).getJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String b64(String s) {
		// java.util.Base64 on UTF-8 bytes, used to send base64 fields and to compare against
		// stored ones.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The row of the list (built by its adapter) that shows this text, or null. */
	static View row(ListView list, String text) {
		// Each row is built fresh by getView with no convertView, so rows off screen are found
		// too; the first match is returned.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Depth-first: true if this view or any descendant is a TextView whose text equals the given
	 * text exactly.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Job 4: the remark and blacklist services, restarted by the system without an intent after their process was killed, stop. */
	@Test
	public void remarkAndBlacklistServicesRestartedWithoutAnIntentStop() {
		for (android.app.Service service : new android.app.Service[] { org.robolectric.Robolectric.setupService(com.renleren.doing.service.RemarkService.class),
				org.robolectric.Robolectric.setupService(com.renleren.doing.service.BlackService.class) }) {
			// A null intent with flags 0 and startId 2; each service must stop itself in response.
			service.onStartCommand(null, 0, 2);
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}

	/** Jobs 2 and 4 while the profile (Homepage-1 / -2) failed: the count tabs, buttons and head photo do nothing, and a list loaded later shows. */
	@Test
	public void pagesWithoutProfile() throws Exception {
		login("没有资料的我");
		JSONObject b = user("没有资料的乙");
		MainActivity main = (MainActivity) host.current();
		HomepageActivity page;
		HomePageOtherActivity his;
		// While the FixedReply with status 500 and an empty body is open, both pages load. The
		// wait ends once each profile request has failed at least once.
		try (FixedReply down = new FixedReply(500, "")) {
			page = meTab(main);
			// His page is launched directly with his id and an empty doing extra.
			his = host.launch(HomePageOtherActivity.class, new Intent(Host.app(), HomePageOtherActivity.class).putExtra("id", b.getString("u_id")).putExtra("doing", ""));
			host.until(() -> down.count("Homepage-1") > 0 && down.count("Homepage-2") > 0, WAIT);
			host.pump(500);
		}
		ListView mine = (ListView) page.findViewById(R.id.homepage_xlistView);
		// After the FixedReply closes, load-more must still run on both lists; the footer text
		// going back to "查看更多" shows the load ended.
		TextView mineMore = loadMore(mine);
		host.until(() -> "查看更多".equals(mineMore.getText().toString()), WAIT);
		host.pump(300);
		// The count tabs, head photo, add and message buttons are tapped while the profiles are
		// missing. After a step his page must still be current, so none of them opened a screen.
		page.findViewById(R.id.ll_number_friends).performClick();
		page.findViewById(R.id.userHeadPhoto).performClick();
		ListView hisList = (ListView) his.findViewById(R.id.he_xlist);
		TextView hisListMore = loadMore(hisList);
		host.until(() -> "查看更多".equals(hisListMore.getText().toString()), WAIT);
		host.pump(300);
		his.findViewById(R.id.image_add).performClick();
		his.findViewById(R.id.image_message).performClick();
		his.findViewById(R.id.ll_numberFriends).performClick();
		host.step();
		assertTrue(host.current() == his);
	}

	/** Jobs 5, 6 and 7 while the network is down: a refresh of the recommended lists and a search's load-more end, and the user's next try asks again. */
	@Test
	public void listsWhenNetworkFails() throws Exception {
		login("断网的我");
		user("断网时推荐的乙");
		meTab((MainActivity) host.current()).findViewById(R.id.add).performClick();
		AddFriendActivity add = host.waitFor(AddFriendActivity.class, WAIT);
		ListView addList = (ListView) add.findViewById(R.id.listview);
		host.until(() -> row(addList, "断网时推荐的乙") != null, WAIT);
		try (FixedReply down = new FixedReply(500, "")) {
			((XListView) addList).startRefresh();
			assertEquals("the list view saw the list emptied", addList.getAdapter().getCount(), addList.getCount());
			// Friend-8 requests: 1 from that refresh, 2 from PushUserActivity's load on launch, 3
			// and 4 from the two refreshes, 5 and 6 from the two load-mores.
			host.until(() -> down.count("Friend-8") == 1, WAIT);
			host.pump(300);
			PushUserActivity push = host.launch(PushUserActivity.class, null);
			XListView pushList = (XListView) push.findViewById(R.id.listView);
			host.until(() -> down.count("Friend-8") == 2, WAIT);
			pushList.startRefresh();
			host.until(() -> down.count("Friend-8") == 3, WAIT);
			host.pump(300);
			pushList.startRefresh();
			host.until(() -> down.count("Friend-8") == 4, WAIT);
			host.pump(300);
			push.onLoadMore(); // as the list does when pulled up (its footer shows after a full page only)
			host.until(() -> down.count("Friend-8") == 5, WAIT);
			host.pump(300);
			push.onLoadMore();
			host.until(() -> down.count("Friend-8") == 6, WAIT);
			// The sixth request still asks for page "1", so failed load-mores do not move the page
			// forward.
			assertEquals("1", JSON.parseObject(down.last("Friend-8")).getJSONObject("data").getString("page"));
			host.pump(300);
			SearchActivity search = host.launch(SearchActivity.class, null);
			ListView list = (ListView) search.findViewById(R.id.listview);
			// Search follows the same rule: one Friend-7 request from the search and two from
			// load-more, the last still for page "1".
			find(search, "乙");
			host.until(() -> down.count("Friend-7") == 1, WAIT);
			host.pump(300);
			loadMore(list);
			host.until(() -> down.count("Friend-7") == 2, WAIT);
			host.pump(300);
			loadMore(list);
			host.until(() -> down.count("Friend-7") == 3, WAIT);
			assertEquals("1", JSON.parseObject(down.last("Friend-7")).getJSONObject("data").getString("page"));
		}
	}

	/** The relation popup: cancel with no listener set closes it; closed with the back key, it shows again. */
	@Test
	public void relationPopupCancelAndBack() {
		// A plain activity only hosts the popup.
		Activity a = Robolectric.setupActivity(Activity.class);
		PopWindowSelectClass pop = new PopWindowSelectClass(a, a.getWindow().getDecorView());
		pop.show();
		View content = AccountSteps.popup();
		// Idling the looper lets the shown popup settle before it takes focus and the back key.
		shadowOf(Looper.getMainLooper()).idle();
		content.requestFocus();
		// The back key must close the popup; show must open it again, and cancel with no listener
		// set must close it.
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		pop.show();
		assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		AccountSteps.popup().findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
	}

	/** Follow and unfollow on the add-friend list while the server is out of reach: the user is told each time. */
	@Test
	public void relationChangeWithoutServer() throws Exception {
		login("断网的我");
		user("断网时的乙");
		meTab((MainActivity) host.current()).findViewById(R.id.add).performClick();
		ListView list = (ListView) host.waitFor(AddFriendActivity.class, WAIT).findViewById(R.id.listview);
		host.until(() -> row(list, "断网时的乙") != null, WAIT);
		host.pump(500);
		// Saves doing.server and points it at an unreachable loopback port. The finally block
		// restores it so later tests reach the server again.
		String server = System.getProperty("doing.server");
		System.setProperty("doing.server", "http://127.0.0.1:1/");
		try {
			// Reset so the count starts at zero; the failed follow and the failed unfollow must
			// each add one toast.
			ShadowToast.reset();
			row(list, "断网时的乙").findViewById(R.id.addUserRelation).performClick();
			AccountSteps.popup().findViewById(R.id.ok).performClick();
			host.until(() -> ShadowToast.shownToastCount() == 1, WAIT);
			row(list, "断网时的乙").findViewById(R.id.cancelRelation).performClick();
			AccountSteps.popup().findViewById(R.id.cancel).performClick();
			host.until(() -> ShadowToast.shownToastCount() == 2, WAIT);
		} finally {
			System.setProperty("doing.server", server);
		}
		// The last toast must be the network error text.
		assertEquals("网络错误，请检查网络配置", ShadowToast.getTextOfLatestToast());
	}
}
