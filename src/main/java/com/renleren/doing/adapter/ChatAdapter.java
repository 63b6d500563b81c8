/*
 * Renders a private chat as one row per message. Each row holds a left bubble for the other user
 * and a right bubble for the user's own messages, and only one of them is shown. The sender code
 * picks the side, the avatar and which profile a tap opens. Message text is decoded with
 * StringUtils.decode64String, and a relative time header appears when the entry flags it.
 * notifyList redraws after the caller changes the shared list.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.resultentity.ResultPrivateMsgEntity;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private int choice;

    private List<ResultPrivateMsgEntity> list;
    private Context context;
    private LayoutInflater inflater;
    private String otherPhoto;

    /**
     * otherPhoto is the single avatar used for every incoming message row. The list is kept by
     * reference, so the caller's later changes show up on notifyList.
     */
    public ChatAdapter(Context context, List<ResultPrivateMsgEntity> list, String otherPhoto) {
        this.list = list;
        this.context = context;
        this.otherPhoto = otherPhoto;
        inflater = LayoutInflater.from(context);
    }

    public void notifyList(){
        notifyDataSetChanged();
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
        ViewHolder holder;
        ResultPrivateMsgEntity bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder();

            holder.chatLeft = (LinearLayout) convertView.findViewById(R.id.chatLeft);
            holder.showTime = (TextView) convertView.findViewById(R.id.showTime);
            holder.headImg = (ImageView) convertView.findViewById(R.id.headImg);

            holder.chatTxt = (TextView) convertView.findViewById(R.id.chatTxt);
            holder.chatRight = (LinearLayout) convertView.findViewById(R.id.chatRight);
            holder.myChatTxt = (TextView) convertView.findViewById(R.id.myChatTxt);
            holder.myHeadImg = (ImageView) convertView.findViewById(R.id.myHeadImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An is_showtime of "1" shows the header with a relative time. getTime must hold a numeric
        // string, or parseLong throws.
        if (bean.getIs_showtime().equals("1")) {
            holder.showTime.setVisibility(View.VISIBLE);
            holder.showTime.setText(TimeUtil.timeAgo(Long.parseLong(bean.getTime())));
        } else {
            holder.showTime.setVisibility(View.GONE);
        }

         // Besides choosing the right bubble, this branch loads the stored own avatar and makes it
         // open the user's own profile. Any other sender value is treated as incoming.
         if (bean.getSender().equals("0")) {//   我自己是 0
            holder.chatLeft.setVisibility(View.GONE);
            holder.chatRight.setVisibility(View.VISIBLE);
            Utils.setImage(SharePerfenceUtils.getInstance(context).getPhotoUrl(), holder.myHeadImg);
             holder.myHeadImg.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AdapterUtils.startUsreMain4Id(context, SharePerfenceUtils.getInstance(context).getU_id());
                 }
             });

            holder.myChatTxt.setText(StringUtils.decode64String(bean.getContent()));
        } else {

            // Both layouts exist in every recycled row, so the unused one is hidden explicitly
            // each time. Otherwise a reused row could show both bubbles.
            holder.chatRight.setVisibility(View.GONE);
            holder.chatLeft.setVisibility(View.VISIBLE);
            Utils.setImage(otherPhoto, holder.headImg);
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author id is read from the list when the avatar is tapped, so it
                    // reflects the list at that moment rather than when the row was drawn.
                    AdapterUtils.startUsreMain4Id(context, list.get(position).getAuthor_id());
                }
            });
            holder.chatTxt.setText(StringUtils.decode64String(bean.getContent()));
        }


        return convertView;
    }

    /**
     * Static holder that caches the views of both bubbles and the time header after the first
     * inflate.
     */
    static class ViewHolder {
        LinearLayout chatLeft;
        TextView showTime;
        ImageView headImg;

        TextView chatTxt;
        LinearLayout chatRight;
        TextView myChatTxt;
        ImageView myHeadImg;

    }
}
