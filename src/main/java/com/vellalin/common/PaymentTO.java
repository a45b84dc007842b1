package com.vellalin.common;

/**
 * 支付信息, 由游戏传入
 */
public class PaymentTO {
	/** 用户id */
	public String uid;
	/** 用户名 */
	public String usn;
	/** 游戏id */
	public String gid;
	/** 游戏服务器id */
	public String sid;
	/** 游戏扩展信息, 原样回传 */
	public String eif;
	/** 用户昵称 */
	public String nickname;
	/** 商品id */
	public String produceId;
	/** 商品名称 */
	public String produceName;
	/** "1"固定金额, "0"不固定 */
	public String fixedmoney;
	/** 单价 */
	public String paymoney;
	/** 数量 */
	public String count;
	/** 渠道号 */
	public String channelcode;
	/** 广告号 */
	public String adcode;
	/** 支付完成回调地址 */
	public String bakurl;
	/** 时间戳 */
	public String timestamp;
}
