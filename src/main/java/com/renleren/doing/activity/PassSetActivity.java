package com.renleren.doing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.renleren.doing.R;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.sendentity.PassSetEntity;
import com.renleren.doing.sendentity.SendRegisterEntity;
import com.renleren.doing.service.SyncRecordService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.HttpUrls;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import java.io.File;

import org.apache.http.Header;

/**
 * 用doing号注册的最后一步：设置密码。
 * 传入 entity 为 UserInfoActivity 填好的注册资料（headphoto_url 为本地头像文件）。
 * 依次：上传头像 → Account-1 注册 → Account-2 设置密码 → 保存登录信息并打开推荐用户。
 */
public class PassSetActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText pass, passAgain;
	private SendRegisterEntity entity;
	/** 注册返回的用户资料，设置密码成功后存入本地 */
	private SendRegisterEntity user;
	private String password;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_pass_set);
		entity = JSON.parseObject(getIntent().getStringExtra("entity"), SendRegisterEntity.class);
		findViewById(R.id.pass_set_back).setOnClickListener(this);
		findViewById(R.id.pass_set_done).setOnClickListener(this);
		pass = (EditText) findViewById(R.id.pass_set_pass);
		passAgain = (EditText) findViewById(R.id.pass_set_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_set_back:
			finish();
			break;
		case R.id.pass_set_done:
			String passText = pass.getText().toString().trim();
			String againText = passAgain.getText().toString().trim();
			if (passText.length() == 0) {
				pass.setError("请输入密码");
				pass.requestFocus();
			} else if (!passText.equals(againText)) {
				passAgain.setError("两次输入的密码不一致");
				passAgain.requestFocus();
			} else {
				password = StringUtils.getMD5(passText);
				register();
			}
			break;
		}
	}

	/**
	 * 先上传头像，以七牛的 key 作为 headphoto_url 注册
	 */
	private void register() {
		showProgress();
		String key = StringUtils.getMD5(System.currentTimeMillis() + "_"
				+ SharePerfenceUtils.getInstance(context).getDoing()) + ".png";
		NetOperacationUtils.newUploadManager().put(new File(entity.getHeadphoto_url()), key,
				SharePerfenceUtils.getInstance(context).getHeadphoto_uploadtoken(), new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
						if (info.isOK()) {
							entity.setHeadphoto_url(key);
							NetOperacationUtils.httpPostObject(context, HttpUrls.ACCOUNT_OPT, "Account-1",
									"Account-1", entity, registerHandler);
						} else {
							hideProgress();
							Utils.makeToast(context, "头像上传错误，请重新上传或选择新图片！", pass);
						}
					}
				}, null);
	}

	/** Account-1：返回 data.session 与 user_info（含新的doing号） */
	AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			JSONObject object = JSONObject.parseObject(str);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				String session = object.getJSONObject("data").getString("session");
				SharePerfenceUtils.getInstance(context).setSession(session);
				user = JSONObject.parseObject(object.getString("user_info"), SendRegisterEntity.class);
				PassSetEntity passSetEntity = new PassSetEntity();
				passSetEntity.setRegister_session(session);
				passSetEntity.setDoing(user.getDoing());
				passSetEntity.setPassword(password);
				NetOperacationUtils.httpPostObject(context, HttpUrls.ACCOUNT_OPT, "Account-2", "Account-2",
						passSetEntity, passHandler);
				break;
			case 3:
			case 4:
				hideProgress();
				Utils.goLogin(context);
				break;
			default:
				hideProgress();
				Utils.makeToast(context, "网络错误，请检查网络配置", pass);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			hideProgress();
			Utils.makeToast(context, "网络错误，请检查网络配置", pass);
		}
	};

	/** Account-2：密码设置成功后与登录一样保存用户信息，打开推荐用户 */
	AsyncHttpResponseHandler passHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			hideProgress();
			String str = new String(responseBody);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				// 与doing号登录（DoingLoginActivity）保存的一样
				SharePerfenceUtils.getInstance(context).setU_id(user.getU_id());
				SharePerfenceUtils.getInstance(context).setDoing(user.getDoing());
				SharePerfenceUtils.getInstance(context).setNickName(user.getNickname());
				SharePerfenceUtils.getInstance(context).setSex(user.getSex());
				SharePerfenceUtils.getInstance(context).setIntroduce(user.getIntroduce());
				SharePerfenceUtils.getInstance(context).setInfoCity(user.getCity());
				SharePerfenceUtils.getInstance(context).setCountry(user.getCountry());
				SharePerfenceUtils.getInstance(context).setInfoProvince(user.getProvince());
				SharePerfenceUtils.getInstance(context).setState(user.getOwnness());
				SharePerfenceUtils.getInstance(context).setPhotoUrl(
						JSON.parseObject(user.getHeadphoto_url(), PhotoEntity.class).getBig_picture());
				SharePerfenceUtils.getInstance(context).setPassword(password);
				SharePerfenceUtils.getInstance(context).setAccount_Type("0");
				// 启动同步记录的service
				startService(new Intent(context, SyncRecordService.class));
				startActivity(new Intent(context, PushUserActivity.class));
				finish();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", pass);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			hideProgress();
			Utils.makeToast(context, "网络错误，请检查网络配置", pass);
		}
	};

	public void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage("注册账号");
		mProgressDialog.show();
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
