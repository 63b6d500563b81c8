package com.renleren.doing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renleren.doing.activity.DoingLoginActivity;
import com.renleren.doing.activity.LoginActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.PushUserActivity;
import com.renleren.doing.activity.StartActivity;
import com.renleren.doing.activity.UserInfoActivity;
import com.renleren.doing.service.UpDeviceInfoService;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.tencent.connect.auth.QQToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final long WAIT = AccountSteps.WAIT;
	private final Host host = new Host();

	private static SharePerfenceUtils prefs() {
		return SharePerfenceUtils.getInstance(Host.app());
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A later run of the app: StartActivity again over what the last run left. */
	private StartActivity restart() {
		return host.launch(StartActivity.class, null);
	}

	/** Job 1: register with a doing number from a first start; the head photo goes to the qiniu stand-in. */
	@Test
	public void registerWithDoingNumber() throws Exception {
		UserInfoActivity info = AccountSteps.openRegistration(host);
		AccountSteps.photoAndName(host, info, "小明");
		AccountSteps.touch(info.findViewById(R.id.save));
		host.step();
		assertSame("saved without sex and address", info, host.current());
		AccountSteps.sexAndAddress(info);
		AccountSteps.touch(info.findViewById(R.id.save));
		AccountSteps.setPassword(host, "secret1");
		assertTrue(prefs().getDoing().length() > 0);
		assertEquals("0", prefs().getAccount_Type());
		assertEquals(StringUtils.encode64String("小明"), prefs().getNickName());
		assertEquals(StringUtils.getMD5("secret1"), prefs().getPassword());
		File[] crops = ImageUtils.getPath("x").getParentFile().listFiles((d, n) -> n.endsWith("_crop.jpg"));
		assertArrayEquals(Files.readAllBytes(crops[0].toPath()), fetch(prefs().getPhotoUrl()));
	}

	/** RegisterLimit-1: a phone that registered 3 accounts today is refused with the server's message. */
	@Test
	public void registrationLimit() throws Exception {
		AccountSteps.registerAndLogin(host, "甲", "secret1");
		for (int i = 0; i < 2; i++) {
			JSONObject d = new JSONObject();
			d.put("account_type", "0");
			d.put("nickname", StringUtils.encode64String("乙" + i));
			DetailTest.call("Account-1", prefs().getSession(), d);
		}
		AccountSteps.openDoingLogin(host).findViewById(R.id.toRegister).performClick();
		host.until(() -> "注册太频繁，请明天再来注册".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertTrue(host.current() instanceof DoingLoginActivity);
	}

	/** The relationship (ownness) saved on the server as from another phone, and none on this one. */
	private static void marriedElsewhere() throws Exception {
		JSONObject d = new JSONObject();
		d.put("update_info", "6");
		d.put("ownness", "3");
		DetailTest.call("User-1", prefs().getSession(), d);
		prefs().setState("");
	}

	/** Job 2: log in with doing number and password; wrong password and unknown number are marked. */
	@Test
	public void logInWithDoingNumber() throws Exception {
		String doing = AccountSteps.registerAndLogin(host, "小李", "secret2");
		String session = prefs().getSession();
		marriedElsewhere();
		DoingLoginActivity login = AccountSteps.openDoingLogin(host);
		EditText code = login.findViewById(R.id.doingCode), pass = login.findViewById(R.id.doingPass);
		pass.setText("wrong");
		login.findViewById(R.id.doingLogin).performClick();
		host.until(() -> "密码错误".equals(String.valueOf(pass.getError())), WAIT);
		code.setText("99" + doing);
		pass.setText("secret2");
		login.findViewById(R.id.doingLogin).performClick();
		host.until(() -> "账号不存在".equals(String.valueOf(code.getError())), WAIT);
		code.setText(doing);
		login.findViewById(R.id.doingLogin).performClick();
		host.waitFor(MainActivity.class, WAIT);
		assertNotEquals(session, prefs().getSession());
		assertEquals(doing, prefs().getDoing());
		assertEquals(StringUtils.encode64String("小李"), prefs().getNickName());
		assertEquals("3", prefs().getState());
	}

	/** Jobs 3 and 4: a new QQ user registers through UserInfoActivity; a later start logs in with the stored QQ account. */
	@Test
	public void qqSignInThenAutoLogin() throws Exception {
		qqAccount("12345", "企鹅");
		AccountSteps.openLogin(host).findViewById(R.id.loginForQQ).performClick();
		UserInfoActivity info = host.waitFor(UserInfoActivity.class, WAIT);
		assertEquals("企鹅", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
		AccountSteps.touch(info.findViewById(R.id.save));
		host.waitFor(PushUserActivity.class, WAIT);
		assertEquals("1", prefs().getAccount_Type());
		assertEquals(QQToken.openIdFor("YOUR_QQ_APP_ID", "12345"), prefs().getAccount());
		assertEquals(StringUtils.encode64String("企鹅"), prefs().getNickName());
		assertTrue(fetch(prefs().getPhotoUrl()).length > 0);
		String session = prefs().getSession();
		restart();
		host.waitFor(MainActivity.class, WAIT);
		assertNotEquals(session, prefs().getSession());
	}

	/** Job 3: a new Weibo user registers; signing in again opens MainActivity. */
	@Test
	public void weiboSignIn() throws Exception {
		Host.app().getSharedPreferences("sharesdk_SinaWeibo", Context.MODE_PRIVATE).edit().putString("id", "wb42")
				.putString("screen_name", "微博君").putString("description", "你好").putString("location", "广东 广州")
				.putString("gender", "m").putString("icon", System.getProperty("doing.server") + "files/wb.png").commit();
		AccountSteps.openLogin(host).findViewById(R.id.loginForSINA).performClick();
		UserInfoActivity info = host.waitFor(UserInfoActivity.class, WAIT);
		assertEquals("男", ((TextView) info.findViewById(R.id.six)).getText().toString());
		AccountSteps.touch(info.findViewById(R.id.save));
		host.waitFor(PushUserActivity.class, WAIT);
		String doing = prefs().getDoing();
		marriedElsewhere();
		AccountSteps.openLogin(host).findViewById(R.id.loginForSINA).performClick();
		host.waitFor(MainActivity.class, WAIT);
		assertEquals(doing, prefs().getDoing());
		assertEquals("3", prefs().getState());
		assertEquals("2", prefs().getAccount_Type());
		assertEquals("wb42", prefs().getAccount());
	}

	/** Job 4: a later start logs in again; logged out, or with a password no longer valid, it shows LoginActivity. */
	@Test
	public void startWhenLoggedIn() throws Exception {
		AccountSteps.registerAndLogin(host, "小王", "secret3");
		String session = prefs().getSession();
		restart();
		host.waitFor(MainActivity.class, WAIT);
		assertNotEquals(session, prefs().getSession());
		prefs().setPassword("");
		restart();
		host.waitFor(LoginActivity.class, WAIT);
		prefs().setPassword(StringUtils.getMD5("changed"));
		restart();
		host.waitFor(LoginActivity.class, WAIT);
		host.pump(2500);
		assertTrue(host.current() instanceof LoginActivity);
	}

	/** Job 5: a reply with code 4 (the server no longer knows the session) takes the user to LoginActivity. */
	@Test
	public void sessionLost() throws Exception {
		AccountSteps.registerAndLogin(host, "小赵", "secret4");
		prefs().setSession("forgotten");
		Host.app().startService(new Intent(Host.app(), UpDeviceInfoService.class));
		host.waitFor(LoginActivity.class, WAIT);
	}

	/** Job 3 failing: the head photo refused (an expired upload token), then the registration refused (Account-1): the progress closes each time. */
	@Test
	public void qqSignInRefused() throws Exception {
		qqAccount("54321", "企鹅二");
		AccountSteps.openLogin(host).findViewById(R.id.loginForQQ).performClick();
		UserInfoActivity info = host.waitFor(UserInfoActivity.class, WAIT);
		host.until(() -> prefs().getHeadphoto_uploadtoken().length() > 0, WAIT);
		String token = prefs().getHeadphoto_uploadtoken();
		prefs().setHeadphoto_uploadtoken("expired");
		AccountSteps.touch(info.findViewById(R.id.save));
		host.until(() -> "头像上传错误，请重新上传或选择新图片！".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		prefs().setHeadphoto_uploadtoken(token);
		try (FixedReply refused = new FixedReply(200, "{\"result_code\":-1,\"result_message\":\"no\"}")) {
			AccountSteps.touch(info.findViewById(R.id.save));
			host.until(() -> refused.count("Account-1") == 1, WAIT);
			host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);
		}
		assertSame(info, host.current());
	}

	/** What QQ's sign-in leaves for the app: a woman from Shenzhen with two head pictures on the server. */
	private static void qqAccount(String uin, String nickname) {
		Host.app().getSharedPreferences(QQToken.ACCOUNT_PREFS, Context.MODE_PRIVATE).edit().putString("uin", uin)
				.putString("nickname", nickname).putString("gender", "女").putString("province", "广东").putString("city", "深圳")
				.putString("figureurl_qq_1", System.getProperty("doing.server") + "files/qq1.png")
				.putString("figureurl_qq_2", System.getProperty("doing.server") + "files/qq2.png").commit();
	}
}
