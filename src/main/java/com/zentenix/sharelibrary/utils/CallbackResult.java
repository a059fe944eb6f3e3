package com.zentenix.sharelibrary.utils;

/**
 * 服务器返回的消息回调解析类
 */
public class CallbackResult {

    //正确信息返回
    public static final String RESULT_CORRECT = "1";
    //错误信息返回
    public static final String RESULT_ERROR = "10000";
    //密码错误
    public static final String PASSWORD_ERROR = "10001";
    //密码输入有误
    public static final String INVALID_PASSWORD = "10002";
    //手机号码错误
    public static final String INVALID_PHONE = "10003";
    //手机号码已存在
    public static final String PHONE_ALREADY_EXIST = "10004";
    //账号已存在
    public static final String ACOUNT_EXIST = "10004";
    //手机号码不存在
    public static final String PHONE_NOT_EXIST = "10005";
    //登陆信息超时
    public static final String LOGIN_TIMEOUT = "10006";
    //会话过期，session过期
    public static final String SESSION_EXPIRED = "10006";
    //非法用户
    public static final String INVALID_USER = "10007";
    //非法用户的错误消息回调
    public static final String ILLEGAL_ACCOUT = "10007";
    //账号被禁用
    public static final String ACCOUNT_FORBIDEN = "10007";
    //昵称重复错误信息回调
    public static final String NICKNAME_REPEAT = "10008";
    //昵称已存在的错误信息回调
    public static final String NICKNAME_ALREADY_EXIST = "10008";
    //昵称格式错误
    public static final String INVALID_NICKNAME = "10009";
    //昵称格式错误信息回调
    public static final String NICKNAME_STYLE_ERROR = "10009";
    //验证码过期
    public static final String CODE_EXPIRED = "30001";
    //验证码输入错误
    public static final String CODE_ERROR = "30002";
    //验证码有误的错误信息回调
    public static final String VERIFICATION_CODE_ERROR = "30002";
    //验证码输入错误
    public static final String INVALID_CODE = "30003";
    //一天内验证超过8次
    public static final String MORE_8TIMES_ONE_DAY = "30004";
    //超过当天一个号码最大验证次数的错误信息回调
    public static final String CODE_DAY_LIMIT = "30004";
    //验证码请求过于频繁
    public static final String CODE_MORE_FREQUENTLY = "30005";
    //语音验证超过最大限制次数
    public static final String CODE_VOICE_DAY_LIMIT = "30006";
    // 参数不能为空
    public static final String ARG_NOT_NULL = "20001";
    //参数错误
    public static final String PARAMETER_ERROR = "20001";
    //非法参数错误
    public static final String INVALID_ARG = "20002";
    //参数长度错误
    public static final String INVALID_ARG_LENGTH = "20003";
    //参数个数错误
    public static final String INVALID_ARG_NUMBER = "20004";
    //SQL数据库错误
    public static final String SQL_ERROR = "40001";
    //SQL执行失败
    public static final String ACCESS_DATA_ERROR = "40001";
    //查询结果不存在
    public static final String RESULT_IS_NONE = "40002";
    //数据不存在
    public static final String DATA_NOT_EXIST = "40002";
    //数据唯一
    public static final String DATA_UNIQUE = "40003";
    //数据已经存在
    public static final String DATA_EXIST_ALREADY = "40003";
    //数据库连接超时
    public static final String DATEBASE_CONNECTION_TIMEOUT = "40004";
    //数据库身份认证失败
    public static final String DATEBASE_AUTHFAILED = "40005";
    //图片格式不对
    public static final String INVALID_IMAGE_TYPE = "50001";
    //语音格式不对
    public static final String INVALID_VOICE_TYPE = "50002";
    //图片尺寸不对
    public static final String INVALID_IMAGE_SIZE = "50003";
    //语音尺寸不对
    public static final String INVALID_VOICE_SIZE = "50004";
    //文件个数不对
    public static final String INVALID_FILE_NUMBER = "50005";
    //缓存已过期
    public static final String CACHE_TIMEOUT = "60001";
    //缓存错误
    public static final String CACHE_ERROR = "60002";
    //程序错误
    public static final String PRO_ERROR = "90001";
    //安全验证错误
    public static final String SAFE_ERROR = "90002";
    //安全验证错误
    public static final String SECURITY_CHECK_ERROR = "90002";
    //业务错误
    public static final String BUSINESS_ERROR = "90003";
    //业务错误
    public static final String BUSSINESS_ERROR = "90003";
    //用户不存在群内的错误消息回调
    public static final String USER_NOT_EXISTS_GROUP = "90004";
}
