/*
 * Shows the current user's like notifications in a paged swipe list, loaded first from a cached
 * server response and then over HTTP. onViewCreated reads the cache row keyed by NOTIFY_LIKE and
 * user id once, wires the swipe, delete-menu and item listeners, and fetches page 0 when the list
 * is empty. onRefresh and onLoadMore set page and call getData. The response handler replaces or
 * appends entries, marks index 1 read on page 0 and rolls page back on errors. Deletes post
 * through deleteHandler, and a broadcast receiver registered once is removed in onDestroy.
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
import com.renleren.doing.adapter.PraiseMeAdapter;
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

public class PraiseMeFragment extends DataBaseFragment implements XSwipeListView.IXListViewListener{
	private XSwipeListView infrmListView;
	private Context context;
	/**
	 * Entries shown in the list view; it is handed to the adapter, and each change made to it here
	 * is followed by notifyDataSetChanged.
	 */
	private List<ResultNotificationEntity> list = new ArrayList<ResultNotificationEntity>();
	private ArrayList<String> Colorlist = new ArrayList<String>();
	private PraiseMeAdapter adapter;
	private int offset = 1;
	private String first_time ="0";
	/**
	 * Zero-based page index sent as a string; 0 replaces the list and rewrites the cache, while
	 * higher values append.
	 */
	private int page=0;
	private MyReceiver myReceiver;
	private DbUtils db;
	/**
	 * Sent with every fetch; setType only stores it, so a new value takes effect on the next
	 * refresh or load-more.
	 */
	private String type="0";

	/**
	 * Ensures the receiver is registered and the cache is loaded only once per fragment instance,
	 * even if the view is created again; onDestroy clears it after unregistering.
	 */
	private boolean isReg=false;

	private boolean isRefresh;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context =getActivity();
		db=DbUtils.create(context);
		// Runs only on the first view creation; later creations keep the entries the list already
		// holds.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("action_trends_frends");
			// From API 33 a runtime receiver must declare whether it is exported, and here it is
			// not. Older versions require senders to hold the app's broadcast permission.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg=true;
			try {
				// Matches the cache row by like type and stored user id and reads its data array;
				// the string is the full response saved by onSuccess.
				if(db.tableIsExist(DBCacheEntity.class)){
					DBCacheEntity entity=db.findFirst(Selector.from(DBCacheEntity.class)
							.where("typeCode","=",DBCacheConfig.NOTIFY_LIKE)
							.and("u_id","=",SharePerfenceUtils.getInstance(context).getU_id()));
					if(entity!=null){
						JSONArray jsonList=JSONObject.parseObject(entity.getJsonStr()).getJSONArray("data");
						for(int i=0;i<jsonList.size();i++){
							ResultNotificationEntity notification=RecodeJson2EntityUtils.getNotificationEntity(jsonList.getJSONObject(i));
							list.add(notification);
						}
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		infrmListView=getSwipe();
		// Fewer than 10 entries means no further page, so pull-to-load stays off; the same
		// threshold is used after swipes and fetches.
		if(list.size()<10){
			infrmListView.setPullLoadEnable(false);;
		}else{
			infrmListView.setPullLoadEnable(true);
		}
		infrmListView.setXListViewListener(this);
		adapter=new PraiseMeAdapter(getActivity(),list);
		setState(LoadState.LOADSSUCCESS);
		infrmListView.setAdapter(adapter);
		// Turns both pull gestures off during a swipe so it is not read as a refresh or load-more,
		// then restores them with the 10-entry rule.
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
				// Menu item 0 posts the delete and removes the row at once, without waiting for
				// the server reply.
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
				// reads entry 0. Every entry opens the trend detail, identified by its message id.
				int pos = position - 1;
				ResultNotificationEntity entity= list.get(pos);
				Intent addTrendDetailIntent = new Intent(context, TrendsDetailsActivity.class);
				addTrendDetailIntent.putExtra("titledata",JSON.toJSONString(entity.getRecord_array()));
				addTrendDetailIntent.putExtra("page", entity.getPage());
				addTrendDetailIntent.putExtra("message_id", entity.getMessage_id());
				addTrendDetailIntent.putExtra("pos", pos);


				context.startActivity(addTrendDetailIntent);


			}

		});
		if(list.size()==0){
			onRefresh();
		}
	}
	@Override
	public void onRefresh() {
		// Scrolls to the top only when the adapter has rows, then resets paging so the response
		// counts as a first page.
		if(infrmListView.getAdapter().getCount()>0){
			infrmListView.setSelection(0);
		}
		first_time="0";
		page=0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; the handler decrements it on error so a retry
		// asks for the same page again.
		page+=1;
		getData();
	}
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on server-delete item actions carrying a pos other than -1, and reloads
			// from the first page rather than removing one row.
			if (intent.getAction().equals("action_trends_frends")&&intent.getStringExtra("itemAction").equals("action_server_delete")) {
				int index=intent.getIntExtra("pos", -1);

				String key   =intent.getStringExtra("key");
				if(index!=-1){

					onRefresh();

				}						

			}

		}

	}

	@Override
	public void setType(String type){
		// Unlike a refresh, this starts no request.
		this.type=type;
	}

	private void getData() {
		// One handler serves both refresh and load-more and tells them apart only by page.
		SendMessageEntity sendEntity=new SendMessageEntity();
		sendEntity.setFirst_time(first_time);
		sendEntity.setPage(""+page);
		sendEntity.setType(type);
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/messageOpt", "Like-1",
				"Like-1", sendEntity,httpResponseHandler);

	}

	AsyncHttpResponseHandler httpResponseHandler=new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// loadEnd is called first on both the success and failure paths, so it runs whatever
			// the result code.
			loadEnd();
			String jsonStr=new String(responseBody);
			JSONObject object=JSONObject.parseObject(new String(responseBody));

			// Code 0 is success, 3 and 4 go to login, and any other code is treated like
			// onFailure: page rolls back and the same toast appears.
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:
				JSONArray jsonArray=object.getJSONArray("data");
				// Casting needs a MessageActivity host; index 1 here matches the getShowState(1)
				// check in onScreen. The cache row is written for the current user before the list
				// is emptied.
				if(page==0){
					 //标记已读
					((MessageActivity) context).setUnreadGone(1);
					//第一页，说明刷新
					CacheUtils.savaNewStr(context, new DBCacheEntity(jsonStr,DBCacheConfig.NOTIFY_LIKE,SharePerfenceUtils.getInstance(context).getU_id()));
					list.clear();
				}
				List<ResultNotificationEntity> entities=new ArrayList<ResultNotificationEntity>();
				for(int i=0;i<jsonArray.size();i++){
					ResultNotificationEntity	entity=	RecodeJson2EntityUtils.getNotificationEntity(jsonArray.getJSONObject(i));
					entities.add(entity);
				}
				list.addAll(entities);
				adapter.notifyDataSetChanged();
				// A short page ends paging; e.g. 10 entries keep load-more on, 4 turn it off.
				if(jsonArray.size()<10){
					infrmListView.setPullLoadEnable(false);

				}else{
					infrmListView.setPullLoadEnable(true);
				}
				break;
			case 3:
			case 4:

				Utils.goLogin(context);
				break;
			default:

				// Undoes the onLoadMore increment; page 0 stays at 0.
				if(page>0){
					page-=1;
				}
				Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", infrmListView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			loadEnd();
			if(page>0){
				page-=1;
			}
			Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", infrmListView);
		}

	};


	public void onScreen() {
		// Starts a pull refresh only when MessageActivity's getShowState(1) returns true.
		if(((MessageActivity)context).getShowState(1)){
			infrmListView.startRefresh();
		}
	}
	public void goneScreen() {

	}
	@Override
	public void clearAll(){
		// Only with entries: this deletes like-type cache rows (matched on typeCode alone), posts
		// a clear with the first entry's message id, and empties the list without waiting. The
		// base class runs last here.
		if(list.size()>0){
			SendMessageEntity sendMessageEntity =new SendMessageEntity();
			sendMessageEntity.setMessage_id(list.get(0).getMessage_id());
			try {
				db.delete(DBCacheEntity.class,WhereBuilder.b("typeCode", "=", DBCacheConfig.NOTIFY_LIKE));
			} catch (DbException e) {
				e.printStackTrace();
			}
			NetOperacationUtils.httpPostObject(context,
					"http://203.0.113.10:8000/message/messageOpt", "Like-2",
					"Like-2", sendMessageEntity, deleteHandler);
			list.clear();
			adapter.notifyDataSetChanged();
		}
		super.clearAll();
	}
	public void clear(String messid){
		SendMessageEntity sendMessageEntity =new SendMessageEntity();
		sendMessageEntity.setMessage_id(messid);
		// Posts a delete for one message id; the caller removes the row locally.
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/messageOpt", "Like-3",
				"Like-3", sendMessageEntity, deleteHandler);

	}
	AsyncHttpResponseHandler deleteHandler=new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String jsonStr=new String(responseBody);
			JSONObject object=JSONObject.parseObject(new String(responseBody));

			// Success needs no action because the row is already gone, 3 and 4 go to login, and
			// other codes show the onFailure toast.
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:
				break;
			case 3:
			case 4:

				Utils.goLogin(context);
				break;
			default:

				Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", infrmListView);
				break;
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", infrmListView);

		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isReg){
			// Resets isReg after unregistering, so a later view creation can register again.
			context.unregisterReceiver(myReceiver);
			isReg=false;

		}
	}

}
