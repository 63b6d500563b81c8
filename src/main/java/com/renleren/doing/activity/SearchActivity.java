/*
 * Searches for users by keyword and shows the results in a paged XListView. A search starts from
 * the keyboard's send or enter action or from a pull to refresh, and both reset page to 0;
 * load-more raises page by one. getData posts the keyword and page number, and the shared handler
 * either replaces the list (page 0) or appends to it, and in some cases opens a profile directly.
 * The page field is shared between the triggers and the handler, so a failed load-more rolls it
 * back. Tapping a row opens that user's home page and closes this screen.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.resultentity.ResultSearchEntity;
import com.renleren.doing.sendentity.SendSearchEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchActivity extends Activity implements XListView.IXListViewListener{

	private Context context;
	private Button cancel;
	private EditText keyword;
	private XListView listview;
	private List<ResultSearchEntity> list;
	private MyAdapter myAdapter;
	/**
	 * Zero-based result page sent to the server. It is reset to 0 for a new search, raised by
	 * load-more, and lowered again when a request fails.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_search);
		findViews();
	}

	private void findViews() {
		keyword = (EditText) findViewById(R.id.keyword);
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts either the IME send action or an Enter key event. event is null for
				// plain IME actions, hence the null check. Returning true consumes the action so
				// the editor does no default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					page = 0;
					getData();
					return true;
				}
				return false;
			}
		});
		// Gives the keyword box focus before Utils.openEditText is called on it.
		keyword.requestFocus();  
		keyword.setFocusableInTouchMode(true);  
		keyword.setFocusable(true); 
		Utils.openEditText(keyword); 
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (XListView) findViewById(R.id.listview);
		// Load-more is enabled so scrolling to the end pages through results. The header is
		// removed here and again after each appended batch.
		listview.setPullLoadEnable(true);
		listview.removeHeader();
		listview.setXListViewListener(this);
		// MyAdapter reads this list directly, so every change must be followed by
		// notifyDataSetChanged.
		list = new ArrayList<ResultSearchEntity>();
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
	}

	/**
	 * One response handler is shared by all searches. It reads the page field when the response
	 * arrives, so page must still hold the value the request was sent with.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] resultByte) {
			// Stops both the refresh and the load-more indicators first, whichever one started
			// this request.
			loadEnd();
			String jsonStr = new String(resultByte);
			JSONObject jsonResult = JSONObject.parseObject(jsonStr);
			// Utils.getPostResCode picks the branch: 0 is success, 3 or 4 send the user to login,
			// and any other code shows a network error toast.
			switch (Utils.getPostResCode(context, jsonStr)) {
			case 0:
				JSONArray array = jsonResult.getJSONArray("data");
				// Page 0 means a new search, so earlier results are dropped before the new ones
				// are added.
				if (page == 0) {
					list.clear();
					myAdapter.notifyDataSetChanged();
				}
				int arrayLen = array.size();
				// Exactly one match opens that user's page at once and adds nothing to the list,
				// so a keyword matching a single user skips the result list. With zero matches the
				// loop below adds nothing.
				if(arrayLen == 1){
					ResultSearchEntity entity = JSON.parseObject(array.get(0).toString(),ResultSearchEntity.class);
					AdapterUtils.startUsreMain4Id(SearchActivity.this,entity.getVistor_uid());
				}else{
					for(int temp = 0;temp < arrayLen;temp ++){
						ResultSearchEntity entity = JSON.parseObject(array.get(temp).toString(),ResultSearchEntity.class);
						// An entry with type "0" also opens that user's page, but the entry is
						// still added to the list.
						if(entity.getType().equals("0")){
							AdapterUtils.startUsreMain4Id(SearchActivity.this,entity.getVistor_uid());
						}
						list.add(entity);
					}
					listview.removeHeader();
					myAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置",listview);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] resultByte,
				Throwable throwable) {
			loadEnd();
			// Undoes the increment made by onLoadMore so the next load-more asks for the same page
			// again; page 0 stays 0. Example: a load-more to page 2 fails, and page returns to 1.
			if (page > 0) {
				page -= 1;
			}
			Utils.makeToast(context, "网络错误，请检查网络配置",listview);
		}
	};
	
	private void getData() {
		SendSearchEntity entity = new SendSearchEntity();
		// The keyword is passed through StringUtils.encode64String before sending, and the page is
		// sent as a decimal string.
		entity.setKeyword(StringUtils.encode64String(keyword.getText().toString()));
		entity.setPage(page + "");
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/friend/friendOpt", "Friend-7",
				"Friend-7", entity, handler);
	}
	
	
	@Override
	public void onRefresh() {
		page = 0;
		getData();
	}
	@Override
	public void onLoadMore() {
		page += 1;
		getData();
	}
	
	private void loadEnd() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Declared final so the click listener below can use it. The listener is replaced on
			// every bind, so a recycled view always opens the row it currently shows.
			final ResultSearchEntity entity = list.get(position);
			ViewHolder viewHolder;
			// Child views are inflated and looked up only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search,parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.headImg = (ImageView) convertView.findViewById(R.id.userHeadPhoto);
				viewHolder.otherTv = (TextView) convertView.findViewById(R.id.otherTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The nickname arrives encoded and is decoded for display. The location shows as
			// province and city separated by a space.
			viewHolder.nickName.setText(StringUtils.decode64String(entity.getNickname()));
			viewHolder.otherTv.setText(entity.getProvince()+" "+entity.getCity());
			Utils.setHeadImage(entity.getHeadphoto_url(), viewHolder.headImg);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,HomePageOtherActivity.class);
					intent.putExtra("id", entity.getVistor_uid());
					startActivity(intent);
					// The search screen closes after the profile is opened.
					finish();
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		public TextView nickName;
		public TextView otherTv;
		public ImageView headImg;
	}
}
