/*
 * Shows a paged, expandable list of trend items, first filled from a per-user database cache of
 * page one and then from POST requests. onCreate restores the cached page, sets this activity as
 * the list's pull-refresh and load-more listener, and requests page one only when the cache gave
 * nothing. getData sends the current page and first_time cursor. The response handler appends
 * items, advances page and toggles load-more against sum_page, and a page-one response also
 * overwrites the cache. A broadcast receiver, registered in onCreate and released in onDestroy,
 * adds replies to loaded items and re-expands the list.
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
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTrendsListEntity;
import com.renleren.doing.util.CacheUtils;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class AttentionTrendsActivity extends ChildActivity implements XExpandableListView.IXListViewListener {
    private DbUtils db;
    private Context context;
    /**
     * page counts the pages already loaded and is sent as the next page index; 0 means the next
     * response replaces the list. sum_page is the page total from the last cache or server
     * response.
     */
    private int page, sum_page;
    private FriendsTrendsAdapter adapter;
    private XExpandableListView listView;
    /**
     * Passed to the adapter in onCreate; the response handler and the receiver change it and then
     * call notifyListview.
     */
    private LinkedList<ResultTrendsEntity> data;
    private PopWindowShareReview popWindow = null;

    private MyReceiver myReceiver;

    /**
     * Y of the last ACTION_DOWN that reached onTouchEvent.
     */
    private float clickLocationY = 0;
    //点击要呈现在屏幕上的，item的高度
    private float rollToY = 0;
    //点击后，listview应该滚动到的距离
    private float rollNeedY = 0;
    private boolean isInput = false;
    /**
     * Cursor returned in each successful response and sent back on the next request; reset to "0"
     * before every refresh.
     */
    private String first_time = "";

    /**
     * Guards registration so that onDestroy unregisters only a receiver that was actually
     * registered.
     */
    private boolean isReg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_no_title);
        context = this;
        db = DbUtils.create(context);
        first_time = "0";
        page = 0;

        // Screen height minus 450dp in pixels. For example, with a 1920px screen and dp2px
        // returning 1350, rollToY is 570.
        rollToY = DrawUtil.getScreenSize(context)[1] - DrawUtil.dp2px(context, 450f);

        data = new LinkedList<>();

        if (!isReg) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter("action_trends_att");
            // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Earlier
            // versions instead require senders to hold the app's BROADCAST permission.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
            }
            isReg = true;
        }

        //读取缓存中的第一页数据
        try {
            // The cache row is keyed by type code and current user id, so each user has their own
            // cached first page. A DbException just leaves the list empty.
            if (db.tableIsExist(DBCacheEntity.class)) {
                DBCacheEntity dbCacheEntity = db.findFirst(Selector.from(DBCacheEntity.class).where("typeCode", "=",
                        DBCacheConfig.TRENDS_ATT).and("u_id", "=", SharePerfenceUtils.getInstance(context).getU_id()));
                if (dbCacheEntity != null) {
                    JSONObject objectMore = JSONObject.parseObject(dbCacheEntity.getJsonStr());
                    JSONArray arrayData = objectMore.getJSONArray("data");
                    // After a cache hit page becomes 1, so the next load-more asks for the second
                    // page.
                    page++;//加载了第一页的数据
                    sum_page = objectMore.getInteger("sum_page");
                    List<ResultTrendsEntity> listData = new ArrayList<>();
                    for (int i = 0; i < arrayData.size(); i++) {
                        listData.add(RecodeJson2EntityUtils.getTrendsEntity(arrayData.getJSONObject(i)));
                    }
                    data.addAll(listData);
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        listView = (XExpandableListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new FriendsTrendsAdapter(this, data, listView, 1);
        listView.setAdapter(adapter);
        // With no cache, page and sum_page are both still 0, so load-more stays off until a
        // response sets sum_page. A cached single page (sum_page 1) also leaves it off.
        if (page == sum_page) {
            listView.setPullLoadEnable(false);
        }
        notifyListview();

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //关闭回复窗口
                adapter.closeReplyWindow();
                // Returning false lets the list still handle the touch for scrolling and clicks.
                return false;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Expanding and consuming the click keeps groups open, since the default handler
                // would collapse an expanded group.
                listView.expandGroup(groupPosition);
                return true;
            }
        });

        // Only an empty list triggers a network load at start; cached data is shown without an
        // automatic refresh.
        if (data.size() == 0) {
            onRefresh();
        }
    }

    private void getData() {
        SendTrendsListEntity sendEntity = new SendTrendsListEntity();
        // page and first_time are read at call time, so onRefresh must reset them before calling.
        sendEntity.setFirst_time(first_time);
        sendEntity.setPage(page + "");
        sendEntity.setSex(SharePerfenceUtils.getInstance(context).getSquareSex());
        sendEntity.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
        sendEntity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
        sendEntity.setCountry("\u4e2d\u56fd");
        sendEntity.setProvince(SharePerfenceUtils.getInstance(context).getProvince());
        sendEntity.setCity(SharePerfenceUtils.getInstance(context).getCity());

        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/followOpt", "Follow-1", "Follow-1", sendEntity, httpResponseHandler);

    }

    AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            loadEnd();
            // Decoded with the platform default charset.
            String jsonStr = new String(bytes);
            JSONObject object = JSONObject.parseObject(jsonStr);
            // Result 0 updates the list, 3 and 4 send the user to login, and any other code shows
            // the error toast.
            switch (Utils.getPostResCode(context, jsonStr)) {
                case 0:
                    sum_page = object.getInteger("sum_page");
                    JSONArray array = object.getJSONArray("data");
                    first_time = object.getString("first_time");
                    // page 0 means this response answers a refresh. It replaces the cached first
                    // page and the current list instead of being appended.
                    if (page == 0) {
                        //将从网络读取的第一页数据放入缓存
                        CacheUtils.savaNewStr(context, new DBCacheEntity(jsonStr, DBCacheConfig.TRENDS_ATT, SharePerfenceUtils.getInstance(context).getU_id()));
                        data.clear();
                    }
                    List<ResultTrendsEntity> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(array.getJSONObject(i));
                        // Each item gets an extra Like with head photo url "num", added after the
                        // likes parsed from the response.
                        Like like = new Like();
                        like.setHeadphoto_url("num");
                        bean.getData_value().getLike_array().add(like);
                        list.add(bean);
                    }
                    data.addAll(list);
                    notifyListview();
                    // page advances only on success. For example, with sum_page 3, load-more stays
                    // on while page is 1 or 2 and turns off when it reaches 3.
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
                    loadEnd();
                    Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", listView);
                    break;
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            loadEnd();
            Utils.makeToast(context, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e", listView);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickLocationY = event.getY();
                rollNeedY = clickLocationY - rollToY;//需要listview滚动的距离
                listView.scrollTo(0, (int) rollNeedY);
                break;
        }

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
        // Resetting both values makes the response take the page-0 branch: it clears the list and
        // rewrites the cache.
        first_time = "0";
        page = 0;
        getData();
        // The request is asynchronous, so this scrolls the old rows to the top. The check skips
        // the call when the adapter is empty.
        if (listView.getAdapter().getCount() > 0) {
            listView.setSelection(0);
        }
        // Notifies receivers of action_trends_frends with itemAction push_trends_read_att after
        // each refresh starts.
        Intent castIntent = new Intent();
        castIntent.setAction("action_trends_frends");
        castIntent.putExtra("itemAction", "push_trends_read_att");
        sendBroadcast(castIntent);
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    /**
     * Called on every response, success or failure, to stop whichever refresh or load-more
     * indicator is showing.
     */
    private void loadEnd() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        if (isReg) {
            unregisterReceiver(myReceiver);
            isReg = false;
        }
        super.onDestroy();
    }


    //刷新多级listview，并展开所有分组
    public void notifyListview() {

        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // Every group is expanded after each change, so newly added items also appear open.
        int groupCount = adapter.getGroupCount();
        for (int j = 0; j < groupCount; j++) {
            listView.expandGroup(j);
        }

    }

    /**
     * Returns the time string of the first item in the list, or "0" when the list is empty.
     */
    public String getLastTime() {
        String last_time = "0";
        if (data.size() != 0) {
            last_time = data.get(0).getData_value().getTime();
        }
        return last_time;
    }

    public void startRefresh() {
        listView.startRefresh();
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            listView.clearAnimation();
            if (intent.getAction().equals("action_trends_att")) {

                String action = intent.getStringExtra("itemAction");
                if ("reply".equals(action)) {
                    int group = intent.getIntExtra("group", 0);
                    int child = intent.getIntExtra("child", 0);
                    // Out-of-range group indexes are dropped so data.get cannot throw; a missing
                    // extra defaults to 0.
                    if (group < 0 || group >= data.size()) {
                        return;
                    }
                    // The reply arrives as JSON in the data extra and is parsed by fastjson into a
                    // ReplyEntity.
                    ReplyEntity replyEntity = JSON.parseObject(intent.getStringExtra("data"), ReplyEntity.class);

                    ArrayList<ReplyEntity> replyEntities = data.get(group).getData_value().getReply_array();
                    // Reply types 4, 5 and 6 append the reply to the group's reply list; any other
                    // value adds nothing, but the count below is still incremented.
                    switch (intent.getIntExtra("reply", 0)) {
                        case 4:
                            replyEntities.add(replyEntity);
                            data.get(group).getData_value().setReply_array(replyEntities);
                            break;
                        case 5:
                        case 6:
                            replyEntities.add(replyEntity);
                            data.get(group).getData_value().setReply_array(replyEntities);
                            break;
                    }

                    // reply_count is held as a string, so it is parsed, incremented and written
                    // back as a string: "3" becomes "4". A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    data.get(group).getData_value().setReply_count(Integer.parseInt(data.get(group).getData_value().getReply_count()) + 1 + "");
                    notifyListview();
                }
            }
        }
    }
}
