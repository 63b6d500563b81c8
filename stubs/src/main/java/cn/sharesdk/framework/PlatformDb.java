/*
 * Stand-in for the ShareSDK social sharing / sign-in SDK: the record of the account signed in on
 * this device for one platform. It lives in the app's SharedPreferences named
 * "sharesdk_<platform name>" (e.g. "sharesdk_SinaWeibo"); every entry is a profile field as the
 * platform reports it to showUser (for Sina: id, screen_name, description, location as
 * "province city", gender "m"/"f", icon). No "id" entry means no account is signed in.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserGender() {
		return prefs.getString("gender", null);
	}

	public String getUserIcon() {
		return prefs.getString("icon", null);
	}

	String getUserId() {
		return prefs.getString("id", null);
	}

	HashMap<String, Object> getUserProfile() {
		return new HashMap<String, Object>(prefs.getAll());
	}
}
