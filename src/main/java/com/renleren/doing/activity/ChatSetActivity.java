/*
 * Settings screen for one conversation, opened from ChatActivity with id, nick and refuse extras.
 * A switch blocks or unblocks the other user through RefuseService, asking for confirmation before
 * blocking. The clear action asks in a popup and then posts request Privatemsg-7. Leaving by the
 * back view or the back key goes through goBack, which returns result 10000 with the clear flag
 * and the current block state. ChatActivity uses these to delete its local rows and update its
 * banner.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.SendRefuseEntity;
import com.renleren.doing.service.RefuseService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowCommonDelete;
import com.renleren.doing.view.PopWindowDeleteChat;
import com.renleren.doing.view.SwitchButton.SwitchButton;

import org.apache.http.Header;

public class ChatSetActivity extends Activity {

	private Context context;

	private RelativeLayout goBack;
	private LinearLayout clearChat;
	private SwitchButton switchP;

	private String otherId = "";
	private String nickName = "";
	/**
	 * "0" means not blocked and "1" blocked; starts from the refuse extra and is sent back as
	 * is_refuse.
	 */
	private String isBolck = "0";
	/**
	 * Set once the user confirms clearing, before the server replies; ChatActivity deletes its
	 * local history whenever this is true.
	 */
	private boolean isClear = false;
	/**
	 * Always returns result 10000, even when nothing changed, so ChatActivity reapplies is_refuse
	 * each time this screen closes.
	 */
	private void goBack(){
		Intent intent = new Intent();
		intent.putExtra("clear", isClear);
		intent.putExtra("is_refuse", isBolck);
		setResult(10000, intent);
		finish();
	}

	private void findViews() {
		goBack = (RelativeLayout) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		switchP = (SwitchButton) findViewById(R.id.set_blacklist);
		// The initial state is set before the listener is attached, so setting it starts no
		// service call.
		if (isBolck.equals("0")) {
			switchP.setChecked(false);
		} else {
			switchP.setChecked(true);
		}
		switchP
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the switch on asks first. A rejection sets it back off, which
						// re-enters this listener with isChecked false, and because isBolck is
						// still "0" nothing is sent. Turning it off unblocks only when isBolck was
						// "1".
						if (isChecked) {
							PopWindowCommonDelete pop = new PopWindowCommonDelete(
									getApplicationContext(), switchP, "是否屏蔽"
											+ StringUtils.decode64String(nickName));
							pop.setByWhatListener(new PopWindowCommonDelete.ByWhatListener() {

								@Override
								public void onByWhat(boolean choice) {
									// 屏蔽
									if (choice) {
										isBolck = "1";
										block();
									} else {
										switchP.setChecked(false);
									}
								}
							});
							pop.show();

						} else {
							if (isBolck.equals("1")) {
								isBolck = "0";
								block();
							}
						}
					}
				});
		clearChat = (LinearLayout) findViewById(R.id.clearChat);
		clearChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopWindowDeleteChat popWindow = new PopWindowDeleteChat(context, v);
				popWindow.setDeleteListener(new PopWindowDeleteChat.DeleteListener() {

					@Override
					public void onDelect(Boolean isDelete) {
						if (isDelete) {
							isClear = true;
							SendRefuseEntity entity = new SendRefuseEntity();
							entity.setAuthor_id(otherId);
							// The reply only drives the login redirect or the error toast; isClear
							// is already set either way.
							NetOperacationUtils.httpPostObject(context,
									"http://203.0.113.10:8000/message/privatemsgOpt",
									"Privatemsg-7",
									"Privatemsg-7", entity,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] response) {
											String callBack = new String(response);
											JSON.parseObject(callBack);
											switch (Utils
													.getPostResCode(getApplicationContext(),
															callBack)) {
											case 0:
												break;
											case 3:
											case 4:
												// 重新登录
												Utils.goLogin(context);
												break;

											default:
												Utils.makeToast(
														ChatSetActivity.this,
														"网络错误，请检查网络配置",
														goBack);
												break;
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] response, Throwable error) {
											Utils.makeToast(ChatSetActivity.this,
													"网络错误，请检查网络配置",
													goBack);
										}
									});

						}
					}
				});
				popWindow.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		context = ChatSetActivity.this;
		setContentView(R.layout.activity_chat_set);
		otherId = getIntent().getStringExtra("id");
		nickName = getIntent().getStringExtra("nick");
		// Read before findViews, which sets the switch from it.
		isBolck = getIntent().getStringExtra("refuse");
		findViews();
	}

	/**
	 * Starts RefuseService with the other id and the current isBolck value; this screen does not
	 * track the outcome.
	 */
	private void block() {
		// 网络屏蔽
		Intent refuseIntent = new Intent(ChatSetActivity.this,
				RefuseService.class);
		refuseIntent.putExtra("id", otherId);
		refuseIntent.putExtra("is_refuse", isBolck);
		startService(refuseIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
