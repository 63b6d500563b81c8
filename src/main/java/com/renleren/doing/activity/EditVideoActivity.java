/*
 * Lets the user compose a video post for the file path passed in the launching intent and queues
 * it for upload. findViews makes a thumbnail of the video, saves it to a file and shows it, and a
 * tap on the thumbnail plays the video. The location popup and VisibleActivity feed the location,
 * region and visibleType fields through onActivityResult. Sending saves a LocalTrendsEntity with
 * DbUtils, broadcasts a local-add notice unless visibleType is "2", starts
 * UploadVideoTrendsService and finishes.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.service.UploadVideoTrendsService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PlayVidepWindow;
import com.renleren.doing.view.PopWindowLocation;

import java.util.ArrayList;

public class EditVideoActivity extends Activity implements
		View.OnClickListener {
	private TextView visibleTxt;
	private ImageView visibleImg;
	private EditText content;
	/**
	 * Set from the "path" extra in findViews; it is both the thumbnail source and the localVoide
	 * saved on send.
	 */
	private String vedioPath = "";
	/**
	 * Changed only by the VisibleActivity result, to "0", "1" or "2".
	 */
	private String visibleType = "0";// 默认公开
	private ImageView photoView;
	private TextView lbs;
	private Context context;
	private Bitmap bitmap;
	private RelativeLayout cancel;
	private RelativeLayout send;
	/**
	 * File path returned by ImageUtils.saveBitmap for the thumbnail; stays "" when the video path
	 * is empty.
	 */
	private String localVideoPhoto = "";
	private String city;
	private String province;
	private String country;
	private ImageView lbsIcon;
	private PopWindowLocation pop = null;
	/**
	 * Position and time of the last ACTION_DOWN, compared on ACTION_UP to tell a quick still tap
	 * from a quick drag.
	 */
	private float y;
	private float x;
	private long downTime = 0L, upTime = 0L;

	private void findViews() {
		vedioPath = getIntent().getStringExtra("path");

		cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		send = (RelativeLayout) findViewById(R.id.send);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		photoView = (ImageView) findViewById(R.id.photoView);
		// The thumbnail is built only for a non-empty path; the saved file's path goes into the
		// entity on send.
		if (vedioPath.length() != 0) {
			bitmap = ImageUtils.createVideoThumbnail(vedioPath);
			localVideoPhoto = ImageUtils.saveBitmap(bitmap, 100);
			photoView.setImageBitmap(bitmap);
		}

		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays the local file path, since nothing has been uploaded yet.
				Intent intent = new Intent(context, PlayVidepWindow.class);
				intent.putExtra("url", vedioPath);
				startActivity(intent);
			}
		});
		visibleImg = (ImageView) findViewById(R.id.visibleImg);
		lbsIcon = (ImageView) findViewById(R.id.lbsIcon);
		visibleTxt = (TextView) findViewById(R.id.visibleTxt);
		visibleTxt.setOnClickListener(this);
		visibleImg.setOnClickListener(this);
		lbs = (TextView) findViewById(R.id.lbs);
		lbs.setOnClickListener(this);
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
				// Empty text or the placeholder label shows the plain location icon; any other
				// place shows the green one.
				if (s.toString().length() == 0
						|| s.toString().equals("我的位置")) {
					lbsIcon.setImageResource(R.drawable.doing_phototext_location);
				} else {
					lbsIcon.setImageResource(R.drawable.doing_location_icon_green);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		// Must be set before findViews, which uses it for the player intent.
		context = this;
		// Stored region values are the defaults until the popup overwrites them.
		city = SharePerfenceUtils.getInstance(context).getCity();
		province = SharePerfenceUtils.getInstance(context).getProvince();
		country = SharePerfenceUtils.getInstance(context).getCountry();

		setContentView(R.layout.activity_edit_video);
		findViews();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 获取触摸事件的时间
			downTime = System.currentTimeMillis();
			y = ev.getY();
			x = ev.getX();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {// 抬起时间。
			upTime = System.currentTimeMillis();
			// A release within 300 ms that moved more than 30 px vertically or 40 px horizontally
			// moves focus to the thumbnail and calls Utils.closeEditText. A still tap does so only
			// when it lands outside content.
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
	 * Uses window coordinates with the edges excluded; a touch inside content returns false, and a
	 * null or non-EditText view returns false.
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
			// Row key is the current millis, "_", then the stored getDoing() value.
			String data_key = System.currentTimeMillis() + "_"+perfenceUtils.getDoing();
			String contentT = content.getText().toString();
			String visible_type = visibleType;
			String location = lbs.getText().toString();
			// The placeholder label means no location, so an empty string is encoded.
			if (location.equals("我的位置")) {
				location = "";
			}
			String voide_url = "";
			String localVoide = vedioPath;
			// Type "1" carries no photos: keys, local photos and URLs are all "[]" and count is 0.
			// The local video and thumbnail paths are stored instead, with both remote URLs empty.
			String msg_type = "1";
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
			entity.setVideo_photo(voide_url);
			entity.setLocalVoide(localVoide);
			entity.setLocalVoidePhoto(localVideoPhoto);
			entity.setMsg_type(msg_type);
			entity.setPhotoKey(photo_url.toString());
			entity.setLocalPhoto(photo_url.toString());
			entity.setPhoto_url(photo_url.toString());
			entity.setCount(0);
			entity.setUploadNum(0);
			entity.setUpDoing(0);
			// Only_topic is fixed at "0", and no topic id is set on this entity.
			entity.setOnly_topic("0");
			entity.setCity(city);
			entity.setCountry(country);
			entity.setProvince(province);

			DbUtils db = DbUtils.create(context);
			// A failed save is only printed; the broadcast and the upload service still run.
			try {
				db.save(entity);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Posts with visibleType "2" skip the "action_trends_frends" broadcast; all others
			// announce "action_local_add".
			if (!visible_type.equals("2")) {
				Intent castIntent = new Intent();
				castIntent.setAction("action_trends_frends");
				castIntent.putExtra("itemAction", "action_local_add");
				sendBroadcast(castIntent);
			}

			Intent intent = new Intent(this, UploadVideoTrendsService.class);
			startService(intent);

			// Finishes without setResult, so nothing is returned to the caller.
			finish();
			break;
		case R.id.lbs:
			pop = new PopWindowLocation(getApplicationContext(),
					v, lbs.getText().toString());
			pop.setByWhatListener(new PopWindowLocation.ByWhatListener() {

				@Override
				public void onByWhat(String name, String countrys,
						String provinces, String citys) {
					// A non-empty name is a chosen place and replaces the region fields. An empty
					// name with any of the three values equal to "1" asks for typed text through
					// UniversalInputActivity under request 4.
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
		case R.id.visibleImg:
		case R.id.visibleTxt:
			// VisibleActivity receives the current label, trimmed, and answers under request 200.
			Intent intentV = new Intent(context, VisibleActivity.class);
			intentV.putExtra("visible", visibleTxt.getText().toString().trim());
			startActivityForResult(intentV, 200);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			if (data == null) {
				break;
			}
			String visible = data.getStringExtra("visible");
			// The three labels map to "0", "1" and "2". The first gets grey text and the unselect
			// icon, the other two black text and keybord_see. Any other label leaves visibleType
			// unchanged but still becomes the shown text.
			if (visible.equals("公开")) {
				visibleType = "0";
				visibleTxt.setTextColor(getResources().getColor(
						R.color.grey_txt_line_color));
				visibleImg.setImageResource(R.drawable.doing_msgsee_unselect);
			} else if (visible.equals("好友圈")) {
				visibleType = "1";
				visibleTxt.setTextColor(getResources()
						.getColor(R.color.black));
				visibleImg.setImageResource(R.drawable.keybord_see);
			} else if (visible.equals("私密")) {
				visibleType = "2";
				visibleTxt.setTextColor(getResources()
						.getColor(R.color.black));
				visibleImg.setImageResource(R.drawable.keybord_see);
			}
			visibleTxt.setText(visible);
			break;
		case 4:
			// A null result counts as empty text, which keeps the current label; the popup is
			// closed whether or not text came back.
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
}
