package com.renleren.doing.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 带下拉刷新头部和加载更多底部的ListView。
 * 头部是列表的第0项（在调用者自己的addHeaderView之前加入），底部在最后。
 * 在顶部下拉超过阈值后松开 -> onRefresh；点击底部或在底部上拉超过阈值后松开 -> onLoadMore。
 */
public class XListView extends ListView {

	private Puller puller;

	public XListView(Context context) {
		super(context);
		puller = new Puller(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		puller = new Puller(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		puller = new Puller(this);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		puller.setPullRefreshEnable(enable);
	}

	/**
	 * 是否允许加载更多，关闭时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		puller.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		puller.listener = listener;
	}

	/**
	 * 结束刷新，头部收回
	 */
	public void stopRefresh() {
		puller.stopRefresh();
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		puller.stopLoadMore();
	}

	/**
	 * 显示正在刷新并回调onRefresh
	 */
	public void startRefresh() {
		puller.startRefresh();
	}

	/**
	 * 从列表中移除刷新头部，之后不能再下拉刷新
	 */
	public void removeHeader() {
		puller.removeHeader();
	}

	/**
	 * 从列表中移除加载更多底部，之后不能再加载更多
	 */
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
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 头部、底部和拖动状态，XListView、XExpandableListView、XSwipeListView共用。
	 */
	static class Puller {
		private static final float OFFSET_RADIO = 1.8f;
		private static final int SCROLL_DURATION = 300;
		private static final int BACK_HEADER = 0;
		private static final int BACK_FOOTER = 1;

		private ListView list;
		private LinearLayout header;
		private LinearLayout headerContent;
		private TextView headerText;
		private LinearLayout footer;
		private LinearLayout footerContent;
		private TextView footerText;
		private Scroller scroller;
		private int scrollBack;
		// 头部完全显示的高度，也是触发刷新/加载的拖动距离
		private int threshold;
		private float lastY = -1;
		// 这次手势里拖动过头部/底部
		private boolean dragged = false;
		private boolean refreshEnable = true;
		private boolean loadEnable = false;
		private boolean refreshing = false;
		private boolean loading = false;
		private boolean hasHeader = true;
		private boolean hasFooter = true;
		IXListViewListener listener;

		Puller(ListView list) {
			this.list = list;
			Context context = list.getContext();
			scroller = new Scroller(context);
			threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

			header = new LinearLayout(context);
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			headerContent = new LinearLayout(context);
			headerContent.setOrientation(LinearLayout.VERTICAL);
			headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			headerText = new TextView(context);
			headerText.setGravity(Gravity.CENTER);
			headerText.setTextColor(Color.GRAY);
			headerText.setText("下拉刷新");
			headerContent.addView(headerText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, threshold));
			header.addView(headerContent, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
			list.addHeaderView(header, null, false);

			footer = new LinearLayout(context);
			footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			footerContent = new LinearLayout(context);
			footerContent.setGravity(Gravity.CENTER);
			footerText = new TextView(context);
			footerText.setGravity(Gravity.CENTER);
			footerText.setTextColor(Color.GRAY);
			footerText.setText("查看更多");
			footerContent.addView(footerText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, threshold * 2 / 3));
			footer.addView(footerContent, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			footerContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadEnable && !loading) {
						startLoadMore();
					}
				}
			});
			// 默认不允许加载更多，底部隐藏
			footerContent.setVisibility(View.GONE);
			list.addFooterView(footer, null, false);
		}

		void setPullRefreshEnable(boolean enable) {
			refreshEnable = enable;
			headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}

		void setPullLoadEnable(boolean enable) {
			loadEnable = enable;
			if (enable) {
				footerText.setText(loading ? "正在加载..." : "查看更多");
				footerContent.setVisibility(View.VISIBLE);
			} else {
				footerContent.setVisibility(View.GONE);
			}
		}

		void stopRefresh() {
			if (refreshing) {
				refreshing = false;
				headerText.setText("下拉刷新");
				resetHeader();
			}
		}

		void stopLoadMore() {
			loading = false;
			footerText.setText("查看更多");
		}

		void startRefresh() {
			if (refreshing) {
				return;
			}
			refreshing = true;
			headerText.setText("正在刷新...");
			if (refreshEnable && hasHeader) {
				setHeaderHeight(threshold);
			}
			if (listener != null) {
				listener.onRefresh();
			}
		}

		void startLoadMore() {
			loading = true;
			footerText.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}

		void removeHeader() {
			list.removeHeaderView(header);
			hasHeader = false;
		}

		void removeFooter() {
			list.removeFooterView(footer);
			hasFooter = false;
		}

		/**
		 * 处理拖动，返回true表示这次事件被头部/底部的拖动用掉了
		 */
		boolean onTouch(MotionEvent ev) {
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (refreshEnable && hasHeader && list.getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
					if (!refreshing) {
						headerText.setText(getHeaderHeight() > threshold ? "松开刷新" : "下拉刷新");
					}
					list.setSelection(0);
					dragged = true;
					return true;
				} else if (loadEnable && hasFooter && !loading
						&& list.getLastVisiblePosition() == list.getCount() - 1
						&& (getFooterPadding() > 0 || deltaY < 0)) {
					setFooterPadding(getFooterPadding() - (int) (deltaY / OFFSET_RADIO));
					footerText.setText(getFooterPadding() > threshold ? "松开载入更多" : "查看更多");
					dragged = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (dragged) {
					// 拖动过就不再当作点击交给列表
					ev.setAction(MotionEvent.ACTION_CANCEL);
					dragged = false;
				}
				if (getHeaderHeight() > 0) {
					if (refreshEnable && !refreshing && getHeaderHeight() > threshold) {
						refreshing = true;
						headerText.setText("正在刷新...");
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeader();
				}
				if (getFooterPadding() > 0) {
					if (loadEnable && !loading && getFooterPadding() > threshold) {
						startLoadMore();
					}
					resetFooter();
				}
				break;
			}
			return false;
		}

		/**
		 * 头部/底部回弹，返回true表示还在滚动
		 */
		boolean computeScroll() {
			if (scroller.computeScrollOffset()) {
				if (scrollBack == BACK_HEADER) {
					setHeaderHeight(scroller.getCurrY());
				} else {
					setFooterPadding(scroller.getCurrY());
				}
				return true;
			}
			return false;
		}

		private int getHeaderHeight() {
			return headerContent.getLayoutParams().height;
		}

		private void setHeaderHeight(int height) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
			lp.height = Math.max(height, 0);
			headerContent.setLayoutParams(lp);
		}

		private int getFooterPadding() {
			return footer.getPaddingBottom();
		}

		private void setFooterPadding(int padding) {
			footer.setPadding(0, 0, 0, Math.max(padding, 0));
		}

		/**
		 * 刷新中收回到完整头部高度，否则收回到0
		 */
		private void resetHeader() {
			int height = getHeaderHeight();
			int finalHeight = refreshing ? threshold : 0;
			if (refreshing && height < threshold) {
				finalHeight = height;
			}
			scrollBack = BACK_HEADER;
			scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			list.invalidate();
		}

		private void resetFooter() {
			int padding = getFooterPadding();
			scrollBack = BACK_FOOTER;
			scroller.startScroll(0, padding, 0, -padding, SCROLL_DURATION);
			list.invalidate();
		}
	}
}
