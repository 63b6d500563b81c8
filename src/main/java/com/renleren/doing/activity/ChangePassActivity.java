package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renleren.doing.R;
import com.renleren.doing.sendentity.PassSetEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.HttpUrls;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import org.apache.http.Header;

/**
 * 修改密码：原密码与本地保存的登录密码（MD5）比对，新密码两次一致后以 Account-5 提交。
 */
public class ChangePassActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText oldPass, newPass, newPassAgain;
	private PassSetEntity entity = new PassSetEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_change_pass);
		findViewById(R.id.change_pass_back).setOnClickListener(this);
		findViewById(R.id.change_pass_done).setOnClickListener(this);
		oldPass = (EditText) findViewById(R.id.change_pass_old);
		newPass = (EditText) findViewById(R.id.change_pass_new);
		newPassAgain = (EditText) findViewById(R.id.change_pass_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pass_back:
			finish();
			break;
		case R.id.change_pass_done:
			String old = oldPass.getText().toString().trim();
			String newText = newPass.getText().toString().trim();
			String againText = newPassAgain.getText().toString().trim();
			if (!StringUtils.getMD5(old).equals(SharePerfenceUtils.getInstance(context).getPassword())) {
				oldPass.setError("原密码错误");
				oldPass.requestFocus();
			} else if (newText.length() == 0) {
				newPass.setError("请输入新密码");
				newPass.requestFocus();
			} else if (!newText.equals(againText)) {
				newPassAgain.setError("两次输入的密码不一致");
				newPassAgain.requestFocus();
			} else {
				entity.setDoing(SharePerfenceUtils.getInstance(context).getDoing());
				entity.setPassword(StringUtils.getMD5(newText));
				NetOperacationUtils.httpPostObject(context, HttpUrls.ACCOUNT_OPT, "Account-5", "Account-5",
						entity, handler);
			}
			break;
		}
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			switch (Utils.getPostResCode(context, str)) {
			case 0:
				// 自动登录用的是本地保存的密码
				SharePerfenceUtils.getInstance(context).setPassword(entity.getPassword());
				Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
			case 4:
				Utils.goLogin(context);
				break;
			default:
				Utils.makeToast(context, "网络错误，请检查网络配置", oldPass);
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Utils.makeToast(context, "网络错误，请检查网络配置", oldPass);
		}
	};
}
