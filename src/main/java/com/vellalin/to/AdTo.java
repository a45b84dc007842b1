package com.vellalin.to;

/**
 * 广告信息
 */
public class AdTo {
	/** 广告商名称 */
	public String ad_name;
	/** 游戏名称 */
	public String game_name;
	/** 渠道名称 */
	public String channel_name;
	/** 广告类型 */
	public String ad_type_name;
}
