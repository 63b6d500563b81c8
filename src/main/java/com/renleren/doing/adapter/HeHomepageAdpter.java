/*
 * Binds a feed of posts to recycled rows of one layout, filling author, time, text, location and
 * counts, then switching between an original-post block and a forwarded-post block. An original
 * post shows a video thumbnail, one tappable picture or a grid backed by ImageAdapter, depending
 * on its message type and photo count. A forward shows either the quoted post with its author's
 * name highlighted and one media preview, or plain forwarded text. Because rows are reused, each
 * branch sets the visibility and click listener of every view it touches, and taps start post
 * details, video playback or a full-size picture popup.
 */
package com.renleren.doing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.R;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.CustomGridView;
import com.renleren.doing.view.PlayVidepWindow;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

public class HeHomepageAdpter extends BaseAdapter {

	private List<ResultTrendsEntity> list;
	private XListView listView;
	private Activity activity;
	private PopWindowShareReview popWindow = null;
	private Context context;
	private LayoutInflater inflater;

	public HeHomepageAdpter(Activity activity,
			List<ResultTrendsEntity> list, XListView listView) {
		this.list = list;
		this.activity = activity;
		// Views and popups get the application context, while screens are started through the
		// activity field, since starting an activity from an application context would need a
		// new-task flag.
		this.context = activity.getApplicationContext();
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		final Data_value data = list.get(pos).getData_value();
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated and kept in a tag-stored
		// holder, so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recode, parent, false);
			holder = new ViewHolder();
			holder.userHeadPhoto = (ImageView) convertView
					.findViewById(R.id.userHeadPhoto);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);// 昵称
			holder.postTime = (TextView) convertView
					.findViewById(R.id.postTime);// 时间
			holder.nearby = (TextView) convertView.findViewById(R.id.nearby);// 附近的同学
			holder.trendsTxt = (TextView) convertView
					.findViewById(R.id.trendsTxt);// 文字说说
			holder.imageGroup = (CustomGridView) convertView
					.findViewById(R.id.imageGroup);
			holder.singleImg = (ImageView) convertView
					.findViewById(R.id.singleImg);// 单张说说

			holder.address = (LinearLayout) convertView
					.findViewById(R.id.address);// 地址
			holder.location = (TextView) convertView
					.findViewById(R.id.location);

			holder.praiseNum = (TextView) convertView
					.findViewById(R.id.praiseNum);// 点赞
			holder.replyIcon = (ImageView) convertView
					.findViewById(R.id.replyIcon);
			holder.reviewNum = (TextView) convertView
					.findViewById(R.id.reviewNum);// 评论

			holder.record_layout = (FrameLayout) convertView
					.findViewById(R.id.record_layout);// 播放控件
			holder.record_play = (ImageView) convertView
					.findViewById(R.id.record_play);
			holder.videoImg = (ImageView) convertView
					.findViewById(R.id.videoImg);
			holder.bottom = convertView.findViewById(R.id.bottom);// 分隔
			
			holder.llNative = (LinearLayout)convertView.findViewById(R.id.llNative);//原创布局
			holder.llForward = (LinearLayout) convertView.findViewById(R.id.llForward);//转发布局
			
			holder.forwardImg = (ImageView)convertView.findViewById(R.id.forwardImg);// 转载图片
			holder.forwardContent = (TextView) convertView.findViewById(R.id.forwardContent);//转载内容
			holder.forwardPlay = (ImageView) convertView.findViewById(R.id.forwardPlay);//转发控件
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Utils.setHeadImage(data.getHeadphoto_url().getSmall_picture(),
				holder.userHeadPhoto);
		holder.nickName.setText(StringUtils.decode64String(data.getNickname()));
		// The time field must be a numeric string; Long.parseLong throws NumberFormatException on
		// anything else.
		holder.postTime.setText(TimeUtil.timeAgo(Long.parseLong(data.getTime())));
		holder.nearby.setVisibility(View.GONE);
		String comTxt = StringUtils.decode64String(data.getContent());
		if (comTxt.length() > 0) {
			holder.trendsTxt.setVisibility(View.VISIBLE);
			holder.trendsTxt.setText(comTxt);
		} else {
			holder.trendsTxt.setVisibility(View.GONE);
		}
		
		// is_forward "0" marks an original post, "1" a forward that carries the original record,
		// and any other value a forward shown as text only.
		if(data.getIs_forward().equals("0")){//原创
			holder.llNative.setVisibility(View.VISIBLE);
			holder.llForward.setVisibility(View.GONE);
			
			// msg_type "1" shows the video block and hides both picture views that a reused row
			// may still have visible.
			if (data.getMsg_type().equals("1")) {// 语音或者视频
				holder.record_layout.setVisibility(View.VISIBLE);
				// 展示视频截图
				holder.singleImg.setVisibility(View.GONE);
				holder.imageGroup.setVisibility(View.GONE);
				Utils.setImage(data.getVideo_thumbnail(), holder.videoImg);
			} else {
				holder.record_layout.setVisibility(View.GONE);
				// This local list shadows the feed field inside this branch, so the click listener
				// below reads the photo array rather than the posts.
				final ArrayList<PhotoEntity> list = data
						.getPhoto_array();
				// Zero photos hide both picture views, exactly one uses the single large view, and
				// two or more fill the grid with a new ImageAdapter on each bind.
				if (list.size() == 0) {
					holder.imageGroup.setVisibility(View.GONE);
					holder.singleImg.setVisibility(View.GONE);
				} else if (list.size() == 1) {// 单张图片
					holder.imageGroup.setVisibility(View.GONE);
					holder.singleImg.setVisibility(View.VISIBLE);
					Utils.setImage(list.get(0).getSmall_picture(),
							holder.singleImg);
					holder.singleImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ArrayList<String> listBig = new ArrayList<String>();
							listBig.add(list.get(0).getBig_picture());
							PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,arg0,listBig,0,false);
							bigPicShow.show();
						}
					});
				} else {// 多张图片
					holder.imageGroup.setVisibility(View.VISIBLE);
					holder.singleImg.setVisibility(View.GONE);
					ImageAdapter adapter = new ImageAdapter(context,list);
					holder.imageGroup.setAdapter(adapter);
				}
			}
		}else{
			holder.llNative.setVisibility(View.GONE);
			holder.llForward.setVisibility(View.VISIBLE);
			if(data.getIs_forward().equals("1")){//带原动态的转发
				holder.llForward.setClickable(true);
				holder.llForward.setFocusable(true);
				holder.llForward.setFocusableInTouchMode(true);
				holder.llForward.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,TrendsDetailsActivity.class);
						// Only the embedded original record is serialized here, whereas a tap
						// elsewhere on the row sends the whole entry.
						intent.putExtra("titledata",JSON.toJSONString(list.get(pos).getData_value().getForward_record_entity()));
						intent.putExtra("pos",pos);
						activity.startActivity(intent);
					}
				});
				final Data_value forward_data = data.getForward_record_entity().getData_value();
				String comStr = forward_data.getContent();
				holder.forwardContent.setVisibility(View.VISIBLE);
				
				String firStr = StringUtils.decode64String(forward_data.getNickname());
				// The highlight covers the nickname plus the colon after it: a nickname "Tom"
				// gives spanL = 4, coloring "Tom:" at indexes 0 to 3.
				int spanL = firStr.length()+1;
				SpannableStringBuilder builder = null;
				// The colon is kept even when the original has no text, so the span end never
				// passes the text length.
				if (comStr.length() > 0){
					builder = new SpannableStringBuilder(firStr+":"+StringUtils.decode64String(comStr));
				}else{
					builder = new SpannableStringBuilder(firStr+":");
				}
				ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(
								R.color.blue_txt_btn_color));
				builder.setSpan(nameColorSpan, 0,spanL,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.forwardContent.setText(builder);
				// Three lines is the default; the branches that show a preview image raise it to
				// five.
				holder.forwardContent.setMaxLines(3);
				if(forward_data.getMsg_type().equals("1")){// 语音或者视频
					holder.forwardImg.setVisibility(View.VISIBLE);
					holder.forwardPlay.setVisibility(View.VISIBLE);
					Utils.setImage(forward_data.getVideo_thumbnail(), holder.forwardImg);
					// Clearing the listener removes a picture handler carried over from a reused
					// row; setOnClickListener marks the view clickable even with null, so
					// clickable is turned off after it.
					holder.forwardImg.setOnClickListener(null);
					holder.forwardImg.setClickable(false);
					holder.forwardPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,PlayVidepWindow.class);
							intent.putExtra("url",forward_data.getVideo_url());
							activity.startActivity(intent);
						}
					});
					holder.forwardContent.setMaxLines(5);
				} else {
					holder.forwardImg.setVisibility(View.VISIBLE);
					holder.forwardPlay.setVisibility(View.GONE);
					// Only the first photo of the forwarded post is previewed, and its big picture
					// is the one opened on tap.
					final ArrayList<PhotoEntity> list = forward_data.getPhoto_array();
					if(list.size()==0){
						holder.forwardImg.setVisibility(View.GONE);
						holder.forwardImg.setVisibility(View.GONE);
					}else{//只显示一张图片
						holder.forwardImg.setVisibility(View.VISIBLE);
						Utils.setImage(list.get(0).getSmall_picture(), holder.forwardImg);
						holder.forwardImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ArrayList<String> listBig = new ArrayList<String>();
								listBig.add(list.get(0).getBig_picture());
								PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,arg0,listBig,0,false);
								bigPicShow.show();
							}
						});
						holder.forwardContent.setMaxLines(5);
					}
				}
			}else{//文字的转发
				// Clickability is turned off so a reused row that was a full forward does not keep
				// its detail-opening click area.
				holder.llForward.setClickable(false);
				holder.llForward.setFocusable(false);
				holder.llForward.setFocusableInTouchMode(false);
				holder.forwardContent.setVisibility(View.VISIBLE);
				holder.forwardContent.setText(data.getForward_content());
				holder.forwardImg.setVisibility(View.GONE);
				holder.forwardPlay.setVisibility(View.GONE);
			}
		}
		
		// Attached on every bind whatever the branch, and reads the video address of the post at
		// pos from the feed field.
		holder.videoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						PlayVidepWindow.class);
				intent.putExtra("url", list.get(pos).getData_value()
						.getVideo_url());
				activity.startActivity(intent);
			}
		});

		// A null or empty location hides the address row; otherwise the base64 value is decoded
		// for display.
		if (data.getLocation() == null
				|| data.getLocation().length() == 0) {
			holder.address.setVisibility(View.GONE);
		} else {
			holder.address.setVisibility(View.VISIBLE);
			holder.location.setText(StringUtils.decode64String(data.getLocation()));
		}

		holder.praiseNum.setText(data.getLike_count());
		holder.reviewNum.setText(data.getReply_count());
		// The whole row opens the details screen with the full entry as JSON and its position
		// under "pos".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						TrendsDetailsActivity.class);
				intent.putExtra("titledata",JSON.toJSONString(list.get(pos)));
				intent.putExtra("pos", pos);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so reused rows are rebound without lookups.
	 */
	static class ViewHolder {
		ImageView userHeadPhoto,videoImg,forwardImg,forwardPlay;
		TextView nickName, postTime, nearby, trendsTxt, praiseNum, reviewNum,location,forwardContent;
		View bottom;
		CustomGridView imageGroup;
		ImageView singleImg, replyIcon, record_play;
		LinearLayout address,llNative,llForward;
		FrameLayout record_layout;
	}

	/**
	 * Closes and forgets the share-and-review popup if one is held, so a second call does nothing.
	 */
	public void closeReplyWindow() {
		if (popWindow != null) {
			popWindow.closeWindow();
			popWindow = null;
		}
	}

	
}
