/*
 * Feeds an expandable list that groups record months by year. Each group is a year string from
 * dateYear, and its children are the month strings stored under that same key in dateMonth. Group
 * and child rows are plain centered TextViews built by getTextView; groups are shown in black with
 * "年" added, and months in grey with "月" added.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;

import java.util.List;
import java.util.Map;

/**
 * 记录的日期目录：年份为组，该年有记录的月份为子项
 */
public class RecordDateAdpter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> dateYear;
	/**
	 * Every year in dateYear needs an entry here; a missing key makes getChildrenCount and
	 * getChild fail with a NullPointerException.
	 */
	private Map<String, List<String>> dateMonth;
	private int height;

	public RecordDateAdpter(Context context, List<String> dateYear, Map<String, List<String>> dateMonth) {
		this.context = context;
		this.dateYear = dateYear;
		this.dateMonth = dateMonth;
		// Each row is 40dp high, converted to pixels once for this context.
		height = DrawUtil.dp2px(context, 40);
	}

	@Override
	public int getGroupCount() {
		return dateYear.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dateMonth.get(dateYear.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dateYear.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dateMonth.get(dateYear.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the position within its group is used, so ids repeat across groups; hasStableIds
		// returns false to match this.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// The color is set on every bind, because getTextView builds group and child rows the same
		// way and leaves color to the caller.
		textView.setTextColor(context.getResources().getColor(R.color.black));
		textView.setText(dateYear.get(groupPosition) + "年");
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setTextColor(context.getResources().getColor(R.color.grey_text_color));
		// For a year whose list is ["3", "7"], child 0 shows "3月" and child 1 shows "7月".
		textView.setText(dateMonth.get(dateYear.get(groupPosition)).get(childPosition) + "月");
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Months are selectable so that a child click can reach the list's child-click listener.
		return true;
	}

	private TextView getTextView(View convertView) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			textView.setGravity(Gravity.CENTER);
		}
		return textView;
	}
}
