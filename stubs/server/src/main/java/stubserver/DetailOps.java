/*
 * Part of the stand-in backend (see StandInServer): record details: comments, replies, likes, forwards, deletes.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DetailOps {
	/** First-level comments per Comment-1 page, likers per RecordLike-1 page. */
	static final int PAGE = 10;

	static void register(final StandInServer server) {
		final Store store = server.store;
		// a record's first-level comments, oldest first, each with its replies
		server.register("Comment-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				List<JSONObject> firsts = firsts(store, record.getString("record_id"), call.uid());
				int page = Integer.parseInt(call.data.getString("page"));
				JSONArray data = new JSONArray();
				for (int i = page * PAGE; i < firsts.size() && i < (page + 1) * PAGE; i++) {
					JSONObject view = commentView(store, firsts.get(i), call.uid());
					JSONArray replies = new JSONArray();
					for (JSONObject c : store.comments) {
						if (firsts.get(i).getString("comment_id").equals(c.getString("parent_id")) && sees(store, c, call.uid())) {
							replies.add(commentView(store, c, call.uid()));
						}
					}
					view.getJSONObject("data_value").put("comment_second_array", replies);
					data.add(view);
				}
				call.reply.put("data", data);
				call.reply.put("sum_page", (firsts.size() + PAGE - 1) / PAGE);
			}
		});
		// a comment on a record
		server.register("Record-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONObject c = comment(store, call, record, null);
				store.comments.add(c);
				notifyOf(store, record, c, record.getString("record_uid"), null);
			}
		});
		// a reply to a comment (comment_second_id empty) or to a reply
		server.register("Record-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONObject parent = find(store, record, call.data.getString("comment_id"), null, false);
				String second = call.data.getString("comment_second_uid");
				JSONObject quoted = parent;
				for (JSONObject o : store.comments) {
					if (o.getString("comment_id").equals(call.data.getString("comment_second_id"))
							&& parent.getString("comment_id").equals(o.getString("parent_id"))) {
						quoted = o;
					}
				}
				JSONObject c = comment(store, call, record, parent.getString("comment_id"));
				c.put("reply_uid", second == null || second.length() == 0 ? parent.getString("comment_uid") : second);
				c.put("floor", call.data.getString("floor"));
				store.comments.add(c);
				notifyOf(store, record, c, c.getString("reply_uid"), quoted);
			}
		});
		server.register("Record-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				if (like(record, call.uid()) != null) {
					return;
				}
				JSONObject like = new JSONObject();
				like.put("u_id", call.uid());
				like.put("l_id", store.nextId());
				like.put("time", Store.now());
				record.getJSONArray("likes").add(0, like);
				if (!call.uid().equals(record.getString("record_uid"))) {
					JSONObject n = fields(store, record);
					n.put("like_id", like.getString("l_id"));
					n.put("content", "");
					n.put("page", "0");
					store.notify(record.getString("record_uid"), call.uid(), "3", n);
				}
			}
		});
		server.register("Record-104", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONObject like = like(record, call.uid());
				if (like == null) {
					return;
				}
				record.getJSONArray("likes").remove(like);
				for (Iterator<JSONObject> it = store.notifications.iterator(); it.hasNext();) {
					if (like.getString("l_id").equals(it.next().getString("like_id"))) {
						it.remove();
					}
				}
			}
		});
		// who liked a record, newest first
		server.register("RecordLike-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONArray likes = record.getJSONArray("likes");
				int page = Integer.parseInt(call.data.getString("page"));
				JSONArray data = new JSONArray();
				for (int i = page * PAGE; i < likes.size() && i < (page + 1) * PAGE; i++) {
					JSONObject like = likes.getJSONObject(i);
					JSONObject liker = store.user(like.getString("u_id"));
					JSONObject v = new JSONObject();
					v.put("like_id", like.getString("l_id"));
					v.put("record_id", record.getString("record_id"));
					v.put("record_uid", record.getString("record_uid"));
					v.put("time", like.getString("time"));
					v.put("author_id", like.getString("u_id"));
					v.put("nickname", liker.getString("nickname"));
					v.put("headphoto_url", store.photo(liker.getString("photo")).getString("small_picture"));
					data.add(v);
				}
				call.reply.put("data", data);
				call.reply.put("sum_page", (likes.size() + PAGE - 1) / PAGE);
			}
		});
		// forward: a new record of the caller's that carries the forwarded one
		server.register("Record-5", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject original = record(store, call.data.getString("forward_cid"));
				JSONObject r = new JSONObject();
				for (String f : new String[] { "data_key", "content", "visible_type", "location", "longitude", "latitude",
						"city", "province", "country", "msg_type" }) {
					r.put(f, call.data.getString(f));
				}
				r.put("record_id", store.nextId());
				r.put("record_uid", call.uid());
				r.put("time", Store.now());
				r.put("photos", new JSONArray());
				r.put("likes", new JSONArray());
				r.put("forward_id", original.getString("record_id"));
				r.put("is_delete", "0");
				store.records.put(r.getString("record_id"), r);
				call.reply.put("record_data", store.recordView(r, call.uid()));
			}
		});
		// delete my record: it stays as deleted (is_delete "1") for the record sync
		server.register("Record-101", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				if (!call.uid().equals(record.getString("record_uid"))) {
					throw new StandInServer.Fail(-2, "不能删除");
				}
				record.put("is_delete", "1");
			}
		});
		// delete a comment with its replies
		server.register("Record-102", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONObject c = find(store, record, call.data.getString("comment_id"), call.data.getString("data_key"), false);
				mayDelete(record, c, call.uid());
				for (Iterator<JSONObject> it = store.comments.iterator(); it.hasNext();) {
					JSONObject o = it.next();
					if (o == c || c.getString("comment_id").equals(o.getString("parent_id"))) {
						it.remove();
					}
				}
			}
		});
		// delete a reply
		server.register("Record-103", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject record = record(store, call.data.getString("record_id"));
				JSONObject c = find(store, record, call.data.getString("comment_second_id"), call.data.getString("data_key"), true);
				mayDelete(record, c, call.uid());
				store.comments.remove(c);
			}
		});
	}

	/** A record that is there and not deleted, or -2. */
	static JSONObject record(Store store, String id) {
		JSONObject record = id == null ? null : store.records.get(id);
		if (record == null || "1".equals(record.getString("is_delete"))) {
			throw new StandInServer.Fail(-2, "动态不存在");
		}
		return record;
	}

	/** A new comment row of the caller's on the record; parent is the first-level comment of a reply. */
	private static JSONObject comment(Store store, StandInServer.Call call, JSONObject record, String parent) {
		JSONObject c = new JSONObject();
		c.put("comment_id", store.nextId());
		c.put("record_id", record.getString("record_id"));
		c.put("comment_uid", call.uid());
		c.put("parent_id", parent);
		c.put("content", call.data.getString("content"));
		c.put("visible_type", call.data.getString("visible_type"));
		c.put("data_key", call.data.getString("data_key"));
		c.put("time", Store.now());
		return c;
	}

	/** The comment (reply when second) of the record with this id, or with this data_key; -2 when none. */
	private static JSONObject find(Store store, JSONObject record, String id, String key, boolean second) {
		for (JSONObject c : store.comments) {
			if (c.getString("record_id").equals(record.getString("record_id")) && (c.getString("parent_id") != null) == second
					&& (c.getString("comment_id").equals(id) || key != null && key.equals(c.getString("data_key")))) {
				return c;
			}
		}
		throw new StandInServer.Fail(-2, "评论不存在");
	}

	/** The comment's author and the record's author may delete it. */
	private static boolean canDelete(JSONObject record, JSONObject c, String uid) {
		return uid.equals(c.getString("comment_uid")) || uid.equals(record.getString("record_uid"));
	}

	private static void mayDelete(JSONObject record, JSONObject c, String uid) {
		if (!canDelete(record, c, uid)) {
			throw new StandInServer.Fail(-2, "不能删除");
		}
	}

	/** A private comment ("1") is seen only by its author, the record's author and the one it replies to. */
	static boolean sees(Store store, JSONObject c, String viewer) {
		return !"1".equals(c.getString("visible_type")) || viewer.equals(c.getString("comment_uid"))
				|| viewer.equals(c.getString("reply_uid"))
				|| viewer.equals(store.records.get(c.getString("record_id")).getString("record_uid"));
	}

	/** The record's first-level comments the viewer sees, oldest first. */
	private static List<JSONObject> firsts(Store store, String recordId, String viewer) {
		List<JSONObject> firsts = new ArrayList<JSONObject>();
		for (JSONObject c : store.comments) {
			if (c.getString("record_id").equals(recordId) && c.getString("parent_id") == null && sees(store, c, viewer)) {
				firsts.add(c);
			}
		}
		return firsts;
	}

	/** The record's comments and replies the viewer sees, as the feeds' reply_array. */
	static JSONArray replyArray(Store store, JSONObject record, String viewer) {
		JSONArray array = new JSONArray();
		for (JSONObject c : store.comments) {
			if (c.getString("record_id").equals(record.getString("record_id")) && sees(store, c, viewer)) {
				array.add(commentView(store, c, viewer));
			}
		}
		return array;
	}

	/** A comment or reply as the app's ReplyEntity: {data_key, data_value: ReplyData_value}. */
	static JSONObject commentView(Store store, JSONObject c, String viewer) {
		JSONObject author = store.user(c.getString("comment_uid"));
		JSONObject record = store.records.get(c.getString("record_id"));
		JSONObject v = new JSONObject();
		v.put("nickname", author.getString("nickname"));
		v.put("headphoto_url", store.photo(author.getString("photo")).getString("small_picture"));
		v.put("content", c.getString("content"));
		v.put("time", c.getString("time"));
		v.put("audio", "");
		v.put("msg_type", "0");
		v.put("visible_type", c.getString("visible_type"));
		v.put("can_delete", canDelete(record, c, viewer) ? "1" : "0");
		if (c.getString("parent_id") == null) {
			v.put("comment_type", "0");
			v.put("comment_id", c.getString("comment_id"));
			v.put("comment_uid", c.getString("comment_uid"));
			v.put("comment_second_array", new JSONArray());
		} else {
			JSONObject parent = null;
			for (JSONObject o : store.comments) {
				if (o.getString("comment_id").equals(c.getString("parent_id"))) {
					parent = o;
				}
			}
			v.put("comment_type", "1");
			v.put("comment_id", parent.getString("comment_id"));
			v.put("comment_uid", parent.getString("comment_uid"));
			v.put("comment_second_id", c.getString("comment_id"));
			v.put("comment_second_uid", c.getString("comment_uid"));
			v.put("reply_uid", c.getString("reply_uid"));
			v.put("reply_uid_nickname", store.user(c.getString("reply_uid")).getString("nickname"));
			v.put("floor", c.getString("floor"));
		}
		JSONObject view = new JSONObject();
		view.put("data_key", c.getString("data_key"));
		view.put("data_value", v);
		return view;
	}

	private static JSONObject like(JSONObject record, String uid) {
		for (Object o : record.getJSONArray("likes")) {
			if (((JSONObject) o).getString("u_id").equals(uid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The notification fields shared by comments, replies and likes on a record (see Store.notifications). */
	private static JSONObject fields(Store store, JSONObject record) {
		JSONObject n = new JSONObject();
		n.put("object_id", record.getString("record_id"));
		n.put("topic_id", record.getString("topic_id") == null ? "" : record.getString("topic_id"));
		JSONObject quote = new JSONObject();
		JSONArray photos = record.getJSONArray("photos");
		quote.put("type", "1".equals(record.getString("msg_type")) ? "2" : photos != null && photos.size() > 0 ? "1" : "0");
		quote.put("content", record.getString("content"));
		quote.put("photo_url", photos != null && photos.size() > 0 ? store.photo(photos.getString(0)).getString("small_picture") : "");
		quote.put("video_url", record.getString("video_url") == null ? "" : store.photo(record.getString("video_url")).getString("big_picture"));
		quote.put("video_thumbnail", record.getString("video_thumbnail") == null ? "" : store.photo(record.getString("video_thumbnail")).getString("big_picture"));
		n.put("quote_array", quote);
		return n;
	}

	/**
	 * A comment or reply notification (type "0") for someone else: the comment, the Comment-1 page
	 * of its first-level comment and, for a reply, the quoted entry replied to.
	 */
	private static void notifyOf(Store store, JSONObject record, JSONObject c, String to, JSONObject quoted) {
		if (to.equals(c.getString("comment_uid"))) {
			return;
		}
		JSONObject n = fields(store, record);
		n.put("content", c.getString("content"));
		String first = c.getString("parent_id") == null ? c.getString("comment_id") : c.getString("parent_id");
		List<JSONObject> firsts = firsts(store, record.getString("record_id"), to);
		int index = 0;
		for (int i = 0; i < firsts.size(); i++) {
			if (firsts.get(i).getString("comment_id").equals(first)) {
				index = i;
			}
		}
		n.put("page", String.valueOf(index / PAGE));
		n.put("comment_id", first);
		n.put("comment_sec_id", c.getString("parent_id") == null ? "" : c.getString("comment_id"));
		if (quoted != null) {
			n.getJSONObject("quote_array").put("type", "0");
			n.getJSONObject("quote_array").put("content", quoted.getString("content"));
		}
		store.notify(to, c.getString("comment_uid"), "0", n);
	}
}
