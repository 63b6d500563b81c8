/*
 * Shows a paged list of recommended users fetched from the server, with a "完成" (Done) button that
 * opens MainActivity and closes this screen. onCreate builds the title bar and list, binds an
 * AddFriendAdpter to the shared dataList and requests page 0. The anonymous handler parses each
 * response into dataList and refreshes the adapter. XListView pull-to-refresh resets the page to
 * 0, and load-more advances it; a failed request moves the page counter back so the same page is
 * asked for again.
 */
package com.renleren.doing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AddFriendAdpter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.resultentity.ResultAddFriendListData;
import com.renleren.doing.sendentity.SendAddFriendListEntity;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowShareReview;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class PushUserActivity extends ChildActivity implements
        XListView.IXListViewListener {


    private PopWindowShareReview popWindow = null;
    private Context context;
    private TextView title, ok;
    /**
     * Touch-scroll state: rollToY is fixed in onCreate, and the other two are recomputed on every
     * ACTION_DOWN in onTouchEvent.
     */
    private float clickLocationY = 0;
    private float rollToY = 0, rollNeedY = 0;
    private boolean isInput = false;

    private XListView listView;
    private String first_time = "";
    /**
     * Zero-based page index sent with each request; 0 also tells the handler to replace the list
     * rather than append to it.
     */
    private int page;
    private int sum_page;
    /**
     * The same list instance is held by the adapter, so the handler mutates it in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<ResultAddFriendListData> dataList = new ArrayList<ResultAddFriendListData>();
    private AddFriendAdpter adpter;
    private DbUtils db;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_single);
        findViewById(R.id.titleLL).setVisibility(View.VISIBLE);
        findViewById(R.id.goBack).setVisibility(View.GONE);
        ok = (TextView) findViewById(R.id.tvFiltrate);
        ok.setText("完成");
        ok.setTextColor(getResources().getColor(R.color.green_txt_icon_color));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PushUserActivity.this, MainActivity.class));
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("推荐用户");

        context = this;
        db = DbUtils.create(context);
        // Current time in milliseconds as a string; onRefresh resets it the same way.
        first_time = System.currentTimeMillis() + "";
        page = 0;

        // Second element of getScreenSize minus 450dp in pixels; e.g. 1920 - 1350 = 570 when
        // dp2px(450) yields 1350.
        rollToY = DrawUtil.getScreenSize(context)[1]
                - DrawUtil.dp2px(context, 450);

        listView = (XListView) findViewById(R.id.listView);
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);

        listView.setXListViewListener(this);

        adpter = new AddFriendAdpter(this, dataList);
        listView.setAdapter(adpter);

        getData();
    }





    /**
     * The page number goes out as a string; the reply arrives asynchronously in handler, which
     * uses the page field as it is at that moment.
     */
    private void getData() {
        SendAddFriendListEntity sendAddFriendListEntity = new SendAddFriendListEntity();
        sendAddFriendListEntity.setPage(page + "");
        NetOperacationUtils.httpPostObject(this, "http://203.0.113.1:8000/friend/friendOpt", "Friend-8", "Friend-8", sendAddFriendListEntity, handler);
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Ends both refresh and load-more indicators before parsing, whatever the result code
            // is.
            onLoad();
            String result = new String(responseBody);

            JSONObject jsonObj = JSON.parseObject(result);
            // Code 0 fills the list, 3 and 4 send the user to login, and any other code is handled
            // like a network failure.
            switch (Utils.getPostResCode(getApplicationContext(), result)) {

                case 0:// 成功
                    // Only the first page clears old entries; later pages append to them.
                    if (page == 0) {
                        dataList.clear();
                    }
                    JSONArray data = jsonObj.getJSONArray("data");
                    int len = data.size();
                    for (int i = 0; i < len; i++) {
                        ResultAddFriendListData entity = JSON.parseObject(data.get(i).toString(),
                                ResultAddFriendListData.class);
                        dataList.add(entity);
                    }
                    // A page with fewer than 10 entries counts as the last one: 7 entries hide
                    // load-more, 10 keep it on.
                    if (len < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adpter.notifyDataSetChanged();
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;

                default:
                    onLoad();
                    // Rolling back lets the next onLoadMore request the same page again; page 0 is
                    // never decremented below zero.
                    if (page > 0) {
                        page -= 1;
                    }
                    Utils.makeToast(context, "网络错误，请检查网络配置", listView);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onLoad();
            if (page > 0) {
                page -= 1;
            }
            Utils.makeToast(context, "网络错误，请检查网络配置", listView);
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickLocationY = event.getY();
                // Offset from rollToY to the touch point: a touch at y=800 with rollToY=570
                // scrolls the list to 230.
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

    @Override
    public void goneScreen() {
        super.goneScreen();
    }

    @Override
    public void onRefresh() {
        first_time = System.currentTimeMillis() + "";
        // Back to the first page so the handler clears dataList before adding the new results.
        page = 0;

        getData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before sending; onFailure and non-zero result codes undo it.
        page++;
        getData();
    }

    private void loadEnd() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen without opening MainActivity, unlike the Done button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
