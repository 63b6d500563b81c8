package com.renleren.doing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.lowest.AttentionTrendsActivity;
import com.renleren.doing.activity.lowest.FriendTrendsActivity;
import com.renleren.doing.resultentity.ResultPushMsg;
import com.renleren.doing.sendentity.SendTrendsUnreadEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.HttpUrls;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowEditMenu;

import java.io.File;

import org.apache.http.Header;

/**
 * 登录后的主界面：好友动态、关注动态、广场、消息、我 五个标签页，底部带未读红点和发布按钮。
 * 每个标签页是一个由 LocalActivityManager 启动的 Activity，它的 DecorView 放进 main_content。
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	private static final int TAB_FRIEND = 0;
	private static final int TAB_ATT = 1;
	private static final int TAB_SQUARE = 2;
	private static final int TAB_MESSAGE = 3;
	private static final int TAB_ME = 4;

	/** 拍照、录像的请求码，和 PopWindowEditMenu 的选项一致 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_VIDEO = 3;

	/** 未读数轮询间隔 */
	private static final int UNREAD_DELAY = 60 * 1000;

	private Context context;
	private FrameLayout content;
	private TextView[] tabTxts = new TextView[5];
	private View friendDot, attDot, messageDot;
	private View post;
	private View[] screens = new View[5];
	private Activity[] children = new Activity[5];
	private int current = -1;

	private FriendTrendsActivity friendTrends;
	private AttentionTrendsActivity attentionTrends;
	private SquareActivity square;
	private MessageActivity message;
	/** 消息页启动前收到的未读数，启动时交给它 */
	private ResultPushMsg unread;

	private File photoFile, videoFile;
	private MyReceiver myReceiver;
	private boolean isReg = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_main);
		// 个推
		PushManager.getInstance().initialize(getApplicationContext());
		findViews();
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("push");
			filter.addAction("action_trends_frends");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}
		setTab(TAB_FRIEND);
	}

	private void findViews() {
		content = (FrameLayout) findViewById(R.id.main_content);
		findViewById(R.id.tab_friend).setOnClickListener(this);
		findViewById(R.id.tab_att).setOnClickListener(this);
		findViewById(R.id.tab_square).setOnClickListener(this);
		findViewById(R.id.tab_message).setOnClickListener(this);
		findViewById(R.id.tab_me).setOnClickListener(this);
		tabTxts[TAB_FRIEND] = (TextView) findViewById(R.id.tab_friend_txt);
		tabTxts[TAB_ATT] = (TextView) findViewById(R.id.tab_att_txt);
		tabTxts[TAB_SQUARE] = (TextView) findViewById(R.id.tab_square_txt);
		tabTxts[TAB_MESSAGE] = (TextView) findViewById(R.id.tab_message_txt);
		tabTxts[TAB_ME] = (TextView) findViewById(R.id.tab_me_txt);
		friendDot = findViewById(R.id.tab_friend_dot);
		attDot = findViewById(R.id.tab_att_dot);
		messageDot = findViewById(R.id.tab_message_dot);
		post = findViewById(R.id.main_post);
		post.setOnClickListener(this);
	}

	/**
	 * 标签页在第一次显示时启动（消息页的三个 Fragment 一启动就读第一页，服务器把它们记为已读）。
	 * 不显示的页设为 INVISIBLE 而不是 GONE，这样它们也会被测量和布局。
	 */
	private void startScreen(int i) {
		Class<?>[] classes = { FriendTrendsActivity.class, AttentionTrendsActivity.class,
				SquareActivity.class, MessageActivity.class, HomepageActivity.class };
		String id = "tab" + i;
		screens[i] = getLocalActivityManager()
				.startActivity(id, new Intent(context, classes[i])).getDecorView();
		screens[i].setVisibility(View.INVISIBLE);
		content.addView(screens[i], new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		children[i] = getLocalActivityManager().getActivity(id);
		friendTrends = (FriendTrendsActivity) children[TAB_FRIEND];
		attentionTrends = (AttentionTrendsActivity) children[TAB_ATT];
		square = (SquareActivity) children[TAB_SQUARE];
		message = (MessageActivity) children[TAB_MESSAGE];
		if (i == TAB_MESSAGE && unread != null) {
			message.setUnread(unread);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_friend:
			setTab(TAB_FRIEND);
			break;
		case R.id.tab_att:
			setTab(TAB_ATT);
			break;
		case R.id.tab_square:
			setTab(TAB_SQUARE);
			break;
		case R.id.tab_message:
			setTab(TAB_MESSAGE);
			break;
		case R.id.tab_me:
			setTab(TAB_ME);
			break;
		case R.id.main_post:
			showEditMenu();
			break;
		}
	}

	/**
	 * 切换标签页：旧页 goneScreen，新页 onScreen。再次点击当前页时刷新该页。
	 */
	private void setTab(int index) {
		if (index == current) {
			switch (index) {
			case TAB_FRIEND:
				friendTrends.startRefresh();
				break;
			case TAB_ATT:
				attentionTrends.startRefresh();
				break;
			case TAB_SQUARE:
				square.refreshChild();
				break;
			}
			return;
		}
		if (current != -1) {
			screens[current].setVisibility(View.INVISIBLE);
			tabTxts[current].setTextColor(0xFF999999);
			if (current == TAB_MESSAGE) {
				message.goneScreen();
			} else {
				((ChildActivity) children[current]).goneScreen();
			}
		}
		current = index;
		if (screens[index] == null) {
			startScreen(index);
		}
		screens[index].setVisibility(View.VISIBLE);
		tabTxts[index].setTextColor(0xFF3FA9F5);
		if (index == TAB_MESSAGE) {
			message.onScreen();
		} else {
			((ChildActivity) children[index]).onScreen();
		}
	}

	/**
	 * 发布菜单：1 拍照发图文，2 图文，3 录像
	 */
	private void showEditMenu() {
		PopWindowEditMenu menu = new PopWindowEditMenu(context, post);
		menu.setWhoClickLinstenr(new PopWindowEditMenu.WhoClickLinstenr() {
			@Override
			public void OnWhoClick(int who) {
				switch (who) {
				case 1:
					photoFile = ImageUtils.getPath(System.currentTimeMillis() + ".jpg");
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(camera, REQUEST_CAMERA);
					break;
				case 2:
					startActivity(new Intent(context, EditImgActivity.class));
					break;
				case 3:
					videoFile = ImageUtils.getPath(System.currentTimeMillis() + ".mp4");
					Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
					startActivityForResult(video, REQUEST_VIDEO);
					break;
				}
			}
		});
		menu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			Intent img = new Intent(context, EditImgActivity.class);
			img.putExtra("noImg", false);
			img.putExtra("path", photoFile.getPath());
			startActivity(img);
			break;
		case REQUEST_VIDEO:
			Intent video = new Intent(context, EditVideoActivity.class);
			video.putExtra("path", videoFile.getPath());
			startActivity(video);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(unreadTask);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(unreadTask);
		super.onPause();
	}

	/** 前台时每隔 UNREAD_DELAY 查询一次未读消息数和关注人新动态数 */
	private Runnable unreadTask = new Runnable() {
		@Override
		public void run() {
			getUnread();
			handler.postDelayed(this, UNREAD_DELAY);
		}
	};

	private void getUnread() {
		NetOperacationUtils.httpPostObject(context, HttpUrls.MESSAGE, "UnreadMessage-1",
				"UnreadMessage-1", null, msgHandler);
		SendTrendsUnreadEntity entity = new SendTrendsUnreadEntity();
		entity.setLast_friendTime(friendTrends.getLastTime());
		entity.setLast_followTime(attentionTrends == null ? "0" : attentionTrends.getLastTime());
		NetOperacationUtils.httpPostObject(context, HttpUrls.USER_TRENDS, "FollowUnread-1",
				"FollowUnread-1", entity, trendsHandler);
	}

	AsyncHttpResponseHandler msgHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			JSONObject object = JSONObject.parseObject(str);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				showMsgUnread(JSON.parseObject(object.getString("data"), ResultPushMsg.class));
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.LogE("UnreadMessage-1 code:" + statusCode);
		}
	};

	AsyncHttpResponseHandler trendsHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			JSONObject object = JSONObject.parseObject(str);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				// 返回的 data 与请求同一实体：unread_friend、unread_follow 为新动态数
				SendTrendsUnreadEntity unread = JSON.parseObject(object.getString("data"),
						SendTrendsUnreadEntity.class);
				friendDot.setVisibility(isUnread(unread.getUnread_friend()) ? View.VISIBLE : View.GONE);
				attDot.setVisibility(isUnread(unread.getUnread_follow()) ? View.VISIBLE : View.GONE);
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.LogE("FollowUnread-1 code:" + statusCode);
		}
	};

	/** 未读数由消息页保存在它的三个红点上，底部的消息红点跟随这三个红点 */
	private void showMsgUnread(ResultPushMsg msg) {
		if (message == null) {
			unread = msg;
			messageDot.setVisibility(isUnread(msg.getUnread_notification_count()) || isUnread(msg.getUnread_like_count())
					|| isUnread(msg.getUnread_privatemsg_count()) ? View.VISIBLE : View.GONE);
			return;
		}
		message.setUnread(msg);
		refreshMsgDot();
	}

	private void refreshMsgDot() {
		if (message.getShowState(0) || message.getShowState(1) || message.getShowState(2)) {
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.GONE);
		}
	}

	/** 计数缺省（null）或为 0 时无未读 */
	static boolean isUnread(String count) {
		return count != null && Integer.parseInt(count) > 0;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("push")) {
				String type = intent.getStringExtra("type");
				if ("push_msg".equals(type)) {
					// 个推推送的未读消息数
					showMsgUnread(JSON.parseObject(intent.getStringExtra("data"), ResultPushMsg.class));
				} else if ("push_msg_read".equals(type)) {
					// 消息页有一项已读
					refreshMsgDot();
				}
			} else if (intent.getAction().equals("action_trends_frends")) {
				String itemAction = intent.getStringExtra("itemAction");
				if ("push_trends_read_friend".equals(itemAction)) {
					friendDot.setVisibility(View.GONE);
				} else if ("push_trends_read_att".equals(itemAction)) {
					attDot.setVisibility(View.GONE);
				}
			}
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
}
