/*
 * Collects the SDK's shared settings: relative endpoint paths that VellalinControl appends to its
 * test or production host, statistics type codes, customer-service type codes, payment state
 * strings and timing intervals. Besides the final constants it holds mutable static fields (URLs,
 * flags, message list, click map) that act as process-wide state. These start null, false or with
 * the defaults shown until some code assigns them.
 */
package com.vellalin.mg;

import com.vellalin.to.NoticeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
	/**
	 * These paths carry their own leading slash because VellalinControl concatenates host and path
	 * with nothing in between.
	 */
	public static final String	APP_SERVER_URL_PAY_INFO = "/sdk/pay/payOrder.action";//支付提交订单
	public static final String	MEMBER_PAYMENT_URL = "/pay/alipayCommit.do";//支付宝支付提交订单
	public static final String	MEMBER_PAYMENT_CFT_URL = "/tenpayCommit.do";//财付通支付提交订单
	public static final String	MEMBER_OPEN_PAYMENT_URL = "/sdk/pay/getPayState.json";
	/**
	 * Unlike the paths around it this is a complete URL, so passing it through VellalinControl
	 * would wrongly prefix the host.
	 */
	public static final String REGISTER_AGREEMENT_URL = "http://www.baidu.com";//注册协议

	/**
	 * Custom-scheme URIs rather than server paths; they need no host prefix.
	 */
	public static final String REDIRECT_URI = "mgconnect://success";
	public static final String REDIRECT_URI_PAYMENT = "mgpayment://success";

	public static final String CANCEL_URI = "mgconnect://cancel";

	
	/**
	 * 登录接口
	 */
	public static final String MEMBER_LOGIN_URL = "/vellalin2/gameUser/login.json";

	/**
	 * 注册接口
	 */
	public static final String MEMBER_REGISTER_URL ="/vellalin2/gameUser/register.json";

	/**
	 * 修改密码接口
	 */
	public static final String MEMBER_UPDATE_PWD_URL = "/vellalin2/gameUser/updatePassword.do";
	/**
	 * 退出登录接口
	 */
	public static final String MEMBER_LOGOUT_URL = "/vellalin2/gameUser/logout.json";
	/**
	 * 获取验证码
	 */
	public static final String MEMBER_CHECKCODE_URL = "/vellalin4/message/forgetPswSend.do";
	public static final String MEMBER_CHECK_CHECKCODE_URL = "/vellalin4/message/checkMobileSend.do";
	/**
	 * 重置密码
	 */
	public static final String FLOAT_UPDATE_PASSWORD_URL = "/vellalin2/gameUser/updatePassword.do";
	/**
	 * 绑定手机号
	 */
	public static final String FLOAT_BIND_MOBILE_URL = "/vellalin4/message/bindMobileSend.do";
	/**
	 * 绑定手机验证
	 */
	public static final String FLOAT_CHECK_BIND_CODE_URL = "/vellalin4/message/bindMobile.json";
	/**
	 * 重置密码统计类型
	 */
	public static final String FLOAT_TOTAL_TYPE_UPDATE_PWD = "type_3";
	/**
	 * 用户统计类型
	 */
	public static final String FLOAT_TOTAL_TYPE_USER = "type_2";
	/**
	 * 角落统计类型
	 */
	public static final String FLOAT_TOTAL_TYPE_CORNER = "type_1";
	/**
	 * 解绑已有手机号
	 */
	public static final String MEMBER_UNREMAIN_URL = "/vellalin2/gameUser/checkUserMobile.do";
	/**
	 * 激活广告
	 */
	public static final String MEMVER_AD_URL = "/vellalin2/ad/check.json";
	public static final String FLOAT_GAME_LIST = "/vellalin4/cpGame/getGameList.do";
	/**
	 * 充值地址
	 */
	public static String FLOAT_RECHARGE_URL;
	/**
	 * 浮動消息接口地址
	 */
	public static final String FLOAT_MESSAGE_INFO = "/vellalin4/message/getUserMessageBox.json";
	
	
	/**
	 * 官方资讯接口地址
	 */
	public static final String FLOAT_OFFICE_INFO = "/mobile/cms/getNews.action";
	/**
	 * 礼包列表接口地址
	 */
	public static final String FLOAT_GIFT_LIST_URL = "/vellalin4/gift/getGiftList.do";
	/**
	 * 更多游戏地址
	 */
	public static String FLOAT_MORE_GAME_URL;
	/**
	 * 读取消息接口地址
	 */
	public static final String FLOAT_READ_MESSAGE_INFO = "/vellalin4/message/readUserMessage.json";
	/**
	 * Statistics type codes share the type_N form with those above and below; numbers 1 to 21 are
	 * each used once, so a new type needs a fresh number.
	 */
	public static final String FLOAT_TOTAL_TYPE_BBS = "type_19";
	public static final String FLOAT_TOTAL_TYPE_GAME = "type_20";
	public static final String FLOAT_TOTAL_TYPE_MORE_GAME = "type_21";
	/**
	 * 我的礼包列表接口地址
	 */
	public static final String FLOAT_MY_GIFT_LIST_URL = "/vellalin4/gift/getMyGift.json";
	/**
	 * QQ及微信包名
	 */
	public static final String FLOAT_QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	/**
	 * Android application package names rather than server paths.
	 */
	public static final String FLOAT_QQ_MM_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * 领取礼品
	 */
	public static final String FLOAT_MY_GIFT_URL = "/vellalin4/gift/getGiftCode.json";
	public static final String FLOAT_SERVER_INFO = "/vellalin4/message/kefuInfo.action";
	/**
	 * 五分钟获取一次消息
	 */
	public static final int MESSAGE_DELAY = 1000 * 60 * 5;
	/**
	 * 1000 * 5 = 5000 milliseconds.
	 */
	public static final int NEWS_AUTO_DELAY = 1000 * 5;
	public static final String FLOAT_TOTAL_TYPE_BIND_MOBILE = "type_4";
	public static final String FLOAT_TOTAL_TYPE_MESSAGE = "type_5";
	public static final String FLOAT_TOTAL_TYPE_RECHARGE_CENTER = "type_6";
	public static final String FLOAT_TOTAL_TYPE_GIFT = "type_7";
	public static final String FLOAT_TOTAL_TYPE_GAME_GIFT = "type_8";
	public static final String FLOAT_TOTAL_TYPE_MY_GIFT = "type_9";
	public static final String FLOAT_TOTAL_TYPE_SHARE = "type_10";
	public static final String FLOAT_TOTAL_TYPE_SERVER = "type_11";
	public static final String FLOAT_TOTAL_TYPE_SERVER_PHONE = "type_12";
	public static final String FLOAT_TOTAL_TYPE_SERVER_QQ = "type_13";
	public static final String FLOAT_TOTAL_TYPE_OFFICE_WEB = "type_14";
	public static final String FLOAT_TOTAL_TYPE_NEWS = "type_15";
	public static final String FLOAT_TOTAL_TYPE_NEWS_DETAIL = "type_16";
	public static final String FLOAT_TOTAL_TYPE_GAME_MOTHED = "type_17";
	public static final String FLOAT_TOTAL_TYPE_GAME_MOTHED_DETAIL = "type_18";
	/**
	 * Statistics are posted to this path, not to a vellalin-prefixed one like most endpoints here.
	 */
	public static final String FLOAT_SEND_TOTAL = "/app/statistics/addStatistics.action";
	/**
	 * Customer-service contact type codes, kept as the strings "1" to "4", so they must be
	 * compared with String.equals rather than ==.
	 */
	public static final String FLOAT_SERVER_TYPE_PHONE = "1";
	public static final String FLOAT_SERVER_TYPE_QQ = "2";
	public static final String FLOAT_SERVER_TYPE_QQ_GROUP = "3";
	public static final String FLOAT_SERVER_TYPE_MM = "4";
	public static final String CHECK_VERSION_URL = "/vellalin/version/check.action";
	public static final String MEMVER_FETCH_SERVER_URL = "/vellalin2/gameUser/fetchServerId.json";
	/**
	 * Payment outcome strings; cancellation is the code "308" rather than a word like the other
	 * two.
	 */
	public static final String PAY_STATE_SUCCESS = "success";
	public static final String PAY_STATE_FALSE = "fail";
	public static final String PAY_STATE_CANNEL = "308";

	/**
	 * 论坛地址
	 */
	public static String MG_BBS_URL = "http://bbs.gamesdk.example";

	/**
	 * 默认消息
	 */
	public static String DEFAULT_MG_MESSAGE = "亲爱的玩家，您好！欢迎来到星辰游戏，祝您游戏愉快！";

	/**
	 * No initializer, so it is null until some code assigns it; readers must null-check before
	 * iterating.
	 */
	public static List<NoticeInfo> MG_MESSAGE;
	
	/**
	 * Mutable process-wide flags; both start true.
	 */
	public static boolean IS_BURSE_DISABLE = true;
	public static boolean IS_SHARE_DISABLE = true;
	
	/**
	 * No initializer, so null until assigned.
	 */
	public static String FLOAT_SHARE_URL;
	public static boolean isOpenTotal = false;
	
	/**
	 * One map instance shared by the whole process; whatever one caller puts in is visible to
	 * every other reader.
	 */
	public static Map<String,Object> TotalFloatClick = new HashMap<String, Object>();
	
	public static boolean MG_GAME_DOWNLOAD_DISABLED = false;
	
	public static boolean MG_OPEN_PAY_EABLED = false;
	
	/**
	 * A string "0", not an int, so compare it with equals against string amounts.
	 */
	public static final String NOT_FIXED_PAY_MONEY_AMOUNT = "0";
}
