/*
 * Part of the stand-in backend (see StandInServer): users' pages, following and friends, remarks, blacklisting from a page, search and recommended users.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialOps {

	/** Rows per page of every list here. */
	static final int PAGE = 10;

	static void register(final StandInServer server) {
		final Store store = server.store;
		// my own page: profile and the friend / follow / fan counts
		server.register("Homepage-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject data = new JSONObject();
				data.put("nickname", call.user.getString("nickname"));
				data.put("introduce", str(call.user.getString("introduce")));
				data.put("headphoto_url", store.photo(call.user.getString("photo")));
				data.put("friend_count", String.valueOf(from(store, call.uid(), "1").size()));
				data.put("follow_count", String.valueOf(from(store, call.uid(), "0").size()));
				data.put("fans_count", String.valueOf(to(store, call.uid()).size()));
				call.reply.put("data", data);
			}
		});
		// another user's page, by u_id or by doing number, seen by the caller
		server.register("Homepage-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String uid = call.data.getString("vistor_uid");
				JSONObject user = uid == null || uid.length() == 0 ? store.account(str(call.data.getString("vistor_doing")), "0")
						: store.user(uid);
				if (user == null) {
					throw new StandInServer.Fail(-201, "账号不存在");
				}
				String me = call.uid(), him = user.getString("u_id");
				JSONObject mine = store.relation(me, him), his = store.relation(him, me);
				boolean black = store.blacked(me, him);
				JSONObject v = store.userView(user);
				JSONObject data = new JSONObject();
				for (String f : new String[] { "ownness", "nickname", "sex", "province", "city", "doing", "introduce" }) {
					data.put(f, v.getString(f));
				}
				data.put("vistor_id", him);
				data.put("headphoto_url", store.photo(user.getString("photo")));
				data.put("remarks", mine == null || str(mine.getString("remarks")).length() == 0 ? user.getString("nickname")
						: mine.getString("remarks"));
				data.put("is_black", black ? "1" : "0");
				data.put("record_count", black ? "0" : String.valueOf(records(store, him, me).size()));
				data.put("follow_and_friend_count", black ? "0" : String.valueOf(from(store, him, null).size()));
				data.put("fans_count", black ? "0" : String.valueOf(to(store, him).size()));
				data.put("is_follow", mine == null ? "0" : "1");
				data.put("type", mine == null ? "" : "1".equals(mine.getString("type")) ? "2" : "1");
				data.put("is_private", mine == null ? "0" : str(mine.getString("lock")));
				data.put("friend_type", (mine == null ? "2" : mine.getString("type")) + (his == null ? "2" : his.getString("type")));
				call.reply.put("data", data);
			}
		});
		// the lists of a page: friends, follows, follows and friends, fans
		server.register("Homepage-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				users(store, call, from(store, call.data.getString("vistor_uid"), "1"), "to");
			}
		});
		server.register("Homepage-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				users(store, call, from(store, call.data.getString("vistor_uid"), "0"), "to");
			}
		});
		server.register("Homepage-5", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				users(store, call, from(store, call.data.getString("vistor_uid"), null), "to");
			}
		});
		server.register("Homepage-6", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				users(store, call, to(store, call.data.getString("vistor_uid")), "from");
			}
		});
		// another user's records that the caller may see, newest first
		server.register("Homepage-7", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				long cutoff = cutoff(call);
				JSONArray data = new JSONArray();
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject r : records(store, call.data.getString("vistor_uid"), call.uid())) {
					if (r.getLongValue("time") <= cutoff) {
						rows.add(r);
					}
				}
				for (JSONObject r : page(call, rows)) {
					data.add(store.recordView(r, call.uid()));
				}
				call.reply.put("data", data);
			}
		});
		// follow (type 0) or befriend (type 1), private or not; a new relation tells its user
		server.register("Friend-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String him = call.data.getString("friend_uid");
				JSONObject r = store.relation(call.uid(), him);
				if (r == null) {
					r = new JSONObject();
					r.put("from", call.uid());
					r.put("to", him);
					r.put("remarks", "");
					r.put("time", Store.now());
					store.relations.add(r);
					store.notify(him, call.uid(), "1", null);
				}
				r.put("type", call.data.getString("type"));
				r.put("lock", call.data.getString("is_private"));
				if (str(call.data.getString("remarks")).length() > 0) {
					r.put("remarks", call.data.getString("remarks"));
				}
			}
		});
		server.register("Friend-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				store.relations.remove(store.relation(call.uid(), call.data.getString("friend_uid")));
			}
		});
		// a remark (base64) on someone the caller follows or befriended
		server.register("Friend-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject r = store.relation(call.uid(), call.data.getString("friend_uid"));
				if (r == null) {
					throw new StandInServer.Fail(-2, "不是好友");
				}
				r.put("remarks", call.data.getString("remarks"));
			}
		});
		server.register("Friend-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String him = call.data.getString("friend_uid");
				if (store.blacked(call.uid(), him)) {
					throw new StandInServer.Fail(-2001, "已是拉黑用户");
				}
				JSONObject b = new JSONObject();
				b.put("from", call.uid());
				b.put("to", him);
				b.put("time", Store.now());
				store.blacks.add(b);
			}
		});
		server.register("Friend-5", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String him = call.data.getString("friend_uid");
				for (JSONObject b : store.blacks) {
					if (b.getString("from").equals(call.uid()) && b.getString("to").equals(him)) {
						store.blacks.remove(b);
						return;
					}
				}
				throw new StandInServer.Fail(-1, "操作失败");
			}
		});
		// search by doing number (type 0, exact) or by a part of the nickname (type 1); keyword is base64
		server.register("Friend-7", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String keyword = decode(call.data.getString("keyword"));
				List<JSONObject> hits = new ArrayList<JSONObject>();
				for (JSONObject u : store.users.values()) {
					if (keyword.length() > 0 && (keyword.equals(u.getString("doing")) || decode(u.getString("nickname")).contains(keyword))) {
						hits.add(u);
					}
				}
				JSONArray data = new JSONArray();
				for (JSONObject u : page(call, hits)) {
					JSONObject e = new JSONObject();
					e.put("vistor_uid", u.getString("u_id"));
					e.put("type", keyword.equals(u.getString("doing")) ? "0" : "1");
					e.put("nickname", u.getString("nickname"));
					e.put("headphoto_url", store.photo(u.getString("photo")).getString("small_picture"));
					e.put("province", str(u.getString("province")));
					e.put("city", str(u.getString("city")));
					data.add(e);
				}
				call.reply.put("data", data);
			}
		});
		// recommended users: everyone else but those the caller blacklisted, newest first
		server.register("Friend-8", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String me = call.uid();
				List<JSONObject> others = new ArrayList<JSONObject>();
				for (JSONObject u : store.users.values()) {
					if (!u.getString("u_id").equals(me) && !store.blacked(me, u.getString("u_id"))) {
						others.add(0, u);
					}
				}
				JSONArray data = new JSONArray();
				for (JSONObject u : page(call, others)) {
					JSONObject v = store.userView(u);
					JSONObject r = store.relation(me, u.getString("u_id"));
					int fans = to(store, u.getString("u_id")).size();
					JSONObject e = new JSONObject();
					for (String f : new String[] { "nickname", "sex", "province", "city", "ownness", "introduce" }) {
						e.put(f, v.getString(f));
					}
					e.put("vistor_uid", u.getString("u_id"));
					e.put("headphoto_url", store.photo(u.getString("photo")).getString("small_picture"));
					e.put("tag", fans >= PAGE ? "热门用户" : Store.now() - u.getLongValue("time") < 7 * 24 * 3600 ? "新用户" : "");
					e.put("state", r == null ? "2" : r.getString("type"));
					data.add(e);
				}
				call.reply.put("data", data);
			}
		});
	}

	/** The relations from a user, of one type or (null) of any, newest first. */
	static List<JSONObject> from(Store store, String uid, String type) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : store.relations) {
			if (r.getString("from").equals(uid) && (type == null || type.equals(r.getString("type")))) {
				rows.add(0, r);
			}
		}
		return rows;
	}

	/** The relations to a user (the fans), newest first. */
	static List<JSONObject> to(Store store, String uid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : store.relations) {
			if (r.getString("to").equals(uid)) {
				rows.add(0, r);
			}
		}
		return rows;
	}

	/** A user's records that the viewer may see (public, friends' circle when the author befriended the viewer,
	 * everything of one's own), not deleted nor kept to a topic, newest first. */
	static List<JSONObject> records(Store store, String uid, String viewer) {
		JSONObject r = store.relation(uid, viewer);
		boolean friend = r != null && "1".equals(r.getString("type"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rec : store.records.values()) {
			String visible = str(rec.getString("visible_type"));
			if (rec.getString("record_uid").equals(uid) && !"1".equals(rec.getString("is_delete")) && !"1".equals(rec.getString("only_topic"))
					&& (uid.equals(viewer) || "0".equals(visible) || visible.length() == 0 || "1".equals(visible) && friend)) {
				rows.add(rec);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.getLongValue("time"), a.getLongValue("time"));
				return c != 0 ? c : Long.compare(b.getLongValue("record_id"), a.getLongValue("record_id"));
			}
		});
		return rows;
	}

	/** One page of a homepage list: the users at the other end of the relations made up to first_time. */
	static void users(Store store, StandInServer.Call call, List<JSONObject> relations, String end) {
		long cutoff = cutoff(call);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : relations) {
			if (r.getLongValue("time") <= cutoff) {
				rows.add(r);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject r : page(call, rows)) {
			JSONObject u = store.user(r.getString(end));
			JSONObject e = new JSONObject();
			e.put("friend_uid", u.getString("u_id"));
			e.put("nickname", u.getString("nickname"));
			e.put("headphoto_url", store.photo(u.getString("photo")).getString("small_picture"));
			data.add(e);
		}
		call.reply.put("data", data);
	}

	/** The time a paged list was first asked for: first_time, or now when it is "0" or empty. It goes back as first_time. */
	static long cutoff(StandInServer.Call call) {
		String first = str(call.data.getString("first_time"));
		long cutoff = first.length() == 0 || "0".equals(first) ? Store.now() : Long.parseLong(first);
		call.reply.put("first_time", String.valueOf(cutoff));
		return cutoff;
	}

	/** The rows of the asked page (data "page", from 0); the page count goes back as sum_page. */
	static List<JSONObject> page(StandInServer.Call call, List<JSONObject> rows) {
		int page = Integer.parseInt(str(call.data.getString("page")).length() == 0 ? "0" : call.data.getString("page"));
		call.reply.put("sum_page", String.valueOf((rows.size() + PAGE - 1) / PAGE));
		return rows.subList(Math.min(rows.size(), page * PAGE), Math.min(rows.size(), (page + 1) * PAGE));
	}

	static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(str(base64)), StandardCharsets.UTF_8);
	}

	static String str(String s) {
		return s == null ? "" : s;
	}
}
