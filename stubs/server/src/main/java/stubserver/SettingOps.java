/*
 * Part of the stand-in backend (see StandInServer): profile editing, password change, account binding, the blacklist screen and feedback.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingOps {

	/** The profile fields each update_info code of User-1 saves (the photo comes as headphoto_url, an upload key). */
	static final Map<String, String[]> UPDATES = new HashMap<String, String[]>();
	static {
		UPDATES.put("1", new String[] { "nickname" });
		UPDATES.put("2", new String[] { "sex" });
		UPDATES.put("3", new String[] { "introduce" });
		UPDATES.put("4", new String[] { "country", "province", "city" });
		UPDATES.put("5", new String[] { "headphoto_url" });
		UPDATES.put("6", new String[] { "ownness" });
	}

	static void register(final StandInServer server) {
		final Store store = server.store;
		// one profile field changed, named by update_info; the reply is the user as saved
		server.register("User-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String[] fields = UPDATES.get(call.data.getString("update_info"));
				if (fields == null) {
					throw new StandInServer.Fail(-1, "修改项错误");
				}
				for (String f : fields) {
					call.user.put("headphoto_url".equals(f) ? "photo" : f, call.data.getString(f));
				}
				call.reply.put("data", store.userView(call.user));
			}
		});
		// a new password (MD5) for the logged-in user's doing number
		server.register("Account-5", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				if (!call.user.getString("doing").equals(call.data.getString("doing"))) {
					throw new StandInServer.Fail(4, "请重新登录");
				}
				call.user.put("password", call.data.getString("password"));
			}
		});
		// the user's accounts: the doing number ("0"), the QQ or Weibo account registered with, the bound ones
		server.register("Accountbind-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				call.reply.put("data", accounts(call.user));
			}
		});
		// bind a QQ ("1") or Weibo ("2") account: one of each kind per user, each account to one user
		server.register("Accountbind-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String account = call.data.getString("account"), type = call.data.getString("account_type");
				for (Object a : accounts(call.user)) {
					if (type.equals(((JSONObject) a).getString("account_type"))) {
						throw new StandInServer.Fail(-1, "已绑定该类账号");
					}
				}
				if (store.account(account, type) != null) {
					throw new StandInServer.Fail(-1, "该账号已绑定其他doing号");
				}
				JSONObject bind = new JSONObject();
				bind.put("account", account);
				bind.put("account_type", type);
				binds(call.user).add(bind);
				call.reply.put("data", bind);
			}
		});
		// unbind a bound account
		server.register("Accountbind-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONArray binds = binds(call.user);
				for (int i = 0; i < binds.size(); i++) {
					JSONObject b = binds.getJSONObject(i);
					if (b.getString("account").equals(call.data.getString("account"))
							&& b.getString("account_type").equals(call.data.getString("account_type"))) {
						binds.remove(i);
						return;
					}
				}
				throw new StandInServer.Fail(-1, "未绑定该账号");
			}
		});
		// the users the caller blacklisted, newest first, a page at a time
		server.register("Blacklist-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				long cutoff = SocialOps.cutoff(call);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject b : store.blacks) {
					if (b.getString("from").equals(call.uid()) && b.getLongValue("time") <= cutoff) {
						rows.add(b);
					}
				}
				Collections.reverse(rows);
				JSONArray data = new JSONArray();
				for (JSONObject b : SocialOps.page(call, rows)) {
					JSONObject u = store.user(b.getString("to"));
					JSONObject e = new JSONObject();
					e.put("author_id", u.getString("u_id"));
					e.put("nickname", u.getString("nickname"));
					e.put("headphoto_url", store.photo(u.getString("photo")).getString("small_picture"));
					data.add(e);
				}
				call.reply.put("data", data);
			}
		});
		// take a user off the caller's blacklist
		server.register("Blacklist-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (JSONObject b : store.blacks) {
					if (b.getString("from").equals(call.uid()) && b.getString("to").equals(call.data.getString("author_id"))) {
						store.blacks.remove(b);
						return;
					}
				}
				throw new StandInServer.Fail(-1, "不在黑名单中");
			}
		});
		// feedback: content and contact stay base64
		server.register("Feedback-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject f = new JSONObject();
				f.put("u_id", call.uid());
				f.put("content", call.data.getString("content"));
				f.put("contact", call.data.getString("contact"));
				f.put("time", Store.now());
				store.feedbacks.add(f);
			}
		});
	}

	static JSONArray binds(JSONObject user) {
		if (user.getJSONArray("binds") == null) {
			user.put("binds", new JSONArray());
		}
		return user.getJSONArray("binds");
	}

	static JSONArray accounts(JSONObject user) {
		JSONArray list = new JSONArray();
		JSONObject doing = new JSONObject();
		doing.put("account", user.getString("doing"));
		doing.put("account_type", "0");
		list.add(doing);
		if ("1".equals(user.getString("account_type")) || "2".equals(user.getString("account_type"))) {
			JSONObject own = new JSONObject();
			own.put("account", user.getString("account"));
			own.put("account_type", user.getString("account_type"));
			list.add(own);
		}
		list.addAll(binds(user));
		return list;
	}
}
