package com.renleren.doing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renleren.doing.activity.DoingLoginActivity;
import com.renleren.doing.activity.LoginActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.PassSetActivity;
import com.renleren.doing.activity.PushUserActivity;
import com.renleren.doing.activity.StartActivity;
import com.renleren.doing.activity.UniversalInputActivity;
import com.renleren.doing.activity.UserInfoActivity;
import com.renleren.doing.util.SharePerfenceUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Account steps through the app's own screens, for any area's tests.
 * A device (one test) registers at most 3 accounts a day: the stand-in server refuses more.
 */
public class AccountSteps {
	static final long WAIT = 20000;

	/**
	 * Registers a new user with a doing number: from the app's start when nothing runs yet,
	 * otherwise from the login screen (as after logging out). Gallery photo with crop, the nickname,
	 * sex 男, the first province and city, the password; ends logged in on PushUserActivity.
	 * Returns the doing number the server gave.
	 */
	public static String registerAndLogin(Host host, String nickname, String password) {
		UserInfoActivity info = openRegistration(host);
		fillProfile(host, info, nickname);
		touch(info.findViewById(R.id.save));
		setPassword(host, password);
		return SharePerfenceUtils.getInstance(Host.app()).getDoing();
	}

	/** PassSetActivity: the password twice, done; ends logged in on PushUserActivity. */
	public static void setPassword(Host host, String password) {
		PassSetActivity pass = host.waitFor(PassSetActivity.class, WAIT);
		((EditText) pass.findViewById(R.id.pass_set_pass)).setText(password);
		((EditText) pass.findViewById(R.id.pass_set_again)).setText(password);
		pass.findViewById(R.id.pass_set_done).performClick();
		host.waitFor(PushUserActivity.class, WAIT);
	}

	/** Logs in with a doing number and password from the login screen; ends on MainActivity. */
	public static void login(Host host, String doing, String password) {
		DoingLoginActivity login = openDoingLogin(host);
		((EditText) login.findViewById(R.id.doingCode)).setText(doing);
		((EditText) login.findViewById(R.id.doingPass)).setText(password);
		login.findViewById(R.id.doingLogin).performClick();
		host.waitFor(MainActivity.class, WAIT);
	}

	/** The login screen: the app's start when nothing runs yet, else LoginActivity as after logging out. */
	public static LoginActivity openLogin(Host host) {
		if (host.current() == null) {
			host.launch(StartActivity.class, null);
		} else if (!(host.current() instanceof LoginActivity)) {
			host.launch(LoginActivity.class, null);
		}
		return host.waitFor(LoginActivity.class, WAIT);
	}

	public static DoingLoginActivity openDoingLogin(Host host) {
		openLogin(host).findViewById(R.id.loginForPhone).performClick();
		return host.waitFor(DoingLoginActivity.class, WAIT);
	}

	/** LoginActivity -> DoingLoginActivity "register" -> UserInfoActivity. */
	public static UserInfoActivity openRegistration(Host host) {
		openDoingLogin(host).findViewById(R.id.toRegister).performClick();
		return host.waitFor(UserInfoActivity.class, WAIT);
	}

	/** Head photo from the gallery with crop, nickname, sex, address. */
	public static void fillProfile(Host host, UserInfoActivity info, String nickname) {
		photoAndName(host, info, nickname);
		sexAndAddress(info);
	}

	/** Head photo from the gallery with crop, and the nickname. */
	public static void photoAndName(Host host, UserInfoActivity info, String nickname) {
		info.findViewById(R.id.headChoice).performClick();
		clickText(popup(), "从相册选择");
		Intent gallery = host.asked(Intent.ACTION_PICK, WAIT);
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.jpg");
		picture(picked, Color.RED);
		host.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = host.asked("com.android.camera.action.CROP", WAIT);
		photo(crop, Color.BLUE);
		host.answer(crop, Activity.RESULT_OK, null);
		info.findViewById(R.id.nickEdit).performClick();
		UniversalInputActivity input = host.waitFor(UniversalInputActivity.class, WAIT);
		((EditText) input.findViewById(R.id.input_txt)).setText(nickname);
		input.findViewById(R.id.input_save).performClick();
		host.waitFor(UserInfoActivity.class, WAIT);
	}

	/** Sex 男, the first province and city. */
	public static void sexAndAddress(UserInfoActivity info) {
		info.findViewById(R.id.sixChoice).performClick();
		popup().findViewById(R.id.ok).performClick();
		info.findViewById(R.id.addChoice).performClick();
		popup().findViewById(R.id.ok).performClick();
	}

	/** Plays the camera or crop app: writes a picture where the intent asks for it; returns the file. */
	public static File photo(Intent asked, int color) {
		File file = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(file, color);
		return file;
	}

	/** Plays the camera, gallery or crop app: writes a picture into the file. */
	public static void picture(File file, int color) {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
	}

	/** Clicks the view under root that shows this text. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger down and up on the view (views that act on touch rather than click). */
	public static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
