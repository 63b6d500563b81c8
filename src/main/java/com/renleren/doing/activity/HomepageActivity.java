/*
 * Shows the signed-in user's profile page: a header with name, introduction, avatar and friend,
 * follow and fan counts, above a pull-to-refresh list that shows one of three paged lists at a
 * time. A refresh posts the profile request, and its success handler fills the header and then
 * posts the three list requests, each with its own page counter and time marker. The string field
 * type picks which list is on screen and which one load-more advances. The counts from the profile
 * response decide whether more pages can be pulled. All requests go to one endpoint and differ
 * only by an operation tag.
 */
package com.renleren.doing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.HomepageListAdpter;
import com.renleren.doing.resultentity.HomePageEntity;
import com.renleren.doing.resultentity.ResultHomepageFirstData;
import com.renleren.doing.sendentity.SendHomepageFirstEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 个人主页
 */
public class HomepageActivity extends ChildActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Set to this activity in onCreate; the response handlers use it for toasts, the login
     * redirect and starting activities.
     */
    private Context context;
    private View topView;//ListView头部的View
    private LinearLayout llSettings;
    private LinearLayout llImage;
    private ImageView friendImage;
    private LinearLayout add;

    private TextView doingCode;//用户的doing号码
    private LinearLayout top_llUser;
    private ImageView top_userHeadPhoto;//用户头像
    private TextView top_userName;//用户名称
    private TextView top_userIntroduce;//用户简介
    private LinearLayout top_userRecord;//用户目标回忆

    private TextView top_numberFriends;////好友个数
    private TextView top_numberAttention;//关注个数
    private TextView top_numberFans;//粉丝个数
    private TextView friend;
    private TextView att;
    private TextView fans;

    private LinearLayout ll_number_friends;////好友布局
    private LinearLayout ll_number_Attention;//关注布局
    private LinearLayout ll_number_Fans;//粉丝布局
    private XListView homepageXlistView;

    /**
     * Only these three values are tested; any other value makes onLoadMore do nothing and leaves
     * the tab state unchanged.
     */
    private String type = "0"; //0为好友动态  1为关注 2为粉丝
    /**
     * Each list is owned by its adapter, and the handlers mutate it in place and then notify, so
     * these fields must never be reassigned after onCreate.
     */
    private ArrayList<ResultHomepageFirstData.Data> friendsDatas;//好友列表数据
    private ArrayList<ResultHomepageFirstData.Data> attDatas;//关注列表数据
    private ArrayList<ResultHomepageFirstData.Data> fansDatas;//粉丝列表数据
    private HomepageListAdpter friendAdpter;
    private HomepageListAdpter attAdpter;
    private HomepageListAdpter fansAdpter;
    // 记录上次刷新的时间
    private String First_friend_time = "0";
    /**
     * Sent as first_time with each list request and reset to "0" by onRefresh; in this class only
     * the fans handler writes a new value taken from the response.
     */
    private String First_att_time = "0";
    private String First_fans_time = "0";
    // 分页加载数据使用的页数
    private int friendPage = 0;
    /**
     * Sent as a decimal string; 0 means the first page, and a page-0 response clears the list
     * before adding.
     */
    private int attPage = 0;
    private int fansPage = 0;
    /**
     * Shared by all three list handlers and overwritten by whichever response arrives last, so it
     * only ever holds the latest parsed list response.
     */
    private ResultHomepageFirstData entity = new ResultHomepageFirstData();
    /**
     * Null until the first successful profile response; every pull-load check and the avatar click
     * test it before use.
     */
    private HomePageEntity userInfo;
    /**
     * Read from the intent before findViews, which uses it to choose between the back button and
     * the settings and add buttons.
     */
    private boolean notMain=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoingApp.getInstance().addActiivty(this);
        context = this;
        setContentView(R.layout.activity_homepage);
        // Without the extra the field keeps its default of false, which gives the main-screen
        // layout.
        if(getIntent().hasExtra("notmain")){
            notMain=getIntent().getBooleanExtra("notmain",false);
        }
        // Must run before onRefresh, which calls stopRefresh and stopLoadMore on the list view
        // found here.
        findViews();
        // The request completes asynchronously, so the lists and adapters created below in this
        // same call exist before any handler can touch them.
        onRefresh();
        friendsDatas = new ArrayList<>();
        attDatas = new ArrayList<>();
        fansDatas = new ArrayList<>();
        friendAdpter = new HomepageListAdpter(this, friendsDatas);
        attAdpter = new HomepageListAdpter(this, attDatas);
        fansAdpter = new HomepageListAdpter(this, fansDatas);
        // The header is added before setAdapter because older platform versions of ListView reject
        // addHeaderView once an adapter is set.
        homepageXlistView.addHeaderView(topView);
        // The friends adapter is shown first, matching the initial type "0".
        homepageXlistView.setAdapter(friendAdpter);
        homepageXlistView.setPullLoadEnable(true);
        homepageXlistView.setPullRefreshEnable(true);
        homepageXlistView.setXListViewListener(this);
    }

    // 获取用户个人信息数据
    AsyncHttpResponseHandler handlerUserInfo = new AsyncHttpResponseHandler() {
        // The refresh spinner is stopped first so that it ends whatever result code comes back.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            homepageXlistView.stopRefresh();
            // The body is decoded with the platform default charset and parsed here and again
            // inside getPostResCode.
            String str = new String(responseBody);
            JSONObject jobj = JSONObject.parseObject(str);
            switch (Utils.getPostResCode(getApplicationContext(), str)) {
                case 0:// 成功
                    String data = jobj.getString("data");
                    // The profile sits under the data key, so it is pulled out as a string and
                    // parsed a second time into the entity.
                    userInfo = JSONObject.parseObject(data, HomePageEntity.class);

                    top_userName.setText(StringUtils.decode64String(userInfo.getNickname()));
                    String introduce = StringUtils.decode64String(userInfo.getIntroduce());
                    // An empty decoded introduction is replaced with the placeholder text, so the
                    // header never shows a blank line.
                    if(introduce.length()==0){
                        introduce = "这个家伙很懒，什么都没留下";
                    }
                    top_userIntroduce.setText(introduce);
                    Utils.setHeadImage(userInfo.getHeadphoto_url().getSmall_picture(), top_userHeadPhoto);
                    // The counts arrive as strings; the same strings are later passed to
                    // Integer.parseInt to limit paging, so they must hold decimal integers.
                    top_numberFriends.setText(userInfo.getFriend_count());
                    top_numberAttention.setText(userInfo.getFollow_count());
                    top_numberFans.setText(userInfo.getFans_count());

                    // The list loads start only after a successful profile response, so userInfo
                    // is already set when their handlers compare sizes with counts. The three
                    // requests run concurrently, and each handler sets pull-load on the shared
                    // list view from its own list.
                    getFirendData();
                    getAttData();
                    getFansData();
                    break;
                case 3:// 异地登录
                case 4:// 错误信息
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            homepageXlistView.stopRefresh();
            Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
        }
    };

    // 获取好友动态的数据
    AsyncHttpResponseHandler handlerFriend = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Load-more is stopped before parsing so the footer resets even when the result code
            // is not 0.
            homepageXlistView.stopLoadMore();
            String str = new String(responseBody);
            JSONObject jobj = JSONObject.parseObject(str);
            switch (Utils.getPostResCode(getApplicationContext(), str)) {
                case 0:// 成功
                    // The whole response object is re-serialized and parsed into
                    // ResultHomepageFirstData, whose getData holds the page of items.
                    String data = jobj.toString();
                    // Page 0 replaces the list and later pages append: a first page of 10 and then
                    // load-more page 1 of 10 leaves 20 items.
                    if (friendPage == 0) {
                        friendsDatas.clear();
                    }
                    entity = JSONObject.parseObject(data, ResultHomepageFirstData.class);
                    friendsDatas.addAll(entity.getData());
                    friendAdpter.notifyDataSetChanged();
                    // Pull-load stays on only while fewer items are loaded than the profile count;
                    // with friend_count "25", 20 loaded items keep it on and 25 turn it off. It
                    // also stays off while userInfo is null.
                    if (userInfo != null && friendsDatas.size() < Integer.parseInt(userInfo.getFriend_count())) {
                        homepageXlistView.setPullLoadEnable(true);
                    } else {
                        homepageXlistView.setPullLoadEnable(false);
                    }
                    break;
                case 3:// 异地登录
                case 4:// 错误信息
                    Utils.goLogin(context);
                    break;
                default:
                    homepageXlistView.stopLoadMore();
                    Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            homepageXlistView.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
        }
    };

    // 获取关注动态的数据
    AsyncHttpResponseHandler handlerAtt = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Same flow as the friends handler, keyed to attPage and the follow count.
            homepageXlistView.stopLoadMore();
            String str = new String(responseBody);
            JSONObject jobj = JSONObject.parseObject(str);
            switch (Utils.getPostResCode(getApplicationContext(), str)) {
                case 0:// 成功
                    String data = jobj.toString();
                    // attPage 0 means this response is a fresh first page, so earlier follow items
                    // are dropped.
                    if (attPage == 0) {
                        attDatas.clear();
                    }
                    entity = JSONObject.parseObject(data, ResultHomepageFirstData.class);
                    attDatas.addAll(entity.getData());
                    attAdpter.notifyDataSetChanged();
                    if (userInfo != null && attDatas.size() < Integer.parseInt(userInfo.getFollow_count())) {
                        homepageXlistView.setPullLoadEnable(true);
                    } else {
                        homepageXlistView.setPullLoadEnable(false);
                    }
                    break;
                case 3:// 异地登录
                case 4:// 错误信息
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            homepageXlistView.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
        }
    };

    // 获取粉丝动态的数据
    AsyncHttpResponseHandler handlerFans = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Same flow as the friends handler, keyed to fansPage and the fan count.
            homepageXlistView.stopLoadMore();
            String str = new String(responseBody);
            JSONObject jobj = JSONObject.parseObject(str);
            switch (Utils.getPostResCode(getApplicationContext(), str)) {
                case 0:// 成功
                    String data = jobj.toString();
                    if (fansPage == 0) {
                        fansDatas.clear();
                    }
                    entity = JSONObject.parseObject(data, ResultHomepageFirstData.class);
                    // The first_time from this response is kept and sent with the next fans
                    // request until onRefresh resets it to "0".
                    First_fans_time = entity.getFirst_time();
                    fansDatas.addAll(entity.getData());
                    fansAdpter.notifyDataSetChanged();
                    if (userInfo != null && fansDatas.size() < Integer.parseInt(userInfo.getFans_count())) {
                        homepageXlistView.setPullLoadEnable(true);
                    } else {
                        homepageXlistView.setPullLoadEnable(false);
                    }
                    break;
                case 3:// 异地登录
                case 4:// 错误信息
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            homepageXlistView.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", top_userName);
        }
    };

    /**
     * Asks for the user's own info with an empty body. On success, handlerUserInfo fills the header
     * and starts the three list loads.
     */
    private void getData() {
        // The body is an empty string rather than an entity, and the same operation tag is passed
        // in both tag arguments.
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-1", "Homepage-1", "", handlerUserInfo);
    }

    private void getFirendData() {
        // The request carries the stored user id, the current page and the time marker; friendPage
        // is read at call time, so onLoadMore increments it before calling.
        SendHomepageFirstEntity entity = new SendHomepageFirstEntity();
        entity.setVistor_uid(SharePerfenceUtils.getInstance(this).getU_id());
        entity.setPage("" + friendPage);
        entity.setFirst_time(First_friend_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-3", "Homepage-3", entity,
                handlerFriend);
    }

    private void getAttData() {
        // Same request shape as the friends load, using attPage and First_att_time.
        SendHomepageFirstEntity entity = new SendHomepageFirstEntity();
        entity.setVistor_uid(SharePerfenceUtils.getInstance(this).getU_id());
        entity.setPage("" + attPage);
        entity.setFirst_time(First_att_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-4", "Homepage-4", entity, handlerAtt);
    }

    private void getFansData() {
        // Same request shape as the friends load, using fansPage and First_fans_time.
        SendHomepageFirstEntity entity = new SendHomepageFirstEntity();
        entity.setVistor_uid(SharePerfenceUtils.getInstance(this).getU_id());
        entity.setPage("" + fansPage);
        entity.setFirst_time(First_fans_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-6", "Homepage-6", entity, handlerFans);
    }

    @Override
    public void onRefresh() {
        // Ends any running spinner or footer before starting a new profile request.
        onLoad();
        getData();
        // These resets run synchronously right after getData returns, before its asynchronous
        // response arrives, so the list loads it triggers start from page 0 with "0" markers.
        First_att_time = "0";
        First_friend_time = "0";
        First_fans_time = "0";
        friendPage = 0;
        attPage = 0;
        fansPage = 0;
    }

    private void onLoad() {
        homepageXlistView.stopRefresh();
        homepageXlistView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Only the list on screen advances: with type "1" and attPage 0, attPage becomes 1 and
        // getAttData sends page "1".
        if (type.equals("0")) {
            friendPage++;
            getFirendData();
        } else if (type.equals("1")) {
            attPage++;
            getAttData();
        } else if (type.equals("2")) {
            fansPage++;
            getFansData();
        }
    }

    @Override
    public void onScreen() {
        // Reloads the profile and then runs the full refresh, which also resets all paging state,
        // each time the screen is shown.
        super.onScreen();
        getData();
        onRefresh();
    }

    @Override
    public void goneScreen() {
        // Leaving the screen also runs a refresh, so paging starts from page 0 on the next visit.
        super.goneScreen();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Settings, user info and record open other activities; the three count blocks switch tabs
        // by recoloring the labels, setting type, recomputing pull-load and swapping the adapter.
        switch (v.getId()) {
            case R.id.ll_settings://设置
                Intent intentSettings = new Intent(HomepageActivity.this, SettingsActivty.class);
                startActivity(intentSettings);
                break;
            case R.id.ll_user://个人信息
                Intent intentMy = new Intent(HomepageActivity.this, UpdateUserInfoActivity.class);
                startActivity(intentMy);
                break;
            case R.id.userRecord://回忆
                Intent intent = new Intent(HomepageActivity.this, RecordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_number_friends:// 好友列表
                // The chosen tab's number and label turn black and the other two turn gray.
                top_numberFriends.setTextColor(getResources().getColor(R.color.black));
                friend.setTextColor(getResources().getColor(R.color.black));
                top_numberAttention.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                att.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                top_numberFans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                fans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                type = "0";
                // Pull-load is recomputed for the list being shown, since the last handler to
                // finish may have set it from a different list.
                if (userInfo != null && friendsDatas.size() < Integer.parseInt(userInfo.getFriend_count())) {
                    homepageXlistView.setPullLoadEnable(true);
                } else {
                    homepageXlistView.setPullLoadEnable(false);
                }
                // Each tab has its own list and adapter, so loaded pages are kept across tab
                // switches instead of being fetched again.
                homepageXlistView.setAdapter(friendAdpter);
                break;
            case R.id.ll_number_Attention:// 关注列表
                top_numberFriends.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                friend.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                top_numberAttention.setTextColor(getResources().getColor(R.color.black));
                att.setTextColor(getResources().getColor(R.color.black));
                top_numberFans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                fans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                type = "1";
                if (userInfo != null && attDatas.size() < Integer.parseInt(userInfo.getFollow_count())) {
                    homepageXlistView.setPullLoadEnable(true);
                } else {
                    homepageXlistView.setPullLoadEnable(false);
                }
                homepageXlistView.setAdapter(attAdpter);
                break;
            case R.id.ll_number_Fans:// 粉丝列表
                top_numberFriends.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                friend.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                top_numberAttention.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                att.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                top_numberFans.setTextColor(getResources().getColor(R.color.black));
                fans.setTextColor(getResources().getColor(R.color.black));
                type = "2";
                if (userInfo != null && fansDatas.size() < Integer.parseInt(userInfo.getFans_count())) {
                    homepageXlistView.setPullLoadEnable(true);
                } else {
                    homepageXlistView.setPullLoadEnable(false);
                }
                homepageXlistView.setAdapter(fansAdpter);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化获得控件
     */
    private void findViews() {

        // This back button only finishes the activity; it is visible only when the screen was
        // opened with the notmain extra.
        llImage = (LinearLayout) findViewById(R.id.ll_image);
        llImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,AddFriendActivity.class));
            }
        });
        friendImage = (ImageView) findViewById(R.id.friend_image);
        llSettings = (LinearLayout) findViewById(R.id.ll_settings);

        // When notMain is true, the back button is shown and the settings and add buttons are
        // hidden; otherwise the reverse.
        if(notMain){
            llImage.setVisibility(View.VISIBLE);
            llSettings.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }else{
            llImage.setVisibility(View.GONE);
            llSettings.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        }


        homepageXlistView = (XListView) findViewById(R.id.homepage_xlistView);
        // The header is inflated with no parent, so its child views are looked up on topView
        // rather than through the activity.
        topView = LayoutInflater.from(this).inflate(R.layout.activity_homepage_top, null);

        doingCode = (TextView) topView.findViewById(R.id.doingCode);
        top_llUser = (LinearLayout) topView.findViewById(R.id.ll_user);
        top_userHeadPhoto = (ImageView) topView.findViewById(R.id.userHeadPhoto);
        top_userHeadPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the profile has loaded there is no picture URL, so the tap is ignored;
                // afterwards the large picture opens in a popup at index 0.
                if (userInfo == null) {
                    return;
                }
                List<String> strings = new ArrayList<String>();
                strings.add(userInfo.getHeadphoto_url().getBig_picture());
                PopWindowShowBigPic picShow = new PopWindowShowBigPic(context, v, strings, 0, false);
                picShow.show();
            }
        });
        top_userName = (TextView) topView.findViewById(R.id.userName);
        // The header is prefilled from stored preferences so it shows content before the network
        // responds; handlerUserInfo later overwrites the name and introduction.
        doingCode.setText("doing号: " + SharePerfenceUtils.getInstance(context).getDoing());
        top_userName.setText(StringUtils.decode64String(SharePerfenceUtils.getInstance(context).getNickName()));
        top_userIntroduce = (TextView) topView.findViewById(R.id.userIntroduce);
        top_userIntroduce.setText(StringUtils.decode64String(SharePerfenceUtils.getInstance(context).getIntroduce()));

        // The user block click is routed through this activity's onClick, which opens the
        // user-info editor.
        topView.findViewById(R.id.ll_user).setOnClickListener(this);
        top_userRecord = (LinearLayout) topView.findViewById(R.id.userRecord);
        top_numberFriends = (TextView) topView.findViewById(R.id.numberFriends);
        top_numberAttention = (TextView) topView.findViewById(R.id.numberAttention);
        top_numberFans = (TextView) topView.findViewById(R.id.numberFans);
        friend = (TextView) topView.findViewById(R.id.friend);
        att = (TextView) topView.findViewById(R.id.att);
        fans = (TextView) topView.findViewById(R.id.fans);

        // 好友个数的布局
        ll_number_friends = (LinearLayout) topView.findViewById(R.id.ll_number_friends);
        ll_number_Attention = (LinearLayout) topView.findViewById(R.id.ll_number_Attention);
        ll_number_Fans = (LinearLayout) topView.findViewById(R.id.ll_number_Fans);

        // The record block, settings and the three count blocks all share the activity's onClick,
        // which dispatches on view id.
        top_userRecord.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        ll_number_friends.setOnClickListener(this);
        ll_number_Attention.setOnClickListener(this);
        ll_number_Fans.setOnClickListener(this);
        topView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拦截头部空白处的点击
            }
        });
    }

}
