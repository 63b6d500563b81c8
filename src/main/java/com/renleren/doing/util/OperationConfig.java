/*
 * Operation codes sent with each request to tell the server which action to perform at the
 * endpoint chosen from HttpUrls. Most have the form module-number, such as "Record-1", while a few
 * are plain names such as "Qiniu_UploadToken", "Android_VerUpdate", "Upload_DeviceInfo" and
 * "Igetui_BindCID". Constants are grouped by module, and the Record deletions use the 101 to 104
 * range. UploadVideoTrendsService sends OPERTION_UPTRENDS as both op arguments when posting a
 * finished video record. The server matches the exact string, so renaming a constant changes
 * nothing on the wire, but editing its value does.
 */
package com.renleren.doing.util;

/**
 * Several constants share a string. OPERTION_PUSH_MSG equals OPERTION_GET_UNREADMSG
 * ("UnreadMessage-1"), OPERTION_PUSH_PRIVATE_MSG_LIST equals OPERTION_PRIVATEMSG_GET
 * ("Privatemsg-1"), and OPERTION_PUSH_PRIVATE_MSG_CONTENT equals OPERTION_PRIVATEMSG_CONTENT
 * ("Privatemsg-4"), so code that checks the string cannot tell these pairs apart. Blacklist
 * actions appear under two modules: Friend-4 and Friend-5 in the friend group, and Blacklist-1 and
 * Blacklist-3 at the end.
 */
public class OperationConfig {

	/*************************
	 * 用户系统操作码
	 *******************************/
	//注册
	public static final String OPERTION_REGISTER = "Account-1";
	//设置密码
	public static final String OPERTION_SETPASS = "Account-2";
	//用户资料更新
	public static final String OPERTION_UPDATEINFO = "User-1";
	//登录
	public static final String OPERTION_LOGIN = "Account-4";
	
	//修改密码
	public static final String OPERTION_UPDATE_PASS = "Account-5";
	
	/**************************/

	/***********************************
	 * 日志模块的操作码
	 *********************************/
	//日志评论
	public static final String OPERTION_REVIEW = "Record-2";
	//日志二级评论
	public static final String OPERTION_REVIEW_LOW = "Record-3";
	//赞
	public static final String OPERTION_PAISE = "Record-4";
	//传文字
	public static final String OPERTION_TRANS = "Record-5";
	// 上传视频，图片，文字
	public static final String OPERTION_UPTRENDS = "Record-1";
	// 绑定话题
	public static final String OPERTION_UP_TOPIC = "Record-6";
	//获取匿名用户
	public static final String OPERTION_GET_ANONYMITY = "Record-7";
	//删除日志
	public static final String OPERTION_DELETE_TRENDS = "Record-101";
	//删除评论
	public static final String OPERTION_DELETE_REVIEW = "Record-102";
	//删除二级评论
	public static final String OPERTION_DELETE_REVIEW_LOW = "Record-103";
	//取消赞
	public static final String OPERTION_PAISE_DELETE = "Record-104";

	/*******************************************************/

	/*************************************
	 * 动态好友模块操作码
	 *************************************/
	//动态
	//发现好友或好友动态
	public static final String OPERTION_TRENDS_ATT = "Follow-1";
	//关注好友动态
	public static final String OPERTION_TRENDS_FRIENDS = "Follow-2";
	//动态评论列表
	public static final String OPERTION_TRENDS_DETAILS = "Comment-1";
	//获取未读消息
	public static final String OPERTION_GET_UNREADMSG = "UnreadMessage-1";
	//获取关注人新日志数目
	public static final String OPERTION_TRENDS_UNREAD = "FollowUnread-1";
	
	/*******************************************************/

	/*************************************
	 * 账号绑定模块的操作码
	 *************************************/
	//读取绑定列表
	public static final String GET_BINDED = "Accountbind-1";
	//删除绑定列表
	public static final String CANCEL_BIND = "Accountbind-3";
	//添加绑定
	public static final String SET_BIND = "Accountbind-2";
	/*******************************************************/

	/*****************************************
	 * 用户首页的操作码
	 *****************************************/
	// 加好友推荐
	public static final String OPERTION_ADD_LIST_FREND = "Friend-8";
	
	// 主页
	public static final String OPERTION_HOMEPAGE = "Homepage-1";
	// 他人主页
	public static final String OPERTION_HOMEPAGE_OTHER = "Homepage-2";
	// 主页好友动态
	public static final String OPERTION_HOMEPAGE_FRIENDS = "Homepage-3";
	// 主页关注动态
	public static final String OPERTION_HOMEPAGE_ATTENTION = "Homepage-4";
	// 主页好友关注记录
	public static final String OPERTION_HOMEPAGE_FRIENDS_ATTENTION = "Homepage-5";
	// 主页粉丝列表
	public static final String OPERTION_HOMEPAGE_FANS = "Homepage-6";
	// 他人日记（按天排序)
	public static final String OPERTION_HOMEPAGE_RECORD_OTHER = "Homepage-7";
	// 主页我的日记（按天排序)
	public static final String OPERTION_HOMEPAGE_RECORD = "Homepage-8";
	//主页同步操作
	public static final String OPERTION_HOMEPAGE_SYNC_RECORD = "Homepage-9";
	//主页同步回调
	public static final String OPERTION_HOMEPAGE_SYNC_RECORD_CALLBACK = "Homepage-10";
	/*****************************************************/

	/*****************************************
	 * 好友系统
	 *****************************************/
	
	//接受好友请求
	public static final String OPERTION_ADD_FREND= "Friend-1";
	//取消关注
	public static final String OPERTION_CANCEL_FREND= "Friend-2";
	//修改好友备注
	public static final String OPERTION_SET_FREND_REMARK= "Friend-3";
	//加入黑名单
	public static final String OPERTION_BLACKLIST_REMARK= "Friend-4";
	//取消黑名单
	public static final String OPERTION_CANCEL_BLACKLIST_REMARK= "Friend-5";
	//射手号精确搜索好友
	public static final String OPERTION_SEARCH_FRIEND = "Friend-7";
	/*****************************************************/
	/***********************
	 * 广场模型
	 ***********************/
	// 推荐用户
	public static final String OPERTION_SQUARE_PUSH_USER = "Square-1";
	// 身边的人
	public static final String OPERTION_SQUARE_NEAR = "Square-2";
	// 最新动态
	public static final String OPERTION_SQUARE_NEW = "Square-3";
	//热门内容
	public static final String OPERTION_SQUARE_HOT_COMTENT= "Square-4";
	/*****************************************************/

	/*****************************************
	 * 喜欢
	 ****************************************/
	// 读取
	public static final String OPERTION_LIKE_GET = "Like-1";
	// 清空所有
	public static final String OPERTION_LIKE_DELETE_ALL = "Like-2";
	// 删除
	public static final String OPERTION_LIKE_DELETE = "Like-3";
	
	//(喜欢)点赞列表 
	public static final String OPERTION_LIKE_LIST = "RecordLike-1";
	/*****************************************************/
	/**************************************
	 * 射手榜
	 *************************************/
	//射手榜
	public static final String OPERTION_SQUARE_RANK= "Rank-1";
	/*****************************************************/
	/**************************************
	 * 七牛
	 *************************************/
	//token
	public static final String OPERTION_QINIU= "Qiniu_UploadToken";
	/*****************************************************/
	/**************************************
	 * 话题
	 *************************************/
	//话题列表
	public static final String TOPIC_GET= "Topic-1";
	//话题详情列表
	public static final String OPERTION_SQUARE_TOPIC_DETAIL_LIST= "Topic-2";
	//话题发送
	public static final String TOPIC_SEND= "Topic-3";
	//单一话题信息
	public static final String TOPIC_SINGLE_TOPIC_CONTENT= "Topic-4";
	/*****************************************************/
	/**************************************
	 * 通知信息
	 *************************************/
	//读取通知列表
	public static final String OPERTION_NOTIFICATION_GET = "Notification-1";
	//删除所有通知
	public static final String OPERTION_NOTIFICATION_DELETE_ALL = "Notification-2";
	//单条删除
	public static final String OPERTION_NOTIFICATION_DELETE = "Notification-3";
	/*****************************************************/
	/**************************************
	 * 私信
	 *************************************/
	//读取私信每个聊天的第一句
	public static final String OPERTION_PRIVATEMSG_GET = "Privatemsg-1";
	//删除所有
	public static final String OPERTION_PRIVATEMSG_DELETE_ALL = "Privatemsg-2";
	//单个删除
	public static final String OPERTION_PRIVATEMSG_DELETE = "Privatemsg-3";
	//获取私信内容
	public static final String OPERTION_PRIVATEMSG_CONTENT= "Privatemsg-4";
	//发送私信
	public static final String OPERTION_PRIVATEMSG_SEND = "Privatemsg-5";
	//拒绝接受对方私信
	public static final String OPERTION_PRIVATEMSG_REFUSE = "Privatemsg-6";
	//清空聊天信息
	public static final String OPERTION_PRIVATEMSG_CLEAR= "Privatemsg-7";
	//刷新多条私信
	public static final String OPERTION_PRIVATEMSG_CALLBACK= "Privatemsg-8";
	/*****************************************************/
	/**************************************
	 * 注册
	 *************************************/
	//注册限制
	public static final String OPERTION_REGISTER_LIMIT= "RegisterLimit-1";
	/*****************************************************/
	/**************************************
	 * 版本信息
	 *************************************/
	//版本更新
	public static final String OPERTION_VERSION = "Android_VerUpdate";
	
	//反馈
	public static final String FEEDBACK = "Feedback-1";
	/*****************************************************/
	
	//上传deviceInfo
	public static final String OPERTION_UPLOACD_DEVICE_INFO = "Upload_DeviceInfo";
	
	//更新id
	public static final String OPERTION_GETUI = "Igetui_BindCID";
	//获取黑名单
	public static final String GET_BLACK_LIST= "Blacklist-1";
	//取消黑名单
	public static final String CANCEL_BLACK = "Blacklist-3";
	//推送信息
		public static final String OPERTION_PUSH_MSG = "UnreadMessage-1";
	//推送信息私信聊天列表
	public static final String OPERTION_PUSH_PRIVATE_MSG_LIST= "Privatemsg-1";
	//推送信息私信聊天内容
	public static final String OPERTION_PUSH_PRIVATE_MSG_CONTENT= "Privatemsg-4";
}
