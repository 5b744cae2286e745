/*
 * Builds every server endpoint the app calls by joining a path onto one of two base addresses.
 * Each base is read from a JVM system property, with a built-in fallback, and holds a trailing
 * slash. The class also carries the client account name and password, which are sent to the
 * authenticate endpoint to obtain a token.
 */
package com.solritro.config;

public class Config {
	/**
	 * The property is read once, when the class is initialised, so setting it after the first use
	 * of any constant has no effect.
	 */
	private static final String BASE_API_URL = System.getProperty("solritro.api.url", "http://203.0.113.157:8039/Api/");
	public static final String LOGIN_URL = BASE_API_URL +"Common/Login.aspx";//用户登录
	public static final String CITY_POLL_URL = BASE_API_URL + "Poll/Poll.aspx";//问批
	public static final String CITY_POLL_STATE_URL = BASE_API_URL + "Poll/PollState.aspx";//获取问批状态
	public static final String CLIENT_USER_NAME = "awardClient"; // 客户端账号
	public static final String CLIENT_PASSWORD = "CLIENT_PASSWORD_PLACEHOLDER"; //客户端密码
	public static final String CLIENT_LOGIN_URL = BASE_API_URL + "Common/Authenticate.aspx";//客户端登陆，取token
	public static final String MEMBER_URL = BASE_API_URL + "Common/Member.aspx";//用户管理
 //好友的同意或拒绝提醒
	public static final String AGREE_OR_REJECT = BASE_API_URL+"Connections/ConnectionsManage.aspx" ;
	
	
	public static final String SEARCH_MEMBER = BASE_API_URL + "Connections/SearchMember.aspx";
	/**
	 * This resolves to the same path as AGREE_OR_REJECT above.
	 */
	public static final String CONNCTION_MANAGE=BASE_API_URL + "Connections/ConnectionsManage.aspx";
	
	/**
	 * This is the second base, used by the list endpoints below, and it can be overridden by its
	 * own property in the same way.
	 */
	private static final String BASE_APP_AMDIN_URL = System.getProperty("solritro.admin.url", "http://203.0.113.156:8039/solritro-api/");
	public static final String CITY_LIST_URL = BASE_APP_AMDIN_URL + "citylist.do";
	public static final String MATERIAL_LIST_URL = BASE_APP_AMDIN_URL + "materiallist.do";
	public static final String MEETING_LIST_URL = BASE_APP_AMDIN_URL + "meetinglist.do";
	public static final String MESSAGE_LIST_URL = BASE_APP_AMDIN_URL + "messagelist.do";
	public static final String MEETING_NOTICE_LIST_URL = BASE_APP_AMDIN_URL + "meetingnoticelist.do";
	
	public static final String SPLASH_IMAGE_LIST_URL = BASE_APP_AMDIN_URL + "splashimagelist.do";
}
