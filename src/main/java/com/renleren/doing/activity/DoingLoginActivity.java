/*
 * Drives a login screen. findViews wires the widgets, prefills the account from
 * SharePerfenceUtils, and sends the register button through a server-side limit check before it
 * opens UserInfoActivity. The login view calls login, which fills the shared SendLoginEntity and
 * posts it with the handler field as its callback. On result code 0 the handler copies the
 * returned profile and session into SharePerfenceUtils, starts SyncRecordService and MainActivity,
 * then finishes. Other codes flag a field or show a toast. showProgress and hideProgress wrap the
 * request around one dialog that is built lazily.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.sendentity.SendLoginEntity;
import com.renleren.doing.sendentity.SendRegisterEntity;
import com.renleren.doing.service.SyncRecordService;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * 登录窗口
 * 
 */
public class DoingLoginActivity extends Activity {
	/**
	 * Set to this activity at the top of findViews. Every later preference, request and toast call
	 * uses it, so findViews must run before any of them.
	 */
	private Context context;
	private RelativeLayout goBack;
	private Button toRegister;
	private EditText doingCode;
	private EditText doingPass;
	private TextView doingLogin;
	/**
	 * One request body is used for both the register-limit check and the login post. login
	 * overwrites its fields on each attempt, and the success branch reads the typed account and
	 * hashed password back out of it.
	 */
	private SendLoginEntity entity = new SendLoginEntity();
	private ImageView codeImg;
	private ImageView passImg;

	/**
	 * 查找控件
	 */
	private void findViews() {
		this.context = this;

		goBack = (RelativeLayout) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注册
		toRegister = (Button) findViewById(R.id.toRegister);
		// The register-limit request posts the same entity, so it carries whatever the last login
		// attempt put there, or empty fields if there was none.
		toRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断注册的限制
				NetOperacationUtils
						.httpPostObject(
								context,
								"http://203.0.113.10:8000/user/accountOpt",
								"RegisterLimit-1", "RegisterLimit-1", entity,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statsCode,
											Header[] header, byte[] bytes) {
										String str = new String(bytes);
										JSONObject jsonObject = JSONObject
												.parseObject(str);
										// The result code decides the outcome. -1011 toasts the
										// server's result_message. 3 or 4 hands over to
										// Utils.goLogin. Any other code opens UserInfoActivity. A
										// failed request does nothing.
										switch (Utils.getPostResCode(context,
												str)) {

										case -1011:
											// 提示用户过一段时间再重新注册
											String toast = jsonObject
													.getString("result_message");
											Toast.makeText(context, toast,
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
										case 4:
											Utils.goLogin(context);
											break;
										default:
											startActivity(new Intent(
													DoingLoginActivity.this,
													UserInfoActivity.class));
											break;
										}
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										// 服务请求失败

									}
								});
			}
		});
		doingCode = (EditText) findViewById(R.id.doingCode);
		// Prefills the account that was saved on the last successful login and puts the cursor
		// after its last character, for example at index 5 for a 5-character account.
		doingCode.setText(SharePerfenceUtils.getInstance(context).getDoing());
		doingCode.setSelection(SharePerfenceUtils.getInstance(context)
				.getDoing().length());
		codeImg = (ImageView) findViewById(R.id.codeImg);
		doingCode
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					// Focus swaps the underline drawable beneath the field between the selected
					// and plain line.
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						if (hasFocus) {
							codeImg.setImageResource(R.drawable.doing_login_textview_selected);
						} else {
							codeImg.setImageResource(R.drawable.doing_login_textview_line);
						}

					}
				});

		doingPass = (EditText) findViewById(R.id.doingPass);
		passImg = (ImageView) findViewById(R.id.passImg);
		doingPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					passImg.setImageResource(R.drawable.doing_login_textview_selected);
				} else {
					passImg.setImageResource(R.drawable.doing_login_textview_line);
				}

			}
		});
		doingLogin = (TextView) findViewById(R.id.doingLogin);
		doingLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();

			}
		});
	}

	/**
	 * 登录的处理
	 */
	private void login() {
		// Both inputs are trimmed. The password is sent only as the result of StringUtils.getMD5,
		// and that same value is what the success branch saves as the password.
		String code = doingCode.getText().toString().trim();
		String pass = doingPass.getText().toString().trim();
		entity.setAccount(code);
		// The account type is always "0", which matches setAccount_Type("0") on success.
		entity.setAccount_type(0 + "");
		entity.setPassword(StringUtils.getMD5(pass));
		entity.setLongitude(SharePerfenceUtils.getInstance(context)
				.getLongitude());
		entity.setLatitude(SharePerfenceUtils.getInstance(context).getAtitude());
		// The dialog is shown before the post, and both callbacks in handler dismiss it first.
		showProgress();
		NetOperacationUtils.httpPostObject(
				context,
				"http://203.0.113.10:8000/user/accountOpt",
				"Account-4", "Account-4", entity, handler);

	}

	/**
	 * This is the one callback for every login request, so it can run repeatedly on the same
	 * activity.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			hideProgress();
			String str = new String(responseBody);
			JSONObject jsonObject = JSONObject.parseObject(str);
			// Each code is handled as follows. -1002 marks the password field and -201 marks the
			// account field, each taking focus. 3 or 4 defers to Utils.goLogin. 0 stores the
			// session and profile. Anything else shows the network toast.
			switch (Utils.getPostResCode(context, str)) {
			case -1002:
				// 密码错误
				doingPass.setError("密码错误");
				doingPass.requestFocus();
				break;
			case -201:
				// 账号不存在
				doingCode.setError("账号不存在");
				doingCode.requestFocus();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			case 0:
				// 登录成功
				String data = jsonObject.getString("data");
				String session = jsonObject.getString("session");
				SharePerfenceUtils.getInstance(context).setSession(session);
				SendRegisterEntity user = JSONObject.parseObject(data,
						SendRegisterEntity.class);
				String head_photo = user.getHeadphoto_url();
				PhotoEntity photo = JSON.parseObject(head_photo,
						PhotoEntity.class);
				SharePerfenceUtils.getInstance(context)
						.setU_id(user.getU_id());
				// The typed account is stored here, and findViews prefills it on the next visit.
				SharePerfenceUtils.getInstance(context).setDoing(
						entity.getAccount());
				SharePerfenceUtils.getInstance(context).setNickName(
						user.getNickname());
				SharePerfenceUtils.getInstance(context).setSex(
						user.getSex());
				SharePerfenceUtils.getInstance(context).setIntroduce(
						user.getIntroduce());
				SharePerfenceUtils.getInstance(context).setInfoCity(
						user.getCity());
				SharePerfenceUtils.getInstance(context).setCountry(
						user.getCountry());
				SharePerfenceUtils.getInstance(context).setInfoProvince(
						user.getProvince());
				SharePerfenceUtils.getInstance(context).setState(
						user.getOwnness());
				SharePerfenceUtils.getInstance(context).setPhotoUrl(
						photo.getBig_picture());
				SharePerfenceUtils.getInstance(context).setPassword(
						entity.getPassword());
				SharePerfenceUtils.getInstance(context).setAccount_Type("0");
				// 启动同步记录的service
				startService(new Intent(context, SyncRecordService.class));
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			default:
				Utils.makeToast(context, "请检查网络配置！", passImg);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			hideProgress();
			Utils.makeToast(context, "请检查网络配置！", passImg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_doing_login);

		findViews();
	}

	private ProgressDialog mProgressDialog;

	/**
	 * theme is -1, so the plain constructor branch always runs. title is empty, so setTitle is
	 * skipped. The dialog is created once and reused, and only its message is reset on each show.
	 */
	public void showProgress() {
		int theme = -1;
		String message = "正在登录";
		String title = "";
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}

		if (!com.yixia.camera.util.StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}

		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/**
	 * Does nothing while no dialog has been built.
	 */
	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
