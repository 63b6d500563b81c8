/*
 * Reports the device's Android release, model name and stored app id to the server on each start
 * command. onStartCommand fills the shared entity and posts it with operation "Upload_DeviceInfo".
 * handler acts only on the not-logged-in and user-missing codes, and sends the user to login for
 * them.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.sendentity.SendDeviceEntity;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * 上传手机信息service
 */
public class UpDeviceInfoService extends Service {
    /**
     * Reused across starts; each of its three fields is overwritten before every post.
     */
    private SendDeviceEntity entity = new SendDeviceEntity();
    private Context context;
    private SharedPreferences sharedPreferences;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = UpDeviceInfoService.this;
        entity.setDevice_os(getRELEASE());
        entity.setDevice_type(getMODEL());
        // The app id from preferences serves as the device code.
        entity.setDevice_code(SharePerfenceUtils.getInstance(context)
                .getApp_id());

        NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/parameter/parameterOpt", "Upload_DeviceInfo", "Upload_DeviceInfo", entity, handler);
        return super.onStartCommand(intent, flags, startId);
    }


    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String jsonStr = new String(bytes);

            JSONObject resultObject = JSONObject.parseObject(jsonStr);
            switch (Utils.getPostResCode(context, jsonStr)) {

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


    /**
     * Device model name from Build.MODEL, sent as device_type.
     */
    public String getMODEL() {
        return android.os.Build.MODEL;
    }

    /**
     * User-visible Android version string, sent as device_os.
     */
    public String getRELEASE() {
        return android.os.Build.VERSION.RELEASE;
    }
}
