/*
 * Shared pause switch for image loading in a list. lock clears allowLoad; unlock sets it again and
 * wakes every thread waiting on the lock object.
 */
package com.renleren.doing.util;

/**
 * 列表滑动时暂停图片加载：lock() 暂停，unlock() 后只加载 setLoadLimit 范围内的位置。
 */
public class SyncImageLoader {

	private final Object lock = new Object();

	/**
	 * volatile, so a change made on one thread is seen by others without locking.
	 */
	private volatile boolean allowLoad = true;

	private volatile boolean firstLoad = true;

	private volatile int startLoadLimit = 0;

	private volatile int stopLoadLimit = 0;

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
}
