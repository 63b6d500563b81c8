/*
 * Part of the stand-in backend (see StandInServer): accounts, sessions, upload tokens, device info.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class AccountOps {
	/** Accounts one device may register in a day (RegisterLimit-1). */
	static final int REGISTER_LIMIT = 3;
	static final long DAY = 24 * 60 * 60;

	static void register(final StandInServer server) {
		final Store store = server.store;
		server.register("Qiniu_UploadToken", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject data = new JSONObject();
				for (String name : new String[] { "headphoto_uploadtoken", "record_uploadtoken" }) {
					String token = UUID.randomUUID().toString();
					store.tokens.add(token);
					data.put(name, token);
				}
				call.reply.put("data", data);
			}
		});
		// a device is known by the session the app sends: a device that registered REGISTER_LIMIT
		// accounts in the last day must wait
		server.register("RegisterLimit-1", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				if (call.user == null) {
					return;
				}
				int count = 0;
				for (JSONObject u : store.users.values()) {
					if (call.user.getString("device").equals(u.getString("device"))
							&& u.getLongValue("time") > Store.now() - DAY) {
						count++;
					}
				}
				if (count >= REGISTER_LIMIT) {
					throw new StandInServer.Fail(-1011, "注册太频繁，请明天再来注册");
				}
			}
		});
		// register: a new user with a doing number of the server's; the profile's photo is an upload key
		server.register("Account-1", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject user = new JSONObject();
				for (String f : new String[] { "account", "account_type", "nickname", "sex", "introduce", "country",
						"province", "city", "ownness" }) {
					user.put(f, call.data.getString(f));
				}
				user.put("photo", call.data.getString("headphoto_url"));
				user.put("u_id", store.nextId());
				user.put("doing", String.valueOf(100000 + store.users.size() + 1));
				user.put("password", "");
				user.put("time", Store.now());
				user.put("device", call.user == null ? user.getString("u_id") : call.user.getString("device"));
				store.users.put(user.getString("u_id"), user);
				JSONObject data = new JSONObject();
				data.put("session", server.newSession(user));
				call.reply.put("data", data);
				call.reply.put("user_info", store.userView(user).toJSONString());
			}
		});
		// set the password of a doing number just registered, with the session its registration gave
		server.register("Account-2", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String uid = server.sessions.get(call.data.getString("register_session"));
				JSONObject user = uid == null ? null : store.user(uid);
				if (user == null || !user.getString("doing").equals(call.data.getString("doing"))) {
					throw new StandInServer.Fail(4, "请重新登录");
				}
				user.put("password", call.data.getString("password"));
			}
		});
		// log in with a doing number and MD5 password, or with a QQ / Weibo account
		server.register("Account-4", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String type = call.data.getString("account_type");
				JSONObject user = store.account(call.data.getString("account"), type == null ? "0" : type);
				if (user == null) {
					throw new StandInServer.Fail(-201, "账号不存在");
				}
				if ((type == null || "0".equals(type)) && !user.getString("password").equals(call.data.getString("password"))) {
					throw new StandInServer.Fail(-1002, "密码错误");
				}
				user.put("longitude", call.data.getString("longitude"));
				user.put("latitude", call.data.getString("latitude"));
				call.reply.put("session", server.newSession(user));
				call.reply.put("data", store.userView(user));
			}
		});
		// the phone the user runs the app on
		server.register("Upload_DeviceInfo", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (String f : new String[] { "device_os", "device_type", "device_code" }) {
					call.user.put(f, call.data.getString(f));
				}
			}
		});
		// the push client id of the user's phone
		server.register("Igetui_BindCID", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				call.user.put("push_cid", call.data.getString("pushCID"));
			}
		});
	}
}
