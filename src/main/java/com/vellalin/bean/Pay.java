/*
 * Mutable holder for the fields of an order request. It is only getter/setter pairs with no logic:
 * nothing is validated, defaulted or derived, so a field that is never set stays null.
 */
package com.vellalin.bean;

/**
 * 下单信息, 提交到 /sdk/pay/payOrder.action
 */
public class Pay {
	private String uid;           //用户id
	private String usn;           //用户名
	private String sid;           //游戏服务器id
	private String gid;           //游戏id
	private String produceName;   //商品名称
	private String timestamp;     //时间戳
	private String eif;           //游戏扩展信息
	private String pay_way;       //支付方式
	private String channel;       //支付渠道
	/**
	 * Kept as a String, so no rounding, parsing or range check happens in this class.
	 */
	private String amount;        //金额
	/**
	 * The card number and card password are stored and returned exactly as given, like every other
	 * field here.
	 */
	private String pay_card_id;   //充值卡卡号
	private String pay_card_pwd;  //充值卡密码

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsn() {
		return usn;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getProduceName() {
		return produceName;
	}

	public void setProduceName(String produceName) {
		this.produceName = produceName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getEif() {
		return eif;
	}

	public void setEif(String eif) {
		this.eif = eif;
	}

	public String getPay_way() {
		return pay_way;
	}

	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPay_card_id() {
		return pay_card_id;
	}

	public void setPay_card_id(String pay_card_id) {
		this.pay_card_id = pay_card_id;
	}

	public String getPay_card_pwd() {
		return pay_card_pwd;
	}

	public void setPay_card_pwd(String pay_card_pwd) {
		this.pay_card_pwd = pay_card_pwd;
	}
}
