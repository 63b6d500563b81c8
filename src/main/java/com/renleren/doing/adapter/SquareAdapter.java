/*
 * Binds a feed of posts to an expandable list: each post is a group row, and its comments and
 * replies are child rows read from that post's reply array. Group rows switch between original
 * posts (a video, or zero, one or several photos) and forwarded posts. They also wire taps to the
 * author page, the details screen, the video player, a large image, the like toggle and a share or
 * comment popup. Liking and deleting first change the shared list in place, then start a
 * background service, then call notifyDataSetChanged to redraw. A single share or comment popup is
 * kept in popWindow, and the host can dismiss it with closeReplyWindow.
 */
package com.renleren.doing.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.R;
import com.renleren.doing.activity.LikeListActivity;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ReplyData_value;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.service.DeleteService;
import com.renleren.doing.service.PraiseService;
import com.renleren.doing.util.ReplyUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.CustomGridView;
import com.renleren.doing.view.OutDoubleTxtView;
import com.renleren.doing.view.OutSigleTxtView;
import com.renleren.doing.view.PlayVidepWindow;
import com.renleren.doing.view.PopWindowCopy;
import com.renleren.doing.view.PopWindowInput;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表：每条动态是一组(item_square)，它的评论、回复是组下的子项(item_reply_detail)
 */
public class SquareAdapter extends BaseExpandableListAdapter {

	/**
	 * Used to start activities; context below refers to the same object.
	 */
	private Activity activity;
	private Context context;
	private List<ResultTrendsEntity> list;
	/**
	 * true显示发表时间，false显示距离(附近)
	 */
	private boolean isShowTime;
	private XExpandableListView listView;
	/**
	 * 回复结果广播给哪个列表，见PopWindowInput.ACTION_*
	 */
	private int actType;
	private LayoutInflater inflater;
	/**
	 * The share or comment popup that is open now, or null when none is open; one field is shared
	 * by all rows.
	 */
	private PopWindowShareReview popWindow = null;

	public SquareAdapter(Activity activity, List<ResultTrendsEntity> list,
			boolean isShowTime, XExpandableListView listView, int actType) {
		this.activity = activity;
		this.context = activity;
		this.list = list;
		this.isShowTime = isShowTime;
		this.listView = listView;
		this.actType = actType;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The reply array must not be null; its size is the number of child rows for this post.
		return list.get(groupPosition).getData_value().getReply_array().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getData_value().getReply_array().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Final copies let the listeners below refer to this post; they are re-attached on every
		// bind because recycled rows would otherwise keep another post's listeners.
		final int pos = groupPosition;
		final Data_value data = list.get(pos).getData_value();
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_square, parent, false);
			holder = new GroupViewHolder();
			holder.userHeadPhoto = (ImageView) convertView.findViewById(R.id.userHeadPhoto);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.postTime = (TextView) convertView.findViewById(R.id.postTime);
			holder.trendsTxt = (TextView) convertView.findViewById(R.id.trendsTxt);
			holder.llNative = (LinearLayout) convertView.findViewById(R.id.llNative);
			holder.llForward = (LinearLayout) convertView.findViewById(R.id.llForward);
			holder.record_layout = (FrameLayout) convertView.findViewById(R.id.record_layout);
			holder.videoImg = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.imageGroup = (CustomGridView) convertView.findViewById(R.id.imageGroup);
			holder.singleImg = (ImageView) convertView.findViewById(R.id.singleImg);
			holder.forwardImg = (ImageView) convertView.findViewById(R.id.forwardImg);
			holder.forwardContent = (TextView) convertView.findViewById(R.id.forwardContent);
			holder.forwardPlay = (ImageView) convertView.findViewById(R.id.forwardPlay);
			holder.address = (LinearLayout) convertView.findViewById(R.id.address);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.praise = (LinearLayout) convertView.findViewById(R.id.praise);
			holder.praiseImg = (ImageView) convertView.findViewById(R.id.praiseImg);
			holder.praiseRL = (RelativeLayout) convertView.findViewById(R.id.praiseRL);
			holder.praiseHeadGrid = (CustomGridView) convertView.findViewById(R.id.praiseHeadGrid);
			holder.shareAndReview = (RelativeLayout) convertView.findViewById(R.id.shareAndReview);
			holder.replyIcon = (ImageView) convertView.findViewById(R.id.replyIcon);
			holder.reviewNum = (TextView) convertView.findViewById(R.id.reviewNum);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// 头像、昵称
		Utils.setHeadImage(data.getHeadphoto_url().getSmall_picture(), holder.userHeadPhoto);
		holder.userHeadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterUtils.startUsreMain4Id(activity, data.getRecord_uid());
			}
		});
		holder.nickName.setText(StringUtils.decode64String(data.getNickname()));
		// 时间或距离
		if (isShowTime) {
			// The time field must hold a numeric string; a non-numeric value makes Long.parseLong
			// throw NumberFormatException.
			holder.postTime.setText(TimeUtil.timeAgo(Long.parseLong(data.getTime())));
		} else {
			holder.postTime.setText(data.getDistance());
		}
		String comTxt = StringUtils.decode64String(data.getContent());
		// Empty decoded content hides the text view entirely instead of leaving a blank line.
		if (comTxt.length() > 0) {
			holder.trendsTxt.setVisibility(View.VISIBLE);
			holder.trendsTxt.setText(comTxt);
		} else {
			holder.trendsTxt.setVisibility(View.GONE);
		}

		// "0" marks an original post, "1" a forward that has an original post attached, and any
		// other value a forward that carries only text.
		if (data.getIs_forward().equals("0")) {// 原创
			holder.llNative.setVisibility(View.VISIBLE);
			holder.llForward.setVisibility(View.GONE);
			// msg_type "1" is a video; every other value is treated as photos.
			if (data.getMsg_type().equals("1")) {// 视频
				// Each branch sets the visibility of all three media views, because a recycled row
				// may still show another post's media.
				holder.record_layout.setVisibility(View.VISIBLE);
				holder.singleImg.setVisibility(View.GONE);
				holder.imageGroup.setVisibility(View.GONE);
				Utils.setImage(data.getVideo_thumbnail(), holder.videoImg);
				holder.videoImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(data.getVideo_url());
					}
				});
			} else {// 图片
				holder.record_layout.setVisibility(View.GONE);
				final ArrayList<PhotoEntity> photos = data.getPhoto_array();
				if (photos.size() == 0) {
					holder.imageGroup.setVisibility(View.GONE);
					holder.singleImg.setVisibility(View.GONE);
				} else if (photos.size() == 1) {// 单张
					holder.imageGroup.setVisibility(View.GONE);
					holder.singleImg.setVisibility(View.VISIBLE);
					Utils.setImage(photos.get(0).getSmall_picture(), holder.singleImg);
					holder.singleImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showBigPic(v, photos.get(0));
						}
					});
				} else {// 多张
					holder.imageGroup.setVisibility(View.VISIBLE);
					holder.singleImg.setVisibility(View.GONE);
					// A new grid adapter is created on each bind for this post's photos.
					holder.imageGroup.setAdapter(new HomepageImageAdapter(context, photos));
				}
			}
		} else {// 转发
			holder.llNative.setVisibility(View.GONE);
			holder.llForward.setVisibility(View.VISIBLE);
			holder.forwardContent.setVisibility(View.VISIBLE);
			if (data.getIs_forward().equals("1")) {// 带原动态的转发
				holder.llForward.setClickable(true);
				holder.llForward.setFocusable(true);
				holder.llForward.setFocusableInTouchMode(true);
				holder.llForward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TrendsDetailsActivity.class);
						// Opens the details of the forwarded original rather than of this post,
						// although pos is still this post's position.
						intent.putExtra("titledata", JSON.toJSONString(data.getForward_record_entity()));
						intent.putExtra("pos", pos);
						activity.startActivity(intent);
					}
				});
				final Data_value forward_data = data.getForward_record_entity().getData_value();
				// 昵称加冒号着色
				String firStr = StringUtils.decode64String(forward_data.getNickname());
				// The colored span covers the nickname plus the colon: for the nickname "Tom" the
				// text is "Tom:..." and spanL is 4.
				int spanL = firStr.length() + 1;
				SpannableStringBuilder builder;
				// The raw encoded content is checked; when it is empty, only "name:" is shown.
				if (forward_data.getContent().length() > 0) {
					builder = new SpannableStringBuilder(firStr + ":"
							+ StringUtils.decode64String(forward_data.getContent()));
				} else {
					builder = new SpannableStringBuilder(firStr + ":");
				}
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_txt_btn_color)),
						0, spanL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.forwardContent.setText(builder);
				// Three lines is the default, and it is raised to five below when a thumbnail is
				// shown beside the text.
				holder.forwardContent.setMaxLines(3);
				if (forward_data.getMsg_type().equals("1")) {// 视频
					holder.forwardImg.setVisibility(View.VISIBLE);
					holder.forwardPlay.setVisibility(View.VISIBLE);
					Utils.setImage(forward_data.getVideo_thumbnail(), holder.forwardImg);
					View.OnClickListener playListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playVideo(forward_data.getVideo_url());
						}
					};
					holder.forwardImg.setOnClickListener(playListener);
					holder.forwardPlay.setOnClickListener(playListener);
					holder.forwardContent.setMaxLines(5);
				} else {
					holder.forwardPlay.setVisibility(View.GONE);
					final ArrayList<PhotoEntity> photos = forward_data.getPhoto_array();
					// With no photos the thumbnail is hidden and the three-line limit stays.
					if (photos.size() == 0) {
						holder.forwardImg.setVisibility(View.GONE);
					} else {// 只显示第一张
						holder.forwardImg.setVisibility(View.VISIBLE);
						Utils.setImage(photos.get(0).getSmall_picture(), holder.forwardImg);
						holder.forwardImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showBigPic(v, photos.get(0));
							}
						});
						holder.forwardContent.setMaxLines(5);
					}
				}
			} else {// 仅转发文字
				// Clickability is turned off because a recycled row may still hold the details
				// listener set for a forward that has an original post.
				holder.llForward.setClickable(false);
				holder.llForward.setFocusable(false);
				holder.llForward.setFocusableInTouchMode(false);
				holder.forwardContent.setText(data.getForward_content());
				holder.forwardImg.setVisibility(View.GONE);
				holder.forwardPlay.setVisibility(View.GONE);
			}
		}

		// 位置
		if (data.getLocation() == null || data.getLocation().length() == 0) {
			holder.address.setVisibility(View.GONE);
		} else {
			holder.address.setVisibility(View.VISIBLE);
			holder.location.setText(StringUtils.decode64String(data.getLocation()));
		}

		// 点赞
		if (data.getIs_like().equals("1")) {
			holder.praiseImg.setImageResource(R.drawable.doing_praise_selected);
		} else {
			holder.praiseImg.setImageResource(R.drawable.doing_praise_unselect);
		}
		// The list of likers' heads is shown only when the count is above zero; HeadAdapter
		// receives both the like array and the count string.
		if (Integer.parseInt(data.getLike_count()) > 0) {
			holder.praiseRL.setVisibility(View.VISIBLE);
			HeadAdapter headAdapter = new HeadAdapter(context, data.getLike_array(), data.getLike_count());
			headAdapter.setTextClinkListener(new HeadAdapter.TextClinkListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(context, LikeListActivity.class);
					intent.putExtra("record_id", data.getRecord_id());
					intent.putExtra("record_uid", data.getRecord_uid());
					intent.putExtra("num", data.getLike_count());
					intent.putExtra("visible_type", data.getVisible_type());
					activity.startActivity(intent);
				}
			});
			holder.praiseHeadGrid.setAdapter(headAdapter);
		} else {
			holder.praiseRL.setVisibility(View.GONE);
		}
		// A final copy for the listeners; praise animates the like icon of the row that is bound
		// now.
		final GroupViewHolder parentHolder = holder;
		holder.praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(data, parentHolder.praiseImg);
			}
		});

		// 转发、评论
		String reNum = data.getReply_count();
		// A count of "0" is shown as blank rather than as a number.
		if (reNum.equals("0")) {
			reNum = "";
		}
		holder.reviewNum.setText(reNum);
		holder.shareAndReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles: a tap opens the popup, and a tap while any post's popup is
				// open only closes it.
				if (popWindow == null) {
					popWindow = new PopWindowShareReview(context, parentHolder.replyIcon, data.getCan_forward());
					popWindow.setOnDoListener(new PopWindowShareReview.OnDoListener() {
						@Override
						public void onDo(int which) {
							// which 1 means forward; every other value means comment.
							if (which == 1) {// 转发
								ReplyUtils.share(activity, list.get(pos));
							} else {// 评论
								// A comment on the post passes pos as both group and child
								// position, with no reply data and ACTION_REPLY_TREND; the hint
								// reads "回复" followed by the author's nickname.
								ReplyUtils.reply(activity, listView, parentHolder.shareAndReview, actType,
										pos, pos, null, PopWindowInput.ACTION_REPLY_TREND, data.getRecord_id(), data.getRecord_uid(),
										"回复" + StringUtils.decode64String(data.getNickname()));
							}
							// Cleared after a choice, so the next tap creates a new popup.
							popWindow = null;
						}
					});
					popWindow.show();
				} else {
					closeReplyWindow();
				}
			}
		});

		// 详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TrendsDetailsActivity.class);
				// The whole post is serialized to JSON for the details screen, together with its
				// position.
				intent.putExtra("titledata", JSON.toJSONString(list.get(pos)));
				intent.putExtra("pos", pos);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_reply_detail, parent, false);
			holder = new ChildViewHolder();
			holder.outDouble = (OutDoubleTxtView) convertView.findViewById(R.id.outDouble);
			holder.outSigle = (OutSigleTxtView) convertView.findViewById(R.id.outSigle);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Read again on every bind, so the listeners below use the current post and reply at these
		// positions.
		final Data_value data = list.get(groupPosition).getData_value();
		final ReplyData_value replyData = data.getReply_array().get(childPosition).getData_value();
		final ChildViewHolder parentHolder = holder;
		// comment_type "0" is a comment on the post and uses the one-name view; any other value is
		// a reply and uses the two-name view (the replier and the person replied to).
		if (replyData.getComment_type().equals("0")) {// 评论动态
			holder.outSigle.setVisibility(View.VISIBLE);
			holder.outDouble.setVisibility(View.GONE);
			holder.outSigle.setNickName(StringUtils.decode64String(replyData.getNickname()));
			holder.outSigle.setReplyContent(StringUtils.decode64String(replyData.getContent()));
			holder.outSigle.setOnDoClickListener(new OutSigleTxtView.OnDoClickListener() {
				@Override
				public void onDotClick(int doWho) {
					// Code 1 opens the commenter's page, 2 replies to the comment, 4 offers copy
					// or delete; any other code is ignored.
					switch (doWho) {
					case 1:
						AdapterUtils.startUsreMain4Id(activity, replyData.getComment_uid());
						break;
					case 2:// 回复该评论
						ReplyUtils.reply(activity, listView, parentHolder.outSigle, actType,
								groupPosition, childPosition, replyData, PopWindowInput.ACTION_REPLY_FIRST,
								data.getRecord_id(), data.getRecord_uid(),
								"回复" + StringUtils.decode64String(replyData.getNickname()));
						break;
					case 4:
						copyOrDelete(parentHolder.outSigle, groupPosition, childPosition);
						break;
					default:
						break;
					}
				}
			});
		} else {// 回复
			holder.outSigle.setVisibility(View.GONE);
			holder.outDouble.setVisibility(View.VISIBLE);
			holder.outDouble.setFirstNickName(StringUtils.decode64String(replyData.getNickname()));
			holder.outDouble.setSecondNickName(StringUtils.decode64String(replyData.getReply_uid_nickname()));
			holder.outDouble.setReplyContent(StringUtils.decode64String(replyData.getContent()));
			holder.outDouble.setOnDoListener(new OutDoubleTxtView.OnDoListener() {
				@Override
				public void onDo(int type) {
					// Code 1 opens the replier's page (comment_second_uid), 2 opens the replied-to
					// user's page (reply_uid), 3 replies, 4 offers copy or delete.
					switch (type) {
					case 1:
						AdapterUtils.startUsreMain4Id(activity, replyData.getComment_second_uid());
						break;
					case 2:
						AdapterUtils.startUsreMain4Id(activity, replyData.getReply_uid());
						break;
					case 3:// 回复该回复
						ReplyUtils.reply(activity, listView, parentHolder.outDouble, actType,
								groupPosition, childPosition, replyData, PopWindowInput.ACTION_REPLY_SECOND,
								data.getRecord_id(), data.getRecord_uid(),
								"回复" + StringUtils.decode64String(replyData.getNickname()));
						break;
					case 4:
						copyOrDelete(parentHolder.outDouble, groupPosition, childPosition);
						break;
					default:
						break;
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; all interaction runs through the text views' own callbacks.
		return false;
	}

	static class GroupViewHolder {
		ImageView userHeadPhoto, videoImg, singleImg, forwardImg, forwardPlay, praiseImg, replyIcon;
		TextView nickName, postTime, trendsTxt, forwardContent, location, reviewNum;
		LinearLayout llNative, llForward, address, praise;
		FrameLayout record_layout;
		CustomGridView imageGroup, praiseHeadGrid;
		RelativeLayout praiseRL, shareAndReview;
	}

	static class ChildViewHolder {
		OutDoubleTxtView outDouble;
		OutSigleTxtView outSigle;
	}

	/**
	 * 点赞或取消点赞，刷新列表
	 */
	private void praise(Data_value data, ImageView praiseImg) {
		Intent intent = new Intent(context, PraiseService.class);
		String uid = SharePerfenceUtils.getInstance(context).getU_id();
		ArrayList<Like> likes = data.getLike_array();
		// Toggles the like. Unliking decrements the count and removes the first like whose author
		// is the current uid. Liking increments the count and puts a new Like at the front, so a
		// count of "3" becomes "4" and the user's head is shown first.
		if (data.getIs_like().equals("1")) {
			intent.putExtra("praise", false);
			data.setIs_like("0");
			data.setLike_count("" + (Integer.parseInt(data.getLike_count()) - 1));
			for (int i = 0; i < likes.size(); i++) {
				if (uid.equals(likes.get(i).getAuthor_id())) {
					likes.remove(i);
					break;
				}
			}
		} else {
			intent.putExtra("praise", true);
			data.setIs_like("1");
			data.setLike_count("" + (Integer.parseInt(data.getLike_count()) + 1));
			Like like = new Like();
			like.setL_id(data.getRecord_id());
			like.setAuthor_id(uid);
			like.setHeadphoto_url(SharePerfenceUtils.getInstance(context).getPhotoUrl());
			likes.add(0, like);
		}
		// The service receives the new like state plus the post id and its author id; the local
		// data is changed before any result comes back.
		intent.putExtra("c_id", data.getRecord_id());
		intent.putExtra("c_uid", data.getRecord_uid());
		context.startService(intent);
		praiseImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.praise_scale));
		// Redraws the icon, the count and the likers' heads from the changed data.
		notifyDataSetChanged();
	}

	/**
	 * 长按评论：复制，可删除时删除
	 */
	private void copyOrDelete(View v, final int groupPos, final int childPos) {
		// The reply is looked up by position when the long press happens, not when the row was
		// bound.
		final ReplyData_value replyData = list.get(groupPos).getData_value().getReply_array()
				.get(childPos).getData_value();
		// can_delete is passed to the popup along with the anchor view.
		PopWindowCopy windowCopy = new PopWindowCopy(context, v, replyData.getCan_delete());
		windowCopy.setOnDoListener(new PopWindowCopy.OnDoListener() {
			@Override
			public void onDelete() {
				deleteReply(groupPos, childPos);
			}

			@Override
			public void onCopy() {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// The decoded text is copied, not the stored encoded form.
				cmb.setText(StringUtils.decode64String(replyData.getContent()));
			}
		});
		windowCopy.show();
	}

	/**
	 * 删除评论(comment_type为"0")或回复
	 */
	private void deleteReply(int groupPos, int childPos) {
		Data_value data = list.get(groupPos).getData_value();
		ReplyData_value replyData = data.getReply_array().get(childPos).getData_value();
		Intent intent = new Intent(context, DeleteService.class);
		// Each delete sends the reply's data_key and the post's ids; the op and the id pair then
		// depend on whether this is a comment or a reply.
		intent.putExtra("key", data.getReply_array().get(childPos).getData_key());
		intent.putExtra("rid", data.getRecord_id());
		intent.putExtra("ruid", data.getRecord_uid());
		if (replyData.getComment_type().equals("0")) {
			intent.putExtra("op", "Record-102");
			intent.putExtra("cid", replyData.getComment_id());
			intent.putExtra("cuid", replyData.getComment_uid());
		} else {
			intent.putExtra("op", "Record-103");
			intent.putExtra("csid", replyData.getComment_second_id());
			intent.putExtra("csuid", replyData.getComment_second_uid());
		}
		// The service is started and the reply is removed locally at once, without waiting for the
		// service to finish.
		context.startService(intent);
		// Removing the reply shifts later children up; the redraw re-binds their listeners to the
		// new positions.
		data.getReply_array().remove(childPos);
		// For example, a reply_count of "5" becomes "4".
		data.setReply_count((Integer.parseInt(data.getReply_count()) - 1) + "");
		notifyDataSetChanged();
	}

	private void playVideo(String url) {
		Intent intent = new Intent(context, PlayVidepWindow.class);
		intent.putExtra("url", url);
		// The player is started as an activity and given the video URL in the "url" extra.
		activity.startActivity(intent);
	}

	private void showBigPic(View v, PhotoEntity photo) {
		// Only this one photo's big picture is passed, and it is shown at index 0.
		ArrayList<String> listBig = new ArrayList<String>();
		listBig.add(photo.getBig_picture());
		PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v, listBig, 0, false);
		bigPicShow.show();
	}

	/**
	 * 关闭转发、评论窗口
	 */
	public void closeReplyWindow() {
		// Does nothing when no popup is open, and clears the field so the next share tap opens a
		// new popup.
		if (popWindow != null) {
			popWindow.closeWindow();
			popWindow = null;
		}
	}
}
