/*
 * Lists the user's blacklisted authors from the server and lets each one be removed by swiping a
 * row and tapping its single menu item. onCreate builds the list, adapter and swipe menu, then
 * getData requests the page with the first-load timestamp, and handler appends the parsed entries.
 * Removal sends the author id through delete and drops the row locally right away, without waiting
 * for deleteHandler. In either reply, result codes 3 and 4 send the user to login.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.BlacklistApter;
import com.renleren.doing.resultentity.ResultBlackEntity;
import com.renleren.doing.sendentity.SendPrivateMsgContentEntity;
import com.renleren.doing.sendentity.SendTrendsListEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.swipemenulistview.SwipeMenu;
import com.renleren.doing.view.swipemenulistview.SwipeMenuCreator;
import com.renleren.doing.view.swipemenulistview.SwipeMenuItem;
import com.renleren.doing.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BlacklistActivity extends Activity {
	private LinearLayout llBliackImage;
	private ImageView bliackBackImage;
	private SwipeMenuListView listView;
	private List<ResultBlackEntity> list;
	private BlacklistApter adpter;
	private SendPrivateMsgContentEntity entity;
	/**
	 * Highlighted row positions kept as strings; tapping a row toggles its entry here and its
	 * background.
	 */
	private ArrayList<String> Colorlist = new ArrayList<>();
	private Context context;
	/**
	 * Set once in onCreate and sent with every list request together with page.
	 */
	private String firstTime = "";
	/**
	 * Page number, sent to the server as text by getData.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_blacklist);
		context = this;
		// 记录首次加载的时间，请求时一并传给服务器
		firstTime = System.currentTimeMillis() + "";
		findViews();
		list = new ArrayList<ResultBlackEntity>();
		// The adapter is built on this same list object, so adding or removing entries and then
		// calling notifyDataSetChanged updates the rows.
		adpter = new BlacklistApter(this, list);
		listView.setAdapter(adpter);
		// Each row gets one red 90 dp item, so index 0 in onMenuItemClick is the only index that
		// can arrive.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("解除");
				// set item title fontsize
				openItem.setTitleColor(getResources().getColor(R.color.white));
				openItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		listView.setMenuCreator(creator);
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The author id is read before the row is removed; the row leaves the list
					// immediately, whatever the server later answers.
					delete(list.get(position).getAuthor_id());
					list.remove(position);
					adpter.notifyDataSetChanged();
					break;

				}

				return false;
			}
		});
		// 点击设置高亮背景，再点恢复白色
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Positions are stored as strings so that remove takes the Object overload and
				// removes by value, not by index.
				if (Colorlist.contains(position + "")) {
					Colorlist.remove(position + "");
					view.setBackgroundResource(R.color.white);
				} else {
					Colorlist.add(position + "");
					view.setBackgroundResource(R.color.blue_text_color);
				}
			}
		});
		// Runs after the adapter is attached, so the reply has a list to fill and a view to
		// refresh.
		getData();
	}

	private void getData() {
		SendTrendsListEntity sendEntity = new SendTrendsListEntity();
		sendEntity.setFirst_time(firstTime);
		sendEntity.setPage(page + "");
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/setup/blacklistOpt", "Blacklist-1",
				"Blacklist-1", sendEntity, handler);

	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			final String result = new String(responseBody);
			final JSONObject json = JSONObject.parseObject(result);
			// Code 0 appends every entry of "data" and refreshes; 3 and 4 go to login; any other
			// code shows the network-error toast even though the server replied.
			switch (Utils.getPostResCode(context, result)) {
			case 0:
				JSONArray array = json.getJSONArray("data");
				ResultBlackEntity bean;
				for (int i = 0; i < array.size(); i++) {
					bean = JSON.parseObject(array.get(i).toString(), ResultBlackEntity.class);
					list.add(bean);
				}
				adpter.notifyDataSetChanged();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(BlacklistActivity.this, "网络错误，请检查网络配置", listView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.makeToast(BlacklistActivity.this, "网络错误，请检查网络配置", listView);
		}
	};

	private void delete(String id) {
		entity = new SendPrivateMsgContentEntity();
		entity.setAuthor_id(id);
		NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/setup/blacklistOpt", "Blacklist-3",
				"Blacklist-3", entity, deleteHandler);
	}

	AsyncHttpResponseHandler deleteHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			final String result = new String(responseBody);
			JSONObject.parseObject(result);
			switch (Utils.getPostResCode(context, result)) {
			// Nothing to do on success because onMenuItemClick has already removed the row.
			case 0:

				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(BlacklistActivity.this, "网络错误，请检查网络配置", listView);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.makeToast(BlacklistActivity.this, "网络错误，请检查网络配置", listView);
		}
	};

	private void findViews() {
		llBliackImage = (LinearLayout) findViewById(R.id.ll_bliack_image);
		llBliackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bliackBackImage = (ImageView) findViewById(R.id.bliack_back_image);
		listView = (SwipeMenuListView) findViewById(R.id.bliack_xlistView);
	}

	/**
	 * Converts dp to pixels with the screen density; 90 dp at a density of 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
