/*
 * Part of the stand-in backend (see StandInServer): posting records, the friend and follow feeds, a user's records and the record sync.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordOps {

	/** Records per page of the feeds, and per batch of the record sync. */
	static final int PAGE = 10;

	static void register(final StandInServer server) {
		final Store store = server.store;
		// the record sync batches handed out and not yet called back: opcode -> u_id
		final Map<String, String> pending = new HashMap<String, String>();
		// post a record: text, photos (upload keys), or a video and its thumbnail (upload keys)
		server.register("Record-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				JSONObject r = new JSONObject();
				for (String f : new String[] { "data_key", "content", "visible_type", "location", "longitude", "latitude",
						"city", "province", "country", "msg_type" }) {
					r.put(f, call.data.getString(f));
				}
				JSONArray photos = new JSONArray();
				JSONArray sent = call.data.getJSONArray("photo_array");
				for (int i = 0; sent != null && i < sent.size(); i++) {
					photos.add(sent.getJSONObject(i).getString("photo_url"));
				}
				r.put("photos", photos);
				for (String f : new String[] { "video_url", "video_thumbnail" }) {
					String key = call.data.getString(f);
					r.put(f, key == null || key.length() == 0 ? null : key);
				}
				r.put("record_id", store.nextId());
				r.put("record_uid", call.uid());
				r.put("time", Store.now());
				r.put("likes", new JSONArray());
				r.put("is_delete", "0");
				store.records.put(r.getString("record_id"), r);
				JSONObject data = new JSONObject();
				data.put("data_key", r.getString("data_key"));
				data.put("record_id", r.getString("record_id"));
				call.reply.put("data", data);
			}
		});
		// the follow feed: records of the users I follow
		server.register("Follow-1", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject rel : SocialOps.from(store, call.uid(), "0")) {
					rows.addAll(SocialOps.records(store, rel.getString("to"), call.uid()));
				}
				feed(store, call, rows);
			}
		});
		// the friend feed: my own records (not the private ones) and those of the friends I made
		server.register("Follow-2", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject rec : SocialOps.records(store, call.uid(), call.uid())) {
					if (!"2".equals(rec.getString("visible_type"))) {
						rows.add(rec);
					}
				}
				for (JSONObject rel : SocialOps.from(store, call.uid(), "1")) {
					rows.addAll(SocialOps.records(store, rel.getString("to"), call.uid()));
				}
				feed(store, call, rows);
			}
		});
		// the record sync: my records (deleted ones too) that changed since download_time, a batch at a time;
		// download_time is the server's change stamp of the last record handed out
		server.register("Homepage-9", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				String since = call.data.getString("download_time");
				long from = since == null || since.length() == 0 ? 0 : Long.parseLong(since);
				List<JSONObject> due = new ArrayList<JSONObject>();
				for (JSONObject rec : store.records.values()) {
					if (!rec.getString("record_uid").equals(call.uid())) {
						continue;
					}
					String view = store.recordView(rec, call.uid()).toJSONString();
					if (!view.equals(rec.getString("sync_view"))) {
						rec.put("sync_view", view);
						rec.put("sync_stamp", Long.parseLong(store.nextId()));
					}
					if (rec.getLongValue("sync_stamp") > from) {
						due.add(rec);
					}
				}
				Collections.sort(due, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.getLongValue("sync_stamp"), b.getLongValue("sync_stamp"));
					}
				});
				JSONArray data = new JSONArray();
				for (JSONObject rec : due.subList(0, Math.min(PAGE, due.size()))) {
					data.add(store.recordView(rec, call.uid()));
					from = rec.getLongValue("sync_stamp");
				}
				String opcode = store.nextId();
				if (due.size() > PAGE) {
					pending.put(opcode, call.uid());
				}
				call.reply.put("data", data);
				call.reply.put("download_time", String.valueOf(from));
				call.reply.put("complete", due.size() > PAGE ? 0 : 1);
				call.reply.put("opcode", opcode);
			}
		});
		// the client saved a batch of the record sync that had more to come
		server.register("Homepage-10", true, new StandInServer.Op() {
			public void handle(StandInServer.Call call) {
				if (!call.uid().equals(pending.remove(call.data.getString("callback_opcode")))) {
					throw new StandInServer.Fail(-3001, "没有这次同步");
				}
			}
		});
	}

	/** One page of a feed, newest first: the records made up to first_time ("0" on the first page: now). */
	static void feed(Store store, StandInServer.Call call, List<JSONObject> rows) {
		String first = call.data.getString("first_time");
		long end = first == null || first.length() == 0 || "0".equals(first) ? Store.now() : Long.parseLong(first);
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject rec : rows) {
			if (rec.getLongValue("time") <= end && !"1".equals(rec.getString("only_topic"))) {
				shown.add(rec);
			}
		}
		Collections.sort(shown, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.getLongValue("time"), a.getLongValue("time"));
				return c != 0 ? c : Long.compare(b.getLongValue("record_id"), a.getLongValue("record_id"));
			}
		});
		String p = call.data.getString("page");
		int page = p == null || p.length() == 0 ? 0 : Integer.parseInt(p);
		JSONArray data = new JSONArray();
		for (JSONObject rec : shown.subList(Math.min(shown.size(), page * PAGE), Math.min(shown.size(), (page + 1) * PAGE))) {
			data.add(store.recordView(rec, call.uid()));
		}
		call.reply.put("data", data);
		call.reply.put("first_time", String.valueOf(end));
		call.reply.put("sum_page", (shown.size() + PAGE - 1) / PAGE);
	}
}
