package com.vellalin.to;

/**
 * 登录用户信息
 */
public class UserTO {
	/** 用户id */
	public long mid;
	/** 最后登录时间 */
	public long lastLoginTime;
	/** 用户名 */
	public String userName;
	/** 加密保存的密码(sig) */
	public String password;
	/** 昵称 */
	public String nickName;
	/** 绑定的手机号 */
	public String mobile;
}
