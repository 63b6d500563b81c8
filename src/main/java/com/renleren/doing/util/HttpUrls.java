/*
 * Server endpoint URLs, each formed by appending a path to MAIN. Requests pair one of these with
 * an op code from OperationConfig, as the upload service does with USER_RECODE and Record-1.
 */
package com.renleren.doing.util;

public class HttpUrls {
	/**
	 * Must end with "/" because every path below is appended without a separator.
	 */
	public static final String MAIN = "http://203.0.113.10:8000/";// 主域名
	public static final String ACCOUNT_OPT = MAIN + "user/accountOpt";// 账户操作
	public static final String USER_HOMEPAGE =MAIN + "user/homepageOpt";//主页
	public static final String USER_OPT = MAIN + "user/userOpt";// 用户操作
	public static final String USER_TRENDS = MAIN + "records/followOpt";// 关注人动态
	/**
	 * UploadVideoTrendsService posts finished video records here.
	 */
	public static final String USER_RECODE = MAIN + "records/recordOpt";//记录
	public static final String MESSAGE = MAIN + "message/messageOpt";//消息
	public static final String QINIU_TOKEN = MAIN +"parameter/parameterOpt";//七牛token
	public static final String BINDACCOUNT = MAIN +"setup/accountbindOpt";//绑定
	public static final String USER_FREND = MAIN +"friend/friendOpt";//加好友
	public static final String USER_RECODE_DETAIL = MAIN +"records/detailOpt";//动态评论
	public static final String USER_SQUARE = MAIN +"records/squareOpt";//广场
	public static final String BLACK = MAIN +"setup/blacklistOpt";//黑名单
	public static final String PRIVATE_MESSAGE = MAIN +"message/privatemsgOpt";//私信
	public static final String ERROR_LOG_TOKEN = MAIN +"setup/clientLogsOpt";//获取异常日志上传token
	public static final String FEEDBACK = MAIN +"setup/feedbackOpt";//反馈
}
