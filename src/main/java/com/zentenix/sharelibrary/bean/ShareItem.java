/*
 * Plain data holder for one shared post: its media, text, voice and sender details plus its reply
 * list, all in public mutable fields with no validation. Numeric-looking values such as ids,
 * duration and creation time are kept as strings; only size and isFavorite are numeric.
 */
package com.zentenix.sharelibrary.bean;

import com.zentenix.sharelibrary.dao.Comment;

import java.util.ArrayList;

public class ShareItem {

	/** 相机缩略图大小 */
	public long size; 

	/** 是否收藏.1为收藏，0为未收藏.收藏后按照图片id进行操作 */
	public int isFavorite; 

	/** 用户头像*/
	public String avatar; 

	/** 图片 */
	public String image; 

	/** 动态内容 */
	public String content; 

	/** 用户昵称 */
	public String uname; 

	/** 群ID */
	public String gid; 

	/** 主题id */
	public String tid;

	/** 群名称 */
	public String name;

	/** 语音内容 */
	public String voice;

	public String phone;

	/** 语音长度 */
	public String duration;

	/** 图片id */
	public String id;

	/** 用户id */
	public String uid;

	/** 概览 */
	public String summary; 
	
	/** 分享创建时间 */
	public String createtime;

	/** 分享回复列表 */
	public ArrayList<Comment> mComments = new ArrayList<Comment>();
	
	@Override
	public String toString() {
		// Lists every scalar field in declaration order but leaves out mComments, so the printed
		// form does not show the replies.
		return "ShareItem{" +
				"size=" + size +
				", isFavorite=" + isFavorite +
				", avatar='" + avatar + '\'' +
				", image='" + image + '\'' +
				", content='" + content + '\'' +
				", uname='" + uname + '\'' +
				", gid='" + gid + '\'' +
				", tid='" + tid + '\'' +
				", name='" + name + '\'' +
				", voice='" + voice + '\'' +
				", phone='" + phone + '\'' +
				", duration='" + duration + '\'' +
				", id='" + id + '\'' +
				", uid='" + uid + '\'' +
				", summary='" + summary + '\'' +
				", createtime='" + createtime + '\'' +
				'}';
	}
}
