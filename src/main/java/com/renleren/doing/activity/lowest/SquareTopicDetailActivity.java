/*
 * Shows the posts of one topic in an expandable list, under a header view that shows the topic's
 * image, content and state taken from the launching intent. getData posts the current direction,
 * record_id and topic_id. The shared httpResponseHandler then merges the reply into the LinkedList
 * that the adapter also holds. When direction is "0", newer items are put at the front, skipping
 * any data_key already in map. When it is "1", older items are added at the end, and pull-to-load
 * is switched on or off. A post created in EditTopicActivity is put at the front as a local
 * placeholder, and a broadcast receiver adds replies or swaps in server data for a matching
 * data_key. Every change ends with notifyListview, which redraws the list and re-expands all
 * groups.
 */
package com.renleren.doing.activity.lowest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.Manifest;
import com.renleren.doing.R;
import com.renleren.doing.activity.ChildActivity;
import com.renleren.doing.activity.EditTopicActivity;
import com.renleren.doing.adapter.SquareAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendTopicListEntity;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.renleren.doing.view.listview.XExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements IXListViewListener so that pull-down and pull-up gestures on the list call onRefresh
 * and onLoadMore, and each of those sets the paging fields before calling getData.
 */
public class SquareTopicDetailActivity extends ChildActivity implements XExpandableListView.IXListViewListener {
    private SquareAdapter adapter;
    private Context context;
    /**
     * Newest items come first; the adapter is built on this same instance, so changes here appear
     * only after notifyListview.
     */
    private LinkedList<ResultTrendsEntity> list;
    private XExpandableListView listView;
    private PopWindowShareReview popWindow = null;
    private TextView tvFiltrate;
    private DbUtils db;
    private TextView title;
    /**
     * Only onTouchEvent uses these three values: rollToY is fixed in onCreate, and the other two
     * are recomputed on each press.
     */
    private float clickLocationY = 0;
    private float rollToY = 0;
    private float rollNeedY = 0;
    private boolean isInput = false;
    private String first_time = "";
    private String topic_id = "";
    private String record_id = "";
    /**
     * "0" asks for items newer than record_id and prepends them; "1" asks for older ones and
     * appends them; onRefresh and onLoadMore switch between the two.
     */
    private String direction = "0";
    private MyReceiver myReceiver;
    private int page;
    private int sum_page;
    private String topicImgPathSmall = "";
    private String topicImgPathBig = "";
    private String topicComtentTxt = "";
    private String topicStateTxt = "";
    private ImageView topicImg;
    private TextView topicComtent;
    private TextView topicState;
    private View topView;
    /**
     * Used only as a set of data_key values; every value stored is 0. Keys are added by the
     * refresh branch and by onActivityResult, not by the load-more branches.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();
    /**
     * One handler serves every request and reads direction when the response arrives, so the value
     * set just before getData decides how the data is merged.
     */
    AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr = new String(bytes);
            // Both list indicators are stopped before parsing, so they stop even when the result
            // code leads to login or an error toast.
            loadEnd();
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            // A result code of 0 merges the data; 3 and 4 send the user to log in; any other code
            // shows the network error toast.
            switch (Utils.getPostResCode(context, jsonStr)) {
                case 0:
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // The array is walked from the end because each item goes to the front: for
                    // [A, B, C], C is added, then B, then A, which leaves A, B, C, followed by the
                    // older items.
                    if (direction.equals("0")) {
                        if (jsonArray.size() > 0) {
                            int len = jsonArray.size() - 1;
                            for (int j = len; j >= 0; j--) {
                                ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(jsonArray.getJSONObject(j));
                                // each item gets an extra like entry marked "num"
                                Like like = new Like();
                                like.setHeadphoto_url("num");
                                bean.getData_value().getLike_array().add(like);
                                // A key that is already known, for example a local post added by
                                // onActivityResult or an item from an earlier refresh, is skipped,
                                // so the existing entry stays in place.
                                if (!map.containsKey(bean.getData_key())) {
                                    map.put(bean.getData_key(), 0);
                                    list.addFirst(bean);
                                }
                            }
                        }
                        notifyListview();
                        // Position 0 is the header view, so the list returns to the very top after
                        // a refresh.
                        listView.setSelection(0);
                    } else {
                        String canLoadMore = jsonObject.getString("can_loadmore");
                        // A value of "0" is treated as the last page, so after this batch
                        // pull-to-load is switched off.
                        if (canLoadMore.length() != 0 && canLoadMore.equals("0")) {
                            // If the first returned key equals the key of the current last item,
                            // the whole batch is taken as one already shown and nothing is added.
                            // For example, with a last item keyed K and a response starting with
                            // K, the list stays the same but loading is still disabled.
                            ResultTrendsEntity entityMore = jsonArray.isEmpty() ? null : RecodeJson2EntityUtils.getTrendsEntity(jsonArray.getJSONObject(0));
                            if (entityMore != null && (list.isEmpty() || !entityMore.getData_key().equals(list.getLast().getData_key()))) {
                                for (int j = 0; j < jsonArray.size(); j++) {
                                    ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(jsonArray.getJSONObject(j));
                                    Like like = new Like();
                                    like.setHeadphoto_url("num");
                                    bean.getData_value().getLike_array().add(like);
                                    list.add(bean);
                                }
                                notifyListview();
                            }
                            listView.setPullLoadEnable(false);
                        } else {
                            // More pages remain, so every item is appended without a key check and
                            // pull-to-load stays on.
                            for (int j = 0; j < jsonArray.size(); j++) {
                                ResultTrendsEntity bean = RecodeJson2EntityUtils.getTrendsEntity(jsonArray.getJSONObject(j));
                                Like like = new Like();
                                like.setHeadphoto_url("num");
                                bean.getData_value().getLike_array().add(like);
                                list.add(bean);
                            }
                            notifyListview();
                            listView.setPullLoadEnable(true);
                        }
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
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            loadEnd();
            Utils.makeToast(context, "网络错误，请检查网络配置", listView);
        }
    };
    private boolean isReg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_topic);

        // Paired with onDestroy, which unregisters the receiver and clears this flag.
        if (!isReg) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter("action_trends_square");
            // From API 33, a dynamically registered receiver must state whether it is exported;
            // not exported limits it to this app's broadcasts. Earlier versions instead require
            // senders to hold the app's BROADCAST permission.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, filter, Manifest.permission.BROADCAST, null);
            }
            isReg = true;
        }

        // Each extra is optional; a missing one keeps the field's default, so direction starts at
        // "0" and the ids start empty.
        if (getIntent().hasExtra("topic_id")) {
            topic_id = getIntent().getStringExtra("topic_id");
        }
        if (getIntent().hasExtra("record_id")) {
            record_id = getIntent().getStringExtra("record_id");
        }
        if (getIntent().hasExtra("direction")) {
            direction = getIntent().getStringExtra("direction");
        }
        if (getIntent().hasExtra("paths")) {
            topicImgPathSmall = getIntent().getStringExtra("paths");
        }
        if (getIntent().hasExtra("pathb")) {
            topicImgPathBig = getIntent().getStringExtra("pathb");
        }
        if (getIntent().hasExtra("comtent")) {
            topicComtentTxt = getIntent().getStringExtra("comtent");
        }
        if (getIntent().hasExtra("state")) {
            topicStateTxt = getIntent().getStringExtra("state");
        }

        findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
        findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvFiltrate = (TextView) findViewById(R.id.tvFiltrate);
        tvFiltrate.setVisibility(View.GONE);
        // The result comes back through onActivityResult, which checks only the result code and
        // not this request code of 6.
        findViewById(R.id.joinTopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditTopicActivity.class);
                intent.putExtra("topic_id", topic_id);
                startActivityForResult(intent, 6);
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("话题");

        // This must be set before getData and before any listener runs, because the HTTP handler,
        // the click listeners and the adapter calls all use context.
        context = SquareTopicDetailActivity.this;
        db = DbUtils.create(context);

        first_time = "" + System.currentTimeMillis();
        page = 0;
        // rollToY is index 1 of DrawUtil.getScreenSize minus 450dp in pixels. For example, if
        // index 1 is 1920 and dp2px returns 1350, rollToY is 570.
        rollToY = DrawUtil.getScreenSize(context)[1] - DrawUtil.dp2px(context, 450);
        list = new LinkedList<>();

        // This must run after the intent extras are read, because it fills the header with them,
        // and before addHeaderView, which needs topView.
        findTopView();

        listView = (XExpandableListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new SquareAdapter(SquareTopicDetailActivity.this, list, true, listView, 2);
        // The header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(topView);
        listView.setAdapter(adapter);
        // Touching the list closes any open reply window in the adapter; returning false lets the
        // list still scroll and handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                adapter.closeReplyWindow();
                return false;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                adapter.closeReplyWindow();
                return false;
            }
        });
        // Returning true consumes the click after expanding, so a tap on a group never collapses
        // it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                listView.expandGroup(position);
                return true;
            }
        });

        // list was created empty just above, so the first load always runs here, using the
        // record_id and direction from the intent.
        if (list.size() == 0) {
            getData();
        }
    }

    private void findTopView() {
        topView = LayoutInflater.from(this).inflate(R.layout.topview_topic, null);
        topicImg = (ImageView) topView.findViewById(R.id.topicImg);
        Utils.setHeadImage(topicImgPathSmall, topicImg);
        topicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> strings = new ArrayList<String>();
                strings.add(topicImgPathBig);
                PopWindowShowBigPic showBigPic = new PopWindowShowBigPic(context, view, strings, 0, false);
                showBigPic.show();
            }
        });

        topicComtent = (TextView) topView.findViewById(R.id.topicContent);
        topicComtent.setText(topicComtentTxt);

        topicState = (TextView) topView.findViewById(R.id.topicState);
        topicState.setText(topicStateTxt);
    }

    /**
     * No value is returned; the result is delivered to httpResponseHandler, and the current
     * direction there decides whether items are prepended or appended.
     */
    private void getData() {
        SendTopicListEntity entity = new SendTopicListEntity();
        entity.setDirection(direction);
        entity.setRecord_id(record_id);
        entity.setTopic_id(topic_id);
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/records/squareOpt", "Topic-2", "Topic-2", entity, httpResponseHandler);
    }

    /**
     * Gets only touches that no view consumed. On a press it scrolls the list by the touch Y minus
     * rollToY: a touch at 900 with rollToY at 570 scrolls to 330.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickLocationY = event.getY();
                rollNeedY = clickLocationY - rollToY;
                listView.scrollTo(0, (int) rollNeedY);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScreen() {
        super.onScreen();
    }

    /**
     * When the ChildActivity hook reports the screen hidden, any open reply window in the adapter
     * is closed too.
     */
    @Override
    public void goneScreen() {
        super.goneScreen();
        adapter.closeReplyWindow();
    }

    /**
     * Turns the post returned by EditTopicActivity under result code 1001 into a list item shaped
     * like a server item, so the adapter can show it before the server has it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {

            LocalTrendsEntity localTrendsEntity = JSON.parseObject(data.getStringExtra("data"), LocalTrendsEntity.class);

            ResultTrendsEntity resultTrendsEntity = new ResultTrendsEntity();
            Data_value data_value = new Data_value();
            data_value.setRecord_id("" + localTrendsEntity.getId());
            data_value.setRecord_uid(localTrendsEntity.getUid());
            data_value.setNickname(SharePerfenceUtils.getInstance(context).getNickName());
            PhotoEntity headPhoto = new PhotoEntity();
            headPhoto.setBig_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
            headPhoto.setSmall_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
            data_value.setHeadphoto_url(headPhoto);
            // The time is in whole seconds, not milliseconds.
            data_value.setTime("" + System.currentTimeMillis() / 1000);
            // The content is stored in the form StringUtils.encode64String produces, not as the
            // user typed it.
            data_value.setContent(StringUtils.encode64String(localTrendsEntity.getContent()));
            data_value.setLocation(localTrendsEntity.getLocation());
            data_value.setLongitude(localTrendsEntity.getLongitude());
            data_value.setLatitude(localTrendsEntity.getAtitude());
            data_value.setVideo_url(localTrendsEntity.getLocalVoide());
            data_value.setVideo_thumbnail(localTrendsEntity.getLocalVoidePhoto());
            data_value.setMsg_type(localTrendsEntity.getMsg_type());
            data_value.setVisible_type(localTrendsEntity.getVisible_type());
            data_value.setCan_forward("0");
            data_value.setLike_count("0");
            data_value.setLike_array(new ArrayList<Like>());
            data_value.setIs_like("0");
            data_value.setReply_count("0");
            data_value.setReply_array(new ArrayList<ReplyEntity>());
            ArrayList<PhotoEntity> photoEntities = new ArrayList<>();
            List<String> strings = StringUtils.keyStr2Array(localTrendsEntity.getLocalPhoto());
            for (int j = 0; j < strings.size(); j++) {
                PhotoEntity entity = new PhotoEntity();
                entity.setBig_picture("file://" + strings.get(j));
                entity.setSmall_picture("file://" + strings.get(j));
                photoEntities.add(entity);
            }
            data_value.setPhoto_array(photoEntities);
            data_value.setIs_forward("0");
            data_value.setCan_delete("1");
            // The isLocal flag makes onRefresh skip this item when it picks an anchor, and the
            // "replace" broadcast clears it once server data arrives.
            resultTrendsEntity.setIsLocal(true);
            resultTrendsEntity.setData_key(localTrendsEntity.getData_key());
            resultTrendsEntity.setData_value(data_value);
            // Registering the key means that a later refresh returning the same data_key will not
            // add a second copy.
            map.put(resultTrendsEntity.getData_key(), 0);
            list.addFirst(resultTrendsEntity);
            notifyListview();
        }
    }

    /**
     * Uses the record_id of the first non-local item as the anchor for newer posts. For [local L,
     * S1, S2] it picks S1. The loop stops before the last item, so with one item, or when only the
     * last is non-local, record_id keeps its earlier value.
     */
    @Override
    public void onRefresh() {
        first_time = "" + System.currentTimeMillis();
        if (list.size() > 0) {
            for (int i = 0; i < list.size() - 1; i++) {
                if (list.get(i).isLocal())
                    continue;
                else {
                    record_id = list.get(i).getData_value().getRecord_id();
                    break;
                }
            }
        }
        direction = "0";
        getData();
    }

    /**
     * Anchors on the record_id of the last item so that the server returns posts older than it; on
     * an empty list the earlier record_id is reused.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (list.size() > 0) {
            record_id = list.get(list.size() - 1).getData_value().getRecord_id();
        }
        direction = "1";
        getData();
    }

    /**
     * Both indicators are stopped whichever request just ended, since one handler serves refresh
     * and load-more.
     */
    private void loadEnd() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters only if onCreate registered, so the receiver is never unregistered twice.
     */
    @Override
    protected void onDestroy() {
        if (isReg) {
            unregisterReceiver(myReceiver);
            isReg = false;
        }
        super.onDestroy();
    }

    /**
     * Once the data changes, every group is expanded again, because new groups added to the list
     * start collapsed.
     */
    public void notifyListview() {
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        int count = adapter.getGroupCount();
        for (int j = 0; j < count; j++) {
            listView.expandGroup(j);
        }
    }

    /**
     * Handles the in-app "action_trends_square" broadcast. "reply" adds a reply to the item at a
     * group index, and "replace" swaps in server data for the item with a matching data_key.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            listView.clearAnimation();
            if (intent.getAction().equals("action_trends_square")) {
                String act = intent.getStringExtra("itemAction");
                if ("reply".equals(act)) {
                    // The group index is checked against list, and an index out of range, a parse
                    // error or a null reply ends handling without any change.
                    int groupPos = intent.getIntExtra("group", 0);
                    intent.getIntExtra("child", 0);
                    if (groupPos < 0 || groupPos >= list.size()) {
                        return;
                    }
                    ReplyEntity replyEntity;
                    try {
                        replyEntity = JSON.parseObject(intent.getStringExtra("data"), ReplyEntity.class);
                    } catch (JSONException e) {
                        return;
                    }
                    if (replyEntity == null) {
                        return;
                    }
                    ArrayList<ReplyEntity> replyEntities = list.get(groupPos).getData_value().getReply_array();
                    // Reply types 4, 5 and 6 append the parsed reply; any other type leaves the
                    // reply array unchanged.
                    switch (intent.getIntExtra("reply", 0)) {
                        case 4:
                            replyEntities.add(replyEntity);
                            list.get(groupPos).getData_value().setReply_array(replyEntities);
                            break;
                        case 5:
                        case 6:
                            replyEntities.add(replyEntity);
                            list.get(groupPos).getData_value().setReply_array(replyEntities);
                            break;
                    }
                    // reply_count is stored as a string and raised by one for every reply
                    // broadcast that passes the checks, for example "3" becomes "4".
                    list.get(groupPos).getData_value().setReply_count("" + (Integer.parseInt(list.get(groupPos).getData_value().getReply_count()) + 1));
                    notifyListview();
                } else if ("replace".equals(act)) {
                    ResultTrendsEntity entity;
                    try {
                        entity = JSON.parseObject(intent.getStringExtra("data"), ResultTrendsEntity.class);
                    } catch (JSONException e) {
                        return;
                    }
                    if (entity == null || entity.getData_key() == null) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (entity.getData_key().equals(list.get(i).getData_key())) {
                            list.get(i).setData_value(entity.getData_value());
                            list.get(i).setIsLocal(false);
                            notifyListview();
                            return;
                        }
                    }
                }
            }
        }
    }
}
