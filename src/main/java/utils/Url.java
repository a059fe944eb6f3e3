/*
 * Builds every endpoint from one host constant. Some helpers get their own .do path; list queries
 * get BASE_URL with op in the query string plus the app key and sign; form requests use bare
 * BASE_URL with op in the body.
 */
package utils;

/**
 * 服务器地址。BASE_URL上由op参数区分接口；IShareHttp的帮助方法用的接口各有自己的路径
 */
public class Url {
    private static final String HOST = "http://app.share-service.example";
    /**
     * All op-based requests share this one path; the op value alone selects the operation.
     */
    public static final String BASE_URL = HOST + "/api.do";
    // 签名（占位）
    public static final String SIGN = "YOUR_SIGN";
    // 作为查询串开头
    public static final String PARAMDEFAULT = "?appkey=YOUR_APP_KEY&sign=" + SIGN;
    // 接在已有查询串之后
    public static final String PARAMDEFAULTS = "&appkey=YOUR_APP_KEY&sign=" + SIGN;

    // IShareHttp的帮助方法使用
    public static final String LOGIN_URL = HOST + "/login.do";                 // 1001
    public static final String VERIFICATION_URL = HOST + "/code.do";           // 1002
    public static final String VOICE_URL = HOST + "/voice.do";                 // 1003
    public static final String REGISTER_COMPLETE = HOST + "/register.do";      // 1004
    public static final String FORGET_PASSWORD_URL = HOST + "/forget.do";      // 1005
    public static final String RESET_PASSWORD_URL = HOST + "/resetpw.do";      // 1006
    public static final String UPLOAD_AVATAR_URL = HOST + "/avatar.do";        // 1007
    public static final String ADD_COMMENT_URL = HOST + "/comment.do";         // 3002
    public static final String SHARE_PHOTO_URL = HOST + "/share.do";           // 3004

    // 调用处再拼接 "&..." 参数
    public static final String GROUP_LIST_URL = BASE_URL + "?op=2001" + PARAMDEFAULTS;
    /**
     * Made of BASE_URL, then ?op=3000, then the & form of the key and sign, so callers append
     * further parameters starting with &.
     */
    public static final String SHARE_LIST_URL = BASE_URL + "?op=3000" + PARAMDEFAULTS;
    public static final String GET_FAVORITE_URL = BASE_URL + "?op=3007" + PARAMDEFAULTS;
    public static final String AUTO_REFRESH_URL = BASE_URL + "?op=3008" + PARAMDEFAULTS;

    // op放在表单参数里
    public static final String GET_GROUP_MEMBER_DETAILS = BASE_URL;            // 2005
    /**
     * Equal to BASE_URL like its neighbours, so these constants differ only by the op the caller
     * puts in the form body.
     */
    public static final String ADD_GROUP_MEMBER = BASE_URL;                    // 2006
    public static final String DELETE_GROUP_MEMBER = BASE_URL;                 // 2007
    public static final String QUIT_GROUP = BASE_URL;                          // 2008
    public static final String MANAGER_PERMISSION_TRANSFER = BASE_URL;         // 2101
    public static final String UPDATE_GROUP_ALAIS_NAME = BASE_URL;             // 2102
    public static final String UPDATE_GROUP_NAME = BASE_URL;                   // 2103
}
