/*
 * Shows the signed-in user's records from the local database, with a drop-down that switches
 * between all, public and private records, and syncs with the server on pull-to-refresh. getData
 * reads the user's DBRecordEntity rows and parses each stored JSON data_value. It drops deleted
 * records, sorts the rest into the three lists behind three adapters and builds a year-to-month
 * index. onRefresh loads the last saved download time, and sysnData posts it. handler saves the
 * returned records and the new download time. If the server reports the batch incomplete,
 * sendCallBack posts the returned opcode, and callHandler starts another sysnData. Once a batch is
 * complete, getData reloads the screen from the database.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.adapter.RecordAdpter;
import com.renleren.doing.adapter.RecordDateAdpter;
import com.renleren.doing.bean.MenuItem;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.DBRecordEntity;
import com.renleren.doing.localentity.DBUserDownloadTimeEntity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowSelectReply;
import com.renleren.doing.view.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class RecordActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * View references are bound in findViews, which onCreate calls before getData.
     */
    private LinearLayout recordBack, llRecordClass;

    private ImageView recordDown;
    private LinearLayout ll_text;

    private XListView llRecordData;
    private ExpandableListView llDate;
    private PopWindowSelectReply classWindow;
    float down = 0, up, move;
    boolean isOpen = false;

    private TextView recordClasstext;
    private TextView tv;
    private Context context;
    /**
     * Three adapters over three lists that share the same entity objects; the record-class menu
     * swaps which one is attached to llRecordData.
     */
    private RecordAdpter adapter;
    private RecordAdpter publicAdpter;
    private RecordAdpter privateAdpter;
    private ArrayList<ResultTrendsEntity> recodeData = new ArrayList<ResultTrendsEntity>();
    private ArrayList<ResultTrendsEntity> publicData = new ArrayList<ResultTrendsEntity>();
    private ArrayList<ResultTrendsEntity> privateData = new ArrayList<ResultTrendsEntity>();
    private RecordDateAdpter adpterDate;
    /**
     * Two-digit year mapped to month strings in order of first appearance; dateYear keeps the
     * order of the years.
     */
    private Map<String, List<String>> dateMonth = new HashMap<String, List<String>>();
    private List<String> dateYear = new ArrayList<String>();
    private DbUtils db;
    private List<DBRecordEntity> allData = new ArrayList<DBRecordEntity>();
    private int pageSum = 0;
    private int page = 0;
    /**
     * Reused as the body of every sync request; only its download_time is set before each send.
     */
    private DBUserDownloadTimeEntity sendEntity = new DBUserDownloadTimeEntity();
    /**
     * The user's saved download-time row, loaded in onRefresh; it stays null until the first
     * successful sync saves one.
     */
    private DBUserDownloadTimeEntity dbDownloadTimeEntity;


    private void findViews() {

        recordBack = (LinearLayout) findViewById(R.id.record_back);
        llRecordClass = (LinearLayout) findViewById(R.id.ll_record_class);

        recordClasstext = (TextView) findViewById(R.id.record_classtext);
        recordDown = (ImageView) findViewById(R.id.record_down);
        ll_text = (LinearLayout) findViewById(R.id.ll_text);

        llRecordData = (XListView) findViewById(R.id.list_record);
        llDate = (ExpandableListView) findViewById(R.id.list_date);
        tv = (TextView) findViewById(R.id.tv11);

        recordBack.setOnClickListener(this);
        llRecordClass.setOnClickListener(this);
        ll_text.setOnClickListener(this);
        recordBack.setOnClickListener(this);
        // Footer and load-more are turned off because getData loads every local record at once;
        // only pull-to-refresh is used.
        llRecordData.removeFooter();
        llRecordData.setPullLoadEnable(false);
        llRecordData.setPullRefreshEnable(true);
        llRecordData.setXListViewListener(this);
        adapter = new RecordAdpter(this, recodeData);
        llRecordData.setAdapter(adapter);
        publicAdpter = new RecordAdpter(this, publicData);
        privateAdpter = new RecordAdpter(this, privateData);
        llDate.setGroupIndicator(null);// 去除父项的箭头显示


        llDate.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning false leaves expanding and collapsing to ExpandableListView's default
            // handling, which then triggers the expand listener below.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });
        llDate.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //方法执行后数据都收缩了，只有一个展开
                int count = llDate.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        llDate.collapseGroup(i);
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoingApp.getInstance().addActiivty(this);
        setContentView(R.layout.activity_record);

        db = DbUtils.create(this);
        context = this;
        findViews();
        // The first display reads only the local database; the server is contacted only on
        // pull-to-refresh.
        getData();
    }

    private void getData() {
        // The lists are cleared in place so the adapters that hold them see the new contents.
        // allData is replaced by the query result.
        allData.clear();
        recodeData.clear();
        publicData.clear();
        privateData.clear();
        // Closes the pull-to-refresh indicator, because a completed sync ends by calling this
        // method.
        llRecordData.stopRefresh();
        try {
            // Rows are filtered by the u_id from SharePerfenceUtils and ordered by rocrd_time,
            // which the sync handler copies from data_value.time.
            allData = db.findAll(Selector.from(DBRecordEntity.class).orderBy("rocrd_time", true).where("u_id",
                    "=", SharePerfenceUtils.getInstance(this).getU_id()));

        } catch (DbException e) {
            e.printStackTrace();
        }

        if (allData != null) {
            for (int i = 0; i < allData.size(); i++) {
                DBRecordEntity dbRecordEntity = allData.get(i);
                JSONObject dataValueJson = JSONObject.parseObject(dbRecordEntity.getData_value());
                Data_value data_value;
                // Forwarded records (is_forward "1") are built by RecodeJson2EntityUtils; all
                // others map straight onto Data_value.
                if (dataValueJson.getString("is_forward").equals("1")) {
                    data_value = RecodeJson2EntityUtils.getDataValue(dataValueJson);
                } else {
                    data_value = JSONObject.parseObject(dataValueJson.toString(), Data_value.class);
                }
                ResultTrendsEntity entity = new ResultTrendsEntity();
                entity.setData_key(dbRecordEntity.getData_key());
                entity.setData_value(data_value);
                // Only records with is_delete "0" are shown; visible_type "2" goes to the private
                // list and any other value to the public list.
                if (data_value.getIs_delete().equals("0")) {
                    recodeData.add(entity);
                    if (entity.getData_value().getVisible_type().equals("2")) {
                        privateData.add(entity);
                    } else {
                        publicData.add(entity);
                    }

                    // The time is formatted as "yy MM" and split, so a record from March 2015
                    // gives year "15" and month "03".
                    String[] dates = StringUtils.getStringTime(entity.getData_value().getTime(), "yy MM").split(" ");
                    // A month is added only when it differs from the year's last entry: times 15
                    // 03, 15 03, 15 02 give {"15": ["03", "02"]} and dateYear ["15"].
                    if (dateMonth.containsKey(dates[0])) {
                        List<String> months = dateMonth.get(dates[0]);
                        int monthsLen = months.size();
                        if (!months.get(monthsLen - 1).equals(dates[1])) {//同一个月没有加进去
                            dateMonth.get(dates[0]).add(dates[1]);
                        }
                    } else {
                        dateYear.add(dates[0]);
                        List<String> month = new ArrayList<String>();
                        month.add(dates[1]);
                        dateMonth.put(dates[0], month);

                    }
                }
            }

        }
        // All three adapters are notified because any one of them may be attached to the list
        // view.
        adapter.notifyDataSetChanged();
        publicAdpter.notifyDataSetChanged();
        privateAdpter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_record_class:


                // Items are "全部记录" (all), "公开记录" (public) and "私密记录" (private); the label shown in
                // recordClasstext is flagged 1 and the others 0.
                ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
                if (recordClasstext.getText().toString().equals("全部记录"))
                    menuItems.add(new MenuItem(1, "全部记录"));
                else
                    menuItems.add(new MenuItem(0, "全部记录"));
                if (recordClasstext.getText().toString().equals("公开记录"))
                    menuItems.add(new MenuItem(1, "公开记录"));
                else
                    menuItems.add(new MenuItem(0, "公开记录"));
                if (recordClasstext.getText().toString().equals("私密记录"))
                    menuItems.add(new MenuItem(1, "私密记录"));
                else
                    menuItems.add(new MenuItem(0, "私密记录"));

                classWindow = new PopWindowSelectReply(
                        getApplicationContext(), v, menuItems,
                        new PopWindowSelectReply.ByWhatListener() {

                            @Override
                            public void onByWhat(String name) {
                                // An empty selection changes nothing; any name other than the all
                                // or public label selects the private adapter.
                                if (name.length() > 0) {
                                    recordClasstext.setText(name);
                                    if (name.equals("全部记录")) {
                                        llRecordData.setAdapter(adapter);
                                    } else if (name.equals("公开记录")) {
                                        llRecordData.setAdapter(publicAdpter);
                                    } else {
                                        llRecordData.setAdapter(privateAdpter);
                                    }

                                }
                            }
                        });
                classWindow.show();
                break;
            case R.id.record_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        try {
            // On a DbException the previously loaded row, or null, is kept and used for the
            // request.
            dbDownloadTimeEntity = db.findFirst(Selector.from(DBUserDownloadTimeEntity.class)
                    .where("u_id", "=", SharePerfenceUtils.getInstance(context).getU_id()));

        } catch (DbException e) {
            e.printStackTrace();
        }
        sysnData();

    }

    @Override
    public void onLoadMore() {
    }

    private void sysnData() {
        // With no saved row, "0" is sent as the download time.
        if (dbDownloadTimeEntity != null) {
            sendEntity.setDownload_time(dbDownloadTimeEntity.getDownload_time());
        } else {
            sendEntity.setDownload_time("0");
        }
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.1:8000/user/homepageOpt", "Homepage-9",
                System.currentTimeMillis() + "", sendEntity, handler);
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            Utils.LogE(result);
            JSONObject jsonObj = JSONObject.parseObject(result);
            switch (Utils.getPostResCode(context, result)) {
                // The same request is sent again with the unchanged download time.
                case -3001://同步数据失败
                    sysnData();
                    break;
                case 0://同步成功
                    JSONArray data = jsonObj.getJSONArray("data");
                    // complete tells whether more batches follow, download_time is saved for the
                    // next request, and opcode is echoed back in the callback.
                    int complete = jsonObj.getInteger("complete");
                    String back_time = jsonObj.getString("download_time");
                    String opcode = jsonObj.getString("opcode");
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject dataValue = data.getJSONObject(i).getJSONObject("data_value");
                        String time = dataValue.getString("time");
                        // data_value.time must be numeric; a non-numeric value throws
                        // NumberFormatException out of onSuccess.
                        long sumTime = Long.parseLong(time);
                        DBRecordEntity bean = JSON.parseObject(data.getString(i), DBRecordEntity.class);
                        // rocrd_time is the column getData orders by.
                        bean.setRocrd_time(sumTime);// 加入时间排序
                        // Tagging each row with the current user lets getData's u_id filter find
                        // it.
                        bean.setU_id(SharePerfenceUtils.getInstance(context).getU_id());
                        try {
                            // Upsert keyed on data_key: a new key inserts the whole row, and an
                            // existing one updates only data_value, so its rocrd_time stays as
                            // first saved.
                            DBRecordEntity saved = db.findFirst(Selector.from(DBRecordEntity.class).where("data_key", "=", bean.getData_key()));
                            if (saved == null) {
                                db.save(bean);
                            } else {
                                db.update(bean, WhereBuilder.b("data_key", "=", bean.getData_key()), "data_value");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The first sync inserts the user's download-time row; later ones update
                        // only its download_time, matched by id.
                        if (dbDownloadTimeEntity == null) {
                            dbDownloadTimeEntity = new DBUserDownloadTimeEntity();
                            dbDownloadTimeEntity.setDownload_time(back_time);
                            dbDownloadTimeEntity.setU_id(SharePerfenceUtils.getInstance(context).getU_id());
                            db.save(dbDownloadTimeEntity);
                        } else {
                            dbDownloadTimeEntity.setDownload_time(back_time);
                            db.update(dbDownloadTimeEntity, WhereBuilder.b("id", "=", dbDownloadTimeEntity.getId()), "download_time");
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // complete 0 sends the opcode back, and a successful callback calls sysnData
                    // again with the new download time. The loop repeats until a batch arrives
                    // with complete set to any other value, which reloads the lists.
                    if (complete == 0) {
                        sendCallBack.setCallback_opcode(opcode);
                        sendCallBack();
                    } else {
                        getData();
                    }

                    break;

                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
            }


        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Utils.LogE("onFailure");
            Utils.LogE(String.valueOf(responseBody) + "\n" + error + "\n" + statusCode);
            // Only the refresh indicator is stopped; the lists keep their current contents.
            llRecordData.stopRefresh();
        }
    };
    /**
     * Single instance whose opcode is overwritten before each callback request.
     */
    SendCallBack sendCallBack = new SendCallBack();

    /**
     * Request body for the callback post; it carries only the opcode returned by the last sync
     * batch.
     */
    class SendCallBack {
        private String callback_opcode;

        public String getCallback_opcode() {
            return callback_opcode;
        }

        public void setCallback_opcode(String callback_opcode) {
            this.callback_opcode = callback_opcode;
        }

    }

    /**
     * Posts to the same endpoint as sysnData, with a different operation string; the result goes
     * to callHandler.
     */
    private void sendCallBack() {
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.1:8000/user/homepageOpt", "Homepage-10",
                System.currentTimeMillis() + "", sendCallBack, callHandler);
    }

    AsyncHttpResponseHandler callHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            Utils.LogE(result);
            JSONObject.parseObject(result);
            switch (Utils.getPostResCode(context, result)) {
                case 0:// 成功
                    // Continues the sync loop with the download time saved in dbDownloadTimeEntity
                    // by the previous batch.
                    sysnData();
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;

                default:
                    // Any other code ends the refresh without reloading the lists from the
                    // database.
                    llRecordData.stopRefresh();
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            llRecordData.stopRefresh();
        }
    };
}
