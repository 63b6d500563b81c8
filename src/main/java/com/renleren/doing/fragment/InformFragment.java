/*
 * Shows the current user's notifications in a paged swipe list, first filled from a locally cached
 * server response and then refreshed over HTTP. onViewCreated loads the cache once, builds the
 * adapter over the list field and wires the swipe, menu and item listeners. If nothing was cached,
 * it fetches at once. onRefresh and onLoadMore set page and call getData. The response handler
 * either replaces the list and re-caches the raw JSON (page 0) or appends to it, and steps page
 * back on errors. Deletes post through deleteHandler. A broadcast receiver registered once
 * triggers refreshes and is unregistered in onDestroy.
 */
package com.renleren.doing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.activity.lowest.SquareTopicDetailDefultActivity;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.adapter.InformAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.DBCacheConfig;
import com.renleren.doing.localentity.DBCacheEntity;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.sendentity.SendMessageEntity;
import com.renleren.doing.util.CacheUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XSwipeListView;
import com.renleren.doing.view.swipemenulistview.SwipeMenu;
import com.renleren.doing.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class InformFragment extends DataBaseFragment implements XSwipeListView.IXListViewListener {
	private XSwipeListView infrmListView;
	private Context context;
	/**
	 * Entries shown in the list view; it is handed to the adapter, and each change made to it here
	 * is followed by notifyDataSetChanged.
	 */
	private List<ResultNotificationEntity> list = new ArrayList<ResultNotificationEntity>();
	private ArrayList<String> Colorlist = new ArrayList<String>();
	private InformAdapter adapter;
	private int offset = 1;
	private MyReceiver myReceiver;
	/**
	 * Sent with every fetch and reset to "0" by each refresh; nothing shown here sets any other
	 * value.
	 */
	private String first_time = "0";
	/**
	 * Zero-based page index sent as a string; 0 means a refresh that replaces the list and
	 * rewrites the cache, while higher values append.
	 */
	private int page = 0;
	private DbUtils db;
	/**
	 * Request type sent with every fetch; setType changes it and refetches from page 0.
	 */
	private String type ="0";

	/**
	 * Guards receiver registration and the cache load, so recreating the view on the same fragment
	 * instance neither registers a second receiver nor adds the cached entries to the list again;
	 * onDestroy clears it after unregistering.
	 */
	private boolean isReg = false;
	private boolean isRefresh;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = getActivity();
		db = DbUtils.create(context);
		// Runs only on the first view creation; later creations keep whatever entries the list
		// already holds.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("action_trends_frends");
			// From API 33 a runtime receiver must declare whether it is exported, and here it is
			// not. Older versions instead require senders to hold the app's broadcast permission.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
			try {
				// The cache row is matched by both typeCode and the stored user id, so another
				// user's cached notifications are not loaded; only the first match is read.
				if (db.tableIsExist(DBCacheEntity.class)) {
					DBCacheEntity entity = db.findFirst(Selector
							.from(DBCacheEntity.class)
							.where("typeCode", "=",
									DBCacheConfig.NOTIFY_INFORM)
							.and("u_id",
									"=",
									SharePerfenceUtils.getInstance(context)
											.getU_id()));
					if (entity != null) {
						// The cached string is the whole response saved in onSuccess, so the
						// entries sit under its data array and are parsed just like network
						// results.
						JSONArray jsonList = JSONObject.parseObject(
								entity.getJsonStr()).getJSONArray("data");
						for (int i = 0; i < jsonList.size(); i++) {
							ResultNotificationEntity notification = RecodeJson2EntityUtils
									.getNotificationEntity(jsonList
											.getJSONObject(i));
							list.add(notification);
						}
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		infrmListView = getSwipe();
		// Fewer than 10 entries is taken to mean there is no further page, so pull-to-load stays
		// off; onSuccess and onSwipeEnd apply the same threshold.
		if (list.size() < 10) {
			infrmListView.setPullLoadEnable(false);
		} else {
			infrmListView.setPullLoadEnable(true);
		}
		adapter = new InformAdapter(getActivity(), list);
		setState(LoadState.LOADSSUCCESS);
		infrmListView.setXListViewListener(this);
		infrmListView.setAdapter(adapter);
		// While a row is being swiped, both pull gestures are switched off so the swipe is not
		// taken for a refresh or load-more; onSwipeEnd restores them with the 10-entry rule.
		infrmListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
				infrmListView.setPullLoadEnable(false);
				infrmListView.setPullRefreshEnable(false);
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
				if (list.size() < 10) {
					infrmListView.setPullLoadEnable(false);
				} else {
					infrmListView.setPullLoadEnable(true);

				}
				infrmListView.setPullRefreshEnable(true);
			}
		});
		infrmListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Menu item 0 deletes: the server request is posted with the message id, then the
				// row is dropped locally without waiting for the reply, so a failed delete only
				// shows a toast.
				switch (index) {
				case 0:
					clear(list.get(position).getMessage_id());
					list.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				return false;
			}

			
			
		});
		infrmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the list view position before indexing list; e.g. position 1
				// reads entry 0, and that index is also sent as pos.
				int pos = position - 1;
				ResultNotificationEntity entity = list.get(pos);
				// The entry type picks the target. "0" opens the trend detail with its record and
				// comment ids, "1" opens the author's user page, and "2" opens the topic detail.
				// Any other type does nothing.
				if (entity.getType().equals("0")) {
					Utils.LogE(JSON.toJSONString(entity));
					Intent addTrendDetailIntent = new Intent(context,
							TrendsDetailsActivity.class);
					addTrendDetailIntent.putExtra("titledata",
							JSON.toJSONString(entity.getRecord_array()));
					addTrendDetailIntent.putExtra("page", entity.getPage());
					addTrendDetailIntent.putExtra("content_id",
							entity.getComment_id());
					// The secondary comment id is attached only when it is present and non-empty.
					if(entity.getComment_sec_id()!=null&&entity.getComment_sec_id().length()!=0){
						addTrendDetailIntent.putExtra("content_sec_id",
								entity.getComment_sec_id());

					}
					addTrendDetailIntent.putExtra("pos", pos);
					context.startActivity(addTrendDetailIntent);

				} else if (entity.getType().equals("1")) {
					AdapterUtils.startUsreMain4Id(context,
							entity.getAuthor_id());
				} else if (entity.getType().equals("2")) {
					Intent intent = new Intent(context,
							SquareTopicDetailDefultActivity.class);
					intent.putExtra("topic_id", entity.getTopic_id());
					intent.putExtra("record_id", entity.getMessage_id());
					context.startActivity(intent);
				}
			}

		});
		if (list.size() == 0) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting page to 0 makes the response count as a first page, which clears and re-caches
		// the list; it scrolls to the top only when the adapter has rows.
		first_time = "0";
		page = 0;
		if (infrmListView.getAdapter().getCount() > 0) {
			infrmListView.setSelection(0);
		}
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. The handler decrements it on any error, so a
		// retry asks for the same page; e.g. a failed page 2 leaves page at 1, and the next
		// load-more requests 2 again.
		page += 1;
		getData();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on server-delete item actions carrying a pos other than the default -1,
			// and answers by reloading from the first page rather than removing one row.
			if (intent.getAction().equals("action_trends_frends")
					&& intent.getStringExtra("itemAction").equals(
							"action_server_delete")) {
				int index = intent.getIntExtra("pos", -1);

				String key = intent.getStringExtra("key");
				if (index != -1) {

					onRefresh();

				}

			}

		}

	}

	@Override
	public void setType(String type) {
		// Restarting from page 0 replaces entries of the old type with those of the new one.
		this.type = type;
		onRefresh();
	}
	private void getData() {
		// The same handler serves refresh and load-more and tells them apart only by the current
		// value of page.
		SendMessageEntity sendEntity = new SendMessageEntity();
		sendEntity.setFirst_time(first_time);
		sendEntity.setPage("" + page);
		sendEntity.setType(type);
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/messageOpt", "Notification-1",
				"Notification-1", sendEntity, httpResponseHandler);

	}

	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// loadEnd is called first on both the success and failure paths, so it runs whatever
			// the result code.
			loadEnd();
			String jsonStr = new String(responseBody);
			JSONObject object = JSONObject.parseObject(new String(responseBody));

			// Code 0 is success, 3 and 4 send the user to login, and any other code is treated
			// like onFailure: page rolls back and the same toast is shown.
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:
				JSONArray jsonArray = object
						.getJSONArray("data");
				// On page 0 the raw response becomes this user's new cache row, the unread marker
				// for index 0 is cleared and the list is emptied, so fetched entries replace it;
				// other pages append. The cast requires a MessageActivity host.
				if (page == 0) {
					// 第一页，说明刷新
					CacheUtils.savaNewStr(context, new DBCacheEntity(jsonStr,
							DBCacheConfig.NOTIFY_INFORM,
							SharePerfenceUtils.getInstance(context)
									.getU_id()));
					((MessageActivity) context).setUnreadGone(0);
					list.clear();
				}
				List<ResultNotificationEntity> entities = new ArrayList<ResultNotificationEntity>();
				for (int i = 0; i < jsonArray.size(); i++) {
					ResultNotificationEntity entity = RecodeJson2EntityUtils
							.getNotificationEntity(jsonArray.getJSONObject(i));
					entities.add(entity);
				}
				list.addAll(entities);
				adapter.notifyDataSetChanged();
				// A page with fewer than 10 entries is treated as the last one; e.g. 10 entries
				// keep load-more enabled, 7 disable it.
				if (jsonArray.size() < 10) {
					infrmListView.setPullLoadEnable(false);

				} else {
					infrmListView.setPullLoadEnable(true);
				}

				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				// Undoes the increment from onLoadMore so the next attempt repeats the same page;
				// page 0 stays at 0.
				if (page > 0) {
					page -= 1;
				}
				Utils.makeToast(context,
						"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e",
						infrmListView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			loadEnd();
			if (page > 0) {
				page -= 1;
			}
			Utils.makeToast(context,
					"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e",
					infrmListView);
		}

	};

	public void onScreen() {
		// Starts a pull refresh only when MessageActivity's getShowState(0) returns true.
		if (((MessageActivity) context).getShowState(0)) {
			infrmListView.startRefresh();
		}
	}

	public void goneScreen() {

	}

	@Override
	public void clearAll() {
		// The base class runs first. Then, only if there are entries, the cached rows for this
		// type are deleted and a clear request with the first entry's message id is posted. The
		// list is emptied without waiting for the reply. The cache delete filters on typeCode
		// alone, not on u_id.
		super.clearAll();
		if (list.size() > 0) {
			SendMessageEntity sendMessageEntity = new SendMessageEntity();
			sendMessageEntity.setMessage_id(list.get(0).getMessage_id());
			try {
				db.delete(DBCacheEntity.class, WhereBuilder.b("typeCode", "=",
						DBCacheConfig.NOTIFY_INFORM));
			} catch (DbException e) {
				e.printStackTrace();
			}
			NetOperacationUtils.httpPostObject(context,
					"http://203.0.113.10:8000/message/messageOpt", "Notification-2",
					"Notification-2", sendMessageEntity, deleteHandler);
			list.clear();
			adapter.notifyDataSetChanged();
		}

	}

	public void clear(String messid) {
		SendMessageEntity sendMessageEntity = new SendMessageEntity();
		sendMessageEntity.setMessage_id(messid);
		// Posts a delete for one message id; the caller removes the row from list itself.
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/messageOpt", "Notification-3",
				"Notification-3", sendMessageEntity, deleteHandler);

	}

	AsyncHttpResponseHandler deleteHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String jsonStr = new String(responseBody);
			JSONObject object = JSONObject.parseObject(new String(responseBody));

			// Only reports problems: success changes nothing because the row was already removed
			// locally, 3 and 4 go to login, and other codes show the same toast as onFailure.
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context,
						"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e",
						infrmListView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Utils.makeToast(context,
					"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e",
					infrmListView);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isReg) {
			// Unregisters only when registered and resets isReg, so a later view creation can
			// register again.
			context.unregisterReceiver(myReceiver);
			isReg = false;

		}
	}

}
