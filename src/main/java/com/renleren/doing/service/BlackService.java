/*
 * Posts one block or unblock request in the background. Each start reads the target uid from the
 * "id" extra and the operation from "op", builds a SendAddBlacklist and posts it to the friend
 * operation endpoint, passing op as both action strings. The shared handler reads the server's
 * result code and stops the service only on success; other codes are logged or send the user to
 * login.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendAddBlacklist;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * @Description: 拉黑service，加黑及解黑
 */
public class BlackService extends Service {
    private Context context;
    /**
     * Replaced on every start, so a response is handled against the latest start's entity and op.
     */
    private SendAddBlacklist entity;//发送的数据
    private String op = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.LogE("UploadImgTxtTrendsService onStartCommand");
        context = this;
        // Android passes a null intent when it restarts a killed service; with nothing to send,
        // the service stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        entity = new SendAddBlacklist();
        entity.setFriend_uid(intent.getStringExtra("id"));
        op = intent.getStringExtra("op");

        // op fills both action arguments; if the "op" extra is missing, getStringExtra gives null.
        NetOperacationUtils.httpPostObject(context, "http://203.0.113.1:8000/friend/friendOpt", op, op,
                entity, handler);
        // Returns the base Service default start mode, so a killed service can come back with the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String res_str = new String(responseBody);
            Utils.LogE(res_str);
            int errorCode = Utils.getPostResCode(context, res_str);
            // Only 0 stops the service; -1, -2001 and any unlisted code leave it running.
            switch (errorCode) {
                case 0:
                    stopSelf();
                    break;
                case -1:
                    Utils.LogE("操作失败");
                    break;
                case -2001:
                    Utils.LogE("已是拉黑用户");
                    break;
                // 3 and 4 send the user to login without stopping the service.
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
