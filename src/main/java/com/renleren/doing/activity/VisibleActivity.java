/*
 * Lets the user pick one of three visibility labels for a post and hands the choice back to the
 * calling screen. onCreate reads the current label from the "visible" extra, shows the check mark
 * beside the matching row, and preloads a RESULT_CANCELED result that carries the label unchanged.
 * A row tap goes through onClick to choose, which replaces that result with RESULT_OK and the
 * tapped label before finishing.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;

/**
 * 选择动态的可见范围：公开 / 好友圈 / 私密。
 * 传入 visible 为当前的文字，选中后以 RESULT_OK 带回 visible 为所选文字。
 */
public class VisibleActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_visible);
		findViewById(R.id.visible_back).setOnClickListener(this);
		findViewById(R.id.visible_public).setOnClickListener(this);
		findViewById(R.id.visible_friend).setOnClickListener(this);
		findViewById(R.id.visible_private).setOnClickListener(this);

		// If the extra is absent or matches none of the three labels, no check mark is shown and
		// the cancel result carries that same value back.
		String visible = getIntent().getStringExtra("visible");
		if ("公开".equals(visible)) {
			findViewById(R.id.visible_public_check).setVisibility(View.VISIBLE);
		} else if ("好友圈".equals(visible)) {
			findViewById(R.id.visible_friend_check).setVisibility(View.VISIBLE);
		} else if ("私密".equals(visible)) {
			findViewById(R.id.visible_private_check).setVisibility(View.VISIBLE);
		}

		// 直接返回时带回原来的选择：调用方不看 resultCode 直接读 visible
		Intent back = new Intent();
		back.putExtra("visible", visible);
		setResult(RESULT_CANCELED, back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visible_back:
			finish();
			break;
		case R.id.visible_public:
			choose("公开");
			break;
		case R.id.visible_friend:
			choose("好友圈");
			break;
		case R.id.visible_private:
			choose("私密");
			break;
		}
	}

	private void choose(String visible) {
		Intent data = new Intent();
		data.putExtra("visible", visible);
		// Replaces the RESULT_CANCELED result preloaded in onCreate, so only a row tap returns
		// RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}
}
