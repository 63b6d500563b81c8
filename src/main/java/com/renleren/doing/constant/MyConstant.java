/*
 * Groups fixed values in three nested classes: Action holds action-name strings, FromIntent holds
 * two int codes, and EditType holds five int codes. The nested classes are inner, not static, but
 * they hold only static final constants, which are read through the class name with no instance
 * needed.
 */
package com.renleren.doing.constant;

public class MyConstant {

	public class Action {
		/**
		 * 用户没有登录
		 */
		public static final String ACTION_LOGINFAIL = "com.yunjian.duola.loginfail";
		/**
		 * 用户登录成功
		 */
		public static final String ACTION_LOGINSUCCESS = "com.yunjian.duola.loginsuccess";
		/**
		 * 用户未读消息总数量
		 */
		public static final String ACTION_UNREADMSG = "com.yunjian.duola.unreadmsg";
		/**
		 * 用户个人信息获取成功
		 */
		public static final String ACTION_USERINFOLOADSUCCESS = "com.yunjian.duola.userinfoloadsuccess";
		/**
		 * 用户个人信息获取失败
		 */
		public static final String ACTION_USERINFOLOADFAIL = "com.yunjian.duola.userinfoloadfail";
		/**
		 * 用户个人信息修改完成
		 */
		public static final String ACTION_USERINFOUNDONE = "com.yunjian.duola.userinfoundone";
		/**
		 * 退出app
		 */
		public static final String ACTION_OUTAPP = "com.yunjian.duola.outapp"; 
		/**
		 * 更新用户信息
		 */
		public static final String ACTION_USERINFOASYN = "com.yunjian.duola.userinfoasyn";

	}
	
	
	/**
	 * 从某个意图过来的宏
	 * */
	public class FromIntent
	{
	    /**
	     * 从登录意图来的
	     * */
	    public static final int LOGIN = 1;
        /**
         * 其他
         * */
	    public static final int OTHER = 2;
	}
	
	/** 编辑的类型
	 * */
	public class EditType{
	    
	    /**
	     * The EditType codes run consecutively from 0 to 4, so any new type needs a fresh number
	     * to stay distinct from these.
	     */
	    public static final int SHOW = 0;
	    
	    public static final int QUESTION=1;
	    
	    public static final int DIARY=2;
	    
	    public static final int TOPIC=3;
	    
	    public static final int BABYGELLARY=4;
	    
	}
}
