package com.peltebex.ishare.bean;

/**
 * 轮询返回的某群新消息数 (fastjson 解析)
 */
public class NewMessageItem {

    /** 群ID */
    public int gid;

    /** 群名称 */
    public String name;

    /** 群别名 */
    public String alias;

    /** 新分享数 */
    public int count;
}
