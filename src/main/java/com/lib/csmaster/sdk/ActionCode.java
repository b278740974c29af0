package com.lib.csmaster.sdk;

/**
 * 操作code
 * 
 * 
 * @ClassName ActionCode
 * @Package com.lib.csmaster.sdk
 */
public enum ActionCode {
	/**
	 * 初始化sdk
	 */
	INIT,

	/**
	 * 游戏用户注册
	 */
	REGISTER,

	/**
	 * 注销
	 */
	LOGOUT,

	/**
	 * 游戏用户登录
	 */
	LOGIN,

	/**
	 * 获取渠道用户信息
	 */
	GET_USER_EXTRA_DATA,

	/**
	 * 切换帐户
	 */
	SWITCH,

	/**
	 * 游戏用户进行支付
	 */
	PURCHASE,

	/**
	 * 上传用户信息
	 */
	SUBMIT_USERINFO,

	/**
	 * 用户中心
	 */
	USERCENTER,

	/**
	 * 退出游戏
	 */
	EXIT,
	
	/*
	 * 用来补单。
	 */
	BUDAN,

}
