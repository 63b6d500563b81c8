package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.ImageUtils;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：拍下二维码名片，识别出其中的doing号后打开该用户的主页。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAPTURE = 1;
	/** 解码前把照片缩到长边不超过这个像素数 */
	private static final int MAX_SIDE = 1024;

	private Context context;
	private TextView hint;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.capture_back).setOnClickListener(this);
		findViewById(R.id.capture_take).setOnClickListener(this);
		hint = (TextView) findViewById(R.id.capture_hint);
		photoFile = ImageUtils.getPath("doingscan.jpg");
		takePhoto();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_back:
			finish();
			break;
		case R.id.capture_take:
			takePhoto();
			break;
		}
	}

	private void takePhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(i, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			String doing = decode(photoFile.getPath());
			if (doing == null) {
				hint.setText("没有识别到二维码，请对准名片重新拍摄");
			} else {
				Intent intent = new Intent(context, HomePageOtherActivity.class);
				intent.putExtra("doing", doing);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 识别照片中的二维码，返回其内容（名片上是doing号），识别不出返回 null
	 */
	private String decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
