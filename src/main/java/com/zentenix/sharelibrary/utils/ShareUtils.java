package com.zentenix.sharelibrary.utils;

/**
 * 字符串工具
 */
public class ShareUtils {

    /** 拼接字符串，跳过null */
    public static String plusString(String... strs) {
        StringBuilder sb = new StringBuilder();
        for (String s : strs) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /** 是否为11位手机号码 */
    public static boolean isMobileNO(String phone) {
        // matches() needs the whole string to be 11 digits starting with 1 then 3–9, so
        // 12812345678 fails.
        return phone.matches("1[3-9]\\d{9}");
    }

    /** 隐藏手机号中间四位：138****5678 */
    public static String getEncodePhone(String phone) {
        // The characters at indexes 3 to 6 become ****. A string shorter than 7 characters makes
        // substring throw.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
