package com.renleren.doing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程解码本地图片，并在主线程回调。
 * lock() 时暂停加载（如列表滑动中），unlock() 后只加载 setLoadLimit 范围内的位置。
 */
public class SyncImageLoader {

	private final Object lock = new Object();

	private volatile boolean allowLoad = true;

	private volatile boolean firstLoad = true;

	private volatile int startLoadLimit = 0;

	private volatile int stopLoadLimit = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Bitmap bitmap);

		public void onError(Integer t);
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		this.startLoadLimit = startLoadLimit;
		this.stopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		allowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		allowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 加载位置 t 的图片 path（本地路径），完成后在主线程回调 listener
	 */
	public void loadImage(final Integer t, final String path,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					while (!allowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (firstLoad || (t >= startLoadLimit && t <= stopLoadLimit)) {
					load(t, path, listener);
				}
			}
		}).start();
	}

	private void load(final Integer t, String path, final OnImageLoadListener listener) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (bitmap != null) {
					listener.onImageLoad(t, bitmap);
				} else {
					listener.onError(t);
				}
			}
		});
	}
}
