/*
 * Shows a square screen: a header with a "near" entry, four menu tiles and a create-topic button,
 * above a pull-to-refresh list of topics. getData posts a request, and the shared handler parses
 * the reply into topicListEntities and menuEntities, fills the four tiles in reply order and
 * redraws MyAdapter. Sending a new topic hands its JSON to CreateTopicService and at once puts a
 * local placeholder row at the top of the list. MyReceiver, registered in onCreate and
 * unregistered in onDestroy, listens for "action_createtopic_img": it either stores an image path
 * in createImg for the next topic or triggers a reload.
 */
package com.renleren.doing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.lowest.SquareHotActivity;
import com.renleren.doing.activity.lowest.SquareNearActivity;
import com.renleren.doing.activity.lowest.SquareNewActivity;
import com.renleren.doing.activity.lowest.SquarePushActivity;
import com.renleren.doing.activity.lowest.SquareTopActivity;
import com.renleren.doing.activity.lowest.SquareTopicDetailActivity;
import com.renleren.doing.resultentity.MenuEntity;
import com.renleren.doing.resultentity.ResultTopicListEntity;
import com.renleren.doing.sendentity.SendAddBlacklist;
import com.renleren.doing.sendentity.SendCreateTopicEntity;
import com.renleren.doing.service.CreateTopicService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowCreateTopic;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 广场
 * 
 */
public class SquareActivity extends ChildActivity implements XListView.IXListViewListener {
	/**
	 * Holds this activity so the anonymous listeners, the HTTP handler and the adapter can start
	 * screens and inflate views.
	 */
	private Context context;
	
	/**
	 * Overwritten from the reply's appearTopic_count on each successful load.
	 */
	private int appearTopic_count = 0;
	/**
	 * Keeps MyReceiver from being registered twice and lets onDestroy unregister it only when it
	 * was registered.
	 */
	private boolean isReg = false;

	/**
	 * Non-null while a create-topic popup is in use; MyReceiver checks it before pushing a picked
	 * image into the popup.
	 */
	private PopWindowCreateTopic popwindow = null;
	/**
	 * Backing list for MyAdapter. A LinkedList lets a new topic go to the head with addFirst, and
	 * each successful load clears and refills it.
	 */
	private LinkedList<ResultTopicListEntity> topicListEntities = new LinkedList<ResultTopicListEntity>();
	/**
	 * Menu tiles parsed from the reply's menu_array, appended in reply order.
	 */
	private List<MenuEntity> menuEntities = new ArrayList<MenuEntity>();

	private String createImg = "";

	private MyAdapter myAdapter;

	private XListView listview;
	private MyReceiver myReceiver;

	/**
	 * Header inflated apart from the activity layout and added to the list, so it scrolls together
	 * with the topics.
	 */
	private View topView;
	private RelativeLayout near;
	private LinearLayout hot,push, newComtent,hotComtent;
	private ImageView hotImg,hotComtentImg, newComtentImg, pushImg;
	private TextView hotTxt,hotComtentTxt,  newComtentTxt, pushTxt, createTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_square);
		context = this;

		// On API 33 and up the receiver is flagged not exported, so it gets no broadcasts from
		// other apps. Below that, senders must hold the app's BROADCAST permission.
		if (!isReg) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("action_createtopic_img");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
			}
			isReg = true;
		}

		// findViews must run before getData, because the reply handler writes into the header
		// views and the adapter that findViews creates.
		findViews();
		getData();
	}

	/**
	 * 寻找View
	 */
	private void findViews() {
		// Inflated with no parent, since addHeaderView attaches it later.
		topView = LayoutInflater.from(this).inflate(
				R.layout.header_square, null);

		near = (RelativeLayout) topView.findViewById(R.id.near);
		near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this.context,
						SquareNearActivity.class));
			}
		});

		hot = (LinearLayout) topView.findViewById(R.id.hot);
		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this.context,
						SquareTopActivity.class));
			}
		});
		hotImg = (ImageView) topView.findViewById(R.id.hotImg);
		// Fixed images fill the tiles until a successful load replaces them with the menu photos.
		Utils.setHeadImage("http://ww2.sinaimg.cn/bmiddle/6910f821jw1et8hly9rg1j20dw094jur.jpg", hotImg);
		hotTxt = (TextView) topView.findViewById(R.id.hotTxt);
		
		// The view with id newP is bound to hotComtent and opens SquareHotActivity. The handler
		// fills tiles by these field names, not by the ids.
		hotComtent = (LinearLayout) topView.findViewById(R.id.newP);
		hotComtent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this.context,
						SquareHotActivity.class));
			}
		});
		hotComtentImg = (ImageView) topView.findViewById(R.id.newImg);
		Utils.setHeadImage("http://ww1.sinaimg.cn/bmiddle/6910f821jw1er5ieeg66gj20c80c8gmd.jpg", hotComtentImg);
		hotComtentTxt = (TextView) topView.findViewById(R.id.newTxt);

		newComtent = (LinearLayout) topView.findViewById(R.id.comtent);
		newComtent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this.context,
						SquareNewActivity.class));
			}
		});
		newComtentImg = (ImageView) topView.findViewById(R.id.comtentImg);
		Utils.setHeadImage("http://ww3.sinaimg.cn/bmiddle/6d1af6fftw1et8bgmphljj211y0lc42h.jpg", newComtentImg);
		newComtentTxt = (TextView) topView.findViewById(R.id.comtentTxt);
		
		push = (LinearLayout) topView.findViewById(R.id.push);
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this.context,
						SquarePushActivity.class));
			}
		});
		pushImg = (ImageView) topView.findViewById(R.id.pushImg);
		Utils.setHeadImage("http://ww1.sinaimg.cn/bmiddle/6910f821jw1et96r7kllxj20c80ic75r.jpg", pushImg);
		pushTxt = (TextView) topView.findViewById(R.id.pushTxt);

		createTopic = (TextView) topView.findViewById(R.id.createTopic);
		createTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new popup is built on each click and anchored to the clicked view. It is kept
				// in popwindow so MyReceiver can reach it.
				popwindow = new PopWindowCreateTopic(context, v,
						getWindow());
				popwindow.setOnSendListener(new PopWindowCreateTopic.OnSendListener() {
					@Override
					public void onSend(String txt, int doCode) {
						// doCode 0 sends, 1 cancels and 2 opens image selection; any other code is
						// ignored.
						switch (doCode) {
						case 0:
							SendCreateTopicEntity sendCreateTopicEntity = new SendCreateTopicEntity();
							sendCreateTopicEntity.setContent(StringUtils
									.encode64String(txt));
							// data_key joins the current millis and the stored getDoing value with
							// "_", e.g. 123456 and u1 give "123456_u1".
							sendCreateTopicEntity.setData_key(System
									.currentTimeMillis()
									+ "_"
									+ SharePerfenceUtils.getInstance(context)
											.getDoing());
							sendCreateTopicEntity.setPhoto(createImg);
							Intent intentS = new Intent(context,
									CreateTopicService.class);
							intentS.putExtra("data",
									JSON.toJSONString(sendCreateTopicEntity));
							startService(intentS);

							// A placeholder row with an empty topic_id and zero participants. It
							// shares data_key with the request, and its content stays
							// base64-encoded because getView decodes it.
							ResultTopicListEntity listEntity = new ResultTopicListEntity();
							listEntity.setTopic_id("");
							listEntity.setData_key(sendCreateTopicEntity
									.getData_key());
							listEntity.setPartake_count("0");
							listEntity.setSmall_picture("file://"
									+ createImg);
							listEntity
									.setBig_picture("file://" + createImg);
							listEntity.setContent(sendCreateTopicEntity
									.getContent());
							// The row goes above the server rows until the next load, whose clear
							// removes it.
							topicListEntities.addFirst(listEntity);
							myAdapter.notifyDataSetChanged();

							popwindow = null;

							break;
						case 1:
							popwindow = null;

							break;
						case 2:
							Intent intent = new Intent(context,
									ImageSelectActivty.class);
							intent.putExtra("one", createImg);
							// Request code 100. popwindow is left set here, so a later image
							// broadcast can still show in the popup.
							startActivityForResult(intent,
									100);
							 break;
						}
					}
				});

				popwindow.show();
			}
		});

		// Unlike the header views, the list comes from the activity layout.
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.removeFooter();

		myAdapter = new MyAdapter();
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(topView);
		listview.setAdapter(myAdapter);
	}

	@Override
	public void onScreen() {
		super.onScreen();
	}

	@Override
	public void goneScreen() {
		super.goneScreen();
	}

	/**
	 * 刷新的时候调用的方法，用来请求数据
	 */
	private void getData() {
		// Each refresh reloads the whole topic list rather than adding a page.
		getTopic();
	}

	private void getTopic() {
		// The reply is handled by the shared handler field below.
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/records/squareOpt", "Topic-1", "Topic-1",
				new SendAddBlacklist(), handler);
	}

	/**
	 * Both callbacks call loadEnd first, so the refresh and load-more indicators stop whether the
	 * request succeeds or fails.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onSuccess(int status, Header[] headers, byte[] responseBody) {
			loadEnd();

			String result = new String(responseBody);
			JSONObject object = JSONObject.parseObject(result);
			// Code 0 parses data, 3 and 4 send the user to login, and any other code shows a
			// network error toast.
			switch (Utils.getPostResCode(context, result)) {
			case 0:
				JSONArray array = object.getJSONArray("data");
				JSONArray menu_array = object.getJSONArray("menu_array");
				appearTopic_count = object.getInteger("appearTopic_count");
				int arrayLen = array.size();
				int menuLen = menu_array.size();
				ResultTopicListEntity topicListEntity;
				// Clearing before refilling also drops any placeholder rows added by onSend.
				topicListEntities.clear();
				for (int temp = 0; temp < arrayLen; temp++) {
					topicListEntity = JSON.parseObject(
							array.get(temp).toString(),
							ResultTopicListEntity.class);
					topicListEntities.add(topicListEntity);
				}
				MenuEntity menuEntity;
				for (int temp = 0; temp < menuLen; temp++) {
					menuEntity = JSON.parseObject(menu_array.get(temp)
							.toString(), MenuEntity.class);
					menuEntities.add(menuEntity);
					// Only entries 0 to 3 fill tiles (hot, hotComtent, newComtent, push), with
					// base64-decoded titles; later entries are only stored.
					switch (temp) {
					case 0:
						Utils.setHeadImage(menuEntity.getMenu_photo(), hotImg);
						hotTxt.setText(StringUtils.decode64String(menuEntity
								.getMenu_title()));
						break;
					case 1:
						Utils.setHeadImage(menuEntity.getMenu_photo(),
								hotComtentImg);
						hotComtentTxt.setText(StringUtils
								.decode64String(menuEntity.getMenu_title()));
						break;
					case 2:
						Utils.setHeadImage(menuEntity.getMenu_photo(),
								newComtentImg);
						newComtentTxt.setText(StringUtils
								.decode64String(menuEntity.getMenu_title()));
						break;
					case 3:
						Utils.setHeadImage(menuEntity.getMenu_photo(), pushImg);
						pushTxt.setText(StringUtils.decode64String(menuEntity
								.getMenu_title()));
						break;
					}
				}

				// The footer is removed again after each load, then the adapter is told the list
				// changed.
				listview.removeFooter();
				myAdapter.notifyDataSetChanged();
				break;
			case 3:
				Utils.goLogin(context);
				break;
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context,
						"网络错误，请检查网络配置", listview);
				break;
			}
		}

		public void onFailure(int status, Header[] headers,
				byte[] responseBody, Throwable error) {
			loadEnd();
			Utils.makeToast(context,
					"网络错误，请检查网络配置", listview);
		}
	};

	/** 下拉刷新的时候 **/
	@Override
	public void onRefresh() {
		// Also called by MyReceiver when a broadcast's "img" extra is false.
		getData();
	}

	/** 上拉加载更多的时候 **/
	@Override
	public void onLoadMore() {
	}

	/** 停止加载和刷新的操作 **/
	private void loadEnd() {
		// Both indicators are stopped, whichever one started the request.
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReg) {
			unregisterReceiver(myReceiver);
			isReg = false;
		}
	}

	/* 广播接受 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The "img" extra defaults to true, so a broadcast without it is treated as carrying
			// an image path in "data".
			if (action.equals("action_createtopic_img")) {
				if (intent.getBooleanExtra("img", true)) {
					createImg = intent.getStringExtra("data");
					// The path is stored even when no popup is open, and is used the next time a
					// topic is sent.
					if (popwindow != null) {
						popwindow.setImage("file://"
								+ createImg);
					}
				} else {
					onRefresh();
				}
			}
		}
	}

	/**
	 * Starts the list's refresh state and scrolls to the first row, or just past the header when
	 * the adapter reports no rows.
	 */
	public void refreshChild() {
		listview.startRefresh();
		if (listview.getAdapter().getCount() > 0) {
			listview.setSelection(0);
		} else {
			listview.setSelectionAfterHeaderView();
		}
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nickName, otherTv;
		ImageView headImg;
	}

	/**
	 * Reads topicListEntities directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as the handler and onSend do.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return topicListEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return topicListEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id does not follow a topic across reloads or addFirst.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ResultTopicListEntity entity = topicListEntities
					.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search, parent, false);
				holder = new ViewHolder();

				holder.nickName = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.userHeadPhoto);
				holder.otherTv = (TextView) convertView
						.findViewById(R.id.otherTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is set on every bind, because a recycled row still shows its previous
			// topic.
			holder.nickName.setTextColor(getResources().getColor(R.color.black));
			holder.nickName.setText(StringUtils.decode64String(entity
					.getContent()));
			Utils.setHeadImage(entity.getSmall_picture(), holder.headImg);
			// e.g. a partake_count of "0" shows "0人参与".
			holder.otherTv.setText(entity.getPartake_count() + "人参与");

			// The listener is set again on each bind so it captures this position's entity, not
			// the one the recycled view held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SquareTopicDetailActivity.class);
					intent.putExtra("topic_id", entity.getTopic_id());
					intent.putExtra("pathb", entity.getBig_picture());
					intent.putExtra("paths", entity.getSmall_picture());
					intent.putExtra("comtent",
							StringUtils.decode64String(entity.getContent()));
					// e.g. 3 participants and 10 views give "3人参与\t10次浏览".
					intent.putExtra("state", entity.getPartake_count() + "人参与\t"
							+ entity.getBrowse_count() + "次浏览");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
