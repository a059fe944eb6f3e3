/*
 * Base callback for IShareHttp requests: subclasses implement onSuccess, while network failures
 * and server result codes get default handling. onError reuses IShareCallback2's error handling,
 * and onMoreError turns a result code into a short Chinese toast through a fixed code-to-text
 * table, shown on the given activity or the callback's own context.
 */
package com.peltebex.ishare.http;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zentenix.sharelibrary.okhttp.callback.IShareCallback2;
import com.zentenix.sharelibrary.utils.CallbackResult;

import okhttp3.Call;

/**
 * IShareHttp的回调：成功、网络错误、服务器返回的错误码
 */
public abstract class HttpCallback<T> {
    /**
     * Used by onMoreError when no activity is given.
     */
    protected Context mContext;

    public HttpCallback(Context context) {
        mContext = context;
    }

    /**
     * FavoriteAdapter returns false when the redirected address holds no file name and true
     * otherwise.
     */
    public abstract boolean onSuccess(T t);

    /**
     * 网络错误：与IShareCallback2相同的提示
     */
    public void onError(String message, Call call, Exception e) {
        // A throwaway IShareCallback2 with an empty onSuccess exists only so its onError gives the
        // same handling other requests get; overrides call super to keep it.
        new IShareCallback2() {
            @Override
            public void onSuccess(String response) {
            }
        }.onError(call, e);
    }

    /**
     * 服务器返回的错误码，提示对应的信息；activity为空时用回调自己的context
     */
    public void onMoreError(Activity activity, String code) {
        // Falls back to mContext when activity is null, so the toast is still shown.
        Context context = activity != null ? activity : mContext;
        Toast.makeText(context, getMessage(code), Toast.LENGTH_SHORT).show();
    }

    /**
     * Null gives the generic failure text, each listed code its fixed text, and any other code is
     * appended to the generic text, e.g. an unlisted "12345" yields "请求失败：12345".
     */
    private static String getMessage(String code) {
        if (code == null) {
            return "请求失败";
        }
        // A String switch needs each CallbackResult case to be a compile-time constant with a
        // distinct value, or this class does not compile.
        switch (code) {
            case CallbackResult.RESULT_ERROR: return "操作失败";
            case CallbackResult.PASSWORD_ERROR: return "密码错误";
            case CallbackResult.INVALID_PASSWORD: return "密码输入有误";
            case CallbackResult.INVALID_PHONE: return "手机号码错误";
            case CallbackResult.PHONE_ALREADY_EXIST: return "手机号码已注册";
            case CallbackResult.PHONE_NOT_EXIST: return "手机号码未注册";
            case CallbackResult.LOGIN_TIMEOUT: return "登录已过期，请重新登录";
            case CallbackResult.INVALID_USER: return "非法用户或账号已被禁用";
            case CallbackResult.NICKNAME_REPEAT: return "昵称已存在";
            case CallbackResult.INVALID_NICKNAME: return "格式错误";
            case CallbackResult.PARAMETER_ERROR: return "参数错误";
            case CallbackResult.INVALID_ARG: return "非法参数";
            case CallbackResult.INVALID_ARG_LENGTH: return "参数长度错误";
            case CallbackResult.INVALID_ARG_NUMBER: return "参数个数错误";
            case CallbackResult.CODE_EXPIRED: return "验证码已过期";
            case CallbackResult.CODE_ERROR: return "验证码错误";
            case CallbackResult.INVALID_CODE: return "验证码输入错误";
            case CallbackResult.CODE_DAY_LIMIT: return "今天的验证次数已达上限";
            case CallbackResult.CODE_MORE_FREQUENTLY: return "验证码请求过于频繁，请稍后再试";
            case CallbackResult.CODE_VOICE_DAY_LIMIT: return "今天的语音验证次数已达上限";
            case CallbackResult.SQL_ERROR: return "数据库错误";
            case CallbackResult.DATA_NOT_EXIST: return "数据不存在";
            case CallbackResult.DATA_EXIST_ALREADY: return "数据已经存在";
            case CallbackResult.DATEBASE_CONNECTION_TIMEOUT: return "数据库连接超时";
            case CallbackResult.DATEBASE_AUTHFAILED: return "数据库身份认证失败";
            case CallbackResult.INVALID_IMAGE_TYPE: return "图片格式不对";
            case CallbackResult.INVALID_VOICE_TYPE: return "语音格式不对";
            case CallbackResult.INVALID_IMAGE_SIZE: return "图片尺寸不对";
            case CallbackResult.INVALID_VOICE_SIZE: return "语音尺寸不对";
            case CallbackResult.INVALID_FILE_NUMBER: return "文件个数不对";
            case CallbackResult.CACHE_TIMEOUT: return "缓存已过期";
            case CallbackResult.CACHE_ERROR: return "缓存错误";
            case CallbackResult.PRO_ERROR: return "程序错误";
            case CallbackResult.SECURITY_CHECK_ERROR: return "安全验证错误";
            case CallbackResult.BUSINESS_ERROR: return "没有权限进行此操作";
            case CallbackResult.USER_NOT_EXISTS_GROUP: return "您已不在该相册中";
            default: return "请求失败：" + code;
        }
    }
}
