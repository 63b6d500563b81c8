package com.renleren.doing.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 带下拉刷新头部和加载更多底部的ExpandableListView，行为同XListView。
 * 头部是列表的第0项。
 */
public class XExpandableListView extends ExpandableListView {

	private XListView.Puller puller;

	public XExpandableListView(Context context) {
		super(context);
		puller = new XListView.Puller(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		puller = new XListView.Puller(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		puller = new XListView.Puller(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		puller.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		puller.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		puller.listener = listener;
	}

	public void stopRefresh() {
		puller.stopRefresh();
	}

	public void stopLoadMore() {
		puller.stopLoadMore();
	}

	/**
	 * 显示正在刷新并回调onRefresh
	 */
	public void startRefresh() {
		puller.startRefresh();
	}

	public void removeHeader() {
		puller.removeHeader();
	}

	public void removeFooter() {
		puller.removeFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (puller.onTouch(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (puller.computeScroll()) {
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
