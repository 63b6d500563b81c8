/*
 * Drives the settings screen and the profile editor end to end under Robolectric. Each test
 * registers a user through AccountSteps and reaches my page on the main screen's fifth tab. It
 * then taps through the UI with Host and checks both the widgets and the account row in the store
 * behind StandInServer. The helpers chain: myPage returns the HomepageActivity, settings opens
 * SettingsActivty from it, open taps a row and returns the screen it starts, and logOut ends on
 * LoginActivity. Saves that these screens send are checked by polling with host.until under the
 * shared WAIT bound, not right after the click.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renleren.doing.activity.AddFriendActivity;
import com.renleren.doing.activity.BindingActivity;
import com.renleren.doing.activity.BlacklistActivity;
import com.renleren.doing.activity.ChangePassActivity;
import com.renleren.doing.activity.DoingLoginActivity;
import com.renleren.doing.activity.FeedbackActivity;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.HomepageActivity;
import com.renleren.doing.activity.LoginActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.SearchActivity;
import com.renleren.doing.activity.SetOtherActivity;
import com.renleren.doing.activity.SettingsActivty;
import com.renleren.doing.activity.StartActivity;
import com.renleren.doing.activity.UniversalInputActivity;
import com.renleren.doing.activity.UpdateUserInfoActivity;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StandInServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same bound AccountSteps uses; it is passed to every waitFor and until call here.
	 */
	private static final long WAIT = AccountSteps.WAIT;
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own Host.
	 */
	private final Host host = new Host();

	/**
	 * The app's preference singleton; getDoing, getU_id and getPhotoUrl read back what the app
	 * stored after login.
	 */
	private static SharePerfenceUtils prefs() {
		return SharePerfenceUtils.getInstance(Host.app());
	}

	/**
	 * The store of the server StandInServer.start() returns. The IOException is rethrown unchecked
	 * so callers, including the conditions passed to host.until, need no throws clause.
	 */
	private static Store store() {
		try {
			return StandInServer.start().store;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The logged-in user's row on the server. */
	private static JSONObject me() {
		// Looked up by the doing number the app saved at login, so it follows whichever user
		// logged in last.
		return store().account(prefs().getDoing(), "0");
	}

	/** Registers a user, closes the recommended users and shows "my page" (the 我 tab of the main screen). */
	private HomepageActivity myPage(String nickname) {
		// The password "secret1" is the one changePassword and editProfile later log in with.
		AccountSteps.registerAndLogin(host, nickname, "secret1");
		host.current().findViewById(R.id.tvFiltrate).performClick();
		MainActivity main = host.waitFor(MainActivity.class, WAIT);
		main.findViewById(R.id.tab_me).performClick();
		// "tab4" is the fifth tab's id in the LocalActivityManager; the me tab hosts
		// HomepageActivity, which the cast depends on.
		return (HomepageActivity) main.getLocalActivityManager().getActivity("tab4");
	}

	/**
	 * Taps the settings row on my page and returns once SettingsActivty is the current screen.
	 */
	private SettingsActivty settings(HomepageActivity page) {
		page.findViewById(R.id.ll_settings).performClick();
		return host.waitFor(SettingsActivty.class, WAIT);
	}

	/**
	 * Generic so that callers get the typed screen back, for example ChangePassActivity to fill
	 * its fields or any screen to finish.
	 */
	private <T extends Activity> T open(SettingsActivty settings, int row, Class<T> screen) {
		settings.findViewById(row).performClick();
		return host.waitFor(screen, WAIT);
	}

	private void logOut(SettingsActivty settings) {
		// Waits for settings to be current again first, because callers get here right after
		// closing a sub-screen or saving. The exit tap should land on the settings screen and not
		// on the screen just left.
		host.waitFor(SettingsActivty.class, WAIT);
		settings.findViewById(R.id.exit).performClick();
		host.waitFor(LoginActivity.class, WAIT);
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into UniversalInputActivity and saves. */
	private void input(String text) {
		// Expects the input screen to have been opened by the tap made just before this call; it
		// fills input_txt and presses input_save.
		UniversalInputActivity input = host.waitFor(UniversalInputActivity.class, WAIT);
		((EditText) input.findViewById(R.id.input_txt)).setText(text);
		input.findViewById(R.id.input_save).performClick();
	}

	/** A finger drags the view up by dy pixels, slowly, and lets go. */
	private static void drag(View v, int dy) {
		// All four events share down time t, and their event times are t, t+500, t+1000 and t+2000
		// ms. For dy = 60 the finger goes down at y 100, moves to 70 and then 40, and lifts at 40;
		// x stays at 10.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 100 - dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 - dy, 0));
	}

	/** Job 1: each row opens its screen; the cache size is shown and cleaning empties both folders; 退出 logs out for good. */
	@Test
	public void settingsRowsCacheAndLogout() throws Exception {
		HomepageActivity page = myPage("设置的我");
		host.pump(1000); // the images my page shows are cached
		// One file is dropped into the image loader's disk cache folder and one into the app's
		// local video folder. These are 1 KB and 2 KB, so both folders the clean row must empty
		// hold known content.
		File image = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
		File video = new File(FileOperationUtil.getLocalVideoPath(Host.app()), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[1024]);
		}
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[2048]);
		}
		// The expected size sums every file in both folders, including images cached during the
		// pump, not only the two written here. If only those two were present: 1024 + 2048 = 3072
		// bytes, and 3072 / 1024.0 formats as "3.00KB".
		long size = 0;
		for (File dir : new File[] { image.getParentFile(), video.getParentFile() }) {
			for (File f : dir.listFiles()) {
				size += f.length();
			}
		}
		SettingsActivty settings = settings(page);
		// When the settings screen opens it must show exactly this two-decimal KB text.
		assertEquals(String.format("%.2fKB", size / 1024.0), text(settings, R.id.showCache));
		// Each pair is a settings row id and the activity class its tap must start.
		Object[][] rows = { { R.id.settings_ll_myinfo, UpdateUserInfoActivity.class }, { R.id.settings_ll_pwd, ChangePassActivity.class },
				{ R.id.settings_ll_account, BindingActivity.class }, { R.id.settings_ll_blacklist, BlacklistActivity.class },
				{ R.id.settings_ll_feedback, FeedbackActivity.class } };
		for (Object[] row : rows) {
			// Each screen opened is finished, and settings must be current again before the next
			// row is tapped. The cast of row[1] holds because the table holds only Activity
			// classes.
			open(settings, (Integer) row[0], (Class<? extends Activity>) row[1]).finish();
			host.waitFor(SettingsActivty.class, WAIT);
		}
		settings.findViewById(R.id.settings_ll_cache).performClick();
		// Deletion is checked by polling for the two files written above. After it the label must
		// read "0kb" in lower case, unlike the "KB" form shown before cleaning.
		host.until(() -> !image.exists() && !video.exists(), WAIT);
		assertEquals("0kb", text(settings, R.id.showCache));
		logOut(settings);
		// the app is closed and started again
		host.current().finish();
		// The current screen is finished and StartActivity started anew; landing on LoginActivity
		// shows that the logout lasted past the restart.
		host.launch(StartActivity.class, null);
		host.waitFor(LoginActivity.class, WAIT);
	}

	/** Job 2: Account-5; the next login takes the new password and refuses the old one. */
	@Test
	public void changePassword() throws Exception {
		SettingsActivty settings = settings(myPage("改密码的我"));
		// Read while still logged in; the doing number is typed into the login form after logout.
		String doing = prefs().getDoing();
		ChangePassActivity change = open(settings, R.id.settings_ll_pwd, ChangePassActivity.class);
		((EditText) change.findViewById(R.id.change_pass_old)).setText("secret1");
		((EditText) change.findViewById(R.id.change_pass_new)).setText("secret2");
		((EditText) change.findViewById(R.id.change_pass_again)).setText("secret2");
		// The change sends old "secret1" and new "secret2" twice. logOut follows at once and waits
		// for settings to be current before tapping exit.
		change.findViewById(R.id.change_pass_done).performClick();
		logOut(settings);
		DoingLoginActivity login = AccountSteps.openDoingLogin(host);
		EditText pass = (EditText) login.findViewById(R.id.doingPass);
		((EditText) login.findViewById(R.id.doingCode)).setText(doing);
		pass.setText("secret1");
		login.findViewById(R.id.doingLogin).performClick();
		// The old password must be refused with this error set on the password field, and the
		// login form must stay on screen.
		host.until(() -> "密码错误".equals(String.valueOf(pass.getError())), WAIT);
		pass.setText("secret2");
		login.findViewById(R.id.doingLogin).performClick();
		// The same form with the new password must reach MainActivity, which shows the server
		// accepted "secret2".
		host.waitFor(MainActivity.class, WAIT);
	}

	/** Job 3: each profile field is saved at once (User-1); my page and the next login show them; the QR card shows the doing number. */
	@Test
	public void editProfile() throws Exception {
		HomepageActivity page = myPage("旧名字");
		// The photo id before editing, so that the head photo upload can be detected as a change
		// of this field.
		String oldPhoto = me().getString("photo");
		page.findViewById(R.id.ll_user).performClick();
		UpdateUserInfoActivity edit = host.waitFor(UpdateUserInfoActivity.class, WAIT);
		edit.findViewById(R.id.nickEdit).performClick();
		input("新名字");
		// The server keeps the nickname base64-encoded as StringUtils encodes it. The wait ends
		// only when the stored value equals the encoded new name.
		host.until(() -> StringUtils.encode64String("新名字").equals(me().getString("nickname")), WAIT);
		edit.findViewById(R.id.signEdit).performClick();
		input("新的签名");
		host.until(() -> StringUtils.encode64String("新的签名").equals(me().getString("introduce")), WAIT);
		// In the sixChoice popup, the cancel button is the option that must store "女" on the
		// server.
		edit.findViewById(R.id.sixChoice).performClick();
		AccountSteps.popup().findViewById(R.id.cancel).performClick();
		host.until(() -> "女".equals(me().getString("sex")), WAIT);
		// In the ownnessChoice popup, the love option must store ownness "2".
		edit.findViewById(R.id.ownnessChoice).performClick();
		AccountSteps.popup().findViewById(R.id.love).performClick();
		host.until(() -> "2".equals(me().getString("ownness")), WAIT);
		// The city before the wheels are dragged, so the save can be detected as a change of this
		// field.
		String city = me().getString("city");
		edit.findViewById(R.id.addChoice).performClick();
		View address = AccountSteps.popup();
		// One step before dragging lets the address popup's wheels lay out.
		host.step();
		drag(address.findViewById(R.id.city).findViewById(R.id.listview), 60);
		drag(address.findViewById(R.id.proset).findViewById(R.id.listview), 60); // the city wheel starts over
		host.step();
		// The label read after another step is the city the wheels settled on, and OK must save
		// exactly that value.
		String cityShown = ((TextView) address.findViewById(R.id.city).findViewById(R.id.lable)).getText().toString();
		address.findViewById(R.id.ok).performClick();
		host.until(() -> !city.equals(me().getString("city")), WAIT);
		assertEquals(cityShown, me().getString("city"));
		// Province, two spaces, then city, both taken from the server. The profile's address label
		// must show this text after the next login.
		String place = me().getString("province") + "  " + me().getString("city");
		takeHeadPhoto(edit);
		host.until(() -> !oldPhoto.equals(me().getString("photo")), WAIT);
		// The server's photo record for the new photo id. Its big_picture URL must end up as the
		// photo URL stored in prefs.
		String photo = store().photo(me().getString("photo")).getString("big_picture");
		host.until(() -> photo.equals(prefs().getPhotoUrl()), WAIT);
		edit.findViewById(R.id.imgCard).performClick();
		// The QR bitmap from the card popup is copied into an ARGB pixel array and decoded with
		// ZXing; it must hold the logged-in doing number.
		Bitmap card = ((BitmapDrawable) ((ImageView) AccountSteps.popup().findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
		int[] pixels = new int[card.getWidth() * card.getHeight()];
		card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
		assertEquals(prefs().getDoing(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(card.getWidth(), card.getHeight(), pixels)))).getText());

		edit.findViewById(R.id.goBack).performClick();
		MainActivity main = host.waitFor(MainActivity.class, WAIT);
		// Switching to the friend tab and back to me shows my page again; its name and introduce
		// labels must then carry the edits.
		main.findViewById(R.id.tab_friend).performClick();
		main.findViewById(R.id.tab_me).performClick();
		host.until(() -> text(page, R.id.userName).equals("新名字") && text(page, R.id.userIntroduce).equals("新的签名"), WAIT);
		String doing = prefs().getDoing();
		logOut(settings(page));
		// a new phone: nothing of the edits is left on it
		Host.app().getSharedPreferences("logindata", Context.MODE_PRIVATE).edit().clear().commit();
		// The login runs through AccountSteps with the unchanged password. The photo URL must come
		// back from the server's reply, since the "logindata" preferences were wiped just before.
		AccountSteps.login(host, doing, "secret1");
		assertEquals(photo, prefs().getPhotoUrl());
		((MainActivity) host.current()).findViewById(R.id.tab_me).performClick();
		// The editor is reopened from the new main screen's me tab, and each label must show the
		// values kept by the server.
		HomepageActivity again = (HomepageActivity) ((MainActivity) host.current()).getLocalActivityManager().getActivity("tab4");
		again.findViewById(R.id.ll_user).performClick();
		UpdateUserInfoActivity shown = host.waitFor(UpdateUserInfoActivity.class, WAIT);
		assertEquals("新名字", text(shown, R.id.nickName));
		assertEquals("新的签名", text(shown, R.id.sign));
		assertEquals("女", text(shown, R.id.six));
		assertEquals(place, text(shown, R.id.add));
	}

	/** Job 4: bind QQ and Weibo (Accountbind-1/-2), unbind Weibo (Accountbind-3); the bound QQ account logs in. */
	@Test
	public void bindAccountsAndLogInWithQq() throws Exception {
		// Two preference files are filled with fixed account fields before any screen opens. The
		// bind taps and the login button at the end run with these values in place.
		Host.app().getSharedPreferences("tencent_qq_account", Context.MODE_PRIVATE).edit().putString("uin", "10001")
				.putString("nickname", "QQ的我").putString("gender", "男").putString("province", "广东").putString("city", "深圳")
				.putString("figureurl_qq_1", "").putString("figureurl_qq_2", "").commit();
		Host.app().getSharedPreferences("sharesdk_SinaWeibo", Context.MODE_PRIVATE).edit().putString("id", "20002")
				.putString("screen_name", "微博的我").putString("description", "").putString("location", "广东 深圳")
				.putString("gender", "m").putString("icon", "").commit();
		SettingsActivty settings = settings(myPage("绑定的我"));
		String doing = prefs().getDoing();
		BindingActivity binding = open(settings, R.id.settings_ll_account, BindingActivity.class);
		// The qq and sina views are kept, so their state can be checked across the binds and
		// unbind below.
		TextView qq = (TextView) binding.findViewById(R.id.qq), sina = (TextView) binding.findViewById(R.id.sina);
		// the list has come once the buttons are restyled
		host.until(() -> !(qq.getBackground() instanceof ColorDrawable), WAIT);
		qq.performClick();
		// After binding, the qq button is hidden rather than relabelled; the sina button instead
		// switches its text between "解除绑定" and "绑定".
		host.until(() -> qq.getVisibility() == View.GONE, WAIT);
		sina.performClick();
		host.until(() -> "解除绑定".equals(sina.getText().toString()), WAIT);
		// Both binds are on the server row after the two taps.
		assertEquals(2, me().getJSONArray("binds").size());
		sina.performClick();
		host.until(() -> "绑定".equals(sina.getText().toString()), WAIT);
		assertEquals(View.GONE, qq.getVisibility());
		// One bind remains after the sina unbind, and its account_type is "1", which means the
		// sina entry is the one that was removed.
		assertEquals("1", me().getJSONArray("binds").getJSONObject(0).getString("account_type"));
		assertEquals(1, me().getJSONArray("binds").size());
		binding.findViewById(R.id.back).performClick();
		logOut(settings);
		// The login screen's qq button must log in as the same doing number, which shows the bind
		// now points at this user.
		host.current().findViewById(R.id.loginForQQ).performClick();
		host.waitFor(MainActivity.class, WAIT);
		assertEquals(doing, prefs().getDoing());
	}

	/** Job 5: a user blacklisted from his page shows in the blacklist; 解除 (Blacklist-3) takes him off. */
	@Test
	public void blacklist() throws Exception {
		// The user who will be blacklisted is registered first and his u_id kept. myPage then
		// registers and logs in the blacklisting user in the same app.
		AccountSteps.registerAndLogin(host, "被拉黑的乙", "secret1");
		String him = prefs().getU_id();
		HomepageActivity page = myPage("拉黑的我");
		page.findViewById(R.id.add).performClick();
		host.waitFor(AddFriendActivity.class, WAIT).findViewById(R.id.friendIDANick).performClick();
		EditText keyword = (EditText) host.waitFor(SearchActivity.class, WAIT).findViewById(R.id.keyword);
		keyword.setText("被拉黑的乙");
		// Sending from the keyboard runs the search, and the single hit opens his page directly.
		keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		HomePageOtherActivity his = host.waitFor(HomePageOtherActivity.class, WAIT);
		host.until(() -> "被拉黑的乙".equals(text(his, R.id.he_nametext)), WAIT);
		his.findViewById(R.id.he_ll_more).performClick();
		host.waitFor(SetOtherActivity.class, WAIT).findViewById(R.id.set_blacklist).performClick();
		AccountSteps.popup().findViewById(R.id.set_ok).performClick();
		// On the server, the blacklist entry must pair my u_id with his.
		host.until(() -> store().blacked(me().getString("u_id"), him), WAIT);
		BlacklistActivity blacklist = open(settings(page), R.id.settings_ll_blacklist, BlacklistActivity.class);
		ListView list = (ListView) blacklist.findViewById(R.id.bliack_xlistView);
		// The blacklist shows one child row once its load has come back.
		host.until(() -> list.getChildCount() == 1, WAIT);
		assertEquals("被拉黑的乙", text(blacklist, R.id.nickName));
		// the row's swipe menu: its one item, 解除
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		// Both the adapter and the server must drop him after the menu tap.
		host.until(() -> list.getAdapter().getCount() == 0 && !store().blacked(me().getString("u_id"), him), WAIT);
	}

	/** Job 6: feedback (Feedback-1) is kept base64 by the server and the screen closes. */
	@Test
	public void feedback() throws Exception {
		FeedbackActivity feedback = open(settings(myPage("反馈的我")), R.id.settings_ll_feedback, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feed_text_opinion)).setText("希望加夜间模式");
		((EditText) feedback.findViewById(R.id.feed_text_contact)).setText("qq 10001");
		feedback.findViewById(R.id.ll_bliack_settings).performClick();
		// The feedback screen finishing is the success signal; only then is the stored entry read.
		host.until(feedback::isFinishing, WAIT);
		// The newest feedback is the last element of the store's list.
		JSONObject kept = store().feedbacks.get(store().feedbacks.size() - 1);
		assertEquals(me().getString("u_id"), kept.getString("u_id"));
		// Content and contact are both stored base64-encoded, the way StringUtils encodes them.
		assertEquals(StringUtils.encode64String("希望加夜间模式"), kept.getString("content"));
		assertEquals(StringUtils.encode64String("qq 10001"), kept.getString("contact"));
	}

	/** Job 3 failing: a reply that is no JSON (a portal page) and a refused head photo upload (an expired token) each end with the error shown. */
	@Test
	public void editProfileRefused() throws Exception {
		HomepageActivity page = myPage("被拒的我");
		page.findViewById(R.id.ll_user).performClick();
		UpdateUserInfoActivity edit = host.waitFor(UpdateUserInfoActivity.class, WAIT);
		// The toast count before the save; any toast after the failed save raises it.
		int toasts = ShadowToast.shownToastCount();
		try (FixedReply portal = new FixedReply(200, "<html>login first</html>")) {
			edit.findViewById(R.id.nickEdit).performClick();
			input("新名字");
			// Exactly one User-1 request must reach the non-JSON reply, and a toast must follow.
			// The block end closes the FixedReply before the photo step.
			host.until(() -> portal.count("User-1") == 1, WAIT);
			host.until(() -> ShadowToast.shownToastCount() > toasts, WAIT);
		}
		// The upload token in prefs is set to "expired"; the head photo upload with it must end in
		// the network error toast.
		prefs().setHeadphoto_uploadtoken("expired");
		int before = ShadowToast.shownToastCount();
		takeHeadPhoto(edit);
		host.until(() -> ShadowToast.shownToastCount() > before, WAIT);
		assertEquals("网络错误，请检查网络配置", ShadowToast.getTextOfLatestToast());
	}

	/** A new head photo from the camera, cropped. */
	private void takeHeadPhoto(Activity edit) throws Exception {
		edit.findViewById(R.id.headChoice).performClick();
		// The "拍照" item of the head photo popup makes the app send a camera intent.
		AccountSteps.clickText(AccountSteps.popup(), "拍照");
		// The camera intent is caught, a solid green photo is written for it, and RESULT_OK is
		// answered. The crop intent that follows is handled the same way.
		android.content.Intent camera = host.asked(MediaStore.ACTION_IMAGE_CAPTURE, WAIT);
		AccountSteps.photo(camera, 0xFF00FF00);
		host.answer(camera, Activity.RESULT_OK, null);
		android.content.Intent crop = host.asked("com.android.camera.action.CROP", WAIT);
		AccountSteps.photo(crop, 0xFF00FF00);
		host.answer(crop, Activity.RESULT_OK, null);
	}
}
