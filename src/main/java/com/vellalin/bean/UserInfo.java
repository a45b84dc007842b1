/*
 * Holds role details that a game supplies. Only the server id has a getter, so the other six
 * values can be written but cannot be read back through this class's public methods.
 */
package com.vellalin.bean;

/**
 * 游戏内角色信息, 由游戏传入
 */
public class UserInfo {
	/**
	 * Each of these fields stays null until its setter is called; no setter checks its value.
	 */
	private String game_user_roleid;        //角色id
	private String game_user_role_name;     //角色名称
	private String game_user_game_vip;      //vip等级
	private String game_user_lv;            //角色等级
	private String game_user_party_name;    //帮派名称
	private String game_user_balance;       //余额
	private String game_user_server_id;     //游戏服务器id

	public void setGame_user_roleid(String game_user_roleid) {
		this.game_user_roleid = game_user_roleid;
	}

	public void setGame_user_role_name(String game_user_role_name) {
		this.game_user_role_name = game_user_role_name;
	}

	public void setGame_user_game_vip(String game_user_game_vip) {
		this.game_user_game_vip = game_user_game_vip;
	}

	public void setGame_user_lv(String game_user_lv) {
		this.game_user_lv = game_user_lv;
	}

	public void setGame_user_party_name(String game_user_party_name) {
		this.game_user_party_name = game_user_party_name;
	}

	public void setGame_user_balance(String game_user_balance) {
		this.game_user_balance = game_user_balance;
	}

	/**
	 * The only field with a public reader, as well as a setter.
	 */
	public String getGame_user_server_id() {
		return game_user_server_id;
	}

	public void setGame_user_server_id(String game_user_server_id) {
		this.game_user_server_id = game_user_server_id;
	}
}
