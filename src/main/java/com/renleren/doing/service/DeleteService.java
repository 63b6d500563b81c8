/*
 * Sends one delete request for a record, comment or reply in the background. Each start builds a
 * SendDelectEntity from whichever keyed extras are present and posts it to the record operation
 * endpoint, passing op as both action strings. The handler stops the service on codes 0 and -2,
 * posts the same request again on -1, and sends the user to login on 3 or 4.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendDelectEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * @Description:删除服务
 */
public class DeleteService extends Service {
    /**
     * Extra names a caller must use when starting this service; any field whose extra is absent
     * stays null in the request.
     */
    public static final String OP = "op", DATA_KEY = "key";
    public static final String RECORD_ID_KEY = "rid";
    public static final String RECORD_UID_KEY = "ruid";
    public static final String COMMENT_ID_KEY = "cid";
    public static final String COMMENT_UID_KEY = "cuid";
    public static final String COMMENT_SECOND_ID_KEY = "csid";
    public static final String COMMENT_SECOND_UID_KEY = "csuid";

    private Context context;
    private SendDelectEntity entity;//发送数据
    /**
     * Starts empty and is set only when an "op" extra is present, so a later start without one
     * keeps the previous start's value.
     */
    private String op = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.LogE("UploadImgTxtTrendsService onStartCommand");
        context = this;
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A new entity each start, so fields from an earlier start never carry over; only op does.
        entity = new SendDelectEntity();
        if (intent.hasExtra(RECORD_ID_KEY)) {
            entity.setRecord_id(intent.getStringExtra(RECORD_ID_KEY));
        }
        if (intent.hasExtra(RECORD_UID_KEY)) {
            entity.setRecord_uid(intent.getStringExtra(RECORD_UID_KEY));
        }
        if (intent.hasExtra(COMMENT_ID_KEY)) {
            entity.setComment_id(intent.getStringExtra(COMMENT_ID_KEY));
        }
        if (intent.hasExtra(COMMENT_UID_KEY)) {
            entity.setComment_uid(intent.getStringExtra(COMMENT_UID_KEY));
        }
        if (intent.hasExtra(COMMENT_SECOND_ID_KEY)) {
            entity.setComment_second_id(intent.getStringExtra(COMMENT_SECOND_ID_KEY));
        }
        if (intent.hasExtra(COMMENT_SECOND_UID_KEY)) {
            entity.setComment_second_uid(intent.getStringExtra(COMMENT_SECOND_UID_KEY));
        }
        if (intent.hasExtra(DATA_KEY)) {
            entity.setData_key(intent.getStringExtra(DATA_KEY));
        }
        if (intent.hasExtra(OP)) {
            op = intent.getStringExtra(OP);
        }
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.1:8000/records/recordOpt", op, op,
                entity, handler);
        return super.onStartCommand(intent, flags, startId);
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String res_str = new String(responseBody);
            Utils.LogE(res_str);
            int errorCode = Utils.getPostResCode(context, res_str);
            // Codes not listed below leave the service running.
            switch (errorCode) {
                case 0:
                    stopSelf();
                    break;
                // The retry reuses the entity and op fields, which hold the latest start's values,
                // and this same handler, so it repeats for as long as the server returns -1.
                case -1:
                    // 失败时重新请求
                    NetOperacationUtils.httpPostObject(context, "http://203.0.113.1:8000/records/recordOpt", op,
                            op, entity, handler);
                    break;
                // -2 ends the service just as success does.
                case -2:
                    stopSelf();
                    break;
                case 3:
                case 4:
                    Utils.goLogin(context);
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
        }
    };
}
