/*
 * Shows another user's profile page with three paged lists: their records, the people they follow,
 * and their fans. On creation it reads the target's doing number and id from the launching intent
 * and posts a profile request; the response fills the header view and, unless the user is
 * blacklisted, fires the three list requests. One XListView shows one list at a time, chosen by
 * `type`, which the header tabs switch. Pull-to-refresh resets every page counter and refetches
 * the profile, while load-more advances only the active list's page. A local receiver for
 * "homepage_black" applies remark and blacklist changes sent from another screen.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.adapter.HeHomepageAdpter;
import com.renleren.doing.adapter.HomepageListAdpter;
import com.renleren.doing.resultentity.ResultHomepageFirstData;
import com.renleren.doing.resultentity.ResultHomepageOtherData;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendAddFriendEntity;
import com.renleren.doing.sendentity.SendHomepageFirstEntity;
import com.renleren.doing.sendentity.SendHomepageOtherEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowSelectClass;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 功能：TA的主页
 */
public class HomePageOtherActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    private Context context;
    private XListView heXlist;
    private View topView;
    private LinearLayout hellback, hellimage;
    private TextView heNametext, heNumbertext;
    /**
     * Taken from the "doing" intent extra, then replaced by the server's value once a
     * non-blacklisted profile arrives; it may be empty if the page was opened by id only.
     */
    private String Doing = "";//doing号
    /**
     * Sent as vistor_uid in every profile and list request; setViewValue overwrites it with the
     * server's vistor_id so later paging uses the id the server returned.
     */
    private String HeID = "";//vistor_uid->用户ID
    /**
     * Active tab: 0 records, 1 follows, 2 fans. It picks the branch in onLoadMore and is set only
     * by the tab clicks in onClick.
     */
    private int type = 0;
    /**
     * Millisecond timestamp string sent with every page request as the paging anchor; it is set in
     * onCreate and renewed in onRefresh, so all pages of one load share it.
     */
    private String First_time = "";
    /**
     * The three lists are shared with their adapters, so they are cleared and appended in place
     * and then followed by notifyDataSetChanged.
     */
    private ArrayList<ResultHomepageFirstData.Data> attData = new ArrayList<>();
    private ArrayList<ResultHomepageFirstData.Data> fansData = new ArrayList<>();
    private ArrayList<ResultTrendsEntity> recodeData = new ArrayList<>();
    /**
     * Page counters, one per list. A response that arrives while the counter is 0 clears the list
     * before appending, which is how a refresh replaces old rows.
     */
    private int recodePage = 0;
    private int attPage = 0;
    private int fansPage = 0;
    /**
     * Reused by both the fans and follows handlers; each successful response overwrites it, and
     * only its getData() list is read.
     */
    private ResultHomepageFirstData entity=new ResultHomepageFirstData();
    /**
     * Null until the first profile response succeeds; onClick returns early on everything but back
     * while it is null.
     */
    private ResultHomepageOtherData otherData;

    private ImageView userHeadPhoto;
    private TextView userName, ownness, imageAdd, userIntroduce;
    private LinearLayout imageMessage;
    private LinearLayout llNumberFriends,llNumberAttention,llNumberFans;
    private TextView numberAttention,numberFriends,numberFans,att,record, fans;

    private HeHomepageAdpter recodeAdapter;
    private HomepageListAdpter attAdapter,fansAdapter;


    /**
     * Profile response: code 0 parses the "data" string into otherData and redraws the header,
     * which in turn starts the list requests. Codes 3 and 4 send the user to login, and any other
     * code shows a network-error toast.
     */
    AsyncHttpResponseHandler handlerUserInfo = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // Both refresh and load-more indicators are stopped first, so the spinner ends
            // whatever the result code is.
            loadEnd();
            String res = new String(bytes);
            Utils.LogE(res);
            JSONObject jsonObject = JSONObject.parseObject(res);
            int code = Utils.getPostResCode(getApplicationContext(), res);
            switch (code) {
                case 0:
                    String data=jsonObject.getString("data");
                    otherData= JSONObject.parseObject(data, ResultHomepageOtherData.class);
                    setViewValue();
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;

                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            loadEnd();
            Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
        }
    };

    /**
     * Records response: each element of the "data" array is converted by RecodeJson2EntityUtils
     * into a ResultTrendsEntity, and the batch is appended after an optional clear for page 0.
     */
    AsyncHttpResponseHandler handlerRecode = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            loadEnd();
            String json = new String(bytes);

            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
            int code = Utils.getPostResCode(getApplicationContext(), json);
            switch (code) {
                case 0:
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (recodePage == 0) {
                        recodeData.clear();
                    }
                    List<ResultTrendsEntity> exampleBeen = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(jsonArray.getJSONObject(i));
                        exampleBeen.add(bean);
                    }
                    recodeData.addAll(exampleBeen);
                    recodeAdapter.notifyDataSetChanged();
                    // Load-more stays on while fewer rows are held than record_count. Example:
                    // record_count "25", and two responses of 10 rows give 20 < 25, so it stays
                    // enabled; a third response bringing 5 gives 25, so it is disabled. With
                    // otherData still null it is disabled.
                    if (otherData != null && recodeData.size() < Integer.parseInt(otherData.getRecord_count())) {
                        heXlist.setPullLoadEnable(true);
                    } else {
                        heXlist.setPullLoadEnable(false);
                    }
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // Only the load-more indicator is stopped here, and the page counter keeps its
            // advanced value.
            heXlist.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
        }
    };


    /**
     * Fans response: the whole JSON object is re-parsed as ResultHomepageFirstData, and its data
     * list is appended to fansData.
     */
    AsyncHttpResponseHandler handlerFans = new AsyncHttpResponseHandler() {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            heXlist.stopLoadMore();
            String json = new String(bytes);
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
            int code = Utils.getPostResCode(getApplicationContext(), json);
            switch (code) {
                case 0:

                    String data=jsonObject.toString();
                    entity= JSONObject.parseObject(data, ResultHomepageFirstData.class);

                    if (fansPage == 0) {
                        fansData.clear();
                    }
                    fansData.addAll(entity.getData());
                    fansAdapter.notifyDataSetChanged();
                        // Same rule as the records list, but against fans_count: more pages are
                        // offered only while the loaded fans number fewer than the server's total.
                        if(fansData.size()<Integer.parseInt(otherData.getFans_count())){
                            heXlist.setPullLoadEnable(true);
                        }else {
                            heXlist.setPullLoadEnable(false);
                        }
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            heXlist.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
        }
    };
    /**
     * Follows response, handled like the fans one but counted against follow_and_friend_count.
     */
    AsyncHttpResponseHandler handlerAtt = new AsyncHttpResponseHandler() {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            heXlist.stopLoadMore();
            String json = new String(bytes);
            // The refresh indicator is stopped here only when the follows tab is showing;
            // load-more was already stopped above.
            if (type == 1) {
                loadEnd();
            }
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
            int code = Utils.getPostResCode(getApplicationContext(), json);
            switch (code) {
                case 0:

                    String data=jsonObject.toString();
                    entity= JSONObject.parseObject(data, ResultHomepageFirstData.class);

                    if (attPage == 0) {
                        attData.clear();
                    }
                    attData.addAll(entity.getData());
                    attAdapter.notifyDataSetChanged();
                    if(attData.size()<Integer.parseInt(otherData.getFollow_and_friend_count())){
                        heXlist.setPullLoadEnable(true);
                    }else {
                        heXlist.setPullLoadEnable(false);
                    }
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            heXlist.stopLoadMore();
            Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
        }
    };

    /**
     * Registers the blacklist receiver, reads the intent extras, inflates the views, starts the
     * profile request and builds the three adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoingApp.getInstance().addActiivty(this);
        context = this;
        // isReg keeps the receiver from being registered twice and tells onDestroy whether it
        // needs unregistering.
        if(!isReg){
            myReceiver = new MyReceiver();
            IntentFilter filter=new IntentFilter("homepage_black");
            // From API 33, a runtime-registered receiver must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions use the
            // overload that requires senders to hold the given permission.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
            }
            isReg=true;
        }
        Intent intent = getIntent();
        // A missing extra leaves the field as the empty string, and that empty value is what gets
        // sent to the server.
        if (intent.hasExtra("doing")) {
            Doing = intent.getStringExtra("doing");
        }
        if (intent.hasExtra("id")) {
            HeID = intent.getStringExtra("id");
        }

        setContentView(R.layout.activity_hehomepage);
        findViews();
        // The anchor is set before the profile request so that the list requests started from its
        // response reuse it.
        First_time = System.currentTimeMillis() + "";
        // The request is asynchronous. Its handler is created on the main thread and posts back
        // there, so the response is handled after onCreate has finished building the adapters
        // below.
        getData();
        // Replaced before recodeAdapter is built on the next lines, so the adapter and the records
        // handler share this new instance.
        recodeData = new ArrayList<>();
        // topView is the profile header; it is attached once and stays above the list while
        // onClick swaps adapters.
        heXlist.addHeaderView(topView);
        attAdapter = new HomepageListAdpter(context, attData);
        fansAdapter = new HomepageListAdpter(context, fansData);
        recodeAdapter = new HeHomepageAdpter(this, recodeData, heXlist);
        heXlist.setAdapter(recodeAdapter);
        // Load-more starts enabled; each list handler then enables or disables it from the loaded
        // size and the server's count.
        heXlist.setPullLoadEnable(true);
        heXlist.setXListViewListener(this);
    }

    /**
     * Profile request with action tag "Homepage-2", identifying the user by doing number and uid,
     * either of which may be empty.
     */
    private void getData() {
        SendHomepageOtherEntity otherEntity = new SendHomepageOtherEntity();
        otherEntity.setVistor_doing(Doing);
        otherEntity.setVistor_uid(HeID);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt",
                "Homepage-2", "Homepage-2", otherEntity, handlerUserInfo);
    }

    /**
     * Records page request (tag "Homepage-7"), using the current recodePage and the shared
     * First_time anchor.
     */
    private void getRecodeData() {
        String DoingType = "Homepage-7";
        SendHomepageFirstEntity sendRecode = new SendHomepageFirstEntity();
        sendRecode.setVistor_uid(HeID);
        sendRecode.setPage(recodePage + "");
        sendRecode.setFirst_time(First_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", DoingType, DoingType, sendRecode, handlerRecode);
    }

    /**
     * Follows page request (tag "Homepage-5"), paged by attPage.
     */
    private void getAttData() {
        String DoingType = "Homepage-5";
        SendHomepageFirstEntity sendRecode = new SendHomepageFirstEntity();
        sendRecode.setVistor_uid(HeID);
        sendRecode.setPage(attPage + "");
        sendRecode.setFirst_time(First_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", DoingType, DoingType, sendRecode, handlerAtt);
    }

    /**
     * Fans page request (tag "Homepage-6"), paged by fansPage.
     */
    private void getFansData() {
        String DoingType = "Homepage-6";
        SendHomepageFirstEntity sendRecode = new SendHomepageFirstEntity();
        sendRecode.setVistor_uid(HeID);
        sendRecode.setPage(fansPage + "");
        sendRecode.setFirst_time(First_time);
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.10:8000/user/homepageOpt", DoingType, DoingType, sendRecode, handlerFans);
    }

    /**
     * Title-bar views come from the activity layout, while the profile header views come from a
     * separately inflated layout with no parent. Every clickable view here is routed to onClick.
     */
    private void findViews() {
        heNametext = (TextView) findViewById(R.id.he_nametext);
        heNumbertext = (TextView) findViewById(R.id.he_Numbertext);
        hellback = (LinearLayout) findViewById(R.id.he_ll_back);
        hellimage = (LinearLayout) findViewById(R.id.he_ll_more);
        heXlist = (XListView) findViewById(R.id.he_xlist);


        // Inflated with a null parent so it can be handed to addHeaderView later.
        topView = LayoutInflater.from(this).inflate(R.layout.activity_hehomepage_top, null);
        userHeadPhoto = (ImageView) topView.findViewById(R.id.userHeadPhoto);
        userName = (TextView) topView.findViewById(R.id.userName);
        ownness = (TextView) topView.findViewById(R.id.ownness);
        imageAdd = (TextView) topView.findViewById(R.id.image_add);
        imageMessage = (LinearLayout) topView.findViewById(R.id.image_message);
        userIntroduce = (TextView) topView.findViewById(R.id.userIntroduce);
        llNumberFriends = (LinearLayout) topView.findViewById(R.id.ll_numberFriends);

        numberFriends = (TextView) topView.findViewById(R.id.numberFriends);
        record = (TextView) topView.findViewById(R.id.record);
        llNumberAttention = (LinearLayout) topView.findViewById(R.id.ll_numberAttention);
        numberAttention = (TextView) topView.findViewById(R.id.numberAttention);
        att = (TextView) topView.findViewById(R.id.att);
        llNumberFans = (LinearLayout) topView.findViewById(R.id.ll_numberFans);
        numberFans = (TextView) topView.findViewById(R.id.numberFans);
        fans = (TextView) topView.findViewById(R.id.fans);

        imageAdd.setOnClickListener(this);
        imageMessage.setOnClickListener(this);
        heNametext.setOnClickListener(this);
        heNumbertext.setOnClickListener(this);
        hellback.setOnClickListener(this);
        hellimage.setOnClickListener(this);
        llNumberFriends.setOnClickListener(this);
        llNumberAttention.setOnClickListener(this);
        llNumberFans.setOnClickListener(this);
    }

    /**
     * Only the profile is refetched here. setViewValue then requests page 0 of all three lists
     * (unless the user is blacklisted), and those page-0 responses clear the stale rows.
     */
    @Override
    public void onRefresh() {
        First_time = System.currentTimeMillis() + "";
        recodePage = 0;
        attPage = 0;
        fansPage = 0;
        getData();
    }

    /**
     * The active list's counter is advanced before its request. Example: on the follows tab with
     * attPage 0, it becomes 1 and getAttData asks for page "1".
     */
    @Override
    public void onLoadMore() {

        switch (type) {
            case 0:
                recodePage++;
                getRecodeData();
                break;
            case 1:
                attPage++;
                getAttData();
                break;
            case 2:
                fansPage++;
                getFansData();
                break;
            default:
                break;
        }
    }

    /**
     * Routes clicks for back, the settings screen, follow/friend changes, chat, and the three tab
     * switches.
     */
    @Override
    public void onClick(View v) {
        // Until the profile has loaded, the branches below would read a null otherData, so only
        // back is allowed through.
        if (otherData == null && v.getId() != R.id.he_ll_back) {
            return;
        }
        switch (v.getId()) {
            case R.id.he_ll_back:
                finish();
                break;
            case R.id.he_ll_more:
                // The whole profile is passed as a JSON string under "data" to the settings
                // screen.
                Intent intent = new Intent(this, SetOtherActivity.class);
                String data = JSON.toJSONString(otherData);
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            case R.id.image_add://关注、加好友或取消关注

                // friend_type is read as two characters: the first is this user's side, which is
                // handed to the popup as the current state; the second is the other side's, which
                // is kept to rebuild friend_type after a change.
                final String my = otherData.getFriend_type().substring(0, 1);
                final String other = otherData.getFriend_type().substring(1, 2);
                Utils.LogE(my + "\t" + other);
                PopWindowSelectClass popWindowSelectClass = new PopWindowSelectClass(context, v);
                popWindowSelectClass.setState(my);
                // A non-empty selection means follow ("0") or add as friend (any other value); an
                // empty selection means unfollow. The button and otherData are updated locally
                // before the request is sent.
                popWindowSelectClass.setByWhatListener(new PopWindowSelectClass.ByWhatListener() {
                    @Override
                    public void onByWhat(String selectedClass, int lock) {
                        if (selectedClass.length() > 0) {
                            imageAdd.setBackgroundResource(R.drawable.shape_cancel_delect);
                            imageAdd.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                            hellimage.setVisibility(View.VISIBLE);
                            // Example: friend_type "02" and selection "0" give type "1" and
                            // friend_type "02"; selection "1" gives type "2" and friend_type "12".
                            // In both cases addOrAtt is then posted with the lock flag.
                            if (selectedClass.equals("0")) {
                                if (other.equals("2")) {
                                    imageAdd.setText("已关注");
                                } else {
                                    imageAdd.setText("已关注");
                                }
                                otherData.setType("1");
                                otherData.setFriend_type("0" + other);
                            } else {
                                if (other.equals("1")) {
                                    imageAdd.setText("我的好友");
                                } else {
                                    imageAdd.setText("我的好友");
                                }
                                otherData.setType("2");
                                otherData.setFriend_type("1" + other);
                            }
                            addOrAtt(selectedClass, lock, otherData.getVistor_id());
                        } else {
                            // Unfollow path: the more button is hidden, friend_type becomes "2"
                            // plus the other side's character, is_follow becomes "0", and the
                            // removal request is posted.
                            hellimage.setVisibility(View.GONE);
                            imageAdd.setText("+加关注");
                            imageAdd.setTextColor(getResources().getColor(R.color.white));
                            imageAdd.setBackgroundResource(R.drawable.shape_btn);
                            otherData.setType("");
                            otherData.setFriend_type("2" + other);
                            otherData.setIs_follow("0");
                            deleeteAtt();
                        }
                    }
                });
                popWindowSelectClass.show();
                break;
            case R.id.image_message://进入聊天
                // Chat is opened with the target's id, nickname and small head photo URL.
                Intent intentS = new Intent(context, ChatActivity.class);
                intentS.putExtra("id", otherData.getVistor_id());
                intentS.putExtra("nick", otherData.getNickname());
                intentS.putExtra("photo", otherData.getHeadphoto_url().getSmall_picture());
                context.startActivity(intentS);
                break;
            // Records tab: highlights its counter, swaps in the records adapter, and enables
            // load-more only while fewer rows are held than record_count.
            case R.id.ll_numberFriends://记录
                type = 0;
                numberFriends.setTextColor(getResources().getColor(R.color.black));
                record.setTextColor(getResources().getColor(R.color.black));
                numberAttention.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                att.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                numberFans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                fans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                heXlist.setAdapter(recodeAdapter);
                heXlist.setBackgroundColor(getResources().getColor(R.color.bg_color));
                if(recodeData.size()<Integer.parseInt(otherData.getRecord_count())){
                    heXlist.setPullLoadEnable(true);
                }else {
                    heXlist.setPullLoadEnable(false);
                }
                break;
            // Follows tab: same pattern, using attAdapter and follow_and_friend_count.
            case R.id.ll_numberAttention://关注
                type = 1;
                numberFriends.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                record.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                numberAttention.setTextColor(getResources().getColor(R.color.black));
                att.setTextColor(getResources().getColor(R.color.black));
                numberFans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                fans.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                heXlist.setAdapter(attAdapter);
                heXlist.setBackgroundColor(getResources().getColor(R.color.white));
                if (attData.size()<Integer.parseInt(otherData.getFollow_and_friend_count())){
                    heXlist.setPullLoadEnable(true);
                }else {
                    heXlist.setPullLoadEnable(false);
                }
                break;
            // Fans tab: same pattern, using fansAdapter and fans_count.
            case R.id.ll_numberFans://粉丝
                type = 2;
                numberFriends.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                record.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                numberAttention.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                att.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                numberFans.setTextColor(getResources().getColor(R.color.black));
                fans.setTextColor(getResources().getColor(R.color.black));
                heXlist.setAdapter(fansAdapter);
                heXlist.setBackgroundColor(getResources().getColor(R.color.white));
                if (fansData.size()<Integer.parseInt(otherData.getFans_count())){
                    heXlist.setPullLoadEnable(true);
                }else {
                    heXlist.setPullLoadEnable(false);
                }
                break;
        }
        // Runs after every branch, including back and the popup cases: load-more is then set by
        // whether the list's adapter reports fewer than 10 items, replacing what the tab branch
        // decided.
        if(heXlist.getAdapter().getCount()<10){
            heXlist.setPullLoadEnable(false);
        }else {
            heXlist.setPullLoadEnable(true);
        }
    }


    /**
     * Posts the "Friend-2" action with only the target's uid. Results are ignored except codes 3
     * and 4, which lead to login; failures are silent.
     */
    private void deleeteAtt() {
        SendAddFriendEntity AddFriendData = new SendAddFriendEntity();
        AddFriendData.setFriend_uid(otherData.getVistor_id());
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/friend/friendOpt", "Friend-2",
                "Friend-2", AddFriendData, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String res = new String(bytes);
                        JSONObject jsonObject = JSONObject.parseObject(res);
                        int code = Utils.getPostResCode(context, res);
                        switch (code) {
                            case 0:

                                break;
                            case 3:
                            case 4:
                                Utils.goLogin(context);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
    }

    /**
     * Posts the "Friend-1" action with the target uid, the selected type, an empty remark, and the
     * lock value as a string for is_private.
     */
    private void addOrAtt(final String selectedClass, final int lock, final String id) {
        SendAddFriendEntity AddFriendData = new SendAddFriendEntity();
        AddFriendData.setFriend_uid(id);
        AddFriendData.setType(selectedClass);
        AddFriendData.setRemarks("");
        AddFriendData.setIs_private(lock + "");
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/friend/friendOpt", "Friend-1",
                "Friend-1", AddFriendData, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String res = new String(bytes);
                        JSONObject jsonObject = JSONObject.parseObject(res);
                        int code = Utils.getPostResCode(context, res);
                        switch (code) {
                            case 0:
                            // -2001 is handled like success: no toast and no state change.
                            case -2001:
                                break;
                            case 3:
                            case 4:
                                Utils.goLogin(context);
                                break;
                            default:
                                Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Utils.makeToast(context, "网络错误，请检查网络配置", heXlist);
                    }
                });
    }


    /**
     * Stops both list indicators; the profile and records handlers call this.
     */
    private void loadEnd(){
        heXlist.stopRefresh();
        heXlist.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onCreate registered, so a second onDestroy path cannot unregister
        // twice.
        if(isReg){
            unregisterReceiver(myReceiver);
            isReg=false;
        }
        super.onDestroy();
    }

    private boolean isReg=false;
    private MyReceiver myReceiver;
    /**
     * Handles "homepage_black" broadcasts carrying a "remark" string and a "black" flag.
     */
    class  MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("homepage_black")){
                String remark=intent.getStringExtra("remark");
                boolean black=intent.getBooleanExtra("black",false);
                // The title is rewritten only when the remark differs from the stored one; remarks
                // are stored encoded and shown through decode64String.
                if(!remark.equals(otherData.getRemarks())){
                    otherData.setRemarks(remark);
                    heNametext.setText(StringUtils.decode64String(otherData.getRemarks()));
                }
                // Blacklisting marks is_black "1" and zeroes the three counts, then redraws
                // through setViewValue, which takes the blacklist branch and empties all three
                // lists.
                if(black){
                    otherData.setIs_black("1");
                    otherData.setRecord_count("0");
                    otherData.setFollow_and_friend_count("0");
                    otherData.setFans_count("0");
                    setViewValue();
                }
            }
        }
    }


    /**
     * Fills the header from otherData, which must be non-null. If the user is not blacklisted it
     * also starts all three list requests; otherwise it disables the follow and chat buttons and
     * clears the lists.
     */
    private void setViewValue(){

        heNametext.setText(StringUtils.decode64String(otherData.getRemarks()));
        heNumbertext.setText("doing号 "+otherData.getDoing());
        Utils.setHeadImage(otherData.getHeadphoto_url().getSmall_picture(), userHeadPhoto);
        // Tapping the small head photo opens the big-picture popup with one image, the big photo
        // URL, at index 0.
        userHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> strings = new ArrayList<>();
                strings.add(otherData.getHeadphoto_url().getBig_picture());
                PopWindowShowBigPic picShow = new PopWindowShowBigPic(context, view, strings, 0,false);
                picShow.show();
            }
        });
        // When province and city are the same, the location is shown once instead of being
        // repeated.
        if (otherData.getProvince().equals(otherData.getCity())) {
            userName.setText(otherData.getProvince());
        } else {
            userName.setText(otherData.getProvince() + " " + otherData.getCity());
        }
        ownness.setVisibility(View.VISIBLE);
        // Sex "男" (male) picks the man badge; any other value, including empty, picks the woman
        // badge.
        if (otherData.getSex().equals("男")) {
            ownness.setBackgroundResource(R.drawable.shape_man);
        } else {
            ownness.setBackgroundResource(R.drawable.shape_woman);
        }
        // Relationship code "0" to "3" maps to secret, single, in love and married; any other
        // value leaves the label empty.
        String ownnessLabel = "";
        if (otherData.getOwnness().equals("0")) {
            ownnessLabel = "保密";
        } else if (otherData.getOwnness().equals("1")) {
            ownnessLabel = "单身";
        } else if (otherData.getOwnness().equals("2")) {
            ownnessLabel = "热恋中";
        } else if (otherData.getOwnness().equals("3")) {
            ownnessLabel = "已婚";
        }
        ownness.setText(ownnessLabel);
        String introduce = StringUtils.decode64String(otherData.getIntroduce());
        // An empty decoded introduction is replaced by a placeholder saying the user left nothing.
        if (introduce.length() == 0 || introduce.equals("")) {
            userIntroduce.setText("这个家伙很懒，什么都没留下");
        } else {
            userIntroduce.setText(introduce);
        }
        // The first counter shows the record count; it sits in the records tab, whose container is
        // named for friends.
        numberFriends.setText(otherData.getRecord_count());
        numberAttention.setText(otherData.getFollow_and_friend_count());
        numberFans.setText(otherData.getFans_count());

        // Only a non-blacklisted profile adopts the server's id and doing number and starts the
        // list requests; after onRefresh these are the page-0 calls that replace the old rows.
        if(otherData.getIs_black().equals("0")){
            HeID=otherData.getVistor_id();
            Doing = otherData.getDoing();
            // is_follow "0" shows the follow button; otherwise the label comes from friend_type.
            if(otherData.getIs_follow().equals("0")){
                //未关注
                imageAdd.setBackgroundResource(R.drawable.shape_btn);
                imageAdd.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                imageAdd.setText("+加关注");
                hellimage.setVisibility(View.GONE);
            }else {
                //已关注
                imageAdd.setBackgroundResource(R.drawable.shape_cancel_delect);
                imageAdd.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
                hellimage.setVisibility(View.VISIBLE);

                // A first character of "1" shows the friend label and "0" shows the followed
                // label; friend_type values not listed here keep whatever text the button had.
                if (otherData.getFriend_type().equals("11")) {
                    imageAdd.setText("我的好友");
                } else if (otherData.getFriend_type().equals("10") || otherData.getFriend_type().equals("12")) {
                    imageAdd.setText("我的好友");
                } else if (otherData.getFriend_type().equals("01") || otherData.getFriend_type().equals("00")) {
                    imageAdd.setText("已关注");
                } else if (otherData.getFriend_type().equals("02")) {
                    imageAdd.setText("已关注");
                }
            }
            getRecodeData();
            getAttData();
            getFansData();
        }else {
            //黑名单
            imageAdd.setBackgroundResource(R.drawable.shape_cancel_delect);
            imageAdd.setTextColor(getResources().getColor(R.color.grey_txt_line_color));
            imageAdd.setText("+加关注");
            imageAdd.setClickable(false);
            imageAdd.setFocusableInTouchMode(false);
            imageAdd.setFocusable(false);
            imageMessage.setClickable(false);
            imageMessage.setFocusableInTouchMode(false);
            imageMessage.setFocusable(false);
            hellimage.setVisibility(View.GONE);
            // The lists are cleared in place and every adapter is notified, so whichever tab is
            // showing empties at once.
            attData.clear();
            fansData.clear();
            recodeData.clear();
            recodeAdapter.notifyDataSetChanged();
            attAdapter.notifyDataSetChanged();
            fansAdapter.notifyDataSetChanged();
        }
    }
}
