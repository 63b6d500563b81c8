/*
 * Lets the user compose a text-and-photo post for a topic and queues it for upload. findViews
 * wires the views and builds arrayUrl, the list of image paths given to EditImageAdapter along
 * with the handler. The adapter can send message 300, which opens ImageSelectActivty, and
 * onActivityResult then replaces the list with the picked paths. Sending builds a
 * LocalTrendsEntity from the text, photos, location and topic switch, saves it with DbUtils,
 * starts UploadTopicService and returns the entity as JSON before finishing. The location popup
 * can hand off to UniversalInputActivity, whose result sets the location text and closes the
 * popup.
 */
package com.renleren.doing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.R;
import com.renleren.doing.adapter.EditImageAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.service.UploadTopicService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.CustomGridView;
import com.renleren.doing.view.PopWindowLocation;
import com.renleren.doing.view.SwitchButton.SwitchButton;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class EditTopicActivity extends com.renleren.doing.mediarecorder.BaseActivity implements
		View.OnClickListener {
	private TextView send;
	private EditText content;
	/**
	 * Only assigned here, so every post from this screen is saved with visibility "0".
	 */
	private String visibleType = "0";// 默认公开
	private CustomGridView photoView;
	private TextView lbs;
	private Context context;
	/**
	 * Replaced in onCreate by the "topic_id" extra, which is null when the extra is absent, and
	 * stored on the entity as is.
	 */
	private String topic_id = "";
	/**
	 * Image paths for the grid; on send, a trailing "add" entry is not treated as a photo.
	 */
	private ArrayList<String> arrayUrl;
	private EditImageAdapter adapter;
	private String city;
	private String province;
	private String country;
	private ImageView lbsIcon;
	private SwitchButton switchBtn;
	/**
	 * "1" while the switch is off and "0" while it is on; saved on the entity as only_topic.
	 */
	private String only_topic = "1";
	private PopWindowLocation pop = null;
	/**
	 * Only message 300 is acted on: it opens the picker with the current paths and expects the
	 * picks back under request 100.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 300:
				Intent intent = new Intent(EditTopicActivity.this,
						ImageSelectActivty.class);
				intent.putExtra("selectedPaths", arrayUrl);
				startActivityForResult(intent, 100);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Position and time of the last ACTION_DOWN, read on ACTION_UP to tell a quick still tap from
	 * a quick drag.
	 */
	private float y;
	private float x;
	private long downTime = 0L, upTime = 0L;

	private void findViews() {
		findViewById(R.id.cancel).setOnClickListener(this);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text enables send. Clearing the text disables it only when arrayUrl holds
				// one entry or fewer, so a post with photos stays sendable without text.
				if (s.length() > 0) {
					setSendState(true);
				} else {
					if (s.length() == 0&&arrayUrl.size()<=1) {
						setSendState(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		photoView = (CustomGridView) findViewById(R.id.photoView);

		findViewById(R.id.choiceLBS).setOnClickListener(this);
		lbs = (TextView) findViewById(R.id.lbs);
		lbs.setOnClickListener(this);
		// This watcher reads lbsIcon, which is assigned just below; that works because the label
		// text only changes after findViews has returned.
		lbs.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0
						|| s.toString().equals("我的位置")) {
					lbsIcon.setImageResource(R.drawable.doing_phototext_location);
				} else {
					lbsIcon.setImageResource(R.drawable.doing_location_icon_green);
				}
			}
		});
		lbsIcon = (ImageView) findViewById(R.id.lbsIcon);
		arrayUrl = new ArrayList<String>();
		// The default is true, so the starting path is added only when the caller sets "noImg" to
		// false and also passes "path".
		boolean noImg=getIntent().getBooleanExtra("noImg", true);
		if (!noImg&&getIntent().hasExtra("path")) {
			arrayUrl.add(getIntent().getStringExtra("path"));
		}
		adapter = new EditImageAdapter(context, arrayUrl, handler);
		photoView.setAdapter(adapter);
		// One entry or fewer counts as no photo, the same threshold the content watcher uses.
		setSendState(arrayUrl.size() > 1);

		switchBtn = (SwitchButton) findViewById(R.id.switchBtn);
		// only_topic is still "1" at this point, so the switch always starts unchecked.
		if (only_topic.equals("0")) {
			switchBtn.setChecked(true);
		} else {
			switchBtn.setChecked(false);
		}
		switchBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							only_topic = "0";
						} else {
							only_topic = "1";
						}

					}
				});
	}

	/**
	 * Sending is blocked by making the view unclickable, not by a check in onClick; the green or
	 * grey text shows which state it is in.
	 */
	private void setSendState(boolean isClickable) {
		if (isClickable) {
			// 可点击
			send.setClickable(true);
			send.setFocusable(true);
			send.setTextColor(context.getResources().getColor(
					R.color.green_txt_icon_color));
		} else {
			send.setClickable(false);
			send.setFocusable(false);
			send.setTextColor(context.getResources().getColor(
					R.color.grey_text_color));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		topic_id = getIntent().getStringExtra("topic_id");
		// Must be set before findViews, because the adapter and setSendState both use it.
		context = this;
		// Stored city, province and country are the defaults; choosing a place in the popup
		// overwrites them.
		city = SharePerfenceUtils.getInstance(context).getCity();
		province = SharePerfenceUtils.getInstance(context).getProvince();
		country = SharePerfenceUtils.getInstance(context).getCountry();
		setContentView(R.layout.activity_edit_topic);

		findViews();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.send:
			SharePerfenceUtils perfenceUtils=SharePerfenceUtils.getInstance(context);
			// Row key is the current millis, "_", then getDoing(); each photo key adds "_" and its
			// index, giving T_D_0, T_D_1 and so on.
			String data_key = System.currentTimeMillis() + "_"+perfenceUtils.getDoing();
			String contentT = content.getText().toString();
			String visible_type = visibleType;
			String location = lbs.getText().toString();
			// The placeholder label counts as no location, so an empty string is passed to
			// encode64String.
			if (location.equals("我的位置")) {
				location = "";
			}
			String voide_url = "";
			String localVoide = "";
			String msg_type = "0";
			int urlsLen = arrayUrl.size();
			// The adapter's trailing "add" cell is dropped before keys are built. For
			// example, 3 photos and the cell give 3 keys, _0 to _2, and a count of 3. A full list of 9
			// photos has no cell and keeps every entry.
			if (arrayUrl.get(urlsLen - 1).equals("add")) {
				arrayUrl.remove(urlsLen - 1);
				urlsLen=arrayUrl.size();
			}
			ArrayList<String> key = new ArrayList<String>();
			for (int i = 0; i < urlsLen; i++) {
				key.add(data_key + "_" + i);
			}
			// Stays empty, so the entity gets "[]" for photo URLs, while keys and local paths are
			// stored as list text such as "[a, b]".
			ArrayList<String> photo_url = new ArrayList<String>();

			LocalTrendsEntity entity = new LocalTrendsEntity();
			entity.setUid(SharePerfenceUtils.getInstance(context).getU_id());
			entity.setData_key(data_key);
			entity.setContent(contentT);
			entity.setVisible_type(visible_type);
			entity.setLocation(StringUtils.encode64String(location));
			entity.setLongitude(SharePerfenceUtils.getInstance(context)
					.getLongitude());
			entity.setAtitude(SharePerfenceUtils.getInstance(context)
					.getAtitude());
			entity.setVoide_url(voide_url);
			entity.setLocalVoide(localVoide);
			entity.setMsg_type(msg_type);
			entity.setPhotoKey(key.toString());
			entity.setLocalPhoto(arrayUrl.toString());
			entity.setPhoto_url(photo_url.toString());
			// Count is the photo count after the "add" entry is dropped; uploadNum and upDoing
			// both start at 0.
			entity.setCount(urlsLen);
			entity.setUploadNum(0);
			entity.setUpDoing(0);
			entity.setCity(city);
			entity.setCountry(country);
			entity.setProvince(province);
			entity.setTopic_id(topic_id);
			entity.setOnly_topic(only_topic);
			entity.setIs_anonymous("0");
			entity.setAnonymous_name("");
			entity.setAnonymous_headphoto("");
			DbUtils db = DbUtils.create(context);
			// A save failure is only printed: the upload service still starts and the result is
			// still returned.
			try {
				db.save(entity);
			} catch (DbException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, UploadTopicService.class);
			startService(intent);
			Intent intentR = new Intent();
			// The caller receives the entity as JSON under "data" with result code 1001.
			intentR.putExtra("data", JSON.toJSONString(entity));
			setResult(1001, intentR);
			finish();
			break;
		case R.id.lbs:
			pop = new PopWindowLocation(getApplicationContext(),
					v, lbs.getText().toString());
			pop.setByWhatListener(new PopWindowLocation.ByWhatListener() {

				@Override
				public void onByWhat(String name, String countrys,
						String provinces, String citys) {
					// A non-empty name is a chosen place and updates the region fields. An empty
					// name with any of the three values equal to "1" opens UniversalInputActivity
					// under request 4; otherwise nothing happens.
					if (name.length() > 0) {
						country = countrys;
						province = provinces;
						city = citys;
						lbs.setText(name.replace('\n', ' '));
						if (name.length() == 0 || name.equals("我的位置")) {
							lbsIcon.setImageResource(R.drawable.doing_phototext_location);
						} else {
							lbsIcon.setImageResource(R.drawable.doing_location_icon_green);
						}
					} else {
						if (countrys.equals("1") || provinces.equals("1")
								|| citys.equals("1")) {
							Utils.LogE("pop editClickListener");
							Intent intentEdit = new Intent(context,
									UniversalInputActivity.class);
							intentEdit.putExtra("doCode", 4);
							intentEdit.putExtra("txt", "");
							startActivityForResult(intentEdit, 4);
						}
					}
				}
			});
			pop.show();
			break;
		case R.id.choiceVisible:
			Message msg = handler.obtainMessage(100, 1, 1);
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// A cancelled picker leaves the list untouched. Otherwise the list is replaced by the
			// "data" extra, and any non-empty result enables send.
			if (data == null) {
				break;
			}
			arrayUrl.clear();
			arrayUrl.addAll(data.getStringArrayListExtra("data"));
			if(arrayUrl.size()==0){
				setSendState(false);
			}else{
				setSendState(true);
			}
			adapter.onRefresh(arrayUrl);
			break;
		case 4:
			// A null result counts as empty text, which keeps the current label; the popup is
			// closed in either case.
			String str = data == null ? "" : data.getStringExtra("txt").replace('\n',
					' ');
			if (str.length() > 0) {
				lbs.setText(str);
			}
			if (pop != null) {
				pop.closeWindow();
				pop = null;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event still reaches super; this only decides whether to call Utils.closeEditText
		// on content.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 获取触摸事件的时间
			downTime = System.currentTimeMillis();
			y = ev.getY();
			x = ev.getX();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {// 抬起时间。
			upTime = System.currentTimeMillis();
			// A release within 300 ms that moved more than 30 px vertically or 40 px horizontally
			// moves focus to the grid. For example, down at (100,200) and up at (110,240) gives dy
			// 40 > 30. A still tap closes the editor only when it lands outside content.
			if ((upTime - downTime) < 300)
			{
				if (Math.abs(y - ev.getY()) > 30
						|| Math.abs(x - ev.getX()) > 40) {
					photoView.requestFocus(0);
					Utils.closeEditText(content);
				} else {
					if (isShouldHideInput(content, ev))
						Utils.closeEditText(content);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates, excluding the
	 * edges. For example, content at (0,300) sized 720x200 spans y 300 to 500, so a touch at y 550
	 * returns true. A null or non-EditText view returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;

			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller receives no entity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
