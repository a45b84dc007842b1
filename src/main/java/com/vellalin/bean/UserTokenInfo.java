package com.vellalin.bean;

/**
 * 用户token信息
 */
public class UserTokenInfo {
}
