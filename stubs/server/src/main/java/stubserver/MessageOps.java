/*
 * Part of the stand-in backend (see StandInServer): notifications, likes received, private messages, unread counts and push client ids.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageOps {

	/** Notification kinds of the notifications tab (comment, follow, topic join) and of the likes tab. */
	private static final String INFORM = "012", LIKE = "3";

	static void register(final StandInServer server) {
		final Store store = server.store;
		registerList(store, server, "Notification", INFORM);
		registerList(store, server, "Like", LIKE);
		// GeTui's side, which the app never calls: the pushes waiting for a client id, taken by the
		// GeTui stand-in (PushManager) that carries them to the phone
		server.register("GeTui-Pull", false, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> pushes = store.pushes.remove(call.data.getString("cid"));
				call.reply.put("data", pushes == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(pushes)));
			}
		});
		// the unread counts of the three message tabs
		server.register("UnreadMessage-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				call.reply.put("data", unread(store, call.uid()));
			}
		});
		// new records of others in the friend feed and in the follow feed since the newest each feed shows
		server.register("FollowUnread-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject data = new JSONObject();
				data.put("unread_friend", String.valueOf(newer(store, call.uid(), "1", call.data.getLongValue("last_friendTime"))));
				data.put("unread_follow", String.valueOf(newer(store, call.uid(), "0", call.data.getLongValue("last_followTime"))));
				call.reply.put("data", data);
			}
		});
		// the conversations, newest first, each with its last message and whether it has unread ones
		server.register("Privatemsg-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				long cutoff = SocialOps.cutoff(call);
				Map<String, List<JSONObject>> chats = chats(store, call.uid(), cutoff);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Map.Entry<String, List<JSONObject>> chat : chats.entrySet()) {
					rows.add(chatView(store, call.uid(), chat.getKey(), chat.getValue()));
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.getLongValue("last_id"), a.getLongValue("last_id"));
					}
				});
				call.reply.put("data", new JSONArray(new ArrayList<Object>(SocialOps.page(call, rows))));
			}
		});
		// clear all conversations up to the newest message of the given one (the top row)
		server.register("Privatemsg-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> chat = chat(store, call.uid(), call.data.getString("message_id"));
				long last = chat.isEmpty() ? 0 : chat.get(chat.size() - 1).getLongValue("message_id");
				for (List<JSONObject> messages : chats(store, call.uid(), Long.MAX_VALUE).values()) {
					for (JSONObject m : messages) {
						if (m.getLongValue("message_id") <= last) {
							m.getJSONArray("hidden").add(call.uid());
						}
					}
				}
			}
		});
		// delete one conversation from the list (and its messages, for this user)
		server.register("Privatemsg-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (JSONObject m : chat(store, call.uid(), call.data.getString("message_id"))) {
					m.getJSONArray("hidden").add(call.uid());
				}
			}
		});
		// the messages with one user, oldest first; is_refuse tells whether the caller blocks him
		server.register("Privatemsg-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String him = call.data.getString("author_id");
				JSONArray data = new JSONArray();
				List<JSONObject> chat = chats(store, call.uid(), Long.MAX_VALUE).get(him);
				for (int i = 0; chat != null && i < chat.size(); i++) {
					data.add(messageView(chat, i, call.uid()));
				}
				call.reply.put("data", data);
				call.reply.put("is_refuse", store.blacked(call.uid(), him) ? "1" : "0");
			}
		});
		// send a message; one who blocks the sender never sees it; the sender's data_key names the
		// message, so a repeat of it stores nothing new
		server.register("Privatemsg-5", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (JSONObject sent : store.messages) {
					if (sent.getString("from").equals(call.uid()) && sent.getString("data_key").equals(call.data.getString("data_key"))) {
						return;
					}
				}
				JSONObject m = new JSONObject();
				m.put("message_id", store.nextId());
				m.put("data_key", call.data.getString("data_key"));
				m.put("from", call.uid());
				m.put("to", call.data.getString("author_id"));
				m.put("content", call.data.getString("content"));
				m.put("msg_type", call.data.getString("msg_type"));
				m.put("time", Store.now());
				m.put("is_read", "0");
				m.put("hidden", new JSONArray());
				if (store.blacked(m.getString("to"), call.uid())) {
					m.getJSONArray("hidden").add(m.getString("to"));
				}
				store.messages.add(m);
				String to = m.getString("to");
				if (!m.getJSONArray("hidden").contains(to)) {
					List<JSONObject> chat = chats(store, to, Long.MAX_VALUE).get(call.uid());
					push(store, to, "Privatemsg-4", messageView(chat, chat.size() - 1, to));
					push(store, to, "Privatemsg-1", chatView(store, to, call.uid(), chat));
					push(store, to, "UnreadMessage-1", unread(store, to));
				}
			}
		});
		// block (is_refuse "1") or unblock ("0") a user's messages: the blacklist of the Friend ops
		server.register("Privatemsg-6", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String him = call.data.getString("author_id");
				if ("1".equals(call.data.getString("is_refuse"))) {
					if (store.blacked(call.uid(), him)) {
						throw new StandInServer.Fail(-2001, "已是拉黑用户");
					}
					JSONObject b = new JSONObject();
					b.put("from", call.uid());
					b.put("to", him);
					b.put("time", Store.now());
					store.blacks.add(b);
				} else {
					for (JSONObject b : store.blacks) {
						if (b.getString("from").equals(call.uid()) && b.getString("to").equals(him)) {
							store.blacks.remove(b);
							return;
						}
					}
				}
			}
		});
		// clear the messages with one user, for the caller
		server.register("Privatemsg-7", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> chat = chats(store, call.uid(), Long.MAX_VALUE).get(call.data.getString("author_id"));
				for (int i = 0; chat != null && i < chat.size(); i++) {
					chat.get(i).getJSONArray("hidden").add(call.uid());
				}
			}
		});
		// the caller has read what one user sent him
		server.register("Privatemsg-8", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (JSONObject m : store.messages) {
					if (m.getString("to").equals(call.uid()) && m.getString("from").equals(call.data.getString("author_id"))) {
						m.put("is_read", "1");
					}
				}
			}
		});
	}

	/** Queues a GeTui push {operation, data} for the user's phone, when it bound a push client id. */
	static void push(Store store, String uid, String operation, Object data) {
		String cid = store.user(uid).getString("push_cid");
		if (cid == null) {
			return;
		}
		if (!store.pushes.containsKey(cid)) {
			store.pushes.put(cid, new ArrayList<JSONObject>());
		}
		JSONObject payload = new JSONObject();
		payload.put("operation", operation);
		payload.put("data", data);
		store.pushes.get(cid).add(payload);
	}

	/**
	 * The list ops of one tab (name-1 a page, read from then on; name-2 clear up to a message; name-3 delete
	 * one) over the caller's notifications of the given kinds.
	 */
	private static void registerList(final Store store, StandInServer server, String name, final String kinds) {
		server.register(name + "-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject n : notifications(store, call.uid(), kinds)) {
					rows.add(0, n);
				}
				JSONArray data = new JSONArray();
				for (JSONObject n : SocialOps.page(call, rows)) {
					data.add(notificationView(store, n, call.uid()));
				}
				if ("0".equals(call.data.getString("page"))) {
					for (JSONObject n : rows) {
						n.put("is_read", "1");
					}
				}
				call.reply.put("data", data);
			}
		});
		server.register(name + "-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				long last = Long.parseLong(call.data.getString("message_id"));
				for (JSONObject n : notifications(store, call.uid(), kinds)) {
					if (n.getLongValue("message_id") <= last) {
						store.notifications.remove(n);
					}
				}
			}
		});
		server.register(name + "-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				for (JSONObject n : notifications(store, call.uid(), kinds)) {
					if (n.getString("message_id").equals(call.data.getString("message_id"))) {
						store.notifications.remove(n);
					}
				}
			}
		});
	}

	/** How many records of the users one befriended ("1") or follows ("0") are newer than the time. */
	private static int newer(Store store, String uid, String type, long time) {
		int count = 0;
		for (JSONObject rel : SocialOps.from(store, uid, type)) {
			for (JSONObject rec : SocialOps.records(store, rel.getString("to"), uid)) {
				count += rec.getLongValue("time") > time ? 1 : 0;
			}
		}
		return count;
	}

	/** The user's notifications of the given kinds, oldest first. */
	private static List<JSONObject> notifications(Store store, String uid, String kinds) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : store.notifications) {
			if (n.getString("to").equals(uid) && kinds.contains(n.getString("type"))) {
				rows.add(n);
			}
		}
		return rows;
	}

	/**
	 * A notification as the app's getNotificationEntity reads it: the sender as he is now, the record it is
	 * about seen by the recipient now (object_id), and "[]" for what the kind has not.
	 */
	private static JSONObject notificationView(Store store, JSONObject n, String viewer) {
		JSONObject v = new JSONObject();
		v.putAll(n);
		JSONObject from = store.user(n.getString("from"));
		v.put("author_id", from.getString("u_id"));
		v.put("nickname", from.getString("nickname"));
		v.put("headphoto_url", store.photo(from.getString("photo")).getString("small_picture"));
		v.put("time", n.getString("time"));
		JSONObject record = n.getString("object_id") == null ? null : store.records.get(n.getString("object_id"));
		v.put("record_array", record == null ? new JSONArray() : store.recordView(record, viewer));
		if (v.get("quote_array") == null) {
			v.put("quote_array", new JSONArray());
		}
		return v;
	}

	/** The unread counts as the app's ResultPushMsg. */
	static JSONObject unread(Store store, String uid) {
		int informs = 0, likes = 0, messages = 0;
		for (JSONObject n : store.notifications) {
			if (n.getString("to").equals(uid) && "0".equals(n.getString("is_read"))) {
				if (LIKE.equals(n.getString("type"))) {
					likes++;
				} else {
					informs++;
				}
			}
		}
		for (List<JSONObject> chat : chats(store, uid, Long.MAX_VALUE).values()) {
			for (JSONObject m : chat) {
				if (m.getString("to").equals(uid) && "0".equals(m.getString("is_read"))) {
					messages++;
				}
			}
		}
		JSONObject data = new JSONObject();
		data.put("unread_notification_count", String.valueOf(informs));
		data.put("unread_like_count", String.valueOf(likes));
		data.put("unread_privatemsg_count", String.valueOf(messages));
		return data;
	}

	/** The messages the user still has, sent up to a time, by the other user, each list oldest first. */
	static Map<String, List<JSONObject>> chats(Store store, String uid, long cutoff) {
		Map<String, List<JSONObject>> chats = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : store.messages) {
			String him = m.getString("from").equals(uid) ? m.getString("to") : m.getString("to").equals(uid) ? m.getString("from") : null;
			if (him != null && !m.getJSONArray("hidden").contains(uid) && m.getLongValue("time") <= cutoff) {
				if (!chats.containsKey(him)) {
					chats.put(him, new ArrayList<JSONObject>());
				}
				chats.get(him).add(m);
			}
		}
		return chats;
	}

	/** The id of a conversation: the id of the first message the two ever exchanged. */
	static String chatId(Store store, String a, String b) {
		for (JSONObject m : store.messages) {
			if (m.getString("from").equals(a) && m.getString("to").equals(b) || m.getString("from").equals(b) && m.getString("to").equals(a)) {
				return m.getString("message_id");
			}
		}
		return null;
	}

	/** The messages the user still has in the conversation of this id. */
	private static List<JSONObject> chat(Store store, String uid, String chatId) {
		for (Map.Entry<String, List<JSONObject>> chat : chats(store, uid, Long.MAX_VALUE).entrySet()) {
			if (chatId(store, uid, chat.getKey()).equals(chatId)) {
				return chat.getValue();
			}
		}
		return new ArrayList<JSONObject>();
	}

	/** A row of the conversations list (the app's getNotificationEntity): the other user and the last message. */
	static JSONObject chatView(Store store, String uid, String him, List<JSONObject> chat) {
		JSONObject other = store.user(him);
		JSONObject last = chat.get(chat.size() - 1);
		int unread = 0;
		for (JSONObject m : chat) {
			if (m.getString("to").equals(uid) && "0".equals(m.getString("is_read"))) {
				unread++;
			}
		}
		JSONObject v = new JSONObject();
		v.put("type", "0");
		v.put("message_id", chatId(store, uid, him));
		v.put("last_id", last.getString("message_id"));
		v.put("time", last.getString("time"));
		v.put("author_id", him);
		v.put("nickname", other.getString("nickname"));
		v.put("headphoto_url", store.photo(other.getString("photo")).getString("small_picture"));
		v.put("content", last.getString("content"));
		v.put("is_read", unread > 0 ? "0" : "1");
		v.put("unread_count", String.valueOf(unread));
		v.put("quote_array", new JSONArray());
		v.put("record_array", new JSONArray());
		return v;
	}

	/**
	 * Message i of a conversation as the app's ResultPrivateMsgEntity: u_id the sender, author_id the
	 * receiver, sender "0" when the viewer sent it, is_showtime "1" after five minutes of silence.
	 */
	static JSONObject messageView(List<JSONObject> chat, int i, String viewer) {
		JSONObject m = chat.get(i);
		JSONObject v = new JSONObject();
		v.put("u_id", m.getString("from"));
		v.put("author_id", m.getString("to"));
		v.put("data_key", m.getString("data_key"));
		v.put("content_id", m.getString("message_id"));
		v.put("content", m.getString("content"));
		v.put("sender", m.getString("from").equals(viewer) ? "0" : "1");
		v.put("time", m.getString("time"));
		v.put("is_showtime", i == 0 || m.getLongValue("time") - chat.get(i - 1).getLongValue("time") > 60 * 5 ? "1" : "0");
		return v;
	}
}
