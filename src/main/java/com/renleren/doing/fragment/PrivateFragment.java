/*
 * Shows the signed-in user's private message threads in a swipeable list, first filled from the
 * local database and then refreshed from the server. onViewCreated sets up the list and, once per
 * registration, registers a "push" receiver, loads cached rows for the current u_id and calls
 * onRefresh. onRefresh and onLoadMore set page and first_time and call getData; its handler
 * replaces or appends rows and upserts each one through saveEntity. Swipe deletion and clearAll
 * remove rows locally and post a delete request whose reply goes to deleteHandler. Pushed
 * broadcasts insert new threads at the top or mark a thread read, and onDestroy unregisters the
 * receiver.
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
import com.renleren.doing.activity.ChatActivity;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.adapter.PrivateAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.sendentity.SendMessageEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XSwipeListView;
import com.renleren.doing.view.swipemenulistview.SwipeMenu;
import com.renleren.doing.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 私信
 */
public class PrivateFragment extends DataBaseFragment implements XSwipeListView.IXListViewListener{
	
	private XSwipeListView infrmListView;
	private PrivateAdapter adapter;
	private Context context;
	private boolean isRefresh;
	private DbUtils db ;
	private MyReceiver myReceiver;
	/**
	 * Guards receiver registration so a repeated onViewCreated does not register twice or append
	 * the cached rows a second time.
	 */
	private boolean isReg = false;
	private int offset = 1;
	/** 数据集合*/
	private LinkedList<ResultNotificationEntity> list = new LinkedList<ResultNotificationEntity>();
	private ArrayList<String> Colorlist = new ArrayList<String>();
	/**
	 * Paging cursor sent with each request: reset to "0" on refresh, then replaced by the
	 * first_time value of each successful response.
	 */
	private String first_time = "0";
	/**
	 * Zero-based page index: 0 makes the response replace the list, higher values append; failed
	 * requests step it back.
	 */
	private int page = 0;
	private String type = "0";
	/**
	 * Count of rows whose is_read is "0", recomputed by onScreen and decremented when an unread
	 * row is opened.
	 */
	private int unRead = 0;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = getActivity();
		infrmListView = getSwipe();
		db = DbUtils.create(context);
		
		adapter = new PrivateAdapter(getActivity(),list);
		setState(LoadState.LOADSSUCCESS);
		// Both pulls start disabled; load-more is turned on only after a response brings a full
		// page.
		infrmListView.setPullLoadEnable(false);
		infrmListView.setPullRefreshEnable(false);
		infrmListView.setXListViewListener(this);
		infrmListView.setAdapter(adapter);
		
		//初始化滑动菜单
		infrmListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				infrmListView.setPullLoadEnable(false);
				infrmListView.setPullRefreshEnable(false);
			}
			@Override
			public void onSwipeEnd(int position) {
				// Only refresh is re-enabled after a swipe; load-more stays off until the next
				// full page turns it on.
				infrmListView.setPullRefreshEnable(true);
			}
		});
		infrmListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Menu button 0 deletes the thread locally and on the server by message_id,
					// then removes cached chat messages from that author for the current user.
					clear(list.get(position).getMessage_id());
					try {
						db.delete(ResultPrivateMsgEntity.class, WhereBuilder.b("author_id", "like", list.get(position).getAuthor_id()).
								and("u_id", "like", SharePerfenceUtils.getInstance(context).getU_id()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					list.remove(position);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				return false;
			}
		});
		infrmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions reported here are one higher than indexes into list, so the first row
				// arrives as 1 and maps to list.get(0).
				ResultNotificationEntity entity = list.get(position - 1);
				Intent intent = new Intent(context,ChatActivity.class);
				intent.putExtra("id", entity.getAuthor_id());
				intent.putExtra("nick", entity.getNickname());
				intent.putExtra("photo", entity.getHeadphoto_url());
				intent.putExtra("message_id", entity.getMessage_id());
				context.startActivity(intent);
				// Only an unread row changes state, so unRead drops at most once per row.
				if (entity.getIs_read().equals("0")) {
					entity.setIs_read("1");
					unRead -- ;
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter=new IntentFilter("push");
			// From API 33 a runtime receiver must declare its export state; older versions instead
			// accept only senders holding the app's BROADCAST permission.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
			try {
				// Cached rows for the current u_id appear at once; the page-0 response from
				// onRefresh then clears and replaces them.
				List<ResultNotificationEntity> lists = db.findAll(Selector.from(ResultNotificationEntity.class).
						where("u_id","=", SharePerfenceUtils.getInstance(context).getU_id()));
				if (lists != null) {
					list.addAll(lists);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			onRefresh();
		}
	}
	
	@Override
	public void onRefresh() {
		// Scrolls back to the top only when the adapter has rows.
		if (infrmListView.getAdapter().getCount()>0) {
			infrmListView.setSelection(0);
		}
		first_time = "0";
		page = 0;
		getData();
	}
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; both handlers step it back on failure so a
		// retry asks for the same page.
		page ++;
		getData();
		
	}

	@Override
	public void setType(String type) {
		// Changing the type restarts paging from page 0 with the new filter.
		this.type = type;
		onRefresh();
	}

	private void getData(){
		SendMessageEntity sendEntity = new SendMessageEntity();
		sendEntity.setFirst_time(first_time);
		sendEntity.setPage(page+"");
		sendEntity.setType(type);
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-1", "Privatemsg-1", sendEntity, httpResponseHandler);
	}
	AsyncHttpResponseHandler httpResponseHandler =new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			// Load-more stays disabled until the result below decides whether another page exists.
			loadEnd();
			infrmListView.setPullLoadEnable(false);
			String str = new String(bytes);
			Utils.LogE( str);
			JSONObject object = JSONObject.parseObject(str);
			// Result code 0 fills the list, 3 or 4 sends the user to login, and any other code
			// steps back the page and shows a network toast.
			switch (Utils.getPostResCode(context, str)) {
			  case 0:
				  JSONArray array = object
							.getJSONArray("data");
					first_time = object.getString("first_time");
					// A page-0 response replaces everything, including rows loaded from the
					// database.
					if(page == 0){
						list.clear();
					}
					for (int j = 0; j < array.size(); j++) {
						ResultNotificationEntity entity = RecodeJson2EntityUtils.getNotificationEntity(array.getJSONObject(j));
						entity.setU_id(SharePerfenceUtils.getInstance(context).getU_id());
						list.add(entity);
						saveEntity(entity);
					}
					adapter.notifyDataSetChanged();
					// A page with fewer than 10 items is taken as the last: 7 items disable
					// load-more, 10 enable it.
					if (array.size() < 10) {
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
				if (page > 0) {
					page --;
				}
				Utils.makeToast(context, "网络错误，请检查网络配置", infrmListView);
				break;
			}
			
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			loadEnd();
			if (page > 0) {
				page --;
			}
			Utils.makeToast(context, "网络错误，请检查网络配置", infrmListView);
		}
		
	};
	

	public void onScreen() {
		// Recounts unread rows from scratch, e.g. two rows with is_read "0" give 2; only a count
		// of zero tells the hosting MessageActivity to hide indicator 2, so the host must be a
		// MessageActivity.
		unRead = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIs_read().equals("0")) {
				unRead ++;
			}
		}
		if (unRead == 0) {
			((MessageActivity) context).setUnreadGone(2);
		}

	}

	public void goneScreen() {
		
	}
	@Override
	public void clearAll() {
		// Sends only the first row's message_id with the Privatemsg-2 operation, and deleteAll
		// removes every ResultNotificationEntity row in the table, not only the current u_id's.
		super.clearAll();
		if (list.size()>0) {
			SendMessageEntity sendMessageEntity = new SendMessageEntity();
			sendMessageEntity.setMessage_id(list.get(0).getMessage_id());
			try {
				db.deleteAll(ResultNotificationEntity.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-2", "Privatemsg-2", sendMessageEntity, deleteHandler);
			// The list is emptied without waiting for the server; deleteHandler only reports
			// errors or redirects to login.
			list.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void clear(String message_id) {
		
		try {
			// Removes the local row matching message_id, then posts a Privatemsg-3 request for the
			// same id.
			db.delete(ResultNotificationEntity.class,WhereBuilder.b("message_id", "like", message_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		SendMessageEntity sendMessageEntity = new SendMessageEntity();
		sendMessageEntity.setMessage_id(message_id);
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-3", "Privatemsg-3", sendMessageEntity, deleteHandler);
	}
	
	AsyncHttpResponseHandler deleteHandler =new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String str = new String(bytes);
			JSONObject.parseObject(str);
			// A successful delete needs no further action; codes 3 and 4 redirect to login and any
			// other code shows a toast.
			switch (Utils.getPostResCode(context, str)) {
			  case 0:
				break;
			  case 3:
			  case 4:
				  Utils.goLogin(context);
				  break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", infrmListView);
				break;
			}
			
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			
			Utils.makeToast(context, "网络错误，请检查网络配置", infrmListView);
		}
		
	};
	
	/**存储*/
	private void saveEntity(ResultNotificationEntity privateMsg) {

		// Upserts by message_id plus the current u_id: an existing row is overwritten with the new
		// values, otherwise a new row is saved.
		try {
			ResultNotificationEntity localMsgEntity = db.findFirst(Selector.from(ResultNotificationEntity.class)
							.where("message_id", "=", privateMsg.getMessage_id())
							.and("u_id","=", SharePerfenceUtils.getInstance(context).getU_id()));

			if (localMsgEntity != null) {
				db.update(privateMsg,
						WhereBuilder.b("message_id", "=", privateMsg.getMessage_id()).
						and("u_id","=", SharePerfenceUtils.getInstance(context).getU_id()));
			} else {
				db.save(privateMsg);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	class MyReceiver extends BroadcastReceiver { //自定义广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The extras carry a "type" key that selects between a new or updated thread and a
        	// read notice.
        	Bundle bundle=intent.getExtras();
            if(intent.getAction().equals("push")){
            	if (bundle.getString("type").equals("push_private_msg_list")) {
            		String dataStr = bundle.getString("data");
            		Utils.LogE( "push 22"+dataStr);
            		ResultNotificationEntity privateMsg = RecodeJson2EntityUtils.getNotificationEntity(JSON.parseObject(dataStr));
            		privateMsg.setU_id(SharePerfenceUtils.getInstance(context).getU_id());
            		
            		// Drops any row with the same message_id so the updated thread appears only
            		// once, at the top.
            		for (int i = 0; i < list.size(); i++) {
            			if(privateMsg.getMessage_id().equals(list.get(i).getMessage_id())){
    						list.remove(i);
    					}
            		}
            		list.addFirst(privateMsg);
            		adapter.notifyDataSetChanged();
            		saveEntity(privateMsg);
            	}else if (bundle.getString("type").equals("read")) {
            		//已读
            		String authorId = intent.getStringExtra("data");
            		for (int i = 0; i < list.size(); i++) {
            			if (authorId.equals(list.get(i).getAuthor_id())) {
            				if (list.get(i).getIs_read().equals("0")) {
            					list.get(i).setIs_read("1");
            					adapter.notifyDataSetChanged();
            					onScreen();
            					return;
            				}
            			}
            		}
            	}
            }
        }

    }
	
	@Override
	public void onDestroy() {
		// Unregisters only if registered and clears the flag, so a later onViewCreated can
		// register again.
		if (isReg) {
			context.unregisterReceiver(myReceiver);
			isReg = false;
		}
		super.onDestroy();
	}
}
