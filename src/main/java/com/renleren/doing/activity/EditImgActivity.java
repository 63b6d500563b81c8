/*
 * Composes an image-and-text post. findViews wires the editor, the location chooser and the image
 * grid, and seeds the image list from the launching intent. Visibility and image choice go through
 * the Handler, which launches VisibleActivity (request 200) or ImageSelectActivty (request 100).
 * onActivityResult applies their answers, and also place text typed in UniversalInputActivity
 * (request 4). Send builds a LocalTrendsEntity and saves it with DbUtils. Unless the post is
 * private it broadcasts to the trends list, then it starts UploadImgTxtTrendsService and finishes.
 * dispatchTouchEvent closes the keyboard on quick taps outside the text box or on short swipes.
 */
package com.renleren.doing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.adapter.EditImageAdapter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.mediarecorder.BaseActivity;
import com.renleren.doing.service.UploadImgTxtTrendsService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.CustomGridView;
import com.renleren.doing.view.PopWindowLocation;

import java.util.ArrayList;

/**
 * 编辑图片界面
 * 
 */
public class EditImgActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView send;
	private EditText content;
	/**
	 * Holds "0", "1" or "2" for 公开, 好友圈 or 私密, as set in onActivityResult request 200. The value
	 * "2" suppresses the broadcast on send.
	 */
	private String visibleType = "0";
	private CustomGridView photoView;
	private EditImageAdapter adapter;
	private LinearLayout choiceVisible;
	private TextView visibleTxt;
	private ImageView visibleImg;
	private TextView lbs;
	private ImageView lbsIcon;
	/**
	 * Image paths shown in the grid. They are passed to EditImageAdapter and refreshed through
	 * onRefresh. A trailing "add" entry is stripped before sending.
	 */
	private ArrayList<String> arrayUrl;
	private PopWindowLocation pop = null;
	/**
	 * Touch-down coordinates recorded by dispatchTouchEvent and compared on touch-up.
	 */
	private float x, y;

	/**
	 * 查找控件
	 */
	private void findViews() {
		findViewById(R.id.cancel).setOnClickListener(this);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text enables send. Empty text disables it only when the list has at most one
				// entry. For example, 0 characters with 3 entries leaves the state unchanged.
				if (s.length() > 0) {
					setSendState(true);
				} else if (s.length() == 0 && arrayUrl.size() <= 1) {
					setSendState(false);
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
		choiceVisible = (LinearLayout) findViewById(R.id.choiceVisible);
		choiceVisible.setOnClickListener(this);
		visibleImg = (ImageView) findViewById(R.id.visibleImg);
		visibleTxt = (TextView) findViewById(R.id.visibleTxt);
		findViewById(R.id.choiceLBS).setOnClickListener(this);
		lbs = (TextView) findViewById(R.id.lbs);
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
				// The icon turns green for any location text other than empty or the default
				// "我的位置".
				if (s.toString().length() == 0
						|| s.toString().equals("我的位置")) {
					lbsIcon.setImageResource(R.drawable.doing_phototext_location);
				} else {
					lbsIcon.setImageResource(R.drawable.doing_location_icon_green);
				}
			}
		});
		// The watcher above reads lbsIcon only when the text changes, which happens after this
		// assignment.
		lbsIcon = (ImageView) findViewById(R.id.lbsIcon);
		arrayUrl = new ArrayList<String>();
		// noImg defaults to true, so a path is added only when the caller passes noImg as false
		// and supplies "path".
		boolean noImg = getIntent().getBooleanExtra("noImg", true);
		if (!noImg) {
			if (getIntent().hasExtra("path")) {
				arrayUrl.add(getIntent().getStringExtra("path"));
			}
		}
		// The adapter receives the handler. Handler message 300 opens the multi-image picker.
		adapter = new EditImageAdapter(context, arrayUrl, handler);
		photoView.setAdapter(adapter);
		// Send starts enabled only when the list holds more than one entry.
		setSendState(arrayUrl.size() > 1);
	}

	private String city; // 城市
	private String province; // 省
	private String country; // 国家

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		this.context = this;
		// The post's region comes from preferences here and is replaced when a place is picked in
		// the location popup.
		city = SharePerfenceUtils.getInstance(context).getCity();
		province = SharePerfenceUtils.getInstance(context).getProvince();
		country = SharePerfenceUtils.getInstance(context).getCountry();
		setContentView(R.layout.activity_edit_img);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.choiceVisible:
			// Visibility is routed through handler message 100, which opens VisibleActivity for
			// request 200.
			Message msg = handler.obtainMessage(100, 1, 1);
			handler.sendMessage(msg);
			break;
		case R.id.send:
			SharePerfenceUtils perfenceUtils = SharePerfenceUtils
					.getInstance(context);
			// data_key is the timestamp and account joined by "_", for example "12345_abc". Image
			// keys append an index, giving "12345_abc_0", "12345_abc_1".
			String data_key = System.currentTimeMillis() + ""
					+ "_" + perfenceUtils.getDoing();
			String contentT = content.getText().toString();
			String visible_type = visibleType;
			String location = lbs.getText().toString();
			// The default placeholder is treated as no location.
			if (location.equals("我的位置")) {
				location = "";
			}
			String voide_url = "";
			String localVoide = "";
			String msg_type = "0";
			int urlsLen = arrayUrl.size();
			// A trailing "add" entry is dropped so that the count and keys cover only real images.
			// For example, [a, b, add] gives a count of 2 and keys _0 and _1.
			if (arrayUrl.get(urlsLen - 1).equals("add")) {// 去掉＋号
				arrayUrl.remove(urlsLen - 1);
			}
			urlsLen = arrayUrl.size();
			ArrayList<String> key = new ArrayList<String>();
			for (int i = 0; i < urlsLen; i++) {
				key.add(data_key + "_" + i);
			}
			ArrayList<String> photo_url = new ArrayList<String>();
			LocalTrendsEntity entity = new LocalTrendsEntity();
			entity.setUid(SharePerfenceUtils.getInstance(context).getU_id());
			entity.setData_key(data_key);
			entity.setContent(contentT);
			entity.setVisible_type(visible_type);
			// The location text is stored only after passing through StringUtils.encode64String.
			entity.setLocation(StringUtils.encode64String(location));
			entity.setLongitude(SharePerfenceUtils.getInstance(context)
					.getLongitude());
			entity.setAtitude(SharePerfenceUtils.getInstance(context)
					.getAtitude());
			entity.setVoide_url(voide_url);
			entity.setLocalVoide(localVoide);
			entity.setMsg_type(msg_type);
			// Lists are stored in their toString form, for example "[k_0, k_1]". photo_url starts
			// as "[]" with an upload count of 0.
			entity.setPhotoKey(key.toString());
			entity.setLocalPhoto(arrayUrl.toString());
			entity.setPhoto_url(photo_url.toString());
			entity.setCount(urlsLen);
			entity.setUploadNum(0);
			entity.setUpDoing(0);
			entity.setOnly_topic("0");
			entity.setCity(city);
			entity.setCountry(country);
			entity.setProvince(province);
			DbUtils db = DbUtils.create(context);
			try {
				// A save failure is only printed. The broadcast, the service start and finish
				// still happen.
				db.save(entity);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// 广播通知动态列表数据
			if (!visible_type.equals("2")) {
				Intent castIntent = new Intent();
				castIntent.setAction("action_trends_frends");
				castIntent.putExtra("itemAction", "action_local_add");
				sendBroadcast(castIntent);
			}
			Intent intent = new Intent(this, UploadImgTxtTrendsService.class);
			startService(intent);
			finish();
			break;
		case R.id.choiceLBS:
			pop = new PopWindowLocation(context, v, lbs.getText().toString());
			pop.setByWhatListener(new PopWindowLocation.ByWhatListener() {

				@Override
				public void onByWhat(String name, String country,
						String province, String city) {
					Utils.LogE(name + country + province + city);
					// A non-empty name accepts the place and its region. Otherwise, country,
					// province or city equal to "1" opens UniversalInputActivity with doCode 4 for
					// manual entry, and the result arrives as request 4.
					if (name.length() > 0) {
						EditImgActivity.this.country = country;
						EditImgActivity.this.province = province;
						EditImgActivity.this.city = city;
						lbs.setText(name.replace('\n', ' '));
						if (name.length() == 0 || name.equals("我的位置")) {
							lbsIcon.setImageResource(R.drawable.doing_phototext_location);
						} else {
							lbsIcon.setImageResource(R.drawable.doing_location_icon_green);
						}

					} else if (country.equals("1") || province.equals("1")
							|| city.equals("1")) {
						// 编辑位置
						Utils.LogE("pop editClickListener");
						Intent intentEdit = new Intent(context,
								UniversalInputActivity.class);
						intentEdit.putExtra("doCode", 4);
						intentEdit.putExtra("txt", "");
						startActivityForResult(intentEdit,
								4);
					}
				}
			});
			pop.show();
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
			if (data == null) {
				break;
			}
			arrayUrl.clear();
			// The picker result replaces the whole list. Send is enabled exactly when the list is
			// non-empty, and the adapter is refreshed with the list.
			arrayUrl.addAll(data.getStringArrayListExtra("data"));
			if (arrayUrl.size() == 0) {
				setSendState(false);
			} else {
				setSendState(true);
			}
			adapter.onRefresh(arrayUrl);
			break;
		case 200:
			if (data == null) {
				break;
			}
			String visible = data.getStringExtra("visible");
			// The returned label maps to a type code. An unmatched label leaves visibleType
			// unchanged but is still shown as the text.
			if (visible.equals("公开")) {
				visibleType = "0";
				visibleTxt.setTextColor(getResources().getColor(
						R.color.grey_txt_line_color));
				visibleImg
						.setImageResource(R.drawable.doing_msgsee_unselect);
			} else if (visible.equals("好友圈")) {
				visibleType = "1";
				visibleTxt.setTextColor(getResources().getColor(
						R.color.black));
				visibleImg.setImageResource(R.drawable.keybord_see);
			} else if (visible.equals("私密")) {
				visibleType = "2";
				visibleTxt.setTextColor(getResources().getColor(
						R.color.black));
				visibleImg.setImageResource(R.drawable.keybord_see);
			}
			visibleTxt.setText(visible);
			break;
		case 4:
			// Newlines in the typed place become spaces. An empty result keeps the old text, and
			// the popup is closed in every case.
			String str = data == null ? "" : data.getStringExtra("txt").replace('\n', ' ');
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

	/**
	 * Message 100 opens the visibility chooser and message 300 opens the image picker, each for a
	 * result.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Intent intentV = new Intent(context, VisibleActivity.class);
				intentV.putExtra("visible", visibleTxt.getText().toString()
						.trim());
				startActivityForResult(intentV, 200);
				break;
			case 300:// 打开图片多选
				Intent intent = new Intent(EditImgActivity.this,
						ImageSelectActivty.class);
				// The current list is passed to the picker.
				intent.putExtra("selectedPaths", arrayUrl);
				startActivityForResult(intent, 100);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Disabling clears both clickable and focusable and greys the text. Enabling restores both and
	 * makes the text green.
	 */
	private void setSendState(boolean isClickable) {
		if (isClickable) {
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

	private long downTime = 0;

	/**
	 * Returns true only when v is an EditText and the touch falls strictly outside its window
	 * rectangle. Points on the edge count as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private long upTime = 0;

	/**
	 * Only releases within 300 ms count. A move of more than 30 px vertically or 40 px
	 * horizontally focuses the grid and closes the keyboard. For example, down at (100,200) and up
	 * at (110,250) gives dy 50, which is over 30, so the keyboard closes. A smaller move closes it
	 * only if the touch is outside content. Every event still goes on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			y = ev.getY();
			x = ev.getX();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			upTime = System.currentTimeMillis();
			if ((upTime - downTime) < 300) {
				if (Math.abs(y - ev.getY()) > 30
						|| Math.abs(x - ev.getX()) > 40) {
					photoView.requestFocus(0);
					Utils.closeEditText(content);
				} else {
					if (isShouldHideInput(content, ev)) {
						Utils.closeEditText(content);
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
