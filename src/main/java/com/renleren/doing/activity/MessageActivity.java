package com.renleren.doing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.fragment.DataBaseFragment;
import com.renleren.doing.fragment.InformFragment;
import com.renleren.doing.fragment.PraiseMeFragment;
import com.renleren.doing.fragment.PrivateFragment;
import com.renleren.doing.resultentity.ResultPushMsg;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.view.CannotSlidingViewPager;
import com.renleren.doing.view.PopWindowCommonDelete;

/**
 * 消息：通知(0)、赞(1)、私信(2) 三页，MainActivity 的一个标签页。
 * 每页标签上的红点表示该页有未读，由 MainActivity 的未读数设置，由各页加载后清除。
 */
public class MessageActivity extends FragmentActivity implements View.OnClickListener {

	private Context context;
	private CannotSlidingViewPager pager;
	private TextView[] tabTxts = new TextView[3];
	private View[] dots = new View[3];
	private InformFragment informFragment;
	private PraiseMeFragment praiseMeFragment;
	private PrivateFragment privateFragment;
	private DataBaseFragment[] fragments;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_message);
		findViews();
	}

	private void findViews() {
		findViewById(R.id.message_tab_inform).setOnClickListener(this);
		findViewById(R.id.message_tab_praise).setOnClickListener(this);
		findViewById(R.id.message_tab_private).setOnClickListener(this);
		findViewById(R.id.message_clear).setOnClickListener(this);
		tabTxts[0] = (TextView) findViewById(R.id.message_tab_inform_txt);
		tabTxts[1] = (TextView) findViewById(R.id.message_tab_praise_txt);
		tabTxts[2] = (TextView) findViewById(R.id.message_tab_private_txt);
		dots[0] = findViewById(R.id.message_tab_inform_dot);
		dots[1] = findViewById(R.id.message_tab_praise_dot);
		dots[2] = findViewById(R.id.message_tab_private_dot);

		informFragment = new InformFragment();
		praiseMeFragment = new PraiseMeFragment();
		privateFragment = new PrivateFragment();
		fragments = new DataBaseFragment[] { informFragment, praiseMeFragment, privateFragment };
		pager = (CannotSlidingViewPager) findViewById(R.id.message_pager);
		// 三页同时保留，切换时各页的 onScreen 可直接使用自己的列表
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_tab_inform:
			setPage(0);
			break;
		case R.id.message_tab_praise:
			setPage(1);
			break;
		case R.id.message_tab_private:
			setPage(2);
			break;
		case R.id.message_clear:
			PopWindowCommonDelete pop = new PopWindowCommonDelete(context, v, "确定清空当前列表的全部消息吗？");
			pop.setByWhatListener(new PopWindowCommonDelete.ByWhatListener() {
				@Override
				public void onByWhat(boolean choice) {
					if (choice) {
						fragments[current].clearAll();
					}
				}
			});
			pop.show();
			break;
		}
	}

	private void setPage(int index) {
		if (index == current) {
			return;
		}
		pageGone(current);
		tabTxts[current].setTextColor(0xFF999999);
		current = index;
		pager.setCurrentItem(index, false);
		tabTxts[index].setTextColor(0xFF3FA9F5);
		pageOn(index);
	}

	/** 还没建好的页不用通知：它建好时自己读第一页 */
	private void pageOn(int index) {
		if (fragments[index].getActivity() == null) {
			return;
		}
		switch (index) {
		case 0:
			informFragment.onScreen();
			break;
		case 1:
			praiseMeFragment.onScreen();
			break;
		case 2:
			privateFragment.onScreen();
			break;
		}
	}

	private void pageGone(int index) {
		switch (index) {
		case 0:
			informFragment.goneScreen();
			break;
		case 1:
			praiseMeFragment.goneScreen();
			break;
		case 2:
			privateFragment.goneScreen();
			break;
		}
	}

	/** MainActivity 切到消息页 */
	public void onScreen() {
		pageOn(current);
	}

	/** MainActivity 离开消息页 */
	public void goneScreen() {
		pageGone(current);
	}

	/**
	 * 按未读数设置三页的红点：通知 unread_notification_count，赞 unread_like_count，私信 unread_privatemsg_count
	 */
	public void setUnread(ResultPushMsg msg) {
		dots[0].setVisibility(MainActivity.isUnread(msg.getUnread_notification_count()) ? View.VISIBLE : View.GONE);
		dots[1].setVisibility(MainActivity.isUnread(msg.getUnread_like_count()) ? View.VISIBLE : View.GONE);
		dots[2].setVisibility(MainActivity.isUnread(msg.getUnread_privatemsg_count()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 该页已读：去掉红点，并通知 MainActivity 重新计算底部的消息红点
	 */
	public void setUnreadGone(int index) {
		dots[index].setVisibility(View.GONE);
		Intent intent = new Intent("push");
		intent.setPackage(getPackageName());
		intent.putExtra("type", "push_msg_read");
		sendBroadcast(intent);
	}

	/** 该页是否有未读（红点显示中） */
	public boolean getShowState(int index) {
		return dots[index].getVisibility() == View.VISIBLE;
	}
}
