/*
 * Base fragment that inflates a shared list layout, finds its list, progress bar and no-data
 * panel, and gives the list a swipe menu with one red delete item. Callers switch between the
 * three views through setState with a LoadState code: loading shows only the progress bar, success
 * only the list, and failure only the no-data panel. The view fields are filled in onCreateView,
 * so every setter and loadEnd must run after the view exists.
 */
package com.renleren.doing.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.view.listview.XSwipeListView;
import com.renleren.doing.view.swipemenulistview.SwipeMenu;
import com.renleren.doing.view.swipemenulistview.SwipeMenuCreator;
import com.renleren.doing.view.swipemenulistview.SwipeMenuItem;

/**
 * 数据加载的碎片，基类主要是做了一下公共的方法，和布局简单的布局初始化 1.公共的布局初始化 2.数据加载的时候点击事件监听 3.由状态来判断我该显示那个View
 * 
 * 
 */
public class DataBaseFragment extends Fragment {
	/**
	 * 加载的数据显示组件
	 */
	private XSwipeListView dataLoadListView;
	/**
	 * 加载的时候的动画
	 */
	private ProgressBar dataLoadProgressBar;
	/**
	 * 没有数据的情况提示文字
	 */
	private TextView dataLoadNoDataText;

	/**
	 * Wraps the no-data text; visibility and clicks are applied to this layout, not to the text
	 * view itself.
	 */
	private LinearLayout noDataLayout;

	/**
	 * 加载的数据类型，如果加载的不同数据类型，该类型可以被自定义
	 */
	private String type = "0";

	/**
	 * type starts as "0" and is only stored and returned here; nothing in this class reads it.
	 */
	public  String getType() {
		return type;
	}

	public  void setType(String type) {
		this.type = type;
	}

	/**
	 * State codes for setState; any other value leaves all three views as they were.
	 */
	public class LoadState {
		public static final int LOADING = 0;
		public static final int LOADSSUCCESS = 1;
		public static final int LOADFAILED = -1;
	}

	public void clearAll() {

	}

	/**
	 * 查询某个组件的ID
	 * 
	 * @param rootView
	 *            布局文件
	 */
	private void findViews(View rootView) {

		dataLoadListView = (XSwipeListView) rootView
				.findViewById(R.id.lv_ListView);
		dataLoadProgressBar = (ProgressBar) rootView
				.findViewById(R.id.dataLoadProgressBar);
		dataLoadNoDataText = (TextView) rootView
				.findViewById(R.id.dataLoadNoDataText);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.noDataLayout);
		// Built once and handed to the list; it adds a single 90dp red delete item to whichever
		// menu it is given.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		dataLoadListView.setMenuCreator(creator);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, then findViews fills the fields before the view is returned,
		// which every setter below relies on.
		View rootView = inflater.inflate(R.layout.activity_xlistview2, null);
		findViews(rootView);
		return rootView;
	}

	public XSwipeListView getSwipe() {
		return dataLoadListView;
	}

	/**
	 * 是否显示动画
	 * 
	 * @param isShow
	 */
	public void setShowProgressBar(boolean isShow) {

		if (isShow) {
			dataLoadProgressBar.setVisibility(View.VISIBLE);
		} else {
			dataLoadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置数据无显示的文字
	 * 
	 * @param text
	 * @param onClickListener
	 */
	public void setNoDataText(String text, View.OnClickListener onClickListener) {
		dataLoadNoDataText.setText(text);
		// The listener is set on the whole panel, so a tap anywhere on it fires, not just on the
		// text.
		noDataLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 无数据文字是否显示
	 * 
	 * @param isTextShow
	 */
	public void setShowNoDataText(boolean isTextShow) {

		if (isTextShow) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 列表是否显示
	 * 
	 * @param isListViewShow
	 */
	public void setShowListView(boolean isListViewShow) {

		if (isListViewShow) {
			dataLoadListView.setVisibility(View.VISIBLE);
		} else {
			dataLoadListView.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置当前的状态是那类状态
	 * 
	 * @param state
	 *            状态
	 */
	public void setState(int state) {
		// Each case sets all three views, so exactly one is visible afterwards; for example
		// LOADFAILED hides the bar and the list and shows the no-data panel.
		switch (state) {
		case LoadState.LOADING:
			setShowProgressBar(true);
			setShowNoDataText(false);
			setShowListView(false);
			break;

		case LoadState.LOADSSUCCESS:
			setShowProgressBar(false);
			setShowNoDataText(false);
			setShowListView(true);
			break;

		case LoadState.LOADFAILED:
			setShowProgressBar(false);
			setShowNoDataText(true);
			setShowListView(false);
			break;
		default:
			break;
		}
	}
	


    /**
     * Converts dp to pixels with the screen density and truncates: 90dp at density 2.0 gives 180
     * px, and at 1.5 gives 135. It needs the fragment attached, since it reads getResources.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
	
    /**
     * Call after each load finishes so that both the refresh and the load-more states of the list
     * are stopped.
     */
    public void loadEnd(){
    	dataLoadListView.stopRefresh();
    	dataLoadListView.stopLoadMore();
    }
    
}
