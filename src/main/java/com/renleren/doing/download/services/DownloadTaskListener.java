/*
 * Callbacks for the stages of one download task, each given the task; only errorDownload also
 * receives the Throwable behind the failure.
 */
package com.renleren.doing.download.services;

/**
 * 下载状态的回调
 */
public interface DownloadTaskListener {
	/**
	 * 准备下载
	 * 
	 * @param task
	 */
	public abstract void preDownload(DownloadTask task);

	public abstract void updateProcess(DownloadTask task);

	public abstract void finishDownload(DownloadTask task);

	public abstract void errorDownload(DownloadTask task, Throwable error);
}
