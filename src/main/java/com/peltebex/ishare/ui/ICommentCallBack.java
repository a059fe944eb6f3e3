/*
 * Single-method callback carrying a posted Comment together with the list position it belongs to.
 */
package com.peltebex.ishare.ui;

import com.zentenix.sharelibrary.dao.Comment;

/**
 * 评论发出后通知列表刷新第 position 行的评论
 */
public interface ICommentCallBack {

    void callBackComment(Comment comment, int position);
}
