/*
 * Forwards an existing record as a new post by the current user and informs the app when it
 * succeeds. onStartCommand turns the "data" extra into a ResultTrendsEntity. It copies that
 * entity's key, content and coordinates into a SendTrendsEntity, sets the "id" extra as
 * forward_cid, fills the remaining fields with fixed values or the stored location preferences,
 * and posts it with op "Record-5". handler reacts to the reply: on success it notifies, broadcasts
 * the returned record and stops, and on -3302 it reposts the same sendEntity and op.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendPhotoArray;
import com.renleren.doing.sendentity.SendTrendsEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.NotificationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 转发
 */
public class TransService extends Service {
    /**
     * Built once per start and reused unchanged by the resend in handler.
     */
    private SendTrendsEntity sendEntity;
    private ResultTrendsEntity entity;
    private Context context;
    /**
     * Empty until onStartCommand sets it; handler's resend reads it, so it has to be set before
     * the first post.
     */
    private String op;

    public TransService( ) {
        op = "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.LogE("UploadImgTxtTrendsService onStartCommand");
        context = TransService.this;
        // A null intent, as when the system restarts the service, carries no data, so the service
        // stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String jsonStr = intent.getStringExtra("data");
        String id=intent.getStringExtra("id");
        // The "data" extra must be JSON that the converter accepts; its data_value supplies the
        // content and the coordinates.
        entity = RecodeJson2EntityUtils.getTrendsEntity(JSON.parseObject(jsonStr));
        sendEntity = new SendTrendsEntity();
        sendEntity.setData_key(entity.getData_key());
        sendEntity.setContent(entity.getData_value().getContent());
        // A forward is sent with visible type "0" and message type "0", and with no location text,
        // video or photos.
        sendEntity.setVisible_type("0");
        sendEntity.setLocation("");
        sendEntity.setVideo_url("");
        sendEntity.setVideo_thumbnail("");
        sendEntity.setMsg_type("0");
        sendEntity.setForward_cid(id);
        // An empty list rather than null is sent for photos.
        List<SendPhotoArray> photo_array = new ArrayList<>();
        sendEntity.setPhoto_array(photo_array);
        // A null and an empty coordinate both become "", so the request always holds a string
        // here.
        if (entity.getData_value().getLongitude() != null
                && !entity.getData_value().getLongitude()
                    .equals("")) {
            sendEntity.setLongitude(entity.getData_value().getLongitude());
        } else {
            sendEntity.setLongitude("");
        }
        if (entity.getData_value().getLatitude() != null
                && !entity.getData_value().getLatitude()
                    .equals("")) {
            sendEntity.setLatitude(entity.getData_value().getLatitude());
        } else {
            sendEntity.setLatitude("");
        }
        // City, country and province come from the user's saved preferences rather than from the
        // forwarded record, under the same null-or-empty to "" rule.
        if (SharePerfenceUtils.getInstance(context).getCity()!= null
                && !SharePerfenceUtils.getInstance(context).getCity().equals("")) {
            sendEntity.setCity(SharePerfenceUtils.getInstance(context).getCity());
        } else {
            sendEntity.setCity("");
        }
        if (SharePerfenceUtils.getInstance(context).getCountry() != null
                && !SharePerfenceUtils.getInstance(context).getCountry()
                    .equals("")) {
            sendEntity.setCountry(SharePerfenceUtils.getInstance(context).getCountry());
        } else {
            sendEntity.setCountry("");
        }
        if (SharePerfenceUtils.getInstance(context).getProvince()!= null
                && !SharePerfenceUtils.getInstance(context).getProvince().equals("")) {
            sendEntity.setProvince(SharePerfenceUtils.getInstance(context).getProvince());
        } else {
            sendEntity.setProvince("");
        }


        op = "Record-5";
        // op fills both string slots of the request; the reply goes to handler.
        NetOperacationUtils.httpPostObject(
                context,
                "http://203.0.113.10:8000/records/recordOpt",
                op,
                op, sendEntity, handler);
        return super.onStartCommand(intent, flags, startId);
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr = new String(bytes);
            Utils.LogE(jsonStr);
            JSONObject resultObject = JSON.parseObject(jsonStr);
            switch (Utils.getPostResCode(context, jsonStr)) {

                case 0://发表成功

                    NotificationUtils.simpleNotify(context, "转发完成");
                    // The server's record_data is converted the same way as the input and
                    // broadcast as JSON with itemAction "share_replace", so receivers of
                    // "action_trends_frends" can swap in the returned record.
                    JSONObject rec_data = resultObject.getJSONObject("record_data");
                    ResultTrendsEntity trendsEntity =
                            RecodeJson2EntityUtils.getTrendsEntity(rec_data);
                    Intent action_trends_broadcast = new Intent();
                    action_trends_broadcast.setAction("action_trends_frends");
                    action_trends_broadcast.putExtra("itemAction",
                            "share_replace");
                    action_trends_broadcast.putExtra("data", JSON.toJSONString(trendsEntity));
                    context.sendBroadcast(action_trends_broadcast);

                    stopSelf();
                    break;
                    case -3302://重新发送
                        // Resends the identical body and op to the same endpoint, with the reply
                        // handled here again.
                        NetOperacationUtils.httpPostObject(
                                context,
                                "http://203.0.113.10:8000/records/recordOpt",
                                op,
                                op, sendEntity, handler);

                    break;
                case 4://用户未登陆
                case 3://用户不存在


                    Utils.goLogin(context);
                    break;


            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    };
}
