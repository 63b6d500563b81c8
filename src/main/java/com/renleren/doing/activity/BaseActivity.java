/*
 * Provides a load-state screen: onCreate installs a layout holding an XListView, a progress bar
 * and a no-data panel, and setState picks which of them is visible. Subclasses get the list
 * through getXListView and set the no-data panel's text and click listener through setNoDataText.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.view.listview.XListView;

public class BaseActivity extends Activity {
	
	private XListView dataLoadListView;
	private ProgressBar dataLoadProgressBar;
	private TextView dataLoadNoDataText;
	private LinearLayout noDataLayout;
	
	
	/**
	 * Views are found from the window's decor view, so this works only after setContentView; every
	 * setter below uses these fields.
	 */
	private void findViews(View v) {
		dataLoadListView=(XListView) v.findViewById(R.id.lv_ListView);
		dataLoadProgressBar=(ProgressBar) v.findViewById(R.id.dataLoadProgressBar);
		dataLoadNoDataText=(TextView) v.findViewById(R.id.dataLoadNoDataText);
		noDataLayout=(LinearLayout) v.findViewById(R.id.noDataLayout);
	}
	/**
	 * 加载状态
	 */
	public class LoadState {
		/**
		 * Values passed to setState.
		 */
		public static final int LOADFAILED=-1;//加载失败
		public static final int LOADING=0;//加载中
		public static final int LOADSSUCCESS=1;//加载成功
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlistview);
		findViews(getWindow().getDecorView());
	}
	public XListView getXListView(){
		return dataLoadListView;
	}
	/**
	 * 设置是否显示加载进度框
	 */
	public void setShowProgressBar(boolean show){
		if(show){
			dataLoadProgressBar.setVisibility(View.VISIBLE);
		}else{
			dataLoadProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * The listener is set on the whole noDataLayout, so a tap anywhere on the empty panel triggers
	 * it.
	 */
	public void setNoDataText(String text,View.OnClickListener click){
		dataLoadNoDataText.setText(text);
		noDataLayout.setOnClickListener(click);
	}
	public void setShowNoDataText(boolean show){
		if(show){
			noDataLayout.setVisibility(View.VISIBLE);
		}else{
			noDataLayout.setVisibility(View.GONE);
		}
	}
	public void setShowListView(boolean show){
		if(show){
			dataLoadListView.setVisibility(View.VISIBLE);
		}else{
			dataLoadListView.setVisibility(View.GONE);
		}
	}
	/**
	 * Each known state shows one of the three views: LOADING only the progress bar, LOADSSUCCESS
	 * only the list, LOADFAILED only the no-data panel; other values leave visibility unchanged.
	 */
	public void setState(int state){
		switch (state) {
		case LoadState.LOADFAILED:setShowProgressBar(false);
			setShowNoDataText(true);
			setShowListView(false);
			break;
		case LoadState.LOADING:setShowProgressBar(true);
			setShowNoDataText(false);
			setShowListView(false);
			break;
		case LoadState.LOADSSUCCESS:setShowProgressBar(false);
			setShowNoDataText(false);
			setShowListView(true);
			break;
		default:
			break;
		}
	}

}
