/*
 * Pulls the current user's records from the server into the local database in rounds, keyed by a
 * per-user download time. onStartCommand loads that user's saved download-time row, then getData
 * posts its time (or "0" when there is no row) through handler. A successful reply upserts each
 * returned record by data_key and stores the returned download_time back into the same row. While
 * complete is 0, the reply's opcode is posted through sendCallBack, and callHandler answers
 * success by calling getData again. The loop ends in stopSelf when complete is nonzero or a
 * request fails.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.DBRecordEntity;
import com.renleren.doing.localentity.DBUserDownloadTimeEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * 同步记录service
 */
public class SyncRecordService extends Service {


    /**
     * Opened on each start command; shared by the download-time lookup and every record write in
     * handler.
     */
    private DbUtils db;
    /**
     * The signed-in user's download-time row, or null before the first successful round; handler
     * creates or updates it in place, so the next getData sends the newest time.
     */
    private DBUserDownloadTimeEntity dbDownloadTimeEntity;
    private Context context;


    public SyncRecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.LogE("SyncRecordService start");
        db = DbUtils.create(this);
        context = this;

        try {
            // Looks up the row by the user id from preferences; a DbException is only printed and
            // leaves the field as it was (null on a fresh instance), so getData then falls back to
            // "0".
            dbDownloadTimeEntity = db.findFirst(Selector.from(DBUserDownloadTimeEntity.class).
                    where("u_id", "=", SharePerfenceUtils.getInstance(context)
                            .getU_id()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        getData();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Request body reused by every getData call; only its download time is set before each post.
     */
    private  DBUserDownloadTimeEntity sendEntity = new DBUserDownloadTimeEntity();
    private void getData() {
        // Example: with no stored row the first request sends "0"; if the reply carries
        // download_time T, handler saves T and the following round sends T.
        if (dbDownloadTimeEntity != null) {
            sendEntity.setDownload_time(dbDownloadTimeEntity.getDownload_time());
        } else {
            sendEntity.setDownload_time("0");
        }
        // The second string is the operation code and the third a fresh millisecond timestamp; the
        // reply arrives in handler.
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-9",
                System.currentTimeMillis() + "", sendEntity, handler);
    }


    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr = new String(bytes);
            Utils.LogE(jsonStr);
            JSONObject resultObject = JSONObject.parseObject(jsonStr);
            // Branches on the code Utils.getPostResCode extracts from the raw reply; a code not
            // listed here leads to no action.
            switch (Utils.getPostResCode(context, jsonStr)) {

                case 0://成功

                    JSONArray resultArray = resultObject.getJSONArray("data");
                    int complete = resultObject.getInteger("complete");
                    String back_time = resultObject.getString("download_time");
                    String  opcode= resultObject.getString("opcode");
                    DBRecordEntity recordDbEntity;

                    for (int index = 0; index < resultArray.size(); index++) {
                        // Each element must carry data_value.time as a decimal integer string,
                        // which Long.parseLong requires; it is read separately and stored as the
                        // record time on the mapped entity.
                        String timeStr = resultArray.getJSONObject(index).getJSONObject("data_value").getString("time");
                        long time = Long.parseLong(timeStr);
                        recordDbEntity = JSON.parseObject(resultArray.getString(index), DBRecordEntity.class);

                        recordDbEntity.setRocrd_time(time);
                        // Records are tagged with the current preferences user id, not with one
                        // taken from the reply.
                        recordDbEntity.setU_id(SharePerfenceUtils.getInstance(context)
                                .getU_id());
                        try {
                            // Upsert by data_key: a new key is inserted whole, while an existing
                            // key gets only its data_value column rewritten, so its other stored
                            // columns keep their old values. A DbException skips just that record
                            // and the loop goes on.
                            DBRecordEntity old_data = db.findFirst(Selector.from(DBRecordEntity.class)
                                    .where("data_key", "=", recordDbEntity.getData_key()));
                            if (old_data == null) {
                                db.save(recordDbEntity);
                            }else{
                                db.update(recordDbEntity,
                                        WhereBuilder.b("data_key", "=", recordDbEntity.getData_key()),
                                        "data_value");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }

                    try {
                        // Runs after all records, so the stored download time advances even when
                        // some record writes failed.
                        if (dbDownloadTimeEntity == null) {
                            dbDownloadTimeEntity = new DBUserDownloadTimeEntity();
                            dbDownloadTimeEntity.setDownload_time(back_time);
                            dbDownloadTimeEntity.setU_id(SharePerfenceUtils.getInstance(context)
                                    .getU_id());
                            db.save(dbDownloadTimeEntity);
                        }else{
                            dbDownloadTimeEntity.setDownload_time(back_time);
                            db.update(dbDownloadTimeEntity,
                                    WhereBuilder.b("id","=",dbDownloadTimeEntity.getId()),
                                    "download_time");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // complete 0 means more data remains: the reply's opcode is echoed back before
                    // the next round. Any other value ends the service.
                    if(complete==0){
                        sendCallBack.setCallback_opcode(opcode);
                        sendCallBack();
                    }else{
                        stopSelf();
                    }
                    break;
                case -3001://重新获取
                    // Requests again with the same download time, since nothing was stored for
                    // this reply.
                    getData();
                    break;

                case 4://用户未登陆
                case 3://用户不存在


                    Utils.goLogin(context);
                    break;


            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Utils.LogE("onFailure");
            Utils.LogE(String.valueOf(bytes)+"\n"+throwable+"\n"+i);
            // A transport failure ends the sync and leaves the stored download time unchanged.
            stopSelf();
        }
    };
    /**
     * Single payload object; its opcode is overwritten before each callback request.
     */
    SendCallBack sendCallBack = new SendCallBack();
    private void sendCallBack(){

        // Posts the opcode to the same endpoint under a different operation code; callHandler
        // decides whether another round starts.
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/user/homepageOpt", "Homepage-10",
                System.currentTimeMillis() + "", sendCallBack, callHandler);

    }
    AsyncHttpResponseHandler callHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr= new String(bytes);
            Utils.LogE(jsonStr);
            JSONObject resultObject = JSONObject.parseObject(jsonStr);
            switch (Utils.getPostResCode(context,jsonStr)) {

                case 0://成功
                    // Starts the next round, which sends the download time that handler just
                    // stored.
                    getData();
                    break;
                case 4://用户未登陆
                case 3://用户不存在
                    Utils.goLogin(context);
                    break;
                // Any other code ends the service.
                default:
                    stopSelf();
                    break;

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            stopSelf();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    class SendCallBack{
        private String callback_opcode;

        public String getCallback_opcode() {
            return callback_opcode;
        }

        public void setCallback_opcode(String callback_opcode) {
            this.callback_opcode = callback_opcode;
        }
    }
}
