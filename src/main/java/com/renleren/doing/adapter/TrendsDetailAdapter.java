/*
 * Feeds an expandable list with a two-level comment thread. Each group is a top-level ReplyEntity
 * from the shared list, and its children are the entries in that comment's second-level array.
 * Group and child rows show decoded nickname, time and content text in custom views, and reuse
 * views through holder objects stored as tags. Taps either open a user's page, offer deletion when
 * the comment allows it and belongs to the signed-in user, start a reply through ReplyUtils, or
 * show a copy popup. Both deleteReply overloads send the delete to DeleteService, then remove the
 * item from the list in place, lower the title entity's reply count and refresh the list.
 */
package com.renleren.doing.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

import com.renleren.doing.R;
import com.renleren.doing.activity.TrendsDetailsActivity;
import com.renleren.doing.resultentity.ReplyData_value;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.service.DeleteService;
import com.renleren.doing.util.ReplyUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.view.CriticsDetailsView;
import com.renleren.doing.view.OutDoubleTxtView;
import com.renleren.doing.view.OutSigleTxtView;
import com.renleren.doing.view.PopWindowCopy;
import com.renleren.doing.view.PopWindowDeleteReply;
import com.renleren.doing.view.PopWindowInput;

import java.util.ArrayList;

/**
 * The list passed in is the adapter's backing data, and deletions remove from it directly. The
 * host must be a TrendsDetailsActivity, because the reply and delete paths cast to it to read the
 * record id and record owner id.
 */
public class TrendsDetailAdapter extends BaseExpandableListAdapter{
	private Context context;
	private ArrayList<ReplyEntity> list;
	private LayoutInflater inflater;
	private ListView listView;
	private Activity activity;
	/**
	 * Passed unchanged to every ReplyUtils.reply call.
	 */
	private int actType;
	
	public TrendsDetailAdapter(Context context,ArrayList<ReplyEntity> list,
			ListView listView,Activity activity,int type) {
		this.context=context;
		this.list=list;
		this.listView=listView;
		this.activity=activity;
		this.actType=type;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects each top-level comment to have a non-null second-level array; an empty array
		// gives zero children, so the group expands to nothing.
		return list.get(groupPosition).getData_value().getComment_second_array().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getData_value().getComment_second_array().get(childPosition);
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
		// Ids are only positions, and items are removed in place, so an id does not stay with an
		// item across a delete.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final int pos=groupPosition;
		// Data is read again on every bind, so a reused view always shows the comment now at this
		// position.
		final ReplyData_value replyData_value=list.get(groupPosition).getData_value();
		GroupViewHolder holder = null;
		// Only a freshly inflated row gets a new holder; reused rows take the holder stored in
		// their tag.
		if(convertView==null){
			holder = new GroupViewHolder();
			convertView= inflater.inflate(R.layout.item_trends_detail, null);
			holder.firstReview=(CriticsDetailsView) convertView.findViewById(R.id.firstReview);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}	
		//一级评论
		holder.firstReview.setHeadImg(replyData_value.getHeadphoto_url());
		holder.firstReview.setFirstNickName(StringUtils.decode64String(replyData_value.getNickname()));
		// The time arrives as a numeric string, and Long.parseLong throws if it is not a plain
		// number.
		holder.firstReview.setTime(TimeUtil.long2Txt(Long.parseLong(replyData_value.getTime())));
		holder.firstReview.setReplyContent(StringUtils.decode64String(replyData_value.getContent()));
		// A final copy, so the listeners below can pass this row's CriticsDetailsView to
		// ReplyUtils.reply.
		final GroupViewHolder parentHolder = holder;//为回复当前评论准备的holder
		holder.firstReview.setOnWhoClickListener(new CriticsDetailsView.OnWhoClickListener() {
			@Override
			public void onWhoClick(int whoCode,View v) {
				// whoCode 1 opens the commenter's page by comment_uid, 2 chooses between delete
				// and reply, and 4 opens the copy popup; other codes do nothing.
				switch (whoCode) {
				case 1:
					AdapterUtils.startUsreMain4Id(activity,
							replyData_value.getComment_uid());
					break;
				case 2:
					// Delete is offered only when can_delete is exactly "1" and the commenter's
					// uid equals the stored u_id; otherwise the tap starts a first-level reply
					// labelled with the commenter's decoded nickname.
					if(list.get(pos).getData_value().getCan_delete().equals("1")
							&&replyData_value.getComment_uid().equals
							(SharePerfenceUtils.getInstance(context).getU_id())){
							PopWindowDeleteReply windowDeleteReply=new PopWindowDeleteReply(context, v, "删除");
							windowDeleteReply.setDeleteListener(new PopWindowDeleteReply.DeleteListener() {
								@Override
								public void onDelect(Boolean isDelete) {
									if(isDelete){
										deleteReply(pos, "Record-102");
									}
								}
							});
							windowDeleteReply.show();
					}else{
						ReplyUtils.reply(activity, listView, parentHolder.firstReview, actType,
								pos,pos,replyData_value, PopWindowInput.ACTION_REPLY_FIRST,
								((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_id(), 
								((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_uid(),
								"回复"+StringUtils.decode64String(replyData_value.getNickname()));
					}									
					break;
				case 4:
					// The popup is given can_delete, and its onDelete goes straight to the group
					// overload of deleteReply.
					PopWindowCopy windowCopy=new PopWindowCopy(context, v,
							replyData_value.getCan_delete());
					windowCopy.setOnDoListener(new PopWindowCopy.OnDoListener() {
						@Override
						public void onDelete() {
							deleteReply(pos, "Record-102");
						}
						@Override
						public void onCopy() {
							ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							// The decoded text is copied, not the stored encoded form.
							cmb.setText(StringUtils.decode64String(replyData_value.getContent()));
						}
					});
					windowCopy.show();
					break;
				default:
					break;
				}	
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the whole row makes the same delete-or-reply choice as whoCode 2.
				if(list.get(pos).getData_value().getCan_delete().equals("1")
						&&replyData_value.getComment_uid().equals
						(SharePerfenceUtils.getInstance(context).getU_id())){
						PopWindowDeleteReply windowDeleteReply=new PopWindowDeleteReply(context, v, "删除");
						windowDeleteReply.setDeleteListener(new PopWindowDeleteReply.DeleteListener() {
							@Override
							public void onDelect(Boolean isDelete) {
								if(isDelete){
									deleteReply(pos, "Record-102");
								}
							}
						});
						windowDeleteReply.show();
				}else{
					ReplyUtils.reply(activity, listView, parentHolder.firstReview, actType,
							pos,pos,replyData_value, PopWindowInput.ACTION_REPLY_FIRST,
							((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_id(), 
							((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_uid(),
							"回复"+StringUtils.decode64String(replyData_value.getNickname()));
				}	
			}
		});
	    return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder = null;
		if(convertView==null){
			holder = new ChildViewHolder();
			convertView= inflater.inflate(R.layout.item_reply_detail, parent, false);
			holder.outDouble=(OutDoubleTxtView) convertView.findViewById(R.id.outDouble);
			holder.outSigle=(OutSigleTxtView) convertView.findViewById(R.id.outSigle);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The single-name view is hidden on every bind, so child rows always use the two-name
		// layout; it still serves as the anchor for the delete popup in case 3.
		holder.outSigle.setVisibility(View.GONE);
		final ReplyData_value replyData=list.get(groupPosition).getData_value().
				getComment_second_array().get(childPosition).getData_value();
		holder.outDouble.setFirstNickName(StringUtils.decode64String(replyData.getNickname()));
		holder.outDouble.setSecondNickName(StringUtils.decode64String(replyData.getReply_uid_nickname()));
		holder.outDouble.setReplyContent(StringUtils.decode64String(replyData.getContent()));
		final ChildViewHolder parentHolder = holder;
		holder.outDouble.setOnDoListener(new OutDoubleTxtView.OnDoListener() {

			@Override
			public void onDo(int doCode) {
				// doCode 1 opens the replier's page, 2 opens the page of the user being answered,
				// 3 chooses delete or reply, and 4 opens the copy popup.
				switch (doCode) {
				case 1:
					AdapterUtils.startUsreMain4Id(activity, replyData.getComment_second_uid());
					break;
				case 2:
					AdapterUtils.startUsreMain4Id(activity, replyData.getReply_uid());
					break;
				case 3:
					// The same ownership rule as for groups, but checked against
					// comment_second_uid; a reply here uses ACTION_REPLY_SECOND and passes both
					// group and child positions.
					if(replyData.getCan_delete().equals("1")
							&&replyData.getComment_second_uid().equals
							(SharePerfenceUtils.getInstance(context).getU_id())){
							PopWindowDeleteReply windowDeleteReply=new PopWindowDeleteReply(context, parentHolder.outSigle, "删除");
							windowDeleteReply.setDeleteListener(new PopWindowDeleteReply.DeleteListener() {
								@Override
								public void onDelect(Boolean isDelete) {
									if(isDelete){
										deleteReply(groupPosition, childPosition, "Record-103");
									}
								}
							});
							windowDeleteReply.show();
					}else{
						ReplyUtils.reply(activity, listView, parentHolder.outDouble, actType,
								groupPosition,childPosition,replyData, PopWindowInput.ACTION_REPLY_SECOND,
								((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_id(), 
								((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_uid(),
								"回复"+StringUtils.decode64String(replyData.getNickname()));
					}
					break;
				case 4:
					PopWindowCopy windowCopy=new PopWindowCopy(context, parentHolder.outDouble, replyData.getCan_delete());
					windowCopy.setOnDoListener(new PopWindowCopy.OnDoListener() {
						@Override
						public void onDelete() {
							deleteReply(groupPosition, childPosition, "Record-103");
						}
						
						@Override
						public void onCopy() {
							ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(StringUtils.decode64String(replyData.getContent()));
						}
					});
					windowCopy.show();
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class GroupViewHolder{
		//一级评论的view
		CriticsDetailsView firstReview;
	}
	
	static class ChildViewHolder{
		//一级评论的二级评论view
		OutDoubleTxtView outDouble;
		//无回复者的view
		OutSigleTxtView outSigle;
	}

	/**
	 * 删除该一级评论
	 */
	private void deleteReply(int pos,String op){
		// The intent carries the item's data key, the record id and owner id, and the op code
		// given by the caller.
		Intent intent=new Intent(context, DeleteService.class);
		intent.putExtra("key", list.get(pos).getData_key());
		intent.putExtra("rid", ((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_id());
		intent.putExtra("ruid", ((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_uid());
		intent.putExtra("op", op);
		// The comment type picks the id pair: type "0" sends cid and cuid, and any other type
		// sends csid and csuid.
		if(list.get(pos).getData_value().getComment_type().equals("0")){
			intent.putExtra("cid", list.get(pos).getData_value().getComment_id());
			intent.putExtra("cuid", list.get(pos).getData_value().getComment_uid());
		}else{
			intent.putExtra("csid", list.get(pos).getData_value().getComment_second_id());//二级评论id
			intent.putExtra("csuid", list.get(pos).getData_value().getComment_second_uid());//二级评论用户id
		}
		// The list is changed right after startService is called, without waiting for the service,
		// so the row disappears at once.
		context.startService(intent);
		list.remove(pos);
		((TrendsDetailsActivity)context).getTitleEntity().getData_value().setReply_count(
				(Integer.parseInt(((TrendsDetailsActivity)context).getTitleEntity().getData_value().getReply_count())-1)+"");
		// This refresh binds every visible row again, so positions captured by listeners on
		// shifted rows are replaced with the current ones.
		notifyDataSetChanged();
	}
	
	/**
	 * 删除二级评论
	 * @param groupP
	 * @param pos
	 */
	private void deleteReply(int groupP,int pos,String op){
		// Works like the group overload, but uses the entry at index pos inside group groupP's
		// second-level array for the key and the ids.
		Intent intent=new Intent(context, DeleteService.class);
		intent.putExtra("key", list.get(groupP).getData_value().getComment_second_array().get(pos).getData_key());
		intent.putExtra("rid", ((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_id());
		intent.putExtra("ruid", ((TrendsDetailsActivity)activity).getTitleEntity().getData_value().getRecord_uid());
		intent.putExtra("op", op);
		if(list.get(groupP).getData_value().getComment_second_array().get(pos).getData_value().getComment_type().equals("0")){
			intent.putExtra("cid", list.get(groupP).getData_value().getComment_second_array().get(pos).
					getData_value().getComment_id());
			intent.putExtra("cuid", list.get(groupP).getData_value().getComment_second_array().get(pos).
					getData_value().getComment_uid());
		}else{
			intent.putExtra("csid", list.get(groupP).getData_value().getComment_second_array().get(pos).
					getData_value().getComment_second_id());//二级评论id
			intent.putExtra("csuid", list.get(groupP).getData_value().getComment_second_array().get(pos).
					getData_value().getComment_second_uid());//二级评论用户id
		}
		context.startService(intent);
		// Removing from the nested array moves later children down by one index, and the refresh
		// below binds them again with matching childPosition values.
		list.get(groupP).getData_value().getComment_second_array().remove(pos);
		((TrendsDetailsActivity)context).getTitleEntity().getData_value().setReply_count(
				(Integer.parseInt(((TrendsDetailsActivity)context).getTitleEntity().getData_value().getReply_count())-1)+"");
		notifyDataSetChanged();
	}
	
}
