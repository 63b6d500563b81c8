/*
 * Screen-size and density helpers, plus a QR code bitmap of the user's saved doing number.
 * createImage sizes the code with dp2px and encodes it with ZXing in UTF-8 with a one-module
 * margin. It then copies the bit matrix into an ARGB bitmap.
 */
package com.renleren.doing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class DrawUtil {

	/** 二维码边长（dp） */
	private static final int QR_SIZE_DP = 240;

	/**
	 * 屏幕宽高（像素）：[0] 宽，[1] 高
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * dp 转像素
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 is 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 用户名片二维码：内容为本机保存的 doing 号
	 */
	public static Bitmap createImage(Context context) {
		String doing = SharePerfenceUtils.getInstance(context).getDoing();
		int size = dp2px(context, QR_SIZE_DP);
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
				EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(doing,
					BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// Row-major buffer: pixel (x, y) sits at y * width + x, which matches the stride of
			// width passed to setPixels.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Encoding failure yields null, so callers must check before showing the bitmap.
			return null;
		}
	}
}
