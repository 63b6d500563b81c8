/*
 * Reuses SquareAdapter unchanged except that isShowTime is fixed to true, so each post shows its
 * time ago instead of a distance.
 */
package com.renleren.doing.adapter;

import android.app.Activity;

import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.List;

/**
 * 好友、关注动态列表：与广场列表相同的行，显示发表时间
 */
public class FriendsTrendsAdapter extends SquareAdapter {

	public FriendsTrendsAdapter(Activity activity, List<ResultTrendsEntity> list,
			XExpandableListView listView, int actType) {
		super(activity, list, true, listView, actType);
	}
}
