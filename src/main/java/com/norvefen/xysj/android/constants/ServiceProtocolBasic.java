/*
 * Lists server endpoint URLs, each formed by appending a path to the fixed BASE_URL. They do not
 * use AppConfig.URL_BASE, so loadConfig's test switch leaves them unchanged. ABOUT_URL ends in '?'
 * so callers can append a query string, and ADD_ZAN_URL carries no .php suffix.
 */
package com.norvefen.xysj.android.constants;

/**
 * 服务器接口定义类
 */
public class ServiceProtocolBasic {
	// 基地
	public static final String BASE_URL = "http://api.example/";
	// 首页
	public static final String SHOU_YE_URL = BASE_URL + "api.php";
	// 关于
	public static final String ABOUT_URL = BASE_URL + "page.php?";
	// 首页 - 列表
	public static final String HY_LIST_URL = BASE_URL + "hy.php";
	// 海邮收藏列表
	public static final String HY_SC_LIST_URL = BASE_URL + "sc_hy.php";
	// 文章收藏列表
	public static final String WZ_SC_LIST_URL = BASE_URL + "sc_wz.php";
	// 登陆
	public static final String LOGIN_URL = BASE_URL + "hy_login.php";

	public static final String EDIT_USER_INFO = BASE_URL + "hy_xg.php";

	public static final String SHOU_CANG_URL = BASE_URL + "hy_scing.php";
	// 取消收藏
	public static final String CANCE_SC_URL = BASE_URL + "hy_qxsc.php";
	// 意见反馈
	public static final String YJFK_URL = BASE_URL + "yjfk.php";
	// 文章列表
	public static final String GET_WENZHANG_LIST_URL = BASE_URL + "wz.php";
	// 点赞接口
	public static final String ADD_ZAN_URL = BASE_URL + "hy_dzim";

}
