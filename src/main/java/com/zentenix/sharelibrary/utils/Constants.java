/*
 * Shared compile-time constants: a database table name, three string keys, request and result
 * codes, refresh styles and frequencies, load modes, and integer codes named as messages and tips.
 * Receivers compare these codes by value, so two names that share a number cannot be told apart.
 * The shared pairs are pointed out below.
 */
package com.zentenix.sharelibrary.utils;

/**
 * 常量类
 */
public class Constants {
    public static final String ALBUM_TABLE_NAME = "album_db";
    public static final int CONNECTED_SUCCESS = 290;

    // 加载相册列表ID
    public static final String GMalbumId = "GMalbumId";
    // 加载相册列表名字
    public static final String GMalbumName = "GMalbumName";
    // 加载相册列表别名
    public static final String GMalbumAliasName = "GMalbumAliasName";

    /**
     * The request code and the result code both use 161; which one a value means depends on where
     * it is checked.
     */
    public static final int RESULT_CODE_NEW_MESSAGE = 161; // 新消息返回码
    public static final int REQUEST_CODE_NEW_MESSAGE = 161;

    /**
     * Result codes run from 4096 to 4103, with 4100 defined below as RESULT_CODE_SAOYISAO.
     */
    public static final int result_code_groupmanager = 4096; // 群聊返回码
    public static final int RESULT_CODE_MANAGER_NAME = 4097; // 群组名称
    public static final int RESULT_CODE_GROUP_TRANSFER = 4098; // 转交管理权
    public static final int RESULT_CODE_ADD_GROUP = 4099; // 添加群聊成员
    public static final int RESULT_CODE_ALIAS_NAME = 4101; // 群组别名
    public static final int result_code_groupmanager_quite = 4102; // 群主退群

    /**
     * Request codes 4 to 10 are distinct from each other and from 161.
     */
    public static final int REQUEST_CODE_CREATE_GROUP = 4; // 创建群聊请求码
    public static final int REQUEST_CODE_ADD_GROUP = 5; // 添加群聊成员请求码
    public static final int REQUEST_CODE_GROUPMANAGER = 6;
    public static final int REQUEST_CODE_GROUP_NAME = 7; // 群组名称
    public static final int REQUEST_CODE_GROUP_ALIAS_NAME = 8; // 群组别名
    public static final int REQUEST_CODE_GROUP_TRANSFER = 9;// 群组转交
    public static final int REQUEST_CODE_SAOYISAO = 10; // 二维码扫一扫页面请求码
    public static final int RESULT_CODE_SAOYISAO = 4100;

    public static final int RESULT_CODE_GROUPMANAGER_NOT_EXIST = 4103; // 不存在

    public static final String REFRESH_STYLE_WIFI = "TYPE_WIFI"; // 刷新方式
    public static final String REFRESH_STYLE_MOBILE = "TYPE_MOBILE"; // 刷新方式
    public static final int REFRESH_FRE_BY_WIFI = 30; // 刷新频度
    public static final int REFRESH_FRE_BY_MOBILE = 50; // 刷新频度

    public static final int MSG_RESULT_ILLEGAL = -1; // 非法信息标志

    /**
     * Load modes 1 to 3 overlap the request codes numerically but are separate constants.
     */
    public static final int LOAD_MORE = 1; // 加载更多
    public static final int LOAD_REFREASH = 2;
    public static final int LOAD_START = 3;
    public static final int MSG_HIDE_WAITING = 281; // 隐藏等待框
    public static final int MSG_TYPE_GET_USER_INFO = 279; // 获取用户信息

    public static final int MSG_SHOW_WAITING = 280; // 显示等待

    // network
    public static final int TIP_NETWORK_OK = 272;
    public static final int TIP_ERROR_NO_NETWORK = 273;
    public static final int TIP_LOAD_MORE = 274;
    public static final int TIP_LOAD_NO_MORE = 275;

    public static final int TIP_NOMORE_DATA = 276;
    public static final int TIP_TIME_OUT_SOCKET = 277;
    /**
     * TIP_TIME_OUT_SOCKET and TYPE_REFRESH share 277, so a single switch over these codes cannot
     * have a separate case for each.
     */
    public static final int TYPE_REFRESH = 277;
    public static final int TYPE_LOAD = 278;

    /**
     * The codes from 272 to 290 are distinct from one another apart from the shared 277.
     */
    public static final int TIP_TIME_OUT_SOCKET_CONNECTED = 289;
    public static final int MSG_DELETE_FILES = 288;

}
