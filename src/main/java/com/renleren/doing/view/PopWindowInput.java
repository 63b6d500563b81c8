/*
 * Shows a text box with a send button and a lock toggle, and either forwards a trend (when the
 * "str" extra is present) or posts a reply to a trend or to one of its comments. onCreate inflates
 * the layout, findViews wires the listeners and opens the keyboard, then getBundleData reads the
 * extras that pick the mode. On send, the reply path builds a request entity for ReviewService
 * plus a local ReplyEntity that it broadcasts; the forward path builds a new trend with
 * AdapterUtils.transTrends, broadcasts it and starts TransService. The exit area, the back key and
 * send all finish the activity.
 */
package com.renleren.doing.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.R;
import com.renleren.doing.adapter.AdapterUtils;
import com.renleren.doing.resultentity.ReplyData_value;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.sendentity.SendReviewLowEntity;
import com.renleren.doing.service.ReviewService;
import com.renleren.doing.service.TransService;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;

public class PopWindowInput extends Activity {

	private RelativeLayout exit;
	private LinearLayout txtLayout;
	private EditText etReply;
	private ImageView visible;
	private Button inputSend;

	/**
	 * Set only in forward mode; the send handler builds the forwarded trend from it.
	 */
	private ResultTrendsEntity nativeEntity;

	private Animation show_scale;

	/**
	 * The view with id cc, which takes focus in closeKey.
	 */
	private EditText focusHolder;

	private Context context;

	/**
	 * Flipped together with visibleType by the lock icon: true pairs with "1", false with "0".
	 * Every reply request and local entity copies visibleType as visible_type.
	 */
	private boolean isVisible = false;
	/**
	 * Records whether the send button is in its enabled look, so the text watcher restyles it only
	 * when the text switches between empty and non-empty.
	 */
	private boolean isCanClick = false;

	private String visibleType = "0";

	private int doCode = 0;

	/**
	 * actType picks the broadcast action in exit, reply and onKeyDown; any other value leaves the
	 * broadcast with no action set.
	 */
	public static final int ACTION_FRIEND = 0;
	public static final int ACTION_ATT = 1;
	public static final int ACTION_SQUARE = 2;
	public static final int ACTION_DETAIL = 3;
	private int actType = 0;

	/**
	 * replyType picks the branch of reply that fills the entities; it defaults to replying to the
	 * trend itself.
	 */
	public static final int ACTION_REPLY_TREND = 4;
	public static final int ACTION_REPLY_FIRST = 5;
	public static final int ACTION_REPLY_SECOND = 6;
	private int replyType = ACTION_REPLY_TREND;

	/**
	 * Not used for any logic here; both are copied unchanged into the reply broadcast.
	 */
	private int groupPos = 0;
	private int childPos = 0;

	private String record_id = "";
	private String record_uid = "";

	/**
	 * A non-empty value makes the send handler forward instead of reply; in reply mode it stays
	 * "".
	 */
	private String sendViewStr = "";

	/**
	 * The item being answered, parsed from the "replyData" extra; only the FIRST and SECOND
	 * branches of reply read it.
	 */
	private ReplyData_value replyData;

	private String hintStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_input);
		context = this;
		findViews();
		// Must run after findViews, because it writes to etReply and, through setBtnTxt, to
		// visible and inputSend, which are only assigned there.
		getBundleData();
	}

	private void getBundleData() {
		Intent intent = getIntent();
		if (intent.hasExtra("str")) {
			// Forward mode: the button shows the given text and the trend is re-shared
			sendViewStr = intent.getStringExtra("str");
			// In forward mode actType keeps its default 0, so exit and back broadcast
			// "action_trends_frends".
			nativeEntity = JSON.parseObject(intent.getStringExtra("native"),
					ResultTrendsEntity.class);
			// The hint is a fixed prefix followed by the author's nickname after
			// StringUtils.decode64String.
			hintStr = "转发"
					+ StringUtils.decode64String(nativeEntity.getData_value()
							.getNickname());
			setBtnTxt(sendViewStr);
		} else {
			// Each int extra that is missing falls back to its default. For example, with no
			// "reply" extra, replyType is ACTION_REPLY_TREND.
			actType = intent.getIntExtra("action", 0);
			replyType = intent.getIntExtra("reply", ACTION_REPLY_TREND);
			groupPos = intent.getIntExtra("group", 0);
			childPos = intent.getIntExtra("child", 0);
			record_id = intent.getStringExtra("id");
			record_uid = intent.getStringExtra("uid");
			hintStr = intent.getStringExtra("hint");
			replyData = JSON.parseObject(intent.getStringExtra("replyData"),
					ReplyData_value.class);
		}
		etReply.setHint(hintStr);
	}

	private void findViews() {

		// Loaded before the text watcher is added, because the watcher plays this animation on
		// every state change.
		show_scale = AnimationUtils.loadAnimation(context, R.anim.show_scale);

		exit = (RelativeLayout) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the same "nothing sent" broadcast as the back key, then closes.
				Intent castIntent = new Intent();
				switch (actType) {
				case ACTION_FRIEND:
					castIntent.setAction("action_trends_frends");
					break;
				case ACTION_ATT:
					castIntent.setAction("action_trends_att");
					break;
				case ACTION_SQUARE:
					castIntent.setAction("action_trends_square");
					break;
				case ACTION_DETAIL:
					castIntent.setAction("action_trends_detail");
					break;
				}
				// The string "null" is sent, not a null extra.
				castIntent.putExtra("itemAction", "null");
				sendBroadcast(castIntent);
				txtLayout.setVisibility(View.GONE);
				finish();
			}
		});

		txtLayout = (LinearLayout) findViewById(R.id.txtLayout);
		txtLayout.setVisibility(View.VISIBLE);

		etReply = (EditText) findViewById(R.id.et_reply);
		// Focuses etReply and opens the keyboard as soon as the field is found.
		openKey();

		visible = (ImageView) findViewById(R.id.visible);

		inputSend = (Button) findViewById(R.id.inputSend);
		inputSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses each run of spaces into one space and deletes CR and LF characters.
				// For example, "a   b\nc" becomes "a bc".
				String txt = etReply.getText().toString()
						.replaceAll(" +", " ").replaceAll("\n|\r", "");
				if (sendViewStr == null || sendViewStr.length() <= 0) {
					reply(txt);
				} else {
					// A forwarded trend always goes to "action_trends_frends" with itemAction
					// "share", whatever actType is. The same JSON and the forwarded record's id
					// are then passed to TransService.
					ResultTrendsEntity newEntity = AdapterUtils.transTrends(
							nativeEntity, txt, context);
					Intent castIntent = new Intent();
					castIntent.setAction("action_trends_frends");
					castIntent.putExtra("itemAction", "share");
					castIntent.putExtra("data",
							JSON.toJSONString(newEntity));
					context.sendBroadcast(castIntent);
					Intent intent = new Intent(context, TransService.class);
					intent.putExtra("data", JSON.toJSONString(newEntity));
					intent.putExtra(
							"id",
							newEntity.getData_value()
									.getForward_record_entity()
									.getData_value().getRecord_id());
					context.startService(intent);
				}
				// Both paths hide the input row, move focus off and close the keyboard, then
				// finish.
				txtLayout.setVisibility(View.GONE);
				closeKey();
				finish();
			}
		});
		// Send starts disabled; the text watcher enables it once the field holds text.
		inputSend.setClickable(false);
		inputSend.setFocusable(false);

		visible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isVisible) {
					visibleType = "1";
					isVisible = true;
					visible.setImageResource(R.drawable.doing_msglock_selected);
				} else {
					visibleType = "0";
					isVisible = false;
					visible.setImageResource(R.drawable.doing_msglock_unselect);
				}
			}
		});

		etReply.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing the first character turns on clickable and focusable, switches to the
				// filled background with white text, and plays the scale animation. Deleting the
				// last character reverses this with grey text. Edits that leave the text non-empty
				// change nothing.
				if (s.length() > 0 && !isCanClick) {
					isCanClick = true;
					inputSend.setClickable(true);
					inputSend.setFocusable(true);
					inputSend.setBackgroundResource(R.drawable.shape_send_have);
					inputSend.setTextColor(context.getResources().getColor(
							R.color.white));
					inputSend.startAnimation(show_scale);
				} else if (s.length() == 0 && isCanClick) {
					isCanClick = false;
					inputSend.setClickable(false);
					inputSend.setFocusable(false);
					inputSend.setBackgroundResource(R.drawable.shape_send_null);
					inputSend.setTextColor(context.getResources().getColor(
							R.color.grey_text_color));
					inputSend.startAnimation(show_scale);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		focusHolder = (EditText) findViewById(R.id.cc);
	}

	/**
	 * Each branch fills a SendReviewLowEntity request and a ReplyEntity for local display, using
	 * the same data_key, content, visible_type and msg_type "0". The request then goes to
	 * ReviewService and the ReplyEntity is broadcast.
	 */
	private void reply(String txt) {
		SendReviewLowEntity sendReviewLowEntity = new SendReviewLowEntity();
		ReplyEntity replyEntity = new ReplyEntity();
		ReplyData_value replyData_value = new ReplyData_value();
		switch (replyType) {
		case ACTION_REPLY_TREND:

			// The key is the stored doing value, "_", then the current epoch milliseconds; the
			// ReplyEntity reuses it. Two sends from the same device in the same millisecond would
			// get the same key.
			sendReviewLowEntity.setData_key(SharePerfenceUtils.getInstance(
					context).getDoing()
					+ "_" + System.currentTimeMillis());
			sendReviewLowEntity.setAudio("");
			sendReviewLowEntity.setRecord_id(record_id);
			sendReviewLowEntity.setRecord_uid(record_uid);
			// Text is Base64-encoded with StringUtils before being stored; the local entity copies
			// the encoded form.
			sendReviewLowEntity.setContent(StringUtils.encode64String(txt));
			sendReviewLowEntity.setVisible_type(visibleType);
			sendReviewLowEntity.setMsg_type("0");

			replyData_value.setAudio("");

			// Epoch seconds as a string; only this branch sets a time on the local entity.
			replyData_value.setTime(System.currentTimeMillis() / 1000 + "");
			replyData_value.setVisible_type(sendReviewLowEntity.getVisible_type());
			replyData_value.setNickname(SharePerfenceUtils
					.getInstance(context).getNickName());
			replyData_value.setMsg_type(sendReviewLowEntity.getMsg_type());
			replyData_value.setHeadphoto_url(SharePerfenceUtils
					.getInstance(context).getPhotoUrl());

			replyData_value.setComment_id(sendReviewLowEntity.getComment_id());
			replyData_value.setComment_uid(SharePerfenceUtils.getInstance(
					context).getU_id());
			replyData_value.setCan_delete("1");
			replyData_value.setContent(sendReviewLowEntity.getContent());
			// Comment type is "0" here with an empty second-level list, and "1" in the two
			// branches that answer a comment.
			replyData_value.setComment_type("0");
			replyData_value
					.setComment_second_array(new ArrayList<ReplyEntity>());

			replyEntity.setData_key(sendReviewLowEntity.getData_key());
			replyEntity.setData_value(replyData_value);
			break;
		// Answers a first-level comment: comment id and uid come from replyData, the second-level
		// ids are blank, and floor is "0".
		case ACTION_REPLY_FIRST:
			sendReviewLowEntity.setData_key(SharePerfenceUtils.getInstance(
					context).getDoing()
					+ "_" + System.currentTimeMillis());
			sendReviewLowEntity.setAudio("");
			sendReviewLowEntity.setRecord_id(record_id);
			sendReviewLowEntity.setRecord_uid(record_uid);
			sendReviewLowEntity.setComment_id(replyData.getComment_id());
			sendReviewLowEntity.setComment_uid(replyData.getComment_uid());
			sendReviewLowEntity.setComment_second_id("");
			sendReviewLowEntity.setComment_second_uid("");
			sendReviewLowEntity.setFloor("0");
			sendReviewLowEntity.setMsg_type("0");
			sendReviewLowEntity.setContent(StringUtils.encode64String(txt));
			sendReviewLowEntity.setVisible_type(visibleType);

			replyData_value.setAudio("");
			replyData_value.setVisible_type(sendReviewLowEntity.getVisible_type());
			replyData_value.setNickname(SharePerfenceUtils
					.getInstance(context).getNickName());
			replyData_value.setMsg_type(sendReviewLowEntity.getMsg_type());
			replyData_value.setHeadphoto_url(SharePerfenceUtils
					.getInstance(context).getPhotoUrl());

			replyData_value.setComment_id(sendReviewLowEntity.getComment_id());
			replyData_value.setComment_uid(sendReviewLowEntity.getComment_uid());
			// In the local entity, the second-level id and uid are the current user's doing value
			// and u_id, while reply_uid names the comment author.
			replyData_value.setComment_second_id(SharePerfenceUtils
					.getInstance(context).getDoing());
			replyData_value.setComment_second_uid(SharePerfenceUtils
					.getInstance(context).getU_id());
			replyData_value.setReply_uid(sendReviewLowEntity.getComment_uid());
			replyData_value.setReply_uid_nickname(replyData.getNickname());
			replyData_value.setCan_delete("1");
			replyData_value.setContent(sendReviewLowEntity.getContent());
			replyData_value.setComment_type("1");

			replyEntity.setData_key(sendReviewLowEntity.getData_key());
			replyEntity.setData_value(replyData_value);
			break;
		// Answers a second-level item: it also copies the second-level id, uid and floor from
		// replyData, and reply_uid becomes that item's comment_second_uid.
		case ACTION_REPLY_SECOND:
			sendReviewLowEntity.setData_key(SharePerfenceUtils.getInstance(
					context).getDoing()
					+ "_" + System.currentTimeMillis());
			sendReviewLowEntity.setAudio("");
			sendReviewLowEntity.setRecord_id(record_id);
			sendReviewLowEntity.setRecord_uid(record_uid);
			sendReviewLowEntity.setComment_id(replyData.getComment_id());
			sendReviewLowEntity.setComment_uid(replyData.getComment_uid());
			sendReviewLowEntity.setComment_second_id(replyData
					.getComment_second_id());
			sendReviewLowEntity.setComment_second_uid(replyData
					.getComment_second_uid());
			sendReviewLowEntity.setFloor(replyData.getFloor());
			sendReviewLowEntity.setMsg_type("0");
			sendReviewLowEntity.setContent(StringUtils.encode64String(txt));
			sendReviewLowEntity.setVisible_type(visibleType);

			replyEntity.setData_key(sendReviewLowEntity.getData_key());

			replyData_value.setAudio("");
			replyData_value.setVisible_type(sendReviewLowEntity.getVisible_type());
			replyData_value.setNickname(SharePerfenceUtils
					.getInstance(context).getNickName());
			replyData_value.setMsg_type(sendReviewLowEntity.getMsg_type());
			replyData_value.setHeadphoto_url(SharePerfenceUtils
					.getInstance(context).getPhotoUrl());

			replyData_value.setComment_id(sendReviewLowEntity.getComment_id());
			replyData_value.setComment_uid(sendReviewLowEntity.getComment_uid());
			replyData_value.setComment_second_id(SharePerfenceUtils
					.getInstance(context).getDoing());
			replyData_value.setComment_second_uid(SharePerfenceUtils
					.getInstance(context).getU_id());
			replyData_value.setReply_uid(sendReviewLowEntity
					.getComment_second_uid());
			replyData_value.setReply_uid_nickname(replyData.getNickname());
			replyData_value.setCan_delete("1");
			replyData_value.setContent(sendReviewLowEntity.getContent());
			replyData_value.setComment_type("1");

			replyEntity.setData_value(replyData_value);
			break;
		}

		// The request goes to ReviewService as JSON before the broadcast, and the broadcast
		// carries replyType and both positions along with the local entity.
		Intent intent = new Intent(context, ReviewService.class);
		intent.putExtra("data", JSON.toJSONString(sendReviewLowEntity));
		startService(intent);

		Intent castIntent = new Intent();
		switch (actType) {
		case ACTION_FRIEND:
			castIntent.setAction("action_trends_frends");
			break;
		case ACTION_ATT:
			castIntent.setAction("action_trends_att");
			break;
		case ACTION_SQUARE:
			castIntent.setAction("action_trends_square");
			break;
		case ACTION_DETAIL:
			castIntent.setAction("action_trends_detail");
			break;
		}
		castIntent.putExtra("itemAction", "reply");
		castIntent.putExtra("reply", replyType);
		castIntent.putExtra("group", groupPos);
		castIntent.putExtra("child", childPos);
		castIntent.putExtra("data", JSON.toJSONString(replyEntity));
		sendBroadcast(castIntent);
	}

	/**
	 * Focus moves off etReply to focusHolder before the keyboard is closed on etReply.
	 */
	private void closeKey() {
		focusHolder.requestFocus(0);
		Utils.closeEditText(etReply);
	}

	public void setHintTxt(String hintTxt) {
		etReply.setHint(hintTxt);
	}

	private void openKey() {
		etReply.requestFocus();
		Utils.openEditText(etReply);
	}

	/**
	 * Hides the lock icon, so a forward offers no visibility choice; the button label becomes the
	 * given text.
	 */
	public void setBtnTxt(String str) {
		visible.setVisibility(View.GONE);
		inputSend.setText(str);
	}

	/**
	 * A held key is acted on only for its first event, because of the repeat-count check. The
	 * method returns false even after finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: tell the list nothing was sent, then close
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent castIntent = new Intent();
			switch (actType) {
			case ACTION_FRIEND:
				castIntent.setAction("action_trends_frends");
				break;
			case ACTION_ATT:
				castIntent.setAction("action_trends_att");
				break;
			case ACTION_SQUARE:
				castIntent.setAction("action_trends_square");
				break;
			case ACTION_DETAIL:
				castIntent.setAction("action_trends_detail");
				break;
			}
			castIntent.putExtra("itemAction", "null");
			sendBroadcast(castIntent);
			txtLayout.setVisibility(View.GONE);
			finish();
		}
		return false;
	}

}
