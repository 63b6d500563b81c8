/*
 * Shows the friends' trends feed in an expandable list, first filled from a cached JSON page in
 * the local database and then refreshed from the server page by page. The HTTP handler turns each
 * page into ResultTrendsEntity items and appends them to the shared LinkedList that the adapter
 * reads. On page zero it instead clears the list, puts posts still waiting for upload from the
 * local table at the top, and caches the raw response again. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, edits the same list for local-add, upload-replace,
 * delete, reply and share events. The counters page, sum_page and addedLocal tie these paths
 * together.
 */
package com.renleren.doing.activity.lowest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.ChildActivity;
import com.renleren.doing.adapter.FriendsTrendsAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.DBCacheConfig;
import com.renleren.doing.localentity.DBCacheEntity;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTrendsListEntity;
import com.renleren.doing.util.CacheUtils;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the list's pull-to-refresh and load-more callbacks, onRefresh and onLoadMore, and
 * both of them request data through getData.
 */
public class FriendTrendsActivity extends ChildActivity implements XExpandableListView.IXListViewListener {

    private XExpandableListView listView;
    private Context context;
    private DbUtils db;
    private FriendsTrendsAdapter adapter;
    private PopWindowShareReview popWindow = null;
    private float clickLocationY = 0;
    /**
     * Set in onCreate to the second value from DrawUtil.getScreenSize minus 450 dp in pixels. For
     * example, 1920 with a density of 3 gives 1920 - 1350 = 570.
     */
    private float rollToY = 0;
    private float rollNeedY = 0;
    private boolean isInput = false;
    /**
     * Reset to "0" on refresh, then replaced by the server's "first_time" after each successful
     * page and sent with the next request.
     */
    private String first_time = "";
    /**
     * The next zero-based page to request. A value of 0 makes the response handler replace the
     * list rather than append to it.
     */
    private int page;
    /**
     * Total page count reported by the server or the cache. Load-more is turned off once page
     * reaches it.
     */
    private int sum_page;
    /**
     * Backing list shared with the adapter. addFirst places local and shared posts above server
     * items.
     */
    private LinkedList<ResultTrendsEntity> data;
    /**
     * Number of local pending posts at the head of data. addLocalTrends resumes from this index,
     * and the replace action only scans this many head entries.
     */
    private int addedLocal = 0;
    /**
     * Guards registration so that the receiver is registered and unregistered at most once per
     * instance.
     */
    private boolean isReg = false;
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_no_title);
        context = this;
        db = DbUtils.create(context);
        first_time = "0";
        page = 0;
        rollToY = DrawUtil.getScreenSize(context)[1] - DrawUtil.dp2px(context, 450);
        data = new LinkedList<>();
        // On API 33 and later, a receiver for non-system broadcasts needs an export flag, and
        // NOT_EXPORTED limits it to this app's broadcasts. Older versions instead require senders
        // to hold the app's BROADCAST permission.
        if (!isReg) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter("action_trends_frends");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, intentFilter, Manifest.permission.BROADCAST, null);
            }
            isReg = true;
        }
        try {
            // The cache row is keyed by type code and the current user id, so another account's
            // cached feed is not shown.
            if (db.tableIsExist(DBCacheEntity.class)) {
                DBCacheEntity cache = db.findFirst(Selector.from(DBCacheEntity.class)
                        .where("typeCode", "=", DBCacheConfig.TRENDS_FRIEND)
                        .and("u_id", "=", SharePerfenceUtils.getInstance(context).getU_id()));
                if (cache != null) {
                    JSONObject object = JSONObject.parseObject(cache.getJsonStr());
                    JSONArray array = object.getJSONArray("data");
                    // The cached JSON counts as page zero already shown, so page becomes 1 and
                    // load-more continues from the second page.
                    page++;
                    sum_page = object.getInteger("sum_page");
                    List<ResultTrendsEntity> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        ResultTrendsEntity entity = RecodeJson2EntityUtils.getTrendsEntity(array.getJSONObject(i));
                        list.add(entity);
                    }
                    data.addAll(list);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The adapter holds the same data list, so any change to data followed by notifyListview
        // updates the view.
        listView = (XExpandableListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new FriendsTrendsAdapter(this, data, listView, 0);
        listView.setAdapter(adapter);
        // Closes any open reply window on touch and returns false, so the list still scrolls and
        // handles the event itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.closeReplyWindow();
                return false;
            }
        });
        // Every group tap expands that group and consumes the click, so tapping a group does not
        // collapse it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                listView.expandGroup(groupPosition);
                return true;
            }
        });
        // Without a cache, page and sum_page are both 0, so load-more stays off until the first
        // response sets them.
        if (page == sum_page) {
            listView.setPullLoadEnable(false);
        }
        // Shows cached items at once, then starts a fresh page-zero request.
        notifyListview();
        onRefresh();
    }

    /**
     * Used by both refresh and load-more, and the current page value decides which one the
     * response handler performs. Filters come from saved preferences: sex, coordinates, province
     * and city.
     */
    private void getData() {
        SendTrendsListEntity entity = new SendTrendsListEntity();
        entity.setFirst_time(first_time);
        entity.setPage("" + page);
        entity.setSex(SharePerfenceUtils.getInstance(context).getSquareSex());
        entity.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
        entity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
        entity.setCountry("中国");
        entity.setProvince(SharePerfenceUtils.getInstance(context).getProvince());
        entity.setCity(SharePerfenceUtils.getInstance(context).getCity());
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/followOpt", "Follow-2", "Follow-2", entity, httpResponseHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onScreen() {
        super.onScreen();
    }

    @Override
    public void goneScreen() {
        super.goneScreen();
        adapter.closeReplyWindow();
    }

    @Override
    public void onRefresh() {
        // Resetting these makes the next response take the page-zero path, which clears the list
        // and rebuilds local entries.
        first_time = "0";
        page = 0;
        addedLocal = 0;
        // Only scrolls when the list has rows.
        if (listView.getAdapter().getCount() > 0) {
            listView.setSelection(0);
        }
        getData();
        // This receiver also gets this broadcast, but it has no branch for
        // "push_trends_read_friend" and ignores it.
        Intent intent = new Intent();
        intent.setAction("action_trends_frends");
        intent.putExtra("itemAction", "push_trends_read_friend");
        sendBroadcast(intent);
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page the last successful response left. A failed request does not
        // advance page, so the next attempt asks for the same page.
        getData();
    }

    private void loadEnd() {
        // Stops both indicators whichever one started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // Called before the result-code check, so the refresh and load-more indicators stop
            // for error codes too.
            loadEnd();
            String str = new String(bytes);
            JSONObject object = JSONObject.parseObject(str);
            // Code 0 is success. Codes 3 and 4 send the user to login, and any other code shows a
            // network error toast.
            switch (Utils.getPostResCode(context, str)) {
                case 0:
                    sum_page = object.getInteger("sum_page");
                    JSONArray array = object.getJSONArray("data");
                    first_time = object.getString("first_time");
                    // On page zero, old items are dropped and local pending posts are prepended
                    // again before server items are appended, so they stay on top.
                    if (page == 0) {
                        Utils.LogE(str);
                        data.clear();
                        addedLocal = 0;
                        addLocalTrends();
                    }
                    List<ResultTrendsEntity> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        ResultTrendsEntity entity = RecodeJson2EntityUtils.getTrendsEntity(array.getJSONObject(i));
                        // Each server item gets one extra Like whose headphoto_url is "num" added
                        // to its like list. Entries built by addLocalTrends do not get it.
                        Like like = new Like();
                        like.setHeadphoto_url("num");
                        entity.getData_value().getLike_array().add(like);
                        list.add(entity);
                    }
                    data.addAll(list);
                    notifyListview();
                    if (page == 0) {
                        // Only the page-zero response is cached, which matches onCreate treating
                        // the cache as the first page.
                        CacheUtils.savaNewStr(context, new DBCacheEntity(str, DBCacheConfig.TRENDS_FRIEND, SharePerfenceUtils.getInstance(context).getU_id()));
                        listView.setSelection(0);
                    }
                    // For example, with sum_page 3, the responses for pages 0, 1 and 2 leave page
                    // at 3 and load-more is switched off.
                    page++;
                    if (page >= sum_page) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
                default:
                    Utils.makeToast(context, "网络错误，请检查网络配置", listView);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            loadEnd();
            Utils.makeToast(context, "网络错误，请检查网络配置", listView);
        }
    };

    /**
     * Loads this user's rows with upDoing "0" and only_topic "0". Rows from index addedLocal
     * onward are built into feed items from saved profile data. Each item is added with addFirst,
     * so rows A, B, C starting at 0 end up ordered C, B, A with addedLocal at 3. A later call that
     * finds a fourth row D adds only D, on top.
     */
    public void addLocalTrends() {
        List<LocalTrendsEntity> localEntities = null;
        try {
            localEntities = db.findAll(Selector.from(LocalTrendsEntity.class)
                    .where("upDoing", "=", "0")
                    .and("uid", "like", SharePerfenceUtils.getInstance(context).getU_id())
                    .and("only_topic", "like", "0"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (localEntities == null || localEntities.size() == 0) {
            return;
        }
        int haveLocalNum = localEntities.size();

        for (int i = addedLocal; i < haveLocalNum; i++) {
            LocalTrendsEntity entity = localEntities.get(i);
            ResultTrendsEntity trendsEntity = new ResultTrendsEntity();
            Data_value data_value = new Data_value();
            // Uses the local row id until an action_local_replace broadcast supplies the server
            // record id.
            data_value.setRecord_id(entity.getId() + "");
            data_value.setRecord_uid(entity.getUid());
            data_value.setNickname(SharePerfenceUtils.getInstance(context).getNickName());
            PhotoEntity headPhoto = new PhotoEntity();
            headPhoto.setBig_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
            headPhoto.setSmall_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
            data_value.setHeadphoto_url(headPhoto);
            // Unix time in seconds at the moment of building the item, not when the post was
            // created.
            data_value.setTime((System.currentTimeMillis() / 1000) + "");
            data_value.setContent(StringUtils.encode64String(entity.getContent()));
            data_value.setLocation(entity.getLocation());
            data_value.setLongitude(entity.getLongitude());
            data_value.setLatitude(entity.getAtitude());
            data_value.setVideo_url(entity.getLocalVoide());
            data_value.setVideo_thumbnail(entity.getLocalVoidePhoto());
            data_value.setMsg_type(entity.getMsg_type());
            data_value.setVisible_type(entity.getVisible_type());
            // Visibility "0" allows forwarding ("1"), and every other visibility value gives "0".
            if (entity.getVisible_type().equals("0")) {
                data_value.setCan_forward("1");
            } else {
                data_value.setCan_forward("0");
            }
            data_value.setLike_count("0");
            data_value.setLike_array(new ArrayList<Like>());
            data_value.setIs_like("0");
            data_value.setReply_count("0");
            data_value.setReply_array(new ArrayList<ReplyEntity>());
            ArrayList<PhotoEntity> photoEntities = new ArrayList<>();
            List<String> photes = StringUtils.keyStr2Array(entity.getLocalPhoto());
            for (int j = 0; j < photes.size(); j++) {
                PhotoEntity photoEntity = new PhotoEntity();
                photoEntity.setBig_picture("file://" + photes.get(j));
                photoEntity.setSmall_picture("file://" + photes.get(j));
                photoEntities.add(photoEntity);
            }
            data_value.setPhoto_array(photoEntities);
            data_value.setIs_forward("0");
            data_value.setCan_delete("1");
            trendsEntity.setIsLocal(true);
            trendsEntity.setData_key(entity.getData_key());
            trendsEntity.setData_value(data_value);
            data.addFirst(trendsEntity);
            addedLocal++;
        }
        notifyListview();
        listView.setSelection(0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, and only if onCreate registered the receiver.
        if (isReg) {
            unregisterReceiver(myReceiver);
            isReg = false;
        }
        super.onDestroy();
    }

    /**
     * Called after every change to data. After notifying, it expands each group so that every
     * post's child rows are shown.
     */
    public void notifyListview() {
        adapter.notifyDataSetChanged();
        int len = adapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Returns the time of the top item, or "0" for an empty list. A top local post carries the
     * time it was built.
     */
    public String getLastTime() {
        String res = "0";
        if (data.size() != 0) {
            res = data.get(0).getData_value().getTime();
        }
        return res;
    }

    public void startRefresh() {
        listView.startRefresh();
    }

    /**
     * Reads the "data" extra as JSON into the given class. It returns null when the extra is
     * missing or does not parse, and callers then stop.
     */
    private <T> T parseExtra(Intent intent, Class<T> clazz) {
        String json = intent.getStringExtra("data");
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.clearAnimation();
            if (intent.getAction().equals("action_trends_frends")) {
                String act = intent.getStringExtra("itemAction");
                if (act == null) {
                    return;
                }
                if (act.equals("action_local_add")) {
                    addLocalTrends();
                } else if (act.equals("action_local_replace")) {
                    String data_key = intent.getStringExtra("data_key");
                    String record_id = intent.getStringExtra("record_id");
                    for (int i = 0; i < addedLocal && i < data.size(); i++) {
                        if (data.get(i).getData_key().equals(data_key)) {
                            data.get(i).setIsLocal(false);
                            data.get(i).getData_value().setRecord_id(record_id);
                            addedLocal--;
                            notifyListview();
                            break;
                        }
                    }
                } else if (act.equals("action_server_delete")) {
                    // The item is removed only when both position and key match, so a position
                    // that no longer lines up with the list removes nothing.
                    int pos = intent.getIntExtra("pos", -1);
                    String key = intent.getStringExtra("key");
                    if (pos >= 0 && pos < data.size() && data.get(pos).getData_key().equals(key)) {
                        data.remove(pos);
                        notifyListview();
                    }
                } else if (act.equals("reply")) {
                    // Rejects a missing reply and any group index outside data. Reply codes 4, 5
                    // and 6 append the reply, but the count below is raised for any code.
                    int group = intent.getIntExtra("group", 0);
                    int child = intent.getIntExtra("child", 0);
                    ReplyEntity reply = parseExtra(intent, ReplyEntity.class);
                    if (reply == null || group < 0 || group >= data.size()) {
                        return;
                    }
                    ArrayList<ReplyEntity> list = data.get(group).getData_value().getReply_array();
                    switch (intent.getIntExtra("reply", 0)) {
                        case 4:
                            list.add(reply);
                            data.get(group).getData_value().setReply_array(list);
                            break;
                        case 5:
                        case 6:
                            list.add(reply);
                            data.get(group).getData_value().setReply_array(list);
                            break;
                    }
                    // The count is stored as a string, so "2" is parsed and becomes "3".
                    data.get(group).getData_value().setReply_count((Integer.parseInt(data.get(group).getData_value().getReply_count()) + 1) + "");
                    notifyListview();
                } else if (act.equals("share")) {
                    // A shared post goes to the top marked local, and addedLocal is left
                    // unchanged.
                    ResultTrendsEntity entity = parseExtra(intent, ResultTrendsEntity.class);
                    if (entity == null) {
                        return;
                    }
                    entity.setIsLocal(true);
                    data.addFirst(entity);
                    notifyListview();
                } else if (act.equals("share_replace")) {
                    // Searches the whole list for the first item with the same data_key, then
                    // replaces its data_value and clears the local flag.
                    ResultTrendsEntity oldStatus = parseExtra(intent, ResultTrendsEntity.class);
                    if (oldStatus == null) {
                        return;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getData_key().equals(oldStatus.getData_key())) {
                            data.get(i).setIsLocal(false);
                            data.get(i).setData_value(oldStatus.getData_value());
                            notifyListview();
                            break;
                        }
                    }
                }
            }
        }
    }
}
