package com.renleren.doing.download.services;

/**
 * 一条下载任务；DownloadTaskListener 的各个回调把它交给监听者。
 * 现有代码只把它当作类型使用，没有调用它的成员。
 */
public class DownloadTask {
}
