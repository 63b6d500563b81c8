/*
 * Shows a ranked list of users in an XListView, filled from a JSON response to a POST sent to a
 * fixed server endpoint. onCreate wires the back button and a filter button, requests the first
 * data, then attaches the adapter. Pull-to-refresh resets page and first_time to zero and
 * load-more advances page; both call getData, and every response goes to the one shared
 * httpResponseHandler. On result code 0 that handler replaces the list when page is 0, or appends
 * to it otherwise, and then notifies the adapter. The adapter marks the first three rows with
 * medal images and later rows with their 1-based rank.
 */
package com.renleren.doing.activity.lowest;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.activity.ChildActivity;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.resultentity.ResultRankEntity;
import com.renleren.doing.sendentity.SendTrendsListEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowFiltrate;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 最热周榜
 */
public class SquareTopActivity extends ChildActivity implements
		XListView.IXListViewListener {

	private TextView title;
	private Context context;

	private int sum_page;
	/**
	 * Reset to "0" on create and refresh, and overwritten with the server's "first_time" value
	 * after each successful response.
	 */
	private String first_time = "";// 第一条时间
	/**
	 * Zero-based page index; while it is 0, the next successful response replaces data instead of
	 * appending to it.
	 */
	private int page;
	private XListView listView;
	/**
	 * Backing list for MyAdapter; it is only filled or cleared inside the response handler.
	 */
	private List<ResultRankEntity> data;
	private MyAdapter adapter;
	private DbUtils db;

	private TextView tvFiltrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list_single);
		findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
		findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvFiltrate = (TextView) findViewById(R.id.tvFiltrate);
		tvFiltrate.setVisibility(View.GONE);
		// The popup's codes 1, 2 and 3 store 全部, 女 or 男 as the square sex preference and relabel
		// the button to match.
		tvFiltrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopWindowFiltrate windowFiltrate = new PopWindowFiltrate(
						context, v);
				windowFiltrate.setDoListener(new PopWindowFiltrate.DoListener() {
					@Override
					public void onDo(int code) {
						switch (code) {
						case 1:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("全部");
							tvFiltrate.setText("筛选");
							break;
						case 2:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("女");
							tvFiltrate.setText("筛选（女）");
							break;
						case 3:
							SharePerfenceUtils.getInstance(context)
									.setSquareSex("男");
							tvFiltrate.setText("筛选（男）");
							break;

						default:
							break;
						}
						// Runs for every code, so an unmatched code still refetches without
						// changing the stored preference or the label.
						getData();
					}
				});
				windowFiltrate.show();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("最热周榜");

		// The click listeners above read this field only when clicked, so they see the value
		// assigned here.
		context = this;
		db = DbUtils.create(context);

		first_time = "0";
		page = 0;
		data = new ArrayList<ResultRankEntity>();
		// data has just been created empty, so this check always passes and the first request is
		// sent here.
		if (data.size() == 0) {
			getData();
		}
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Posts an empty SendTrendsListEntity; the reply is handled asynchronously by
	 * httpResponseHandler.
	 */
	private void getData() {
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.10:8000/records/squareOpt", "Rank-1", "Rank-1",
				new SendTrendsListEntity(), httpResponseHandler);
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
	 * Caches the row's child views so that findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView nickName;
		ImageView headImg;
		TextView otherTv;
		TextView ic_num_more;
		ImageView ic_num;

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ResultRankEntity entity = data.get(position);
			ViewHolder holder;
			// A null convertView means a new row must be inflated and its holder stored in the
			// tag; a recycled row reuses its holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search, parent, false);
				holder = new ViewHolder();

				holder.nickName = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.userHeadPhoto);
				holder.ic_num = (ImageView) convertView.findViewById(R.id.ic_num);
				holder.otherTv = (TextView) convertView
						.findViewById(R.id.otherTv);
				holder.ic_num_more = (TextView) convertView
						.findViewById(R.id.ic_num_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions 0 to 2 show the first, second and third images and hide the number text,
			// while later positions do the reverse.
			if (position == 0) {
				holder.ic_num.setVisibility(View.VISIBLE);
				holder.ic_num_more.setVisibility(View.GONE);
				holder.ic_num.setImageResource(R.drawable.d_weekhot_first);
			} else if (position == 1) {
				holder.ic_num.setVisibility(View.VISIBLE);
				holder.ic_num_more.setVisibility(View.GONE);
				holder.ic_num.setImageResource(R.drawable.d_weekhot_second);
			} else if (position == 2) {
				holder.ic_num.setVisibility(View.VISIBLE);
				holder.ic_num_more.setVisibility(View.GONE);
				holder.ic_num.setImageResource(R.drawable.d_weekhot_third);
			} else {
				holder.ic_num.setVisibility(View.GONE);
				holder.ic_num_more.setVisibility(View.VISIBLE);
				// Evaluated left to right as int addition and then string concatenation, so
				// position 3 shows "4", not "31".
				holder.ic_num_more.setText(position + 1 + "");
			}

			holder.nickName.setText(StringUtils.decode64String(entity
					.getNickname()));
			// Set on every bind because recycled rows keep whatever state they had before.
			holder.nickName.setTextColor(getResources().getColor(
					R.color.black));

			Utils.setHeadImage(entity.getHeadphoto_url(), holder.headImg);
			holder.otherTv.setText(StringUtils.decode64String(entity
					.getIntroduce()));

			// Replaced on each bind, so a recycled row opens the author of the entity it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdapterUtils.startUsreMain4Id(context,
							entity.getAuthor_id());
				}
			});
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		first_time = "0";
		page = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// A later page makes the handler append its entries to the existing rows.
		page++;
		getData();
	}

	/**
	 * Stops both the refresh and the load-more indicators; called on success and on failure alike.
	 */
	private void loadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset.
			String postResult = new String(responseBody);// 接收服务器返回的结果
			// Called before parsing, so the indicators have already stopped if parsing below
			// throws.
			loadEnd();
			Utils.LogE(postResult);
			JSONObject res = JSONObject.parseObject(postResult);
			int code = Utils.getPostResCode(context, postResult);
			switch (code) {
			case 0:
				JSONArray array = res.getJSONArray("data");
				first_time = res.getString("first_time");

				if (page == 0) {
					data.clear();
				}
				// Each element is turned back into a JSON string and parsed into a
				// ResultRankEntity.
				for (int i = 0; i < array.size(); i++) {
					ResultRankEntity bean = JSON.parseObject(array.get(i)
							.toString(), ResultRankEntity.class);
					data.add(bean);
				}
				adapter.notifyDataSetChanged();
				break;
			// Codes 3 and 4 both send the user to login; every other non-zero code shows the
			// network-error toast.
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", listView);
				break;
			}
		}

		public void onFailure(int httpCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			loadEnd();
			Utils.makeToast(context, "网络错误，请检查网络配置", listView);
		}
	};

	private PopWindowShareReview popWindow = null;
	private boolean isInput = false;
}
