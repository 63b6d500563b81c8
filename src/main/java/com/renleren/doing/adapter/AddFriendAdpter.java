/*
 * Backs a list of other users. Each row shows an avatar, a decoded nickname, a location, a
 * sex-coloured relationship badge, a tag and an introduction, plus either an add button or a
 * relation button depending on the row's state. Tapping either button opens a PopWindowSelectClass
 * picker. Its callback writes the new state into the list, swaps the two buttons on the row's
 * holder and posts a friend operation through addOrAtt or deleeteAtt. Server codes 3 or 4 send the
 * user to login, a network failure shows a toast, and tapping the row itself opens the other
 * user's profile.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.resultentity.ResultAddFriendListData;
import com.renleren.doing.sendentity.SendAddFriendEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowSelectClass;

import java.util.ArrayList;

import org.apache.http.Header;

public class AddFriendAdpter extends BaseAdapter {

    /**
     * Shared with the caller rather than copied. The pickers write state changes into these
     * objects so that recycled rows redraw with the current relation.
     */
    private ArrayList<ResultAddFriendListData> list;
    private Context context;
    private LayoutInflater inflater;
    private int conut = 0;

    /**
     * Holds the picker that is currently open. Each button click replaces it, and its callback
     * sets it back to null.
     */
    private PopWindowSelectClass popWindowSelectClass;

    public AddFriendAdpter(Context context, ArrayList<ResultAddFriendListData> list) {
        this.context = context;
        this.list = list;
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

    /**
     * Rows are recycled through ViewHolder, so every text, background and visibility is set on
     * each call; otherwise a reused row would keep the previous user's values. Listeners are
     * attached again each time so they capture the current position and holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_addfriend, null);
            holder.UserPhoto = (ImageView) convertView.findViewById(R.id.addUserPhoto);
            holder.cancelRelation = (ImageView) convertView.findViewById(R.id.cancelRelation);
            holder.UserName = (TextView) convertView.findViewById(R.id.addUserName);
            holder.UserAddress = (TextView) convertView.findViewById(R.id.address);
            holder.ownness = (TextView) convertView.findViewById(R.id.ownness);
            holder.hotUser = (TextView) convertView.findViewById(R.id.hot);
            holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
            holder.addUserRelation = (TextView) convertView.findViewById(R.id.addUserRelation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Utils.setHeadImage(list.get(position).getHeadphoto_url().toString(), holder.UserPhoto);
        holder.UserName.setText(StringUtils.decode64String(list.get(position).getNickname()));
        holder.UserAddress.setText(list.get(position).getProvince() + " " + list.get(position).getCity());

        // Sex only selects the badge background; the badge text comes from the ownness code below.
        if (list.get(position).getSex().equals("男")) {
            holder.ownness.setBackgroundResource(R.drawable.shape_man);
        } else {
            holder.ownness.setBackgroundResource(R.drawable.shape_woman);
        }
        String state = list.get(position).getOwnness();
        // Codes "0" to "3" map to four fixed labels. Any other code leaves whatever text the
        // recycled view already had.
        if (state.equals("0")) {
            holder.ownness.setText("保密");
        } else if (state.equals("1")) {
            holder.ownness.setText("单身");
        } else if (state.equals("2")) {

            holder.ownness.setText("恋爱中");
        } else if (state.equals("3")) {
            holder.ownness.setText("已婚");

        }

        // An empty tag hides the badge. The one fixed new-user value gets its own background, and
        // any other tag uses the hot-user background.
        String hot = list.get(position).getTag();
        if (hot.length() == 0 || hot.equals("")) {
            holder.hotUser.setVisibility(View.GONE);
        } else {
            if (hot.equals("新用户")) {
                holder.hotUser.setBackgroundResource(R.drawable.shape_new);
            } else {
                holder.hotUser.setBackgroundResource(R.drawable.shape_hotuser);
            }
            holder.hotUser.setText(hot);
            holder.hotUser.setVisibility(View.VISIBLE);
        }
        String introduce = list.get(position).getIntroduce();
        if (introduce.length() == 0 || introduce.equals("")) {
            holder.introduce.setVisibility(View.GONE);
        } else {

            holder.introduce.setVisibility(View.VISIBLE);
            holder.introduce.setText(StringUtils.decode64String(introduce));
        }
        // State "2" means there is no relation yet and shows the add button. Any other state, such
        // as "0" or "1" set by the pickers, shows the relation button instead.
        if (!list.get(position).getState().equals("2")) {
            holder.cancelRelation.setVisibility(View.VISIBLE);
            holder.addUserRelation.setVisibility(View.GONE);
        } else {
            holder.addUserRelation.setVisibility(View.VISIBLE);
            holder.cancelRelation.setVisibility(View.GONE);
        }

        // Opens the picker forced to state "2". A non-empty choice of "0" becomes state "0" and
        // any other non-empty choice becomes "1". The buttons then swap, and the choice plus the
        // picker's second value are sent to the server. An empty choice changes nothing.
        holder.addUserRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popWindowSelectClass = new PopWindowSelectClass(context, v);
                popWindowSelectClass.setState("2");
                popWindowSelectClass.setByWhatListener(new PopWindowSelectClass.ByWhatListener() {
                    @Override
                    public void onByWhat(String byWhat, int whatScect) {
                        if (byWhat.length() > 0) {
                            if (byWhat.equals("0")) {
                                list.get(position).setState("0");
                            } else {
                                list.get(position).setState("1");
                            }

                            holder.cancelRelation.setVisibility(View.VISIBLE);
                            holder.addUserRelation.setVisibility(View.GONE);
                            addOrAtt(byWhat, whatScect, list.get(position).getVistor_uid());
                        }

                        popWindowSelectClass = null;
                    }
                });
                popWindowSelectClass.show();


            }
        });


        // Opens the picker with the row's current state. An empty choice removes the relation, and
        // a non-empty choice sets it again the same way the add button does.
        holder.cancelRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowSelectClass = new PopWindowSelectClass(context, v);
                popWindowSelectClass.setState(list.get(position).getState());
                popWindowSelectClass.setByWhatListener(new PopWindowSelectClass.ByWhatListener() {
                    @Override
                    public void onByWhat(String byWhat, int whatScect) {
                        // The state returns to "2" and the add button reappears before the request
                        // is sent. The UI does not wait for the server result and is not rolled
                        // back if the request fails.
                        if (byWhat.length() == 0) {
                            holder.cancelRelation.setVisibility(View.GONE);
                            holder.addUserRelation.setVisibility(View.VISIBLE);
                            list.get(position).setState("2");
                            deleeteAtt(list.get(position).getVistor_uid());
                        } else if (byWhat.length() > 0) {

                            if (byWhat.equals("0")) {
                                list.get(position).setState("0");
                            } else {
                                list.get(position).setState("1");
                            }
                            holder.cancelRelation.setVisibility(View.VISIBLE);
                            holder.addUserRelation.setVisibility(View.GONE);
                            addOrAtt(byWhat, whatScect, list.get(position).getVistor_uid());
                        }

                        popWindowSelectClass = null;
                    }
                });
                popWindowSelectClass.show();
            }
        });

        // Tapping anywhere else on the row opens the visitor's profile and passes an empty "doing"
        // extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomePageOtherActivity.class);
                intent.putExtra("id", list.get(position).getVistor_uid());
                intent.putExtra("doing", "");
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Posts a friend operation with type byWhat, empty remarks and is_private set to whatScect as
     * text; for example 1 becomes "1". Only response codes 3 and 4 are acted on, and both route to
     * login.
     */
    private void addOrAtt(String byWhat, int whatScect, String vistor_uid) {
        SendAddFriendEntity AddFriendData = new SendAddFriendEntity();
        AddFriendData.setFriend_uid(vistor_uid);
        AddFriendData.setType(byWhat);
        AddFriendData.setRemarks("");
        AddFriendData.setIs_private(whatScect + "");

        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/friend/friendOpt", "Friend-1", "Friend-1", AddFriendData, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String doData = new String(bytes);
                JSONObject.parseObject(doData);
                int errorCode = Utils.getPostResCode(context, doData);
                switch (errorCode) {
                    case 3:
                    case 4:
                        Utils.goLogin(context);
                        break;
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Utils.makeToast(context, "网络错误，请检查网络配置", null);
            }
        });

    }

    /**
     * Sends only the friend uid, with the "Friend-2" arguments, to the same endpoint addOrAtt
     * uses. The two operations differ by those arguments and payload rather than by address.
     */
    private void deleeteAtt(String vistor_uid) {
        SendAddFriendEntity AddFriendData = new SendAddFriendEntity();
        AddFriendData.setFriend_uid(vistor_uid);

        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/friend/friendOpt", "Friend-2", "Friend-2", AddFriendData, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String doData = new String(bytes);
                JSONObject.parseObject(doData);
                int errorCode = Utils.getPostResCode(context, doData);
                switch (errorCode) {
                    case 3:
                    case 4:
                        Utils.goLogin(context);
                        break;
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Utils.makeToast(context, "网络错误，请检查网络配置", null);
            }
        });

    }


    /**
     * Caches the row's views after the first inflate so that getView avoids repeated findViewById
     * lookups.
     */
    class ViewHolder {

        ImageView UserPhoto;
        TextView UserName;
        ImageView cancelRelation;
        TextView addUserRelation;
        TextView UserAddress;
        TextView ownness;
        TextView hotUser;
        TextView introduce;


    }


}
