/*
 * Part of the stand-in backend (see StandInServer): the in-memory state that the areas share, and
 * the views of users and records in the shapes the app's entities parse.
 * Every area keeps its rows here as JSONObjects; the field names are listed at each collection.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
	/** The server's own base URL, for the URLs of uploaded files. */
	String base = "";
	/** Users by u_id: u_id, doing, nickname (base64), sex, introduce (base64), province, city, country,
	 * ownness, photo (upload key), account, account_type, password (MD5), time, device (u_id of the first
	 * user registered on the device), longitude, latitude, device_os, device_type, device_code, push_cid,
	 * and what areas add. */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** Who follows or befriends whom: from, to, type ("0" follow, "1" friend), lock, remarks, time. */
	public final List<JSONObject> relations = new ArrayList<JSONObject>();
	/** Blacklist rows: from, to, time. */
	public final List<JSONObject> blacks = new ArrayList<JSONObject>();
	/** Records by record_id: record_id, record_uid, time, content, location, longitude, latitude, city,
	 * province, country, msg_type, visible_type, photos (JSONArray of keys), video_url, video_thumbnail
	 * (keys), topic_id, forward_id, forward_content, is_delete ("1" once deleted: lists skip it), likes (JSONArray of {u_id, l_id, time}, newest first). */
	public final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
	/** Comments and replies: comment_id, record_id, comment_uid, reply_uid, parent_id (the first-level
	 * comment of a reply, or null), content, visible_type ("1" private), time, data_key, floor. */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Topics by topic_id: topic_id, data_key, content (base64), photo (upload key), uid (its maker), time,
	 * browse (looks at it). Records that join a topic carry its topic_id and only_topic ("1" kept to the topic). */
	public final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
	/** Notifications: message_id, to, from, type, time, is_read and the fields of the kind.
	 * DetailOps adds type "0" (a comment or reply) and "3" (a like, for Like-1, with like_id), each with
	 * object_id (the record id), topic_id, quote_array, content, page (of Comment-1), comment_id and
	 * comment_sec_id (of a comment or reply). */
	public final List<JSONObject> notifications = new ArrayList<JSONObject>();
	/** Feedback sent from the settings: u_id, content and contact (base64), time. */
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** Private messages: message_id, data_key, from, to, content (base64), msg_type, time, is_read ("1" once
	 * the receiver read it), hidden (JSONArray of the u_ids that deleted or cleared it, or never get it). */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** GeTui pushes waiting for each push client id (a user's push_cid): {operation, data} payloads. */
	public final Map<String, List<JSONObject>> pushes = new LinkedHashMap<String, List<JSONObject>>();
	/** Upload tokens handed out; qiniu uploads must carry one. */
	public final Set<String> tokens = new HashSet<String>();
	private long ids = 1000;

	/** A new id, unique in this server (u_id, doing numbers, record ids ...). */
	public String nextId() {
		return String.valueOf(++ids);
	}

	/** Seconds since the epoch, as the app's times are. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public JSONObject user(String uid) {
		return users.get(uid);
	}

	/** A user as the app's SendRegisterEntity: headphoto_url is the PhotoEntity as JSON text. */
	public JSONObject userView(JSONObject user) {
		JSONObject v = new JSONObject();
		for (String f : new String[] { "u_id", "doing", "nickname", "sex", "introduce", "country", "province", "city",
				"ownness", "account", "account_type" }) {
			v.put(f, user.getString(f) == null ? "" : user.getString(f));
		}
		v.put("headphoto_url", photo(user.getString("photo")).toJSONString());
		return v;
	}

	/** The user with this account of this type ("0" doing number, "1" QQ, "2" Weibo), or null;
	 * QQ and Weibo accounts are also found among the accounts users bound (binds: account, account_type). */
	public JSONObject account(String account, String type) {
		for (JSONObject u : users.values()) {
			if ("0".equals(type) ? account.equals(u.getString("doing"))
					: type.equals(u.getString("account_type")) && account.equals(u.getString("account"))) {
				return u;
			}
			for (Object b : u.getJSONArray("binds") == null ? new JSONArray() : u.getJSONArray("binds")) {
				if (type.equals(((JSONObject) b).getString("account_type")) && account.equals(((JSONObject) b).getString("account"))) {
					return u;
				}
			}
		}
		return null;
	}

	/** The relation row from one user to another, or null. */
	public JSONObject relation(String from, String to) {
		for (JSONObject r : relations) {
			if (r.getString("from").equals(from) && r.getString("to").equals(to)) {
				return r;
			}
		}
		return null;
	}

	public boolean blacked(String from, String to) {
		for (JSONObject b : blacks) {
			if (b.getString("from").equals(from) && b.getString("to").equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** PhotoEntity of an uploaded key (or of a full URL): big_picture and small_picture. */
	public JSONObject photo(String key) {
		JSONObject photo = new JSONObject();
		String url = key == null || key.length() == 0 ? "" : key.startsWith("http") ? key : base + "files/" + key;
		photo.put("big_picture", url);
		photo.put("small_picture", url);
		return photo;
	}

	/** A record as the app's ResultTrendsEntity: {id, data_key, data_value: Data_value}. */
	public JSONObject recordView(JSONObject record, String viewer) {
		JSONObject author = user(record.getString("record_uid"));
		JSONObject v = new JSONObject();
		for (String f : new String[] { "record_id", "record_uid", "time", "content", "location", "longitude",
				"latitude", "msg_type", "visible_type", "forward_content", "is_delete" }) {
			v.put(f, record.getString(f) == null ? "" : record.getString(f));
		}
		v.put("nickname", author.getString("nickname"));
		v.put("headphoto_url", photo(author.getString("photo")));
		v.put("distance", "");
		v.put("video_url", record.getString("video_url") == null ? "" : photo(record.getString("video_url")).getString("big_picture"));
		v.put("video_thumbnail", record.getString("video_thumbnail") == null ? "" : photo(record.getString("video_thumbnail")).getString("big_picture"));
		JSONArray photos = new JSONArray();
		for (Object key : record.getJSONArray("photos") == null ? new JSONArray() : record.getJSONArray("photos")) {
			photos.add(photo((String) key));
		}
		v.put("photo_array", photos);
		JSONArray likes = new JSONArray();
		int count = 0;
		boolean liked = false;
		for (Object o : record.getJSONArray("likes") == null ? new JSONArray() : record.getJSONArray("likes")) {
			JSONObject like = (JSONObject) o;
			JSONObject liker = user(like.getString("u_id"));
			JSONObject l = new JSONObject();
			l.put("author_id", like.getString("u_id"));
			l.put("l_id", like.getString("l_id"));
			l.put("headphoto_url", photo(liker.getString("photo")).getString("small_picture"));
			if (likes.size() < 8) { // the heads row (HeadAdapter): the newest 8 and the count cell
				likes.add(l);
			}
			count++;
			liked |= like.getString("u_id").equals(viewer);
		}
		v.put("like_array", likes);
		v.put("like_count", String.valueOf(count));
		v.put("is_like", liked ? "1" : "0");
		JSONArray replies = DetailOps.replyArray(this, record, viewer);
		v.put("reply_count", String.valueOf(replies.size()));
		v.put("reply_array", replies);
		// only public records can be forwarded, as the app marks its own local rows
		v.put("can_forward", "0".equals(record.getString("visible_type")) ? "1" : "0");
		v.put("can_delete", record.getString("record_uid").equals(viewer) ? "1" : "0");
		JSONObject original = record.getString("forward_id") == null ? null : records.get(record.getString("forward_id"));
		v.put("is_forward", original == null ? 0 : 1);
		// the app reads a forward's original as one object (RecodeJson2EntityUtils.getForwardTrendsEntity)
		v.put("forward_record", original == null ? new JSONArray() : recordView(original, viewer));
		JSONObject view = new JSONObject();
		view.put("id", Long.parseLong(record.getString("record_id")));
		view.put("data_key", record.getString("data_key") == null ? record.getString("record_id") : record.getString("data_key"));
		view.put("data_value", v);
		return view;
	}

	/** Adds a notification for a user (messages area renders them). */
	public JSONObject notify(String to, String from, String type, JSONObject fields) {
		JSONObject n = fields == null ? new JSONObject() : fields;
		n.put("message_id", nextId());
		n.put("to", to);
		n.put("from", from);
		n.put("type", type);
		n.put("time", now());
		n.put("is_read", "0");
		notifications.add(n);
		return n;
	}
}
