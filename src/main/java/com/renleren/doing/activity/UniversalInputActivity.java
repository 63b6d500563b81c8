package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;

/**
 * 通用的单行文字编辑：doCode 1 昵称，2 个性签名，3 备注，4 位置。
 * 传入 txt 为原文字，保存时以 RESULT_OK 带回 txt。
 */
public class UniversalInputActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_universal_input);
		findViewById(R.id.input_back).setOnClickListener(this);
		findViewById(R.id.input_save).setOnClickListener(this);
		title = (TextView) findViewById(R.id.input_title);
		input = (EditText) findViewById(R.id.input_txt);

		switch (getIntent().getIntExtra("doCode", 0)) {
		case 1:
			title.setText("昵称");
			break;
		case 2:
			title.setText("个性签名");
			break;
		case 3:
			title.setText("备注");
			break;
		case 4:
			title.setText("自定义位置");
			break;
		}
		String txt = getIntent().getStringExtra("txt");
		input.setText(txt);
		input.setSelection(input.getText().length());

		// 不保存就返回时带回原文字：位置编辑的调用方不看 resultCode 直接读 txt
		Intent back = new Intent();
		back.putExtra("txt", txt);
		setResult(RESULT_CANCELED, back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_back:
			finish();
			break;
		case R.id.input_save:
			Intent data = new Intent();
			data.putExtra("txt", input.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
