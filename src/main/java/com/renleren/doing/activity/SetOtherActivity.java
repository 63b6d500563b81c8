/*
 * Settings screen for another user: it shows their nickname and remark and lets the current user
 * edit the remark or toggle the blacklist. The other user's data arrives as JSON in the "data"
 * extra and is parsed in onCreate before any view is filled. Blacklist changes and remark edits
 * are handed to BlackService and RemarkService as intents. isBlack tracks the current blacklist
 * state; it is broadcast with the remark text under the "homepage_black" action each time the
 * screen stops.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.R;
import com.renleren.doing.resultentity.ResultHomepageOtherData;
import com.renleren.doing.service.BlackService;
import com.renleren.doing.service.RemarkService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.PopWindowCommonDelete;
import com.renleren.doing.view.SwitchButton.SwitchButton;

public class SetOtherActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout llImage;
	private TextView setName,setRemark;
	private LinearLayout setLlRemark;	
	private LinearLayout setLlBlacklist;
	private SwitchButton setBlacklist;
	private ImageView friendImage;
	private boolean blacklist = false;
	private ResultHomepageOtherData otherData = null;
	/**
	 * Current blacklist state. It is set from is_black on open and then by the switch, and it is
	 * read by getData and onStop.
	 */
	private boolean isBlack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_set_other);
		// Must run before findViews, which reads otherData straight away.
		otherData = JSON.parseObject(getIntent().getStringExtra("data"), ResultHomepageOtherData.class);
		findViews();
	}

	private void findViews() {
		llImage = (LinearLayout) findViewById(R.id.ll_image);
		friendImage = (ImageView) findViewById(R.id.friend_image);
		setName = (TextView) findViewById(R.id.set_name);
		setName.setText(StringUtils.decode64String(otherData.getNickname()));
		setLlRemark = (LinearLayout) findViewById(R.id.set_ll_remark);
		setLlRemark.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the shared input screen with doCode 3 and the current remark; the result
				// comes back to onActivityResult under request code 3. setRemark is assigned
				// further down, before any click can run.
				Intent i = new Intent(context, UniversalInputActivity.class);
				i.putExtra("doCode", 3);
				i.putExtra("txt", setRemark.getText().toString());
				startActivityForResult(i, 3);
			}
		});
		setRemark = (TextView) findViewById(R.id.set_remark);
		setRemark.setText(StringUtils.decode64String(otherData.getRemarks()));
		setLlBlacklist = (LinearLayout) findViewById(R.id.set_ll_blacklist);
		setBlacklist = (SwitchButton) findViewById(R.id.set_blacklist);
		// Any is_black value other than "0" counts as blacklisted. The switch is set before its
		// listener is attached below, so this initial state sends nothing to the service.
		if(otherData.getIs_black().equals("0")){
			setBlacklist.setChecked(false);
			isBlack = false;
		}else{
			setBlacklist.setChecked(true);
			isBlack = true;
		}
		llImage.setOnClickListener(this);
		setBlacklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on asks for confirmation in a popup first; turning it off
				// removes the block straight away.
				if (isChecked) {
					PopWindowCommonDelete setBlacklistPopWindow = new PopWindowCommonDelete(
							getApplicationContext(),
							SetOtherActivity.this.setBlacklist,null);
					setBlacklistPopWindow
							.setByWhatListener(new PopWindowCommonDelete.ByWhatListener() {
								@Override
								public void onByWhat(
										boolean choice) {
									// Confirming records the block and sends it. Declining puts
									// the switch back to off.
									if (choice) {
										Toast.makeText(
												getApplicationContext(), "确定", Toast.LENGTH_SHORT)
												.show();
										isBlack = true;
										getData();
									} else {
										setBlacklist.setChecked(false);
									}
								}
							});
					setBlacklistPopWindow.show();
				} else {
					isBlack = false;
					getData();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_image:
			finish();
			break;
		}
	}
	
	private void getData(){
		// Friend-4 is sent when isBlack is true and Friend-5 otherwise, together with the other
		// user's id, so the service gets the state just chosen.
		String opCode = "";
		if(isBlack){
			opCode = "Friend-4";
		}else{
			opCode = "Friend-5";
		}
		Intent intent = new Intent(context,BlackService.class);
		intent.putExtra("id", otherData.getVistor_id());
		intent.putExtra("op", opCode);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled input returns early, so data is read only when a result was delivered.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 3:
			String remark = data.getStringExtra("txt");
			// The plain text is shown on screen, while the encoded form goes to RemarkService with
			// op Friend-3.
			setRemark.setText(data.getStringExtra("txt"));
			Intent intent = new Intent(context,RemarkService.class);
			intent.putExtra("id", otherData.getVistor_id());
			intent.putExtra("txt", StringUtils.encode64String(remark));
			intent.putExtra("op", "Friend-3");
			startService(intent);
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when the remark input screen covers this one, so receivers
		// get the latest blacklist flag and encoded remark each time.
		Intent intent = new Intent();
		intent.setAction("homepage_black");
		intent.putExtra("black", isBlack);
		intent.putExtra("remark", StringUtils.encode64String(setRemark.getText().toString()));
		sendBroadcast(intent);
	}
	
	
}
