/*
 * Feedback screen that collects a suggestion and a contact detail, Base64-encodes both, and posts
 * them as a SendFeelEntity when the right title button is tapped. onCreate registers the activity
 * with the app singleton, inflates the layout, then findViews wires the two title buttons. The
 * server's result code decides whether the screen closes, the user is sent to login, or a network
 * toast is shown.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.SendFeelEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

public class FeedbackActivity extends Activity {

    /**
     * Holds this activity as the Context for the anonymous listeners and the response handler; it
     * is set in onCreate before findViews runs.
     */
    private Context context = null;

    private LinearLayout llBliackImage, llBliackSettings;// 标题左右图标

    private EditText feedTextOpinion, feedTextContact;// 建议内容和联系方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        DoingApp.getInstance().addActiivty(this);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView, otherwise findViewById finds no views and the casts below
        // get null.
        findViews();
    }

    //获得控件ID和绑定监听
    private void findViews() {
        // 标题
        llBliackImage = (LinearLayout) findViewById(R.id.ll_bliack_image);
        llBliackSettings = (LinearLayout) findViewById(R.id.ll_bliack_settings);
        // The send listener reads the EditTexts only at click time, so assigning them further down
        // is fine: no click can arrive before findViews returns.
        llBliackSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is not rejected; the trimmed text is encoded and posted like any
                // other value.
                String content = feedTextOpinion.getText().toString().trim();// 建议
                content = StringUtils.encode64String(content);// 改为BASE64编码
                String contact = feedTextContact.getText().toString().trim();// 联系方式
                contact = StringUtils.encode64String(contact);// 改为BASE64编码

                SendFeelEntity sfe = new SendFeelEntity();
                sfe.setContent(content);
                sfe.setContact(contact);

                NetOperacationUtils.httpPostObject(context, "http://203.0.113.10:8000/setup/feedbackOpt", "Feedback-1", "Feedback-1", sfe, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonStr = new String(responseBody);
                        // Code 0 closes the screen, 3 and 4 both route to login, and any other
                        // code gets the same toast as a transport failure.
                        switch (Utils.getPostResCode(context, jsonStr)) {
                            case 0:
                                FeedbackActivity.this.finish();
                                break;
                            case 3:
                            case 4:
                                Utils.goLogin(context);
                                break;
                            default:
                                Utils.makeToast(context, "请检查网络配置！", feedTextOpinion);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // The screen stays open with the typed text intact, so the user can tap
                        // send again.
                        Utils.makeToast(context, "请检查网络配置！", feedTextOpinion);
                    }
                });
            }
        });
        // 反馈建议内容
        feedTextOpinion = (EditText) findViewById(R.id.feed_text_opinion);
        // 联系方式
        feedTextContact = (EditText) findViewById(R.id.feed_text_contact);

        // 返回设置界面
        llBliackImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without sending or keeping what was typed.
                FeedbackActivity.this.finish();
            }
        });
    }

}
