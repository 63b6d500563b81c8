/*
 * Shows the "最新" trend feed as pages of posts fetched by POST and drawn in an expandable list
 * whose groups are kept expanded. getData builds each request from the page counter, the
 * server-issued first_time, the stored sex filter and the stored location. httpResponseHandler
 * parses the reply, replaces or extends data, advances page and switches load-more on or off.
 * Pull-to-refresh and filter changes go through onRefresh, which resets page and first_time before
 * fetching; onLoadMore fetches with the current values. A receiver registered in onCreate and
 * released in onDestroy adds replies posted elsewhere to the matching entry and raises its reply
 * count.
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

public class SquareNewActivity extends ChildActivity implements
		XExpandableListView.IXListViewListener {
	private XExpandableListView listView;
	private SquareAdapter adapter;
	private LinkedList<ResultTrendsEntity> data;
	private TextView title;
	private Context context;
	private PopWindowShareReview popWindow = null;
	private DbUtils db;
	private float clickLocationY = 0;// 点击按钮时的点Y
	private float rollToY = 0;// 拉动标题到的Y
	private float rollNeedY = 0;// 拉动距离Y
	private boolean isInput = false;
	/**
	 * Value returned by the last successful response and sent back with the next page request;
	 * reset to "0" whenever paging restarts.
	 */
	private String first_time = "";// 返回第一次上传的时间
	private TextView tvFiltrate;
	private MyReceiver myReceiver;

	/**
	 * Shared by every request from getData, so refresh, load-more and filter changes all end here.
	 */
	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String jsonStr = new String(responseBody);
			// Stops both list indicators before parsing, so the spinner ends whatever result code
			// comes back.
			loadEnd();
			JSONObject object = JSONObject.parseObject(jsonStr);
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:// 成功
					// 服务器时间存储下来

				JSONArray array = object.getJSONArray("data");
				first_time = object.getString("first_time");
				// A first-page response replaces the list instead of extending it; onRefresh sets
				// page to 0 to reach this branch.
				if (page == 0)
					data.clear();
				List<ResultTrendsEntity> list = new ArrayList<ResultTrendsEntity>();
				for (int i = 0; i < array.size(); i++) {
					ResultTrendsEntity bean = RecodeJson2EntityUtils
							.getTrendsEntity(array.getJSONObject(i));
					// Appends one extra Like with head-photo URL "num" after the server's likes on
					// each post.
					Like like = new Like();
					like.setHeadphoto_url("num");
					bean.getData_value().getLike_array().add(like);
					list.add(bean);
				}
				data.addAll(list);
				notifyListview();
				// page advances only on success, so a failed load asks for the same page again.
				page++;
				sum_page = object.getInteger("sum_page");
				// With sum_page 3, the third successful load leaves page at 3 and pull-to-load is
				// turned off.
				if (page == sum_page)
					listView.setPullLoadEnable(false);
				else
					listView.setPullLoadEnable(true);

				break;
			// Codes 3 and 4 both send the user to login.
			case 3:// 用户没有登录
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", listView);
				break;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			loadEnd();
			Utils.makeToast(context, "网络错误，请检查网络配置", listView);
		}
	};

	/**
	 * Zero-based index of the next page to request, sent as a string.
	 */
	private int page;

	private int sum_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// isReg pairs this registration with the single unregister in onDestroy.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter intentFilter = new IntentFilter("action_trends_square");
			// From API 33 the receiver is marked not exported; earlier versions only accept
			// senders holding the app's BROADCAST permission.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, intentFilter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}
		findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
		findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvFiltrate = (TextView) findViewById(R.id.tvFiltrate);
		tvFiltrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PopWindowFiltrate windowFiltrate = new PopWindowFiltrate(context, v);

				windowFiltrate.setDoListener(new PopWindowFiltrate.DoListener() {

					@Override
					public void onDo(int doCode) {
						switch (doCode) {
						case 1:// 全部
							SharePerfenceUtils.getInstance(context).setSquareSex("全部");
							tvFiltrate.setText("筛选");
							break;
						case 2:// 女
							SharePerfenceUtils.getInstance(context).setSquareSex("女");
							tvFiltrate.setText("筛选（女）");
							break;
						case 3:// 男
							SharePerfenceUtils.getInstance(context).setSquareSex("男");
							tvFiltrate.setText("筛选（男）");
							break;

						default:
							break;
						}
						onRefresh();
					}
				});
				windowFiltrate.show();

			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("最新");
		context = this;
		db = DbUtils.create(context);

		// Starts paging from the first page with the same first_time value that onRefresh uses.
		first_time = "0";
		page = 0;
		// Screen height minus 450dp: on a 1920px screen at density 3 this is 1920 - 1350 = 570px,
		// used by onTouchEvent.
		rollToY = DrawUtil.getScreenSize(context)[1] - DrawUtil.dp2px(context, 450);
		data = new LinkedList<ResultTrendsEntity>();
		listView = (XExpandableListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SquareAdapter(SquareNewActivity.this, data, true, listView, 2);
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
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group expands it and never
				// collapses it.
				listView.expandGroup(groupPosition);
				return true;
			}
		});
		// data was created empty just above, so the first page is always requested here.
		if (data.size() == 0) {// 没有缓存过
			getData();
		}

	}

	private void getData() {

		// 跟据位置查社区内容
		SendTrendsListEntity entity = new SendTrendsListEntity();

		entity.setFirst_time(first_time);
		entity.setPage(page + "");
		String sex = SharePerfenceUtils.getInstance(context).getSquareSex();

		// A missing or empty stored filter is sent as "全部".
		if (sex == null || sex.length() == 0)
			entity.setSex("全部");
		else
			entity.setSex(sex);
		entity.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
		entity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
		entity.setCountry("中国");
		entity.setProvince(SharePerfenceUtils.getInstance(context).getProvince());
		entity.setCity(SharePerfenceUtils.getInstance(context).getCity());

		// The response is handled asynchronously by httpResponseHandler.
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt", "Square-3",
				"Square-3", entity, httpResponseHandler);

	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickLocationY = event.getY();
			// Scrolls the list by the touch Y minus rollToY: a touch at 800px with rollToY 570
			// scrolls to 230px.
			rollNeedY = clickLocationY - rollToY;
			listView.scrollTo(0, (int) rollNeedY);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScreen() {
		super.onScreen();
	}

	/**
	 * Closes any open reply window when this screen is hidden.
	 */
	public void goneScreen() {
		super.goneScreen();
		adapter.closeReplyWindow();
	};

	@Override
	public void onRefresh() {
		// Resetting page to 0 makes the next successful response clear data before adding the new
		// page.
		first_time = "0";
		page = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Uses page and first_time as left by the last successful response.
		getData();
	}

	private void loadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity before the default key handling runs.
		if (keyCode == event.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	private boolean isReg = false;

	@Override
	protected void onDestroy() {
		// Unregisters only if onCreate registered, keeping one unregister per registration.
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
				String action = intent.getStringExtra("itemAction");

				// 跟新评论数据
				if ("reply".equals(action)) {

					// Ignores replies whose group index falls outside the current list, e.g. after
					// a refresh shrank it.
					int posion = intent.getIntExtra("group", 0);
					if (posion < 0 || posion >= data.size())
						return;
					intent.getIntExtra("child", 0);
					String replyJson = intent.getStringExtra("data");
					if (replyJson == null)
						return;
					ReplyEntity replyEntity;
					// Unparseable reply JSON is dropped silently rather than thrown.
					try {
						replyEntity = JSON.parseObject(replyJson, ReplyEntity.class);
					} catch (RuntimeException e) {
						return;
					}
					if (replyEntity == null)
						return;
					ArrayList<ReplyEntity> list = data.get(posion).getData_value().getReply_array();
					switch (intent.getIntExtra("reply", 0)) {
					case 4:// 正常评论
						list.add(replyEntity);
						data.get(posion).getData_value().setReply_array(list);
						break;
					// Code 5 falls through to 6; both append like code 4.
					case 5:// 回复他人外部

					case 6:// 回复自己内部
						list.add(replyEntity);
						data.get(posion).getData_value().setReply_array(list);

						break;
					default:
						break;
					}
					// The count is stored as a string and bumped for any reply code, e.g. "7"
					// becomes "8".
					data.get(posion)
							.getData_value()
							.setReply_count(
									(Integer.parseInt(data.get(posion).getData_value().getReply_count()) + 1) + "");

					notifyListview();

				}
			}
		}
	}

	/**
	 * Expands every group after a change so each post's children stay visible.
	 */
	public void notifyListview() {
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++)
			listView.expandGroup(i);
	}
}
