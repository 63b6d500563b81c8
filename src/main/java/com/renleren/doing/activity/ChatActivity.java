/*
 * Shows one private conversation with the user whose id, nick and photo arrive as intent extras.
 * On create it first loads the saved messages for that pair from the local database. It then posts
 * a request whose reply adds only messages whose data_key is not yet stored. Typed text goes to
 * PrivateMsgSendService while a local copy is appended and saved at once, and pushed messages
 * arrive through a broadcast receiver. The list field is the store the adapter shows, and each
 * path changes it and then notifies the adapter; stopping or leaving marks the conversation read.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.adapter.ChatAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.sendentity.SendPrivateMsgContentEntity;
import com.renleren.doing.service.PrivateMsgSendService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class ChatActivity extends Activity implements XListView.IXListViewListener {

	private Context context;

	private RelativeLayout goBack;
	private XListView chatListView;
	private TextView title;
	private ChatAdapter adapter;
	private TextView showRefuse;
	private LinearLayout showLL;
	private Button inputSend;
	private EditText input;
	private DbUtils db;
	/**
	 * Messages in display order; created in onCreate before findViews because the adapter is built
	 * over it.
	 */
	private LinkedList<ResultPrivateMsgEntity> list;
	private RelativeLayout more;
	/**
	 * Guards registration so unregisterReceiver in onDestroy runs only when onCreate registered
	 * the receiver.
	 */
	private boolean isReg = false;
	private MyReceiver myReceiver;

	/**
	 * Holds the database result in firstGetData, which replaces it with the query result and
	 * copies it into list.
	 */
	private List<ResultPrivateMsgEntity> alllist = new ArrayList<ResultPrivateMsgEntity>();
	private String otherId = "";
	private String otherNick = "";
	private String otherPhoto = "";
	/**
	 * "0" hides the refuse banner and any other value shows it; set from server replies and from
	 * ChatSetActivity's result, and passed to that screen as the refuse extra.
	 */
	private String isRefuse = "0";
	private String message_id = "";
	private boolean isBefor = false;
	/**
	 * Tracks whether the send button has its enabled look, so the watcher restyles and animates it
	 * only when the input changes between empty and non-empty.
	 */
	private boolean isCanClick = false;
	private Animation show_scale;

	/**
	 * Handles the reply to the history request posted by getData.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			String callBack = new String(response);
			// Stops the list's refresh indicator before parsing, so it ends even when the result
			// code is not 0.
			loadEnd();
			JSONObject object = JSONObject.parseObject(callBack);
			switch (Utils.getPostResCode(context, callBack)) {
			case 0:
				JSONArray jsonArray = object.getJSONArray("data");
				isRefuse = object.getString("is_refuse");
				if (isRefuse.equals("0")) {
					// 无阻止;
					showRefuse.setVisibility(View.GONE);
				} else {
					showRefuse.setVisibility(View.VISIBLE);
				}
				for (int j = 0; j < jsonArray.size(); j++) {
					ResultPrivateMsgEntity entity = JSON.parseObject(
							jsonArray.get(j).toString(),
							ResultPrivateMsgEntity.class);
					// Normalizes each entry so u_id is the local user and author_id is the other
					// party: with local user 3, an entry with u_id 7 and author_id 3 becomes u_id
					// 3 and author_id 7. The local queries in firstGetData and onActivityResult
					// filter on this layout.
					if (!entity.getU_id().equals(
							SharePerfenceUtils.getInstance(context).getU_id())) {
						String tempId = entity.getU_id();
						entity.setU_id(entity.getAuthor_id());
						entity.setAuthor_id(tempId);
					}
					try {
						// Deduplicates by data_key: an entry whose key is already stored is
						// neither saved nor appended again, so repeated fetches add no copies.
						ResultPrivateMsgEntity localEntity = db
								.findFirst(Selector
										.from(ResultPrivateMsgEntity.class)
										.where("data_key", "like",
												entity.getData_key()));
						if (localEntity == null) {
							db.save(entity);
							list.add(entity);
						}
					} catch (DbException e) {
						// A database failure skips only this entry; the loop goes on with the
						// rest.
						e.printStackTrace();
					}
				}
				adapter.notifyList();
				chatListView.setSelection(adapter.getCount() - 1);
				break;
			case 3:
			case 4:
				// 重新登录
				Utils.goLogin(context);
				break;

			default:
				Utils.makeToast(ChatActivity.this, "网络错误，请检查网络配置",
						goBack);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable error) {
			Utils.makeToast(ChatActivity.this, "网络错误，请检查网络配置", goBack);
		}
	};

	AsyncHttpResponseHandler handlerPost = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			String callBack = new String(response);
			JSONObject object = JSONObject.parseObject(callBack);
			switch (Utils.getPostResCode(context, callBack)) {
			case 0:
				break;
			case 3:
			case 4:
				// 重新登录
				Utils.goLogin(context);
				break;

			default:
				Utils.makeToast(ChatActivity.this, "网络错误，请检查网络配置",
						goBack);
				break;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] response, Throwable error) {
			Utils.makeToast(ChatActivity.this, "网络错误，请检查网络配置", goBack);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_chat);

		context = ChatActivity.this;
		show_scale = AnimationUtils.loadAnimation(context, R.anim.show_scale);
		otherId = getIntent().getStringExtra("id");
		otherNick = getIntent().getStringExtra("nick");
		otherPhoto = getIntent().getStringExtra("photo");
		message_id = getIntent().getStringExtra("message_id");
		db = DbUtils.create(context);
		list = new LinkedList<ResultPrivateMsgEntity>();

		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("push");
			// From API 33 a receiver registered at runtime must declare whether it is exported,
			// and RECEIVER_NOT_EXPORTED limits it to this app's broadcasts; older versions instead
			// require senders to hold Manifest.permission.BROADCAST.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}

		// Order matters: findViews builds the adapter over list, firstGetData then fills list from
		// the database and notifies that adapter, and onLoadMore finally asks the server for
		// entries to merge in.
		findViews();
		firstGetData();
		onLoadMore();

	}

	private void findViews() {
		goBack = (RelativeLayout) findViewById(R.id.goBack);
		showLL = (LinearLayout) findViewById(R.id.showLL);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		title = (TextView) findViewById(R.id.title);
		showRefuse = (TextView) findViewById(R.id.showRefuse);
		// The nick arrives encoded and is decoded only for the title; the raw value is what gets
		// forwarded to ChatSetActivity.
		title.setText(StringUtils.decode64String(otherNick));
		more = (RelativeLayout) findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatSetActivity.class);
				intent.putExtra("id", otherId);
				intent.putExtra("nick", otherNick);
				intent.putExtra("refuse", isRefuse);
				// Request code 6 is never checked; onActivityResult acts on the result code alone.
				startActivityForResult(intent, 6);
			}
		});
		chatListView = (XListView) findViewById(R.id.chatListView);
		// Paging and pull-to-refresh are off; the history comes from the single request started in
		// onCreate.
		chatListView.removeFooter();
		chatListView.setPullLoadEnable(false);
		chatListView.setPullRefreshEnable(false);
		chatListView.setXListViewListener(this);
		input = (EditText) findViewById(R.id.input);
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Acts only on a transition: typing "a" then "ab" enables the button once, and
				// whitespace-only text counts as empty. The watcher uses inputSend, which is
				// assigned further down in this method before any edit can happen.
				if (s.toString().trim().length() > 0 && !isCanClick) {
					isCanClick = true;
					inputSend.setClickable(true);
					inputSend.setFocusable(true);
					inputSend.setBackgroundResource(R.drawable.shape_send_have);
					inputSend.setTextColor(context.getResources().getColor(
							R.color.white));
					inputSend.startAnimation(show_scale);

				} else if (s.toString().trim().length() == 0 && isCanClick) {
					isCanClick = false;
					inputSend.setClickable(false);
					inputSend.setFocusable(false);
					inputSend.setBackgroundResource(R.drawable.shape_send_null);
					inputSend.setTextColor(context.getResources().getColor(
							R.color.grey_text_color));
					inputSend.startAnimation(show_scale);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputSend = (Button) findViewById(R.id.inputSend);
		inputSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = input.getText().toString();
				// Collapses runs of spaces into one, so "hi   there" becomes "hi there"; tabs and
				// newlines are kept.
				txt = txt.replaceAll(" +", " ");
				input.setText("");
				// 网络上传数据
				Intent intent2 = new Intent(context,
						PrivateMsgSendService.class);
				// Delivery is handed to PrivateMsgSendService; the screen does not wait for it and
				// shows the message at once.
				intent2.putExtra("txt", StringUtils.encode64String(txt));
				intent2.putExtra("id", otherId);
				startService(intent2);
				ResultPrivateMsgEntity localEntity = new ResultPrivateMsgEntity();
				localEntity.setU_id(SharePerfenceUtils.getInstance(context)
						.getU_id());
				// The key joins the current time in milliseconds with the value of getDoing; it is
				// the field the history reply is matched on.
				localEntity.setData_key(System.currentTimeMillis()
						+ "_"
						+ SharePerfenceUtils.getInstance(context).getDoing());
				localEntity.setAuthor_id(otherId);
				localEntity.setContent_id("-1");
				localEntity.setContent(StringUtils.encode64String(txt));
				localEntity.setSender("0");
				localEntity.setTime(System.currentTimeMillis() / 1000 + "");
				// A time row is shown when the list is empty or more than 300 seconds have passed
				// since the last message: last at 1000 and now 1301 gives 301, so is_showtime is
				// "1", while now 1300 gives "0".
				if (list.size() > 0) {
					if (Long.parseLong(localEntity.getTime())
							- Long.parseLong(list.getLast().getTime()) > 60 * 5) {
						localEntity.setIs_showtime("1");
					} else {
						localEntity.setIs_showtime("0");
					}
				} else {
					localEntity.setIs_showtime("1");
				}
				list.add(localEntity);
				adapter.notifyList();
				chatListView.setSelection(adapter.getCount() - 1);
				showRefuse.setVisibility(View.GONE);
				// 存入数据库
				try {
					db.save(localEntity);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		// setOnClickListener makes it clickable: it starts off until there is text
		inputSend.setClickable(false);
		// Focusing the input scrolls to the newest message.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					chatListView.setSelection(adapter.getCount() - 1);
				}
			}
		});
		adapter = new ChatAdapter(context, list, otherPhoto);
		chatListView.setAdapter(adapter);
		chatListView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Posts request Privatemsg-4 for the conversation with otherId; the reply goes to handler,
	 * which merges new entries into list.
	 */
	private void getData() {
		SendPrivateMsgContentEntity sendEntity = new SendPrivateMsgContentEntity();
		sendEntity.setAuthor_id(otherId);
		sendEntity.setContent_id("");
		sendEntity.setDirection("0");
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-4",
				"Privatemsg-4", sendEntity, handler);

	}

	/**
	 * Reads only the local database: clears both lists, then, if the table exists, loads every row
	 * whose author_id is otherId and whose u_id is the local user, sorted by time. A null or empty
	 * result leaves list empty. It uses adapter, so it must run after findViews.
	 */
	private void firstGetData() {
		list.clear();
		alllist.clear();
		try {
			if (db.tableIsExist(ResultPrivateMsgEntity.class)) {
				alllist = db.findAll(Selector
						.from(ResultPrivateMsgEntity.class)
						.where("author_id", "like", otherId)
						.and("u_id", "like",
								SharePerfenceUtils.getInstance(context)
										.getU_id()).orderBy("time"));
				if (alllist != null && alllist.size() > 0) {
					list.addAll(alllist);
					adapter.notifyDataSetChanged();
					chatListView.setSelection(adapter.getCount() - 1);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull-to-refresh is disabled in findViews; this only stops the indicator.
	 */
	@Override
	public void onRefresh() {
		loadEnd();
	}

	/**
	 * Also called directly from onCreate to fetch the history from the server.
	 */
	@Override
	public void onLoadMore() {
		isBefor = false;
		SendPrivateMsgContentEntity sendEntity = new SendPrivateMsgContentEntity();
		sendEntity.setAuthor_id(otherId);
		getData();
	}

	private void loadEnd() {
		chatListView.stopRefresh();
	}

	/**
	 * 监听返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is RESULT_CANCELED, so there is nothing to apply.
		if (resultCode == 0) {
			return;
		}
		switch (resultCode) {
		// 10000 is the code ChatSetActivity sets when leaving; it carries the clear and is_refuse
		// extras.
		case 10000:
			boolean isClear = data.getBooleanExtra("clear", true);
			if (isClear) {
				try {
					// Deletes only the local rows for this pair, using the same filter
					// firstGetData reads with, then empties both in-memory lists.
					db.delete(
							ResultPrivateMsgEntity.class,
							WhereBuilder
									.b("author_id", "like", otherId)
									.and("u_id",
											"like",
											SharePerfenceUtils.getInstance(
													context).getU_id()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				list.clear();
				alllist.clear();
				adapter.notifyDataSetChanged();
			}
			isRefuse = data.getStringExtra("is_refuse");
			if (isRefuse.equals("0")) {
				// 无阻止;
				showRefuse.setVisibility(View.GONE);
			} else {
				showRefuse.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}
		super.onDestroy();
	}

	/**
	 * Position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
	 * swipe.
	 */
	private float y;
	private float x;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before any child sees the event and always passes it on through super, so closing
		// the keyboard never consumes a touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			y = ev.getY();
			x = ev.getX();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			upTime = System.currentTimeMillis();
			// Only presses shorter than 300 ms count. A move of more than 30 px vertically or 40
			// px horizontally is taken as a swipe, which moves focus to the list and closes the
			// keyboard.
			if (upTime - downTime < 300) {
				if (Math.abs(y - ev.getY()) > 30 || Math.abs(x - ev.getX()) > 40) {
					chatListView.requestFocus(0);
					Utils.closeEditText(input);
				} else {
					if (isShouldHideInput(showLL, ev)) {
						Utils.closeEditText(input);
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点击隐藏键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only for an EditText whose window bounds do not contain the point; a point
		// on the edge counts as outside, and any other kind of view gives false.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 不是EditText则忽略
		return false;
	}

	/**
	 * Times of the last ACTION_DOWN and ACTION_UP in milliseconds; their difference is checked
	 * against 300 ms.
	 */
	private long downTime = 0;
	private long upTime = 0;

	@Override
	protected void onStop() {
		// Runs on every stop, including after back(), which has already called setRead.
		setRead();
		super.onStop();
	}

	/**
	 * Posts Privatemsg-8 for otherId and ignores the reply, then broadcasts action push with type
	 * read and the other id. MyReceiver here ignores that broadcast because it only acts on type
	 * push_private_msg_content.
	 */
	private void setRead() {
		ResultNotificationEntity sendEntity = new ResultNotificationEntity();
		sendEntity.setAuthor_id(otherId);
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/message/privatemsgOpt", "Privatemsg-8",
				"Privatemsg-8", sendEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {

					}
				});
		Intent bdintent = new Intent();
		bdintent.setAction("push");
		bdintent.putExtra("data", otherId);
		bdintent.putExtra("type", "read");
		context.sendBroadcast(bdintent);
	}

	/*
	 * 返回键
	 */
	private void back() {
		setRead();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs setRead and finish, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered for action push in onCreate; appends pushed messages that belong to this
	 * conversation.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (intent.getAction().equals("push")
					&& bundle.getString("type").equals(
							"push_private_msg_content")) {
				String dataStr = bundle.getString("data");
				ResultPrivateMsgEntity privateMsgContent = JSON.parseObject(
						dataStr, ResultPrivateMsgEntity.class);
				// 对方发来的消息交换u_id与author_id
				if (!privateMsgContent.getU_id().equals(
						SharePerfenceUtils.getInstance(context).getU_id())) {
					String tempId = privateMsgContent.getU_id();
					privateMsgContent.setU_id(privateMsgContent.getAuthor_id());
					privateMsgContent.setAuthor_id(tempId);
				}
				// After the swap, author_id is the other party, so only messages with otherId are
				// shown; pushed messages are not written to the database here.
				if (privateMsgContent.getAuthor_id().equals(otherId)) {
					list.add(privateMsgContent);
					adapter.notifyDataSetChanged();
					chatListView.setSelection(adapter.getCount() - 1);
				}
			}
		}

	}
}
