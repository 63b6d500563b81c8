/*
 * Binds a list of trend records to rows built from item_record_all, reusing each inflated row
 * through a ViewHolder kept in the view's tag. For each row, getView reads the record's Data_value
 * and fills in the month and day, the decoded text, the location and the like and reply counts. It
 * then shows either an own-content section or a forwarded section. Own content shows a video
 * thumbnail or zero, one or several photos, while forwarded content shows the original author's
 * name in colour, that author's text and one preview image. Taps open TrendsDetailsActivity with
 * the record as JSON, PlayVidepWindow with the video URL, or PopWindowShowBigPic with a large
 * photo.
 */
package com.renleren.doing.adapter;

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
import android.widget.RelativeLayout;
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
import com.renleren.doing.view.PopWindowShowBigPic;

import java.util.ArrayList;
import java.util.List;

public class RecordAdpter extends BaseAdapter{
	/**
	 * The caller's list is stored by reference here; the constructor makes no copy.
	 */
	private List<ResultTrendsEntity> list;
	private LayoutInflater inflater;
	private Context context;
	public RecordAdpter(Context context,List<ResultTrendsEntity> list){
		this.list=list;
		this.context=context;
		inflater=LayoutInflater.from(context);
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
		// The id is the position itself, so ids follow the list order rather than the records.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position and record are held in finals so the click listeners below can read them.
		final int pos=position;
		final Data_value data_value=list.get(pos).getData_value();
		ViewHolder holder;
		// Child views are only looked up after a fresh inflate; a recycled row reuses its stored
		// holder, so each branch below must reset every visibility and listener it depends on, or
		// the row keeps the previous record's state.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_record_all, parent,false);
			holder=new ViewHolder();
			holder.month=(TextView) convertView.findViewById(R.id.month);
			holder.day=(TextView) convertView.findViewById(R.id.day);
			holder.trendsTxt=(TextView) convertView.findViewById(R.id.trendsTxt);
			holder.imageGroup=(CustomGridView) convertView.findViewById(R.id.imageGroup);
			holder.singleImg=(ImageView) convertView.findViewById(R.id.singleImg);
			holder.address=(LinearLayout) convertView.findViewById(R.id.address);
			holder.location=(TextView) convertView.findViewById(R.id.location);
			holder.praiseImg=(ImageView) convertView.findViewById(R.id.praiseImg);
			holder.praise=(LinearLayout) convertView.findViewById(R.id.praise);
			holder.praiseNum=(TextView) convertView.findViewById(R.id.praiseNum);
			holder.shareAndReview=(RelativeLayout) convertView.findViewById(R.id.shareAndReview);
			holder.replyIcon=(ImageView) convertView.findViewById(R.id.replyIcon);
			holder.reviewNum=(TextView) convertView.findViewById(R.id.reviewNum);
			holder.record_layout=(FrameLayout) convertView.findViewById(R.id.record_layout);
			holder.record_play=(ImageView) convertView.findViewById(R.id.record_play);
			holder.videoImg=(ImageView) convertView.findViewById(R.id.videoImg);
			holder.llNative=(LinearLayout) convertView.findViewById(R.id.llNative);
			holder.llForward=(LinearLayout) convertView.findViewById(R.id.llForward);
			holder.forwardImg=(ImageView) convertView.findViewById(R.id.forwardImg);
			holder.forwardContent=(TextView) convertView.findViewById(R.id.forwardContent);
			holder.forwardPlay=(ImageView) convertView.findViewById(R.id.forwardPlay);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The timestamp is formatted as yy/MM/dd and passed to TimeUtil.getRecordTime; entries 1
		// and 2 of the result fill the month and day views.
		String timeStr=StringUtils.getStringTime(data_value.getTime(), "yy/MM/dd");
		String times[]=TimeUtil.getRecordTime(timeStr);
		holder.month.setText(times[1]);
		holder.day.setText(times[2]);
		// The content is decoded with StringUtils.decode64String, and an empty result hides the
		// text view instead of leaving a blank line.
		final String comTxt= StringUtils.decode64String(data_value.getContent());
		if(comTxt.length()>0){
			holder.trendsTxt.setVisibility(View.VISIBLE);
			holder.trendsTxt.setText(comTxt);
		}else{
			holder.trendsTxt.setVisibility(View.GONE);
		}
		// An is_forward value of "0" marks the user's own post; any other value switches to the
		// forwarded layout.
		if(data_value.getIs_forward().equals("0")){
			holder.llNative.setVisibility(View.VISIBLE);
			holder.llForward.setVisibility(View.GONE);
			// A msg_type of "1" means video, so the thumbnail frame is shown and both photo views
			// are hidden.
			if(data_value.getMsg_type().equals("1")){//视频文件
				holder.record_layout.setVisibility(View.VISIBLE);
				holder.singleImg.setVisibility(View.GONE);
				holder.imageGroup.setVisibility(View.GONE);
				Utils.setImage(data_value.getVideo_thumbnail(), holder.videoImg);
				
			}else{//图片文件
				holder.record_layout.setVisibility(View.GONE);
				// This local photo list shadows the field, and the single-photo click listener
				// captures it.
				ArrayList<PhotoEntity> list=data_value.getPhoto_array();
				if(list.size()==0){
					holder.imageGroup.setVisibility(View.GONE);
					holder.singleImg.setVisibility(View.GONE);
				}else{
					// Exactly one photo goes to singleImg, and a tap opens its big version at
					// index 0; two or more photos are shown in the grid instead.
					if (list.size() == 1) {// 一张图片显示
						holder.imageGroup.setVisibility(View.GONE);
						holder.singleImg.setVisibility(View.VISIBLE);
						Utils.setImage(list.get(0).getSmall_picture(),holder.singleImg);
						holder.singleImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<String> listBig = new ArrayList<>();
								listBig.add(list.get(0).getBig_picture());
								PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v, listBig, 0, false);
								bigPicShow.show();
							}
						});
					} else {// 多张图片显示
						holder.imageGroup.setVisibility(View.VISIBLE);
						holder.singleImg.setVisibility(View.GONE);
						// A new grid adapter is built on every bind, because the photo list
						// differs from row to row.
						ImageAdapterForRecord adapter = new ImageAdapterForRecord(context, list);
						holder.imageGroup.setAdapter(adapter);
					}
				}
			}
		}else{//转发
			holder.llNative.setVisibility(View.GONE);
			holder.llForward.setVisibility(View.VISIBLE);
			// An is_forward value of "1" means the record embeds the forwarded original, which is
			// shown as tappable content.
			if (data_value.getIs_forward().equals("1")) {
				holder.llForward.setClickable(true);
				holder.llForward.setFocusable(true);
				holder.llForward.setFocusableInTouchMode(true);
				holder.llForward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TrendsDetailsActivity.class);
						// Only the embedded original record is sent as JSON, unlike the row click,
						// which sends the whole outer record.
						intent.putExtra("titledata", JSON.toJSONString(list.get(pos).getData_value().getForward_record_entity()));
						intent.putExtra("pos", pos);
						context.startActivity(intent);
					}
				});
				Data_value data=data_value.getForward_record_entity().getData_value();
				String comStr=data.getContent();
				holder.forwardContent.setVisibility(View.VISIBLE);
				String firStr = StringUtils.decode64String(data.getNickname());
				// The span covers the nickname plus the colon that follows it; for a nickname
				// "Tom", spanL is 4 and "Tom:" is coloured.
				int spanL = firStr.length();
				spanL = spanL + 1;
				SpannableStringBuilder builder;
				if(comStr.length()>0){
					builder = new SpannableStringBuilder(firStr + ":" + StringUtils.decode64String(comStr));
				}else{
					builder = new SpannableStringBuilder(firStr + ":");
				}
				ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_txt_btn_color));
				builder.setSpan(nameColorSpan, 0, spanL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.forwardContent.setText(builder);
				// Text is limited to three lines by default, and the limit is raised to five when
				// a video or photo preview sits beside it.
				holder.forwardContent.setMaxLines(3);
				if(data.getMsg_type().equals("1")){//视频
					holder.forwardImg.setVisibility(View.VISIBLE);
					holder.forwardPlay.setVisibility(View.VISIBLE);
					Utils.setImage(data.getVideo_thumbnail(), holder.forwardImg);
					// The video preview is made non-clickable, and its listener is cleared so a
					// recycled row cannot keep a photo-zoom listener.
					holder.forwardImg.setOnClickListener(null);
					holder.forwardImg.setClickable(false);
					holder.forwardContent.setMaxLines(5);
				}else{//图片
					holder.forwardImg.setVisibility(View.VISIBLE);
					holder.forwardPlay.setVisibility(View.GONE);
					ArrayList<PhotoEntity> list=data.getPhoto_array();
					if(list.size()==0){
						holder.forwardImg.setVisibility(View.GONE);
						holder.forwardImg.setVisibility(View.GONE);
					}else{
						holder.forwardImg.setVisibility(View.VISIBLE);
						Utils.setImage(list.get(0).getSmall_picture(), holder.forwardImg);
						holder.forwardImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<String> listBig = new ArrayList<>();
								listBig.add(list.get(0).getBig_picture());
								PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v, listBig, 0, false);
								bigPicShow.show();
							}
						});
						holder.forwardContent.setMaxLines(5);
					}
				}
			}else{
				// For other is_forward values the forwarded area is not clickable and shows only
				// the plain forward_content text, with no image.
				holder.llForward.setClickable(false);
				holder.llForward.setFocusable(false);
				holder.llForward.setFocusableInTouchMode(false);
				holder.forwardContent.setVisibility(View.VISIBLE);
				holder.forwardContent.setText(data_value.getForward_content());
				holder.forwardImg.setVisibility(View.GONE);
				holder.forwardPlay.setVisibility(View.GONE);
			}
		}
		
		// The listener is set on each bind and reads video_url at click time through pos.
		holder.videoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PlayVidepWindow.class);
				intent.putExtra("url", list.get(pos).getData_value().getVideo_url());
				context.startActivity(intent);
			}
		});
		// A null or empty location hides the whole address row; otherwise the location is decoded
		// before display.
		if(data_value.getLocation()!=null&&data_value.getLocation().length()!=0){
			holder.address.setVisibility(View.VISIBLE);
			String location= StringUtils.decode64String(data_value.getLocation());
			holder.location.setText(location);
		}else{
			holder.address.setVisibility(View.GONE);
		}
		// The counts are set on every bind so a recycled row never shows the previous record's
		// numbers.
		holder.praiseNum.setText(data_value.getLike_count());
		holder.reviewNum.setText(data_value.getReply_count());
		// A tap on the row opens the detail screen with the full record as JSON and its position
		// in the list.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,TrendsDetailsActivity.class);
				intent.putExtra("titledata", JSON.toJSONString(list.get(pos)));
				intent.putExtra("pos", pos);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the child views looked up once per inflated row, so getView does not call findViewById
	 * on every bind.
	 */
	static class ViewHolder{
		TextView month,day,trendsTxt;
		ImageView singleImg,praiseImg;
		TextView location,praiseNum,reviewNum;
		ImageView replyIcon;
		CustomGridView imageGroup;
		LinearLayout address,praise;
		RelativeLayout shareAndReview;
		FrameLayout record_layout;
		ImageView record_play,videoImg;
		LinearLayout llNative,llForward;
		ImageView forwardImg,forwardPlay;
		TextView forwardContent;
	}
	
	
}
