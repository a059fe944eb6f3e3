package com.zentenix.sharelibrary.bean;

/**
 * 用户（IShareApp中的字段类型）
 */
public class User {
}
