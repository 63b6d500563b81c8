/*
 * Part of the stand-in backend (see StandInServer): the square: topics, the recommended/near/new/hot lists and the week rank.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SquareOps {

	/** Rows per page of the square lists and of a topic's records. */
	static final int PAGE = 10;

	static void register(final StandInServer server) {
		final Store store = server.store;
		// the square: the topics, newest first, and the four tiles (week rank, hot, new, recommended)
		server.register("Topic-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONArray data = new JSONArray();
				List<JSONObject> topics = new ArrayList<JSONObject>(store.topics.values());
				Collections.reverse(topics);
				for (JSONObject t : topics) {
					data.add(topicView(store, t));
				}
				JSONArray menu = new JSONArray();
				List<JSONObject> rank = rank(store);
				menu.add(menu("rank", "最热周榜", rank.isEmpty() ? ""
						: store.photo(store.user(rank.get(0).getString("author_id")).getString("photo")).getString("small_picture")));
				menu.add(menu("hot", "热门内容", firstPhoto(store, hot(store, square(store, "全部")))));
				menu.add(menu("new", "最新动态", firstPhoto(store, square(store, "全部"))));
				menu.add(menu("push", "推荐用户", firstPhoto(store, push(store, square(store, "全部"), call.uid()))));
				call.reply.put("data", data);
				call.reply.put("menu_array", menu);
				call.reply.put("appearTopic_count", store.topics.size());
			}
		});
		// create a topic: its text (base64) and its picture (upload key)
		server.register("Topic-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject t = new JSONObject();
				t.put("topic_id", store.nextId());
				t.put("data_key", call.data.getString("data_key"));
				t.put("content", call.data.getString("content"));
				t.put("photo", call.data.getString("photo"));
				t.put("uid", call.uid());
				t.put("time", Store.now());
				t.put("browse", 0);
				store.topics.put(t.getString("topic_id"), t);
				JSONObject data = new JSONObject();
				data.put("topic_id", t.getString("topic_id"));
				call.reply.put("data", data);
			}
		});
		// one topic's header; each look counts as a browse
		server.register("Topic-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject t = topic(store, call.data.getString("topic_id"));
				t.put("browse", t.getIntValue("browse") + 1);
				call.reply.put("data", topicView(store, t));
			}
		});
		// a topic's records around record_id: direction "0" the newer ones (the newest page when
		// record_id is empty), "1" a page of the older ones; can_loadmore "0" once the oldest is sent
		server.register("Topic-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject t = topic(store, call.data.getString("topic_id"));
				String mark = call.data.getString("record_id");
				boolean newer = "0".equals(call.data.getString("direction"));
				if (newer && (mark == null || mark.length() == 0)) {
					t.put("browse", t.getIntValue("browse") + 1);
				}
				List<JSONObject> all = topicRecords(store, t.getString("topic_id"), call.uid());
				List<JSONObject> rows = new ArrayList<JSONObject>();
				JSONObject marked = null;
				for (JSONObject r : all) {
					long id = Long.parseLong(r.getString("record_id"));
					if (mark == null || mark.length() == 0 || (newer ? id > Long.parseLong(mark) : id < Long.parseLong(mark))) {
						rows.add(r);
					} else if (r.getString("record_id").equals(mark)) {
						marked = r;
					}
				}
				List<JSONObject> page = newer && mark != null && mark.length() > 0 ? rows : rows.subList(0, Math.min(PAGE, rows.size()));
				if (!newer && page.isEmpty() && marked != null) {
					// nothing older: the record itself, which the app already shows last
					page = Collections.singletonList(marked);
				}
				JSONArray data = new JSONArray();
				for (JSONObject r : page) {
					data.add(store.recordView(r, call.uid()));
				}
				call.reply.put("data", data);
				call.reply.put("can_loadmore", !all.isEmpty() && page.contains(all.get(all.size() - 1)) ? "0" : "1");
			}
		});
		// join a topic: a record of the topic; the topic's maker hears of it (type "2")
		server.register("Record-6", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject t = store.topics.get(call.data.getString("topic_id"));
				if (t == null) {
					throw new StandInServer.Fail(-3001, "话题不存在");
				}
				JSONObject r = new JSONObject();
				for (String f : new String[] { "data_key", "content", "visible_type", "location", "longitude", "latitude",
						"city", "province", "country", "msg_type", "topic_id", "only_topic" }) {
					r.put(f, call.data.getString(f));
				}
				JSONArray photos = new JSONArray();
				JSONArray sent = call.data.getJSONArray("photo_array");
				for (int i = 0; sent != null && i < sent.size(); i++) {
					photos.add(sent.getJSONObject(i).getString("photo_url"));
				}
				r.put("photos", photos);
				r.put("record_id", store.nextId());
				r.put("record_uid", call.uid());
				r.put("time", Store.now());
				r.put("likes", new JSONArray());
				r.put("is_delete", "0");
				store.records.put(r.getString("record_id"), r);
				if (!t.getString("uid").equals(call.uid())) {
					store.notify(t.getString("uid"), call.uid(), "2", joined(store, r));
				}
				call.reply.put("record_data", store.recordView(r, call.uid()));
			}
		});
		// recommended: records of people I do not follow yet
		server.register("Square-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				list(store, call, push(store, square(store, call.data.getString("sex")), call.uid()), null);
			}
		});
		// near: records with a position, nearest to the one sent first
		server.register("Square-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				final double lon = Double.parseDouble(call.data.getString("longitude"));
				final double lat = Double.parseDouble(call.data.getString("latitude"));
				final Map<JSONObject, Double> meters = new HashMap<JSONObject, Double>();
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject r : square(store, call.data.getString("sex"))) {
					if (r.getString("longitude") != null && r.getString("longitude").length() > 0
							&& r.getString("latitude") != null && r.getString("latitude").length() > 0) {
						meters.put(r, meters(lon, lat, Double.parseDouble(r.getString("longitude")), Double.parseDouble(r.getString("latitude"))));
						rows.add(r);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(meters.get(a), meters.get(b));
					}
				});
				list(store, call, rows, meters);
			}
		});
		// new: the newest records
		server.register("Square-3", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				list(store, call, square(store, call.data.getString("sex")), null);
			}
		});
		// hot: the records with the most likes and replies
		server.register("Square-4", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				list(store, call, hot(store, square(store, call.data.getString("sex"))), null);
			}
		});
		// the week rank: who posted this week, by the likes and replies those records got
		server.register("Rank-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONArray data = new JSONArray();
				data.addAll(rank(store));
				call.reply.put("data", data);
				call.reply.put("first_time", String.valueOf(Store.now()));
			}
		});
	}

	static JSONObject topic(Store store, String id) {
		JSONObject t = id == null ? null : store.topics.get(id);
		if (t == null) {
			throw new StandInServer.Fail(-2, "话题不存在");
		}
		return t;
	}

	/** A topic as the app's ResultTopicListEntity; partake_count counts the people who joined it. */
	static JSONObject topicView(Store store, JSONObject t) {
		Set<String> people = new HashSet<String>();
		for (JSONObject r : store.records.values()) {
			if (t.getString("topic_id").equals(r.getString("topic_id")) && !"1".equals(r.getString("is_delete"))) {
				people.add(r.getString("record_uid"));
			}
		}
		JSONObject v = new JSONObject();
		v.put("topic_id", t.getString("topic_id"));
		v.put("data_key", t.getString("data_key"));
		v.put("content", t.getString("content"));
		v.put("small_picture", store.photo(t.getString("photo")).getString("small_picture"));
		v.put("big_picture", store.photo(t.getString("photo")).getString("big_picture"));
		v.put("partake_count", String.valueOf(people.size()));
		v.put("browse_count", String.valueOf(t.getIntValue("browse")));
		return v;
	}

	/** A topic's records that the viewer may see, newest first. */
	static List<JSONObject> topicRecords(Store store, String topicId, String viewer) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : store.records.values()) {
			if (topicId.equals(r.getString("topic_id")) && !"1".equals(r.getString("is_delete"))
					&& (isPublic(r) || r.getString("record_uid").equals(viewer))) {
				rows.add(0, r);
			}
		}
		return rows;
	}

	static boolean isPublic(JSONObject r) {
		return r.getString("visible_type") == null || r.getString("visible_type").length() == 0 || "0".equals(r.getString("visible_type"));
	}

	/** The square's records: public, not deleted, not kept to a topic, of authors of the sex ("全部" all), newest first. */
	static List<JSONObject> square(Store store, String sex) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : store.records.values()) {
			if (isPublic(r) && !"1".equals(r.getString("is_delete")) && !"1".equals(r.getString("only_topic"))
					&& ("全部".equals(sex) || sex.equals(store.user(r.getString("record_uid")).getString("sex")))) {
				rows.add(0, r);
			}
		}
		return rows;
	}

	/** The rows of authors other than the viewer whom the viewer does not follow. */
	static List<JSONObject> push(Store store, List<JSONObject> rows, String viewer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (!r.getString("record_uid").equals(viewer) && store.relation(viewer, r.getString("record_uid")) == null) {
				out.add(r);
			}
		}
		return out;
	}

	/** The rows by likes and replies, most first (newest first among equals). */
	static List<JSONObject> hot(final Store store, List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return heat(store, b, 0) - heat(store, a, 0);
			}
		});
		return out;
	}

	/** Likes and replies a record got since the time. */
	static int heat(Store store, JSONObject r, long since) {
		int n = 0;
		for (Object o : r.getJSONArray("likes") == null ? new JSONArray() : r.getJSONArray("likes")) {
			if (((JSONObject) o).getLongValue("time") >= since) {
				n++;
			}
		}
		for (JSONObject c : store.comments) {
			if (c.getString("record_id").equals(r.getString("record_id")) && c.getLongValue("time") >= since) {
				n++;
			}
		}
		return n;
	}

	/** One page of a square list: rows up to first_time ("0": now), page by page; meters fills distance. */
	static void list(Store store, StandInServer.Call call, List<JSONObject> rows, Map<JSONObject, Double> meters) {
		String first = call.data.getString("first_time");
		long cutoff = first == null || first.length() == 0 || "0".equals(first) ? Store.now() : Long.parseLong(first);
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (r.getLongValue("time") <= cutoff) {
				shown.add(r);
			}
		}
		int page = Integer.parseInt(call.data.getString("page"));
		JSONArray data = new JSONArray();
		for (int i = page * PAGE; i < Math.min(shown.size(), (page + 1) * PAGE); i++) {
			JSONObject view = store.recordView(shown.get(i), call.uid());
			if (meters != null) {
				double m = meters.get(shown.get(i));
				view.getJSONObject("data_value").put("distance", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
			}
			data.add(view);
		}
		call.reply.put("data", data);
		call.reply.put("first_time", String.valueOf(cutoff));
		call.reply.put("sum_page", Math.max(1, (shown.size() + PAGE - 1) / PAGE));
	}

	/** Great-circle distance in meters. */
	static double meters(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The week rank as the app's ResultRankEntity rows. */
	static List<JSONObject> rank(Store store) {
		long since = Store.now() - 7 * 24 * 3600;
		final Map<String, Integer> score = new HashMap<String, Integer>();
		final Map<String, Long> latest = new HashMap<String, Long>();
		for (JSONObject r : store.records.values()) {
			if (r.getLongValue("time") >= since && !"1".equals(r.getString("is_delete"))) {
				String uid = r.getString("record_uid");
				score.put(uid, (score.containsKey(uid) ? score.get(uid) : 0) + heat(store, r, since));
				latest.put(uid, Math.max(latest.containsKey(uid) ? latest.get(uid) : 0, Long.parseLong(r.getString("record_id"))));
			}
		}
		List<String> uids = new ArrayList<String>(score.keySet());
		Collections.sort(uids, new Comparator<String>() {
			public int compare(String a, String b) {
				int c = score.get(b) - score.get(a);
				return c != 0 ? c : Long.compare(latest.get(b), latest.get(a));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String uid : uids) {
			JSONObject u = store.user(uid);
			JSONObject v = new JSONObject();
			v.put("author_id", uid);
			v.put("nickname", u.getString("nickname"));
			v.put("headphoto_url", store.photo(u.getString("photo")).getString("small_picture"));
			v.put("introduce", u.getString("introduce") == null ? "" : u.getString("introduce"));
			rows.add(v);
		}
		return rows;
	}

	static JSONObject menu(String key, String title, String photo) {
		JSONObject m = new JSONObject();
		m.put("menu_key", key);
		m.put("menu_title", Base64.getEncoder().encodeToString(title.getBytes(StandardCharsets.UTF_8)));
		m.put("menu_photo", photo);
		return m;
	}

	/** The first photo of the first of the rows that has one, or "". */
	static String firstPhoto(Store store, List<JSONObject> rows) {
		for (JSONObject r : rows) {
			JSONArray photos = r.getJSONArray("photos");
			if (photos != null && photos.size() > 0) {
				return store.photo(photos.getString(0)).getString("small_picture");
			}
		}
		return "";
	}

	/** The fields of a "joined your topic" notification (MessageOps adds the sender and the record as seen now). */
	static JSONObject joined(Store store, JSONObject record) {
		JSONObject n = new JSONObject();
		n.put("object_id", record.getString("record_id"));
		n.put("topic_id", record.getString("topic_id"));
		n.put("content", record.getString("content"));
		JSONArray photos = record.getJSONArray("photos");
		JSONObject quote = new JSONObject();
		quote.put("type", photos.size() > 0 ? "1" : "0");
		quote.put("content", record.getString("content"));
		quote.put("photo_url", photos.size() > 0 ? store.photo(photos.getString(0)).getString("small_picture") : "");
		quote.put("video_url", "");
		quote.put("video_thumbnail", "");
		n.put("quote_array", quote);
		return n;
	}
}
