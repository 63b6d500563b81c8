/*
 * Lets the user view and edit their own profile (head photo, nickname, sex, relationship state,
 * address and introduction), with each field first filled from SharePerfenceUtils. A single
 * SendUpdateUserEntity holds every field. Each edit changes the screen, the entity and the stored
 * preference, then calls updateInfo with a code naming the field, which posts the whole entity to
 * the server. Nickname and introduction edits come back through onActivityResult from
 * UniversalInputActivity, while sex, state and address come from popup callbacks. A new head photo
 * is scaled, uploaded with UploadManager, and only reported to the server once the upload
 * completes.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.SendUpdateUserEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.ImageUtils;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.QinGuoUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.PopWindowAddressSelect;
import com.renleren.doing.view.PopWindowBarcode;
import com.renleren.doing.view.PopWindowChoiceOwness;
import com.renleren.doing.view.PopWindowChoiceSix;
import com.renleren.doing.view.PopWindowPhotoSelectBy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every editable row, so onClick tells the rows apart by view
 * id.
 */
public class UpdateUserInfoActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout goBack;
	private LinearLayout headChoice;
	private ImageView headImg;
	private LinearLayout nickEdit;
	private TextView nickName;
	private LinearLayout sixChoice;
	private TextView six;
	private LinearLayout ownnessChoice;
	private TextView ownness;
	private LinearLayout addChoice;
	private TextView add;
	private LinearLayout signEdit;
	private TextView sign;
	private LinearLayout imgCard;

	/**
	 * Province and city last picked or loaded from preferences; the address row and the entity are
	 * both built from these two values.
	 */
	private String prosetS = "";
	private String cityS = "";
	/**
	 * Relationship state code, "0" to "3", sent to the server as the ownness value.
	 */
	private String state = "";
	private RelativeLayout save;
	
	/**
	 * Built once in onCreate and handed to the barcode popup opened from the imgCard row.
	 */
	private Bitmap Corebitmap;

	/**
	 * Preferences are read before the views are filled, and setEntity runs last because it copies
	 * the nickname, sex and introduction back out of the filled TextViews.
	 */
	private void findViews() {
		prosetS = SharePerfenceUtils.getInstance(context).getInfoProvince();
		cityS = SharePerfenceUtils.getInstance(context).getInfoCity();
		state = SharePerfenceUtils.getInstance(context).getState();

		goBack = (RelativeLayout) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		save = (RelativeLayout) findViewById(R.id.save);
		save.setVisibility(View.GONE);
		save.setOnClickListener(this);
		headChoice = (LinearLayout) findViewById(R.id.headChoice);
		headChoice.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.headImg);
		Utils.setHeadImage(SharePerfenceUtils.getInstance(context)
				.getPhotoUrl(), headImg);

		nickEdit = (LinearLayout) findViewById(R.id.nickEdit);
		nickEdit.setOnClickListener(this);
		nickName = (TextView) findViewById(R.id.nickName);
		// Nickname and introduction are stored Base64-encoded, so they are decoded for display
		// here and encoded again whenever they are saved or sent.
		nickName.setText(StringUtils.decode64String(SharePerfenceUtils.getInstance(
				context).getNickName()));

		sixChoice = (LinearLayout) findViewById(R.id.sixChoice);
		sixChoice.setOnClickListener(this);
		six = (TextView) findViewById(R.id.six);
		six.setText(SharePerfenceUtils.getInstance(context).getSex());

		ownnessChoice = (LinearLayout) findViewById(R.id.ownnessChoice);
		ownnessChoice.setOnClickListener(this);
		ownness = (TextView) findViewById(R.id.ownness);
		state = SharePerfenceUtils.getInstance(context).getState();
		String ownnessLabel = "";
		// A missing, empty or "0" state gets the same label as code "0"; any code other than 0 to
		// 3 leaves the label empty.
		if(state==null||state.length()==0||state.equals("0")){
			ownnessLabel = "保密";
		}else{
			if (state.equals("0")) {
				ownnessLabel = "保密";
			} else if (state.equals("1")) {
				ownnessLabel = "单身";
			} else if (state.equals("2")) {
				ownnessLabel = "恋爱中";
			} else if (state.equals("3")) {
				ownnessLabel = "已婚";
			}
		}
		ownness.setText(ownnessLabel);
		addChoice = (LinearLayout) findViewById(R.id.addChoice);
		addChoice.setOnClickListener(this);
		add = (TextView) findViewById(R.id.add);
		// When province and city are equal, the name is shown once; otherwise both are shown,
		// separated by two spaces.
		if (prosetS.equals(cityS)) {
			add.setText(prosetS);
		} else {
			add.setText(prosetS + "  " + cityS);
		}

		signEdit = (LinearLayout) findViewById(R.id.signEdit);
		signEdit.setOnClickListener(this);
		sign = (TextView) findViewById(R.id.sign);
		sign.setText(StringUtils.decode64String(SharePerfenceUtils.getInstance(context)
				.getIntroduce()));

		imgCard = (LinearLayout) findViewById(R.id.imgCard);
		// The barcode row is forced visible here, whatever the layout's default.
		imgCard.setVisibility(View.VISIBLE);
		imgCard.setOnClickListener(this);

		setEntity();
	}

	/**
	 * Offers camera or gallery; both paths end in onActivityResult with request code 6 or 100.
	 */
	private void choiceHeadPhoto() {
		PopWindowPhotoSelectBy pop = new PopWindowPhotoSelectBy(context,headImg);
		pop.setByWhatListener(new PopWindowPhotoSelectBy.ByWhatListener() {
			@Override
			public void onByWhat(Boolean isByCamera) {
				if (isByCamera) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// The camera writes straight into the doinghead.jpg file, so the result Intent
					// isn't needed; case 6 reopens the same path.
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(ImageUtils.getPath("doinghead.jpg")));
					startActivityForResult(getImageByCamera, 6);
				} else {
					QinGuoUtils.callCallery(UpdateUserInfoActivity.this, 100);
				}
			}
		});
		pop.show();
	}

	/**
	 * Any result that isn't a cancel is handled; a cancelled result changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// The gallery result carries the chosen image's Uri, which is passed to imageScale
			// together with the value 7.
			case 100:
				uri = data.getData();
				file = QinGuoUtils.imageScale(uri, this, 7,0,0);
				break;
			// The camera result is read back from the fixed file path instead of from data.
			case 6:
				File tempFile = ImageUtils.getPath("doinghead.jpg");
				Uri uri_two = Uri.fromFile(tempFile);
				file = QinGuoUtils.imageScale(uri_two, this, 7,0,0);
				break;
			// Request code 7 matches the value handed to imageScale above; this branch uses the
			// file that scaling returned, shows it, then uploads it.
			case 7:
				Utils.setHeadImage("file://" + file.toString(), headImg);
				entity.getHeadphoto_url().split("/");
				// The upload key is the MD5 of the current millisecond time, "_" and the getDoing
				// value, plus ".png", so each upload gets a fresh name.
				key = StringUtils.getMD5(System.currentTimeMillis() + "_"
						+ SharePerfenceUtils.getInstance(context).getDoing())
						+ ".png";
				UploadManager uploadManager = NetOperacationUtils.newUploadManager();
				// The upload token comes from preferences; success or failure is reported through
				// completionHandler.
				uploadManager.put(file.toString(), key, SharePerfenceUtils
						.getInstance(context).getHeadphoto_uploadtoken(), completionHandler, null);
				break;
			// Nickname edit result: the plain text is displayed, and the entity and preferences
			// get the Base64 form before update code "1" is sent.
			case 1:
				String nick = data.getStringExtra("txt");
				nickName.setText(nick);
				entity.setNickname(StringUtils.encode64String(nick));
				SharePerfenceUtils.getInstance(context).setNickName(StringUtils.encode64String(nick));
				updateInfo("1");
				break;
			// Introduction edit result, handled like the nickname but sent with update code "3".
			case 2:
				String introduce = data.getStringExtra("txt");
				sign.setText(introduce);
				entity.setIntroduce(StringUtils.encode64String(introduce));
				SharePerfenceUtils.getInstance(context).setIntroduce(StringUtils.encode64String(introduce));
				updateInfo("3");
				break;

			}
		}
	}

	/**
	 * The last generated upload key; the completion callback's own key parameter shadows this
	 * field.
	 */
	String key = "";

	/**
	 * Runs when the photo upload ends; only a successful upload puts the returned key into the
	 * entity and sends update code "5".
	 */
	UpCompletionHandler completionHandler = new UpCompletionHandler() {
		public void complete(String key, ResponseInfo info, JSONObject res) {
			if (info.isOK()) {
				entity.setHeadphoto_url(key);
				updateInfo("5");
			} else {
				// Upload failed: the user picks the photo again
				Utils.makeToast(context, "网络错误，请检查网络配置", goBack);
			}
		}
	};

	/**
	 * Shared request body for every update; fields not being changed keep their last values and
	 * are sent again each time.
	 */
	private SendUpdateUserEntity entity = new SendUpdateUserEntity();

	/**
	 * The scaled head image, set in the 100 and 6 branches and read by the 7 branch.
	 */
	private File file;

	/**
	 * Copies the current profile into the entity; the country is always sent as a fixed value.
	 */
	private void setEntity() {
		entity.setHeadphoto_url(SharePerfenceUtils.getInstance(context).getPhotoUrl());
		entity.setNickname(StringUtils.encode64String(nickName.getText().toString().trim()));
		entity.setSex(six.getText().toString().trim());
		entity.setIntroduce(StringUtils.encode64String(sign.getText().toString()
				.trim()));
		entity.setCity(cityS);
		entity.setCountry("中国");
		entity.setProvince(prosetS);
		entity.setOwnness(state);
	}

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_userinfo);
		// context must be set before findViews, because every preference read there goes through
		// it.
		context = this;
		Corebitmap = DrawUtil.createImage(context);
		findViews();
	}

	/**
	 * Each header row and its text view share a case, so tapping either one opens the same editor.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.headChoice:
		case R.id.headImg:
			choiceHeadPhoto();
			break;
		case R.id.nickEdit:
		case R.id.nickName:
			Intent intent = new Intent(context, UniversalInputActivity.class);
			// doCode and request code both match the field: 1 for nickname and 2 for introduction,
			// as checked in onActivityResult.
			intent.putExtra("doCode", 1);
			intent.putExtra("txt", nickName.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.sixChoice:
		case R.id.six:
			PopWindowChoiceSix choiceSix = new PopWindowChoiceSix(context, v,
					new PopWindowChoiceSix.ChoiceListener() {
						@Override
						public void onChoice(Boolean isBoy) {
							String sex;
							if (isBoy) {
								sex = "男";
								six.setText("男");
							} else {
								sex = "女";
								six.setText("女");
							}
							// Sex is read back from the TextView just set, so the entity, the
							// preference and the screen all hold the same value before update code
							// "2".
							entity.setSex(six.getText().toString().trim());
							SharePerfenceUtils.getInstance(context).setSex(sex);
							updateInfo("2");
						}
					});
			choiceSix.show();
			break;
		case R.id.signEdit:
		case R.id.sign:
			Intent intentSign = new Intent(context,
					UniversalInputActivity.class);
			intentSign.putExtra("doCode", 2);
			intentSign.putExtra("txt", sign.getText().toString());
			startActivityForResult(intentSign, 2);
			break;
		case R.id.ownnessChoice:
			PopWindowChoiceOwness choiceOwness = new PopWindowChoiceOwness(context, v,new PopWindowChoiceOwness.ChoiceListener() {
				@Override
				public void onChoice(String states) {
					// The chosen code updates the field, the label, the entity and the preference,
					// then update code "6" is sent.
					state = states;
					String ownnessLabel = "";
					if (states.equals("0")) {
						ownnessLabel = "保密";
					} else if (states.equals("1")) {
						ownnessLabel = "单身";
					} else if (states.equals("2")) {
						ownnessLabel = "恋爱中";
					} else if (states.equals("3")) {
						ownnessLabel = "已婚";
					}
					ownness.setText(ownnessLabel);
					entity.setOwnness(states);
					SharePerfenceUtils.getInstance(context).setState(states);
					updateInfo("6");
				}
			});
			choiceOwness.show();
			break;
		case R.id.addChoice:
		case R.id.add:
			PopWindowAddressSelect popWindow = new PopWindowAddressSelect(
					context, v);
			// The popup opens on the current province and city.
			popWindow.setOldAdd(prosetS, cityS);
			popWindow.setAddressSelectListener(new PopWindowAddressSelect.AddressSelectListener() {
				@Override
				public void onSelect(String proset, String city) {
					prosetS = proset;
					cityS = city;
					// Uses the same single-or-joined display rule as findViews; update code "4"
					// then sends the new province and city.
					if (proset.equals(city)) {
						add.setText(proset);
					} else {
						add.setText(proset + "  " + city);
					}
					entity.setProvince(proset);
					entity.setCity(city);
					SharePerfenceUtils.getInstance(context).setInfoProvince(
							proset);
					SharePerfenceUtils.getInstance(context).setInfoCity(city);
					updateInfo("4");
				}
			});
			popWindow.show();
			break;
		case R.id.imgCard:
			PopWindowBarcode QR = new PopWindowBarcode(getApplicationContext(), v,Corebitmap);
			QR.show();
			break;

		}
	}

	/**
	 * upCode tells the server which field changed: 1 nickname, 2 sex, 3 introduction, 4 address, 5
	 * head photo, 6 state.
	 */
	private void updateInfo(String upCode) {
		entity.setUpdate_info(upCode);
		NetOperacationUtils.httpPostObject(context,
				"http://203.0.113.1:8000/user/userOpt", "User-1", "User-1",
				entity, handler);
	}

	/**
	 * One handler serves every update request.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			String str = new String(response);
			// A body that isn't a JSON object is treated as a failure.
			if (!com.alibaba.fastjson.JSONObject.isValidObject(str)) {
				onFailure(statusCode, headers, response, null);
				return;
			}
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				// Result code 0: data.headphoto_url is itself a JSON string, which is parsed again
				// to store its big_picture value as the photo URL.
				SharePerfenceUtils.getInstance(context).setPhotoUrl(com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.parseObject(str).getJSONObject("data").getString("headphoto_url")).getString("big_picture"));
				break;
			// Codes 3 and 4 both send the user to log in; any other code shows the network error
			// toast.
			case 3:
				Utils.goLogin(context);
				break;
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", goBack);
				break;

			}
		}

		// Network failures and invalid bodies both end in the same toast and leave local changes
		// in place.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Utils.makeToast(context, "网络错误，请检查网络配置", goBack);
		}
	};
}
