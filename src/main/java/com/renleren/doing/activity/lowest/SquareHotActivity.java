/*
 * Shows a paged feed of square trends in an expandable list whose groups are kept expanded, with a
 * sex filter stored in shared preferences. onCreate wires the views and calls getData, which posts
 * a request built from the paging fields and stored location; httpResponseHandler then fills or
 * replaces the shared data list and calls notifyListview. Pull-to-refresh resets first_time and
 * page before fetching, load-more advances page, and failures roll page back. A receiver
 * registered in onCreate and unregistered in onDestroy adds reply entries to items in the same
 * list and refreshes the view.
 */
package com.renleren.doing.activity.lowest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.ChildActivity;
import com.renleren.doing.adapter.SquareAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTrendsListEntity;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowFiltrate;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class SquareHotActivity extends ChildActivity implements
		XExpandableListView.IXListViewListener {
	private Context context;

	private XExpandableListView listView;
	private SquareAdapter adapter;

	private PopWindowShareReview popWindow = null;

	/**
	 * Y of the last touch-down, used with rollToY to compute how far the list scrolls on a tap.
	 */
	private float clickLocationY = 0;
	private float rollToY = 0;
	private float rollNeedY = 0;

	private boolean isInput = false;

	/**
	 * The adapter is built with this same list, so changes here show up after notifyListview.
	 */
	private LinkedList<ResultTrendsEntity> data;

	private DbUtils db;

	/**
	 * Reset to "0" for a fresh load and replaced by the server's first_time after each successful
	 * response, so later pages are requested against the same value.
	 */
	private String first_time = "";
	/**
	 * Zero-based page index sent with each request; page 0 means the list is replaced rather than
	 * appended.
	 */
	private int page;

	private int sum_page;

	private MyReceiver myReceiver;
	/**
	 * Keeps the receiver registered at most once and lets onDestroy unregister only what was
	 * registered.
	 */
	private boolean isReg = false;

	private TextView title;

	private TextView tvFiltrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter(
					"action_trends_square");
			// From API 33 on, a dynamically registered receiver must declare whether it is
			// exported; older releases instead restrict senders by permission.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}
		findViewById(R.id.titleLL).setVisibility(View.VISIBLE);

		findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SquareHotActivity.this.finish();
			}
		});
		tvFiltrate = (TextView) findViewById(R.id.tvFiltrate);
		tvFiltrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PopWindowFiltrate windowFiltrate = new PopWindowFiltrate(
						context, v);
				windowFiltrate.setDoListener(new PopWindowFiltrate.DoListener() {

					@Override
					public void onDo(int doCode) {
						// Codes other than 1 to 3 leave the stored filter and label unchanged, but
						// onRefresh below still reloads from page 0.
						switch (doCode) {
						case 1:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("全部");
							tvFiltrate.setText("筛选（全部）");
							break;
						case 2:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("女");
							tvFiltrate.setText("筛选（女）");
							break;
						case 3:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("男");
							tvFiltrate.setText("筛选（男）");
							break;
						}
						onRefresh();

					}
				});
				windowFiltrate.show();

			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("最热");

		context = this;
		db = DbUtils.create(context);
		first_time = "0";
		page = 0;
		// Fixed target Y, the screen height minus 450dp; e.g. a 1920px screen at density 3 gives
		// 1920 - 1350 = 570.
		rollToY = DrawUtil.getScreenSize(context)[1] - DrawUtil.dp2px(context, 450);

		data = new LinkedList<ResultTrendsEntity>();
		// The list was just created, so this check always passes and the first page is requested
		// here, before listView is looked up; loadEnd touches listView when the response arrives.
		if (data.size() == 0) {
			getData();
		}
		listView = (XExpandableListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SquareAdapter(this, data, true, listView, 2);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.closeReplyWindow();
				return false;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.closeReplyWindow();
				return false;
			}
		});
		// Returning true consumes the click, so a group can't be collapsed by tapping it.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Groups always stay expanded
				listView.expandGroup(groupPosition);

				return true;
			}
		});

	}

	/**
	 * Builds the request from the current first_time and page plus the stored filter and location,
	 * and posts it; results come back through httpResponseHandler.
	 */
	private void getData() {
		SendTrendsListEntity sendEntity = new SendTrendsListEntity();
		sendEntity.setFirst_time(first_time);
		sendEntity.setPage(page + "");

		String sex = SharePerfenceUtils.getInstance(context).getSquareSex();
		// An empty stored filter falls back to the all-sexes value.
		if (sex.length() == 0 || sex == null) {
			sex = "全部";
			sendEntity.setSex(sex);
		} else {
			sendEntity.setSex(sex);
		}

		sendEntity.setLongitude(SharePerfenceUtils.getInstance(context)
				.getLongitude());
		sendEntity.setLatitude(SharePerfenceUtils.getInstance(context)
				.getAtitude());
		sendEntity.setCountry("中国");
		sendEntity.setProvince(SharePerfenceUtils.getInstance(context)
				.getProvince());
		sendEntity.setCity(SharePerfenceUtils.getInstance(context).getCity());

		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt",
				"Square-4", "Square-4", sendEntity, httpResponseHandler);
	}

	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String jsonStr = new String(responseBody);
			// Stops both the refresh and load-more indicators first, so they end whatever result
			// code follows.
			loadEnd();
			JSONObject object = JSONObject.parseObject(jsonStr);
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:

				JSONArray array = object.getJSONArray("data");
				first_time = object.getString("first_time");
				// A refresh (page 0) replaces the old items; any later page is appended.
				if (page == 0) {
					data.clear();
				}
				List<ResultTrendsEntity> list = new ArrayList<ResultTrendsEntity>();
				for (int i = 0; i < array.size(); i++) {
					ResultTrendsEntity bean = RecodeJson2EntityUtils
							.getTrendsEntity(array.getJSONObject(i));
					// Marker entry appended to the like list for the adapter
					Like like = new Like();
					like.setHeadphoto_url("num");
					bean.getData_value().getLike_array().add(like);
					list.add(bean);
				}

				data.addAll(list);
				notifyListview();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			// On an unhandled code the page counter is rolled back, so the next load-more asks for
			// the same page again.
			default:
				if (page > 0) {
					page -= 1;
				}
				Utils.makeToast(context, "网络错误，请检查网络配置", listView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			loadEnd();
			// Undoes the increment from onLoadMore; e.g. page 2 fails and returns to 1, so
			// retrying requests page 2 again. Page 0 is never decremented.
			if (page > 0) {
				page -= 1;
			}
			Utils.makeToast(context, "网络错误，请检查网络配置", listView);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickLocationY = event.getY();
			// Scrolls the list so the touched point aligns with rollToY; e.g. a touch at 800 with
			// rollToY 570 scrolls by 230px.
			rollNeedY = clickLocationY - rollToY;
			listView.scrollTo(0, (int) rollNeedY);
			break;

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScreen() {
		super.onScreen();

	}

	@Override
	public void goneScreen() {
		super.goneScreen();

		adapter.closeReplyWindow();
	}

	/**
	 * Restarting at page 0 with first_time "0" makes the response handler clear the list before
	 * adding the new items.
	 */
	@Override
	public void onRefresh() {
		first_time = "0";
		page = 0;
		getData();
	}

	/**
	 * Advances the page before the request; the response handler rolls it back if the request
	 * fails.
	 */
	@Override
	public void onLoadMore() {
		page += 1;
		getData();
	}

	private void loadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; doing it before
		// super.onDestroy keeps the receiver from touching the list after teardown.
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}
		super.onDestroy();

	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			listView.clearAnimation();
			if ("action_trends_square".equals(intent.getAction())) {
				// Only "reply" broadcasts are handled; the group index, JSON payload and reply
				// list are each checked, and any missing or unparsable part drops the broadcast
				// silently.
				if ("reply".equals(intent.getStringExtra("itemAction"))) {
					int groupPos = intent.getIntExtra("group", 0);
					intent.getIntExtra("child", 0);
					if (groupPos < 0 || groupPos >= data.size()) {
						return;
					}
					String replyData = intent.getStringExtra("data");
					if (replyData == null) {
						return;
					}
					ReplyEntity replyEntity;
					try {
						replyEntity = JSON.parseObject(replyData,
								ReplyEntity.class);
					} catch (RuntimeException e) {
						return;
					}
					if (replyEntity == null
							|| data.get(groupPos).getData_value() == null) {
						return;
					}
					ArrayList<ReplyEntity> replyEntities = data.get(groupPos)
							.getData_value().getReply_array();
					if (replyEntities == null) {
						return;
					}
					// Code 5 falls through to 6, so codes 4, 5 and 6 all append the reply; other
					// codes change nothing but still refresh the list.
					switch (intent.getIntExtra("reply", 0)) {
					case 4:
						replyEntities.add(replyEntity);
						data.get(groupPos).getData_value()
								.setReply_array(replyEntities);
						break;
					case 5:

					case 6:
						replyEntities.add(replyEntity);
						data.get(groupPos).getData_value()
								.setReply_array(replyEntities);
						break;
					default:
						break;
					}
					notifyListview();
				}
			}
		}

	}

	/**
	 * The adapter does not keep groups open by itself, so every group is expanded again after each
	 * data change, matching the group-click rule.
	 */
	public void notifyListview() {
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

}
