/*
 * Builds client-side feed objects and routes profile taps for the adapters. transTrends wraps an
 * existing trend entry in a new entry authored by the logged-in user. It reads identity, avatar
 * and location from the SharePerfenceUtils singleton and copies the media fields from the wrapped
 * entry. startUsreMain4Id opens either the own-profile screen or another user's profile, depending
 * on whether the id matches the stored user id.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.content.Intent;

import com.renleren.doing.activity.HomePageOtherActivity;
import com.renleren.doing.activity.HomepageActivity;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;

import java.util.ArrayList;

public class AdapterUtils {

    /**
     * Returns a new entry whose Data_value takes its author fields from stored preferences, and
     * its video, message type, visibility and photos from nativeEntity's value, which must be
     * non-null. The wrapped entry is attached as the forward record with is_forward "1". Counters
     * start at "0" with empty like and reply lists, so the entry renders as a fresh, unliked
     * forward.
     */
    public static ResultTrendsEntity transTrends(ResultTrendsEntity nativeEntity, String data_text, Context context) {
        ResultTrendsEntity resultTrendsEntity = new ResultTrendsEntity();
        Data_value data_value = new Data_value();
        data_value.setRecord_id("");
        data_value.setRecord_uid(SharePerfenceUtils.getInstance(context).getU_id());
        data_value.setNickname(SharePerfenceUtils.getInstance(context).getNickName());

        PhotoEntity headPhoto = new PhotoEntity();
        headPhoto.setBig_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
        headPhoto.setSmall_picture(SharePerfenceUtils.getInstance(context).getPhotoUrl());
        data_value.setHeadphoto_url(headPhoto);
        // Seconds since the epoch as a string, from integer division of the millisecond clock; for
        // example 12345678 ms gives "12345".
        data_value.setTime(System.currentTimeMillis() / 1000 + "");
        // Content is stored in the encoded form that the adapters reverse with
        // StringUtils.decode64String when they display it.
        data_value.setContent(StringUtils.encode64String(data_text));
        data_value.setLocation("");

        data_value.setLongitude(SharePerfenceUtils.getInstance(context).getLongitude());
        data_value.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());

        data_value.setVideo_url(nativeEntity.getData_value().getVideo_url());
        data_value.setVideo_thumbnail(nativeEntity.getData_value().getVideo_thumbnail());

        data_value.setMsg_type(nativeEntity.getData_value().getMsg_type());
        data_value.setVisible_type(nativeEntity.getData_value().getVisible_type());
        data_value.setCan_forward("1");
        data_value.setLike_count("0");
        data_value.setLike_array(new ArrayList<>());
        data_value.setIs_like("0");
        data_value.setReply_count("0");
        data_value.setReply_array(new ArrayList<>());
        data_value.setPhoto_array(nativeEntity.getData_value().getPhoto_array());
        data_value.setIs_forward("1");
        data_value.setCan_delete("1");
        data_value.setForward_record_entity(nativeEntity);
        // The key combines the current millisecond time with the stored getDoing value.
        resultTrendsEntity.setData_key(System.currentTimeMillis() + SharePerfenceUtils.getInstance(context).getDoing());
        resultTrendsEntity.setData_value(data_value);

        return resultTrendsEntity;
    }

    /**
     * user_id must be non-null. A match with the stored user id opens HomepageActivity with the
     * extra "notmain" set to true. Any other id opens HomePageOtherActivity and passes the id
     * under "id".
     */
    public static void startUsreMain4Id(Context context, String user_id) {
        Intent intent;
        if (user_id.equals(SharePerfenceUtils.getInstance(context).getU_id())) {
            intent = new Intent(context, HomepageActivity.class);
            intent.putExtra("notmain", true);
        } else {
            intent = new Intent(context, HomePageOtherActivity.class);
            intent.putExtra("id", user_id);
        }
        context.startActivity(intent);
    }

}
