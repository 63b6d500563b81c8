/*
 * Shows a paged list of nearby posts in an expandable list, fetched from a server using
 * coordinates saved in shared preferences. onCreate starts a network-only location request and
 * then calls onRefresh. getData builds each request from page, first_time, the saved sex filter
 * and the saved coordinates; when coordinates are missing it sets waitFix so that the location
 * callback can retry once a fix is stored. The response handler replaces or extends the shared
 * data list, advances page and turns pull-to-load on or off against sum_page, while a broadcast
 * receiver adds replies made elsewhere to the matching post.
 */
package com.renleren.doing.activity.lowest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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

/**
 * Implements the list's pull listener, so pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class SquareNearActivity extends ChildActivity implements XExpandableListView.IXListViewListener {
	private PopWindowShareReview popWindow = null;
	/**
	 * The three Y values are used only by onTouchEvent; rollToY is fixed in onCreate and rollNeedY
	 * is recomputed on each press.
	 */
	private float clickLocationY = 0;
	private float rollToY = 0;
	private float rollNeedY = 0;

	private boolean isInput = false;
	private XExpandableListView listView;
	/**
	 * The same instance is handed to the adapter, so it is only changed in place and then redrawn
	 * through notifyListview.
	 */
	private LinkedList<ResultTrendsEntity> data;
	private SquareAdapter adapter;
	/**
	 * Zero-based index of the next page to request; onRefresh resets it and each successful
	 * response increments it.
	 */
	private int page;
	private int sum_page;
	private Context context;

	private DbUtils db;
	/**
	 * Sent with every request: "0" on a refresh, then whatever value the server returned with the
	 * previous page.
	 */
	private String first_time = "";
	/**
	 * Set when a request was skipped for lack of coordinates, so that the first location fix can
	 * repeat it.
	 */
	private boolean waitFix = false;

	private LocationManagerProxy mLocationManagerProxy;
	private TextView tvFiltrate, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		startGaoDeLocation();
		findViewById(R.id.titleLL).setVisibility(View.VISIBLE);

		// From API 33 the receiver is registered as not exported; below that, senders must hold
		// the app's broadcast permission.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("action_trends_square");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}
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
						// Codes 1 to 3 store a filter value and relabel the button; any other code
						// leaves both as they are but still refreshes.
						switch (doCode) {
							case 1:
								SharePerfenceUtils.getInstance(context).setSquareSex("全部");
								tvFiltrate.setText("筛选");
								break;
							case 2:
								SharePerfenceUtils.getInstance(context).setSquareSex("女");
								tvFiltrate.setText("筛选（女）");
								break;
							case 3:
								SharePerfenceUtils.getInstance(context).setSquareSex("男");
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
		title.setText("附近");
		context = SquareNearActivity.this;
		db = DbUtils.create(context);
		// Same starting values that onRefresh sets, which is called at the end of onCreate.
		first_time = "0";
		page = 0;
		int screenHeight = DrawUtil.getScreenSize(context)[1];
		int titleHeight = DrawUtil.dp2px(context, 450);
		// For example, a 1920px tall screen at density 3 makes 450dp equal 1350px, so rollToY is
		// 570.
		rollToY = screenHeight - titleHeight;
		data = new LinkedList<ResultTrendsEntity>();
		listView = (XExpandableListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SquareAdapter(SquareNearActivity.this, data, false, listView, 2);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击在空白处让评论框消失
				adapter.closeReplyWindow();
				return false;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击在空白处让评论框消失
				adapter.closeReplyWindow();
				return false;
			}
		});
		// Returning true consumes the click, so tapping a header expands it and never collapses
		// it.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				listView.expandGroup(groupPosition);
				return true;
			}
		});
		onRefresh();
	}

	private void getData() {
		SendTrendsListEntity sendEntity = new SendTrendsListEntity();
		sendEntity.setFirst_time(first_time);
		sendEntity.setPage(String.valueOf(page));
		String sex = SharePerfenceUtils.getInstance(context).getSquareSex();
		// A null or empty saved filter is sent as the all value, matching filter choice 1.
		if (sex == null || sex.length() == 0) {
			sendEntity.setSex("全部");
		} else {
			sendEntity.setSex(sex);
		}
		sendEntity.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
		sendEntity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
		// If either coordinate is null or empty no request is sent; the spinners are stopped and
		// waitFix defers the load until the location callback stores a fix.
		if (sendEntity.getLongitude() == null || sendEntity.getLongitude().length() == 0 || sendEntity.getLatitude() == null || sendEntity.getLatitude().length() == 0) {
			Utils.makeToast(context, "未开启定位", listView);
			loadEnd();
			waitFix = true;
		} else {
			sendEntity.setCountry("中国");
			sendEntity.setProvince(SharePerfenceUtils.getInstance(context).getProvince());
			sendEntity.setCity(SharePerfenceUtils.getInstance(context).getCity());
			// The result arrives in httpResponseHandler, which parses it and updates data and
			// page.
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt", "Square-2", "Square-2", sendEntity, httpResponseHandler);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clickLocationY = event.getY();
				// For example, a press at Y 800 with rollToY 570 scrolls the list to offset 230.
				rollNeedY = clickLocationY - rollToY;
				listView.scrollTo(0, (int) rollNeedY);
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

	@Override
	public void goneScreen() {
		super.goneScreen();
		adapter.closeReplyWindow();
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 0, so the response handler clears the list
		// before adding.
		first_time = "0";
		page = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			Utils.LogE(result);
			// Stops both spinners before parsing, so they end whatever result code comes back.
			loadEnd();
			JSONObject object = JSONObject.parseObject(result);
			switch (Utils.getPostResCode(context, result)) {
				case 0:// 成功
					JSONArray array = object.getJSONArray("data");
					first_time = object.getString("first_time");
					// Page 0 means a refresh, so old items are dropped; for later pages new items
					// are appended.
					if (page == 0) {
						data.clear();
					}

					List<ResultTrendsEntity> list = new ArrayList<ResultTrendsEntity>();
					for (int i = 0; i < array.size(); i++) {
						ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(array.getJSONObject(i));
						// Each post gets one extra Like whose photo URL is the text "num",
						// appended after the likes parsed from the server.
						Like like = new Like();
						like.setHeadphoto_url("num");
						bean.getData_value().getLike_array().add(like);
						list.add(bean);
					}

					data.addAll(list);
					notifyListview();
					// For example, with sum_page 3, the third successful page makes page 3 and
					// pulling up to load more is switched off.
					page = page + 1;
					sum_page = object.getInteger("sum_page");
					if (page >= sum_page) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					break;
				// Result codes 3 and 4 send the user to the login screen instead of showing the
				// network error.
				case 3:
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

	private void loadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回键
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private MyReceiver myReceiver;
	/**
	 * Tracks registration so that onCreate registers only once and onDestroy unregisters only when
	 * needed.
	 */
	private boolean isReg = false;

	@Override
	protected void onDestroy() {
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}
		// Location updates are also released here, in case no fix arrived while the screen was
		// open.
		mLocationManagerProxy.removeUpdates(aMapLocationListener);
		mLocationManagerProxy.destroy();
		super.onDestroy();
	}

	/**
	 * Every group is expanded after the redraw, so the child rows of each post stay visible.
	 */
	public void notifyListview() {
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			listView.clearAnimation();
			// Reads the extras group, child, data and reply from broadcasts sent with the action
			// registered in onCreate.
			if (intent.getAction().equals("action_trends_square")) {
				if ("reply".equals(intent.getStringExtra("itemAction"))) {
					int group = intent.getIntExtra("group", 0);
					int child = intent.getIntExtra("child", 0);
					// A group outside the list, data that fails to parse, or a null result ends
					// handling without changing anything.
					if (group < 0 || group >= data.size()) {
						return;
					}
					ReplyEntity replyEntity;
					try {
						replyEntity = JSON.parseObject(intent.getStringExtra("data"), ReplyEntity.class);
					} catch (RuntimeException e) {
						return;
					}
					if (replyEntity == null) {
						return;
					}
					ArrayList<ReplyEntity> replyEntities = data.get(group).getData_value().getReply_array();
					// Reply codes 4, 5 and 6 each append the reply to the post's reply list; with
					// any other code nothing is appended.
					switch (intent.getIntExtra("reply", 0)) {
						case 4:
							replyEntities.add(replyEntity);
							data.get(group).getData_value().setReply_array(replyEntities);
							break;
						case 5:
							replyEntities.add(replyEntity);
							data.get(group).getData_value().setReply_array(replyEntities);
							break;
						case 6:
							replyEntities.add(replyEntity);
							data.get(group).getData_value().setReply_array(replyEntities);
							break;
					}
					// The count is stored as a string, so it is parsed, increased by one and
					// written back; this happens for every reply code.
					int replyCount = Integer.parseInt(data.get(group).getData_value().getReply_count()) + 1;
					data.get(group).getData_value().setReply_count(replyCount + "");
					notifyListview();
				}
			}
		}
	}

	AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Only a non-null fix whose error code is 0 is saved; other callbacks are ignored and
			// updates keep coming.
			if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
				String lat = aMapLocation.getLatitude() + "";
				String lon = aMapLocation.getLongitude() + "";
				SharePerfenceUtils.getInstance(context).setAtitude(lat);
				SharePerfenceUtils.getInstance(context).setLongitude(lon);
				//移除定位监听
				mLocationManagerProxy.removeUpdates(this);
				//销毁定位
				mLocationManagerProxy.destroy();
				// Repeats a request only if getData earlier skipped one for missing coordinates,
				// and clears the flag first so it runs once.
				if (waitFix) {
					waitFix = false;
					getData();
				}
			}
		}
	};

	private void startGaoDeLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 只用网络定位，每60秒、移动15米请求一次，定位成功后在回调中停止
		mLocationManagerProxy.setGpsEnable(false);
		// Asks the "lbs" provider for updates every 60 seconds or 15 metres, with GPS disabled
		// above.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
	}
}
