/*
 * Part of the stand-in backend (see StandInServer): the places search that PopWindowLocation asks
 * through DemoApiTool, answered from a small list of places, nearest first.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Places {

	public static String search(URI uri) {
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		final double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
		double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 5000;
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		List<String[]> near = new ArrayList<String[]>();
		for (String[] place : PLACES) {
			if (distance(lat, lon, place) <= radius) {
				near.add(place);
			}
		}
		Collections.sort(near, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
			}
		});
		JSONArray businesses = new JSONArray();
		for (String[] place : near.subList(Math.min(near.size(), (page - 1) * limit), Math.min(near.size(), page * limit))) {
			JSONObject b = new JSONObject();
			b.put("name", place[0]);
			b.put("branch_name", place[1]);
			b.put("address", place[2]);
			b.put("city", place[3]);
			businesses.add(b);
		}
		JSONObject reply = new JSONObject();
		reply.put("status", "OK");
		reply.put("total_count", near.size());
		reply.put("businesses", businesses);
		return reply.toJSONString();
	}

	/** name, branch_name (a place without branches carries its own name), address, city, latitude, longitude. */
	private static final String[][] PLACES = {
			{ "天安门广场", "天安门广场", "北京市东城区东长安街", "北京", "39.9055", "116.3976" },
			{ "人民大会堂", "人民大会堂", "北京市西城区西长安街", "北京", "39.9037", "116.3875" },
			{ "中国国家博物馆", "中国国家博物馆", "北京市东城区东长安街16号", "北京", "39.9051", "116.4011" },
			{ "故宫博物院", "故宫博物院", "北京市东城区景山前街4号", "北京", "39.9163", "116.3972" },
			{ "景山公园", "景山公园", "北京市西城区景山西街44号", "北京", "39.9255", "116.3967" },
			{ "北京饭店", "北京饭店", "北京市东城区东长安街33号", "北京", "39.9088", "116.4093" },
			{ "北京市百货大楼(王府井店)", "王府井店", "北京市东城区王府井大街255号", "北京", "39.9139", "116.4108" },
			{ "全聚德(前门店)", "前门店", "北京市东城区前门大街30号", "北京", "39.8973", "116.3977" },
			{ "外滩", "外滩", "上海市黄浦区中山东一路", "上海", "31.2400", "121.4900" },
			{ "东方明珠广播电视塔", "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海", "31.2397", "121.4998" },
			{ "广州塔", "广州塔", "广州市海珠区阅江西路222号", "广州", "23.1066", "113.3245" } };

	/** Metres between a point and a place, on a sphere. */
	private static double distance(double lat, double lon, String[] place) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(place[4]));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(place[5]) - lon);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
