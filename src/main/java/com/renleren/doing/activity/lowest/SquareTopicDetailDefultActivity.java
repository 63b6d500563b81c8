/*
 * Shows one topic's detail page: a header with the topic's picture, text and participation counts,
 * above an expandable list of posts in that topic. onCreate reads topic_id and record_id from the
 * intent, builds the header and list, and calls getFirstData. When the topic details arrive,
 * firstComeIn fills the header, opens the isCanLoad gate and calls getData, whose shared handler
 * merges each page of posts into list. Refresh and load-more set direction, record_id and page
 * before calling getData. onActivityResult prepends a locally posted entry, and MyReceiver adds
 * replies or swaps in server data; each list change ends in notifyListview.
 */
package com.renleren.doing.activity.lowest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.ChildActivity;
import com.renleren.doing.activity.EditTopicActivity;
import com.renleren.doing.adapter.SquareAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTopicListEntity;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 话题详情默认页面
 *
 */
public class SquareTopicDetailDefultActivity extends ChildActivity implements
		XExpandableListView.IXListViewListener {
	private SquareAdapter adapter;
	private Context context;
	private XExpandableListView listView;
	private DbUtils db;
	private LinkedList<ResultTrendsEntity> list;
	private MyReceiver myReceiver;
	private PopWindowShareReview popWindow = null;
	/**
	 * clickLocationY, rollToY and rollNeedY are used only by onTouchEvent: rollToY is fixed in
	 * onCreate and rollNeedY is recomputed on each press.
	 */
	private float clickLocationY = 0;// 点击位置
	private float rollToY = 0;// 需要滚动的高度
	private float rollNeedY = 0;// 需要图论的距离
	private boolean isInput = false;// 是否输入
	private String first_time = "";//第一次刷新时间
	private String topic_id = "";//话题id

	private String direction = "1";// 0向前，以last_id为临界值，向上刷新 1 向后数据，以last_id为临界值向下刷新
	private String record_id = "";// 临界值id
	private TextView title;// 标题
	private View topView;
	private ImageView topicImg;//话题图标
	private TextView topicComtent;//话题内容
	private TextView topicState;//话题状态
	private String topicImgPathSmall = "";//小图
	private String topicImgPathBig = "";//大图
	private String topicComtentTxt = "";//话题内容内容
	private String topicStateTxt = "";//话题动态
	/**
	 * Opened only by firstComeIn; while false, getData just stops the spinners, so a refresh or
	 * load-more before the topic details arrive sends no request.
	 */
	private boolean isCanLoad = false;//加载数据
	private TextView tvFiltrate;//过滤
	/**
	 * page 0 means the next list response is prepended (first load or refresh); any higher value
	 * means it is appended.
	 */
	private int page, sum_page;// 当前页，总页数
	/**
	 * Holds the data_key of each post prepended on a page 0 response or added locally; only the
	 * page 0 branch of the handler consults it before inserting.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();//展示已经存在的数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_topic);
		// isReg stops a second registration and tells onDestroy whether to unregister.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("action_trends_square");
			// From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED
			// accepts only this app's broadcasts. Older versions instead require senders to hold
			// the app's own BROADCAST permission.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}
		if(getIntent().hasExtra("topic_id")){
			topic_id = getIntent().getStringExtra("topic_id");
		}
		if(getIntent().hasExtra("record_id")){
			record_id = getIntent().getStringExtra("record_id");
		}

		findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
		findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SquareTopicDetailDefultActivity.this.finish();
			}
		});
		tvFiltrate = (TextView) findViewById(R.id.tvFiltrate);
		tvFiltrate.setVisibility(View.GONE);
		findViewById(R.id.joinTopic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EditTopicActivity.class);
				intent.putExtra("topic_id", topic_id);
				// The result comes back with resultCode 1001, which onActivityResult checks; the
				// request code 6 is not looked at there.
				startActivityForResult(intent, 6);
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("话题");
		// Set before anything that reads it runs; the joinTopic listener above reads context only
		// when clicked.
		context = this;
		db = DbUtils.create(context);
		first_time = System.currentTimeMillis() + "";
		page = 0;
		// Height kept clear for the touch scroll: if getScreenSize's second value is 1920 and
		// dp2px(450) gives 1350, rollToY is 570.
		rollToY = DrawUtil.getScreenSize(context)[1]
				- DrawUtil.dp2px(context, 450);
		list = new LinkedList<ResultTrendsEntity>();
		findTopView();
		listView = (XExpandableListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SquareAdapter(this, list, true, listView,
				2);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(topView);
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
		// Returning true consumes the click after expanding, so tapping a group never collapses
		// it.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				listView.expandGroup(groupPosition);
				return true;
			}
		});
		getFirstData();
	}
	/**
	 * 第一次获取数据
	 */
	private void getFirstData(){
		// Only topic_id is sent; the "Topic-4" request returns the topic itself, not its posts.
		SendTopicListEntity sendTopicListEntity = new SendTopicListEntity();
		sendTopicListEntity.setTopic_id(topic_id);
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt", "Topic-4",
				"Topic-4", sendTopicListEntity, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						// Spinners stop before parsing, so they also stop when the code is an
						// error.
						loadEnd();
						Utils.LogE(json);
						JSONObject jsonObject = JSONObject.parseObject(json);
						// Code 0 is success, 3 and 4 send the user to log in, and any other code
						// shows the network toast.
						switch (Utils.getPostResCode(context, json)) {
						case 0:
							JSONObject topic = jsonObject.getJSONObject("data");
							topicComtentTxt = topic.getString("content");
							topicImgPathBig = topic.getString("big_picture");
							topicImgPathSmall = topic.getString("small_picture");
							// For partake_count 12 and browse_count 340 the header reads
							// "12人参与\t340次浏览".
							topicStateTxt = topic.getString("partake_count") + "人参与\t" + topic.getString("browse_count") + "次浏览";
							firstComeIn();
							break;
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Utils.makeToast(context, "网络错误，请检查网络配置", listView);// 网络错误，请检查网络配置
					}
				});
	}
	/**
	 * 初始化顶部信息
	 */
	private void findTopView(){
		topView = LayoutInflater.from(this).inflate(R.layout.topview_topic, null);
		topicImg = (ImageView) topView.findViewById(R.id.topicImg);
		topicComtent = (TextView) topView.findViewById(R.id.topicContent);
		topicState = (TextView) topView.findViewById(R.id.topicState);
	}
	/**
	 * 进入页面成功后
	 */
	private void firstComeIn(){
		// Opening the gate here, after the topic is known, lets the getData call below and later
		// refreshes go through.
		isCanLoad = true;
		Utils.setHeadImage(topicImgPathSmall, topicImg);
		topicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> strings = new ArrayList<String>();
				strings.add(topicImgPathBig);
				PopWindowShowBigPic popWindowShowBigPic = new PopWindowShowBigPic(context, v, strings, 0, false);
				popWindowShowBigPic.show();
			}
		});
		// Topic text arrives Base64-encoded; onActivityResult stores local post text in the same
		// encoded form.
		topicComtent.setText(StringUtils.decode64String(topicComtentTxt));
		topicState.setText(topicStateTxt);
		getData();
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		if (!isCanLoad) {
			loadEnd();
			return;
		}
		SendTopicListEntity sendTopicListEntity = new SendTopicListEntity();
		// Before any refresh or load-more, direction is "1" and record_id is the intent's value or
		// empty.
		sendTopicListEntity.setDirection(direction);
		sendTopicListEntity.setRecord_id(record_id);
		sendTopicListEntity.setTopic_id(topic_id);
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt", "Topic-2",
				"Topic-2", sendTopicListEntity, httpResponseHandler);
	}

	/**
	 * One handler serves every post request; it reads page when the response arrives, not when the
	 * request was sent.
	 */
	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String json = new String(responseBody);
			Utils.LogE(json);
			loadEnd();
			JSONObject jsonObject = JSONObject.parseObject(json);
			switch (Utils.getPostResCode(context, json)) {
			case 0:
				JSONArray array = jsonObject.getJSONArray("data");
				if (page == 0) {
					if(array.size() > 0){
						// Walking the array backwards while calling addFirst keeps its order: with
						// array [A,B,C] and list [X], inserting C, then B, then A gives [A,B,C,X].
						for (int i = array.size()-1; i >= 0; i--) {
							ResultTrendsEntity entity = RecodeJson2EntityUtils
									.getTrendsEntity(array.getJSONObject(i));
							// Each server post gets an extra Like with headphoto_url "num" at the
							// end of its like array; all three load paths do this, while local
							// posts from onActivityResult start with an empty like array.
							Like like = new Like();
							like.setHeadphoto_url("num");
							entity.getData_value().getLike_array().add(like);
							if(!map.containsKey(entity.getData_key())){
								map.put(entity.getData_key(), 0);
								list.addFirst(entity);
							}
						}
					}
					notifyListview();
					// After a refresh the list jumps back to the top, where the new posts were
					// inserted.
					listView.setSelection(0);

				} else {
					String can_loadmore = jsonObject.getString("can_loadmore");//1：加载更多记录需要调用加载更多接口，0：无更多记录
					// "0" means the server has no more records, so pulling up to load more is
					// turned off.
					if (can_loadmore.length() != 0 && can_loadmore.equals("0")) {
						listView.setPullLoadEnable(false);

						ResultTrendsEntity firstEntity = array.isEmpty() ? null : RecodeJson2EntityUtils
								.getTrendsEntity(array.getJSONObject(0));//最后一条第一个的
						// Posts are appended only when the first returned post differs from the
						// current tail; a response whose first post is already last in the list
						// adds nothing, and an empty array adds nothing.
						if(firstEntity != null && (list.isEmpty() || !firstEntity.getData_key().equals(list.getLast().getData_key()))){//表示不一样

							for (int i = 0; i < array.size(); i++) {
								ResultTrendsEntity entity = RecodeJson2EntityUtils
										.getTrendsEntity(array.getJSONObject(i));
								Like like = new Like();
								like.setHeadphoto_url("num");
								entity.getData_value().getLike_array().add(like);
								list.add(entity);
							}
						}

					} else {
						// More records remain, so load-more stays on and the whole page is
						// appended.
						listView.setPullLoadEnable(true);
						for (int i = 0; i < array.size(); i++) {
							ResultTrendsEntity entity = RecodeJson2EntityUtils
									.getTrendsEntity(array.getJSONObject(i));
							Like like = new Like();
							like.setHeadphoto_url("num");
							entity.getData_value().getLike_array().add(like);
							list.add(entity);
						}
					}
					notifyListview();
				}
				break;
			case 3:
			case 4:
				Utils.goLogin(context);// 需要登录
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", listView);//网络错误，请检查网络配置
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							  Throwable error) {
			loadEnd();
			Utils.makeToast(context, "网络错误，请检查网络配置", listView);// 网络错误，请检查网络配置
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the list content scrolls by the touch's distance below rollToY: a touch
		// at y 900 with rollToY 570 gives scrollTo(0, 330). This method receives only touches that
		// no view consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickLocationY = event.getY();
			rollNeedY = clickLocationY - rollToY;
			listView.scrollTo(0, (int) rollNeedY);
			break;
		default:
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
		// Leaving the screen also closes any open reply window in the adapter.
		adapter.closeReplyWindow();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with code 1001 is treated as a new post; its "data" extra is a JSON
		// LocalTrendsEntity.
		if (resultCode == 1001) {
			LocalTrendsEntity localTrendsEntity = JSON.parseObject(data.getStringExtra("data"), LocalTrendsEntity.class);
			ResultTrendsEntity resultTrendsEntity = new ResultTrendsEntity();
			Data_value data_value = new Data_value();
			data_value.setRecord_id(localTrendsEntity.getId()+"");
			data_value.setRecord_uid(localTrendsEntity.getUid());
			// A local post is shown under the current user's stored nickname and photo, with the
			// current time in seconds.
			data_value.setNickname(SharePerfenceUtils.getInstance(context).getNickName());
			PhotoEntity headPhoto = new PhotoEntity();
			headPhoto.setBig_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
			headPhoto.setSmall_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
			data_value.setHeadphoto_url(headPhoto);
			data_value.setTime(System.currentTimeMillis()/1000+"");
			data_value.setContent(StringUtils.encode64String(localTrendsEntity.getContent()));
			data_value.setLocation(localTrendsEntity.getLocation());
			data_value.setLongitude(localTrendsEntity.getLongitude());
			data_value.setLatitude(localTrendsEntity.getAtitude());
			data_value.setVideo_url(localTrendsEntity.getLocalVoide());
			data_value.setVideo_thumbnail(localTrendsEntity.getLocalVoidePhoto());
			data_value.setMsg_type(localTrendsEntity.getMsg_type());
			data_value.setVisible_type(localTrendsEntity.getVisible_type());
			data_value.setCan_forward("0");
			data_value.setLike_count("0");
			data_value.setLike_array(new ArrayList<Like>());
			data_value.setIs_like("0");
			data_value.setReply_count("0");
			data_value.setReply_array(new ArrayList<ReplyEntity>());
			ArrayList<PhotoEntity> entities = new ArrayList<PhotoEntity>();
			List<String> strings = StringUtils.keyStr2Array(localTrendsEntity.getLocalPhoto());
			for (int i = 0; i < strings.size(); i++) {
				PhotoEntity entity = new PhotoEntity();
				entity.setBig_picture("file://"+strings.get(i));
				entity.setSmall_picture("file://"+strings.get(i));
				entities.add(entity);
			}
			data_value.setPhoto_array(entities);
			data_value.setIs_forward("0");
			data_value.setCan_delete("1");
			// isLocal makes onRefresh skip this entry when picking a boundary id, until a
			// "replace" broadcast clears it.
			resultTrendsEntity.setIsLocal(true);
			resultTrendsEntity.setData_key(localTrendsEntity.getData_key());
			resultTrendsEntity.setData_value(data_value);
			// Registering the key means a later refresh that returns this post under the same
			// data_key will not add a second copy at the head.
			map.put(resultTrendsEntity.getData_key(), 0);
			list.addFirst(resultTrendsEntity);
			notifyListview();
		}
	}
	@Override
	public void onRefresh() {
		first_time = System.currentTimeMillis() + "";
		if (list.size() > 0) {
			// The loop stops before the last element and takes the first non-local entry's
			// record_id: for [local L, S1, S2] it picks S1. With one element, or with no server
			// entry before the last, record_id keeps its previous value.
			for (int i = 0; i < list.size()-1; i++) {//寻找到双方都可以保持联系的最后一个有id的数据
				if(!list.get(i).isLocal()){
					record_id = list.get(i).getData_value().getRecord_id();
					break;
				}
			}
		}
		page = 0;
		// Direction "0" asks for posts newer than record_id, and page 0 makes the handler prepend
		// them.
		direction = "0";
		getData();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request so the response is appended; the boundary is the last
		// entry's record_id, whether or not it is local.
		page++;
		if (list.size() > 0) {
			record_id = list.get(list.size() - 1).getData_value().getRecord_id();
		}
		direction = "1";
		getData();
	}

	/**
	 * 停止刷新
	 */
	private void loadEnd() {
		// Called when each response arrives and when getData is blocked, so neither indicator
		// keeps spinning.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the page, then the key is still passed to the parent class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The initializer runs at construction, before onCreate reads it.
	 */
	private boolean isReg = false;
	@Override
	protected void onDestroy() {
		// Unregistering only what was registered avoids the IllegalArgumentException thrown for a
		// receiver that is not registered.
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}
		super.onDestroy();
	}

	/**
	 * Handles "action_trends_square" broadcasts whose itemAction is "reply" (a new reply on one
	 * post) or "replace" (server data for a local post).
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			listView.clearAnimation();
			if (intent.getAction().equals("action_trends_square")) {
				String action = intent.getStringExtra("itemAction");
				if ("reply".equals(action)) {//id 第几个数据 回复内容
					int group = intent.getIntExtra("group", 0);
					// group indexes into list, so an index outside it would throw in list.get;
					// such broadcasts are ignored.
					if (group < 0 || group >= list.size()) {
						return;
					}
					intent.getIntExtra("child", 0);
					ReplyEntity replyEntity = JSON.parseObject(intent.getStringExtra("data"), ReplyEntity.class);
					ArrayList<ReplyEntity> replyEntities = list.get(group).getData_value().getReply_array();
					// Reply types 4, 5 and 6 append the parsed reply when it is not null; other
					// types append nothing.
					switch (intent.getIntExtra("reply",0)) {
						case 4:
							if (replyEntity != null) {
								replyEntities.add(replyEntity);
							}
							list.get(group).getData_value().setReply_array(replyEntities);
							break;
						case 5:
						case 6:
							if (replyEntity != null) {
								replyEntities.add(replyEntity);
							}
							list.get(group).getData_value().setReply_array(replyEntities);
							break;
						default:
							break;
					}
					// The count rises by one for every reply broadcast, whatever its type: "2"
					// becomes "3".
					list.get(group).getData_value().setReply_count(Integer.parseInt(list.get(group).getData_value().getReply_count())+1+"");
					notifyListview();
				}else if("replace".equals(action)){//替换数据库更新状态
					// Only the first entry with the same data_key is updated; clearing isLocal
					// lets onRefresh use it as a boundary.
					ResultTrendsEntity resultTrendsEntity = JSON.parseObject(intent.getStringExtra("data"), ResultTrendsEntity.class);
					if (resultTrendsEntity == null || resultTrendsEntity.getData_key() == null) {
						return;
					}
					for (int i = 0; i < list.size(); i++) {
						if(resultTrendsEntity.getData_key().equals(list.get(i).getData_key())){
							list.get(i).setData_value(resultTrendsEntity.getData_value());
							list.get(i).setIsLocal(false);
							notifyListview();
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * After notifying the adapter every group is expanded again, so each post's replies stay
	 * visible whenever the list changes.
	 */
	public void notifyListview() {
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}
}
