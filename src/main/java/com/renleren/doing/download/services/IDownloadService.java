package com.renleren.doing.download.services;

/**
 * 下载引擎的操作接口
 */
public interface IDownloadService {

	/**
	 * 增加一条下载任务
	 * 
	 * @param onlyKey
	 */
	public abstract void addTask(String onlyKey);

	/**
	 * 删除一条下载任务
	 * 
	 * @param onlyKey
	 */
	public abstract void deleteTask(String onlyKey);

	/**
	 * 暂停一条下载任务
	 */
	public abstract void pauseTask(String onlyKey);

	/**
	 * 继续一条暂停的下载任务
	 */
	public abstract void continueTask(String onlyKey);

	/**
	 * Unlike the other operations, startManage takes no onlyKey, so it does not act on any single
	 * task.
	 */
	public abstract void startManage();

}
