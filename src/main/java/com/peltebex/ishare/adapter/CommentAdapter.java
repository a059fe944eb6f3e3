/*
 * Binds Comment items to list rows as one styled line: the author's name in a coloured span with a
 * trailing colon, then the comment text.
 */
package com.peltebex.ishare.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.adapter.CommonAdapter;
import com.zentenix.sharelibrary.adapter.ViewHolder;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.utils.EncodeUtil;

import java.util.List;


public class CommentAdapter extends CommonAdapter<Comment> {

    @Override
    public void addData(Comment data) {
        super.addData(data);
    }

    @Override
    public void removeData(int position) {
        super.removeData(position);
    }

    public CommentAdapter(Context context, List<Comment> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, Comment item) {
        helper.setText(R.id.comment_text, getComment(item));
        // Returning false leaves the long press unconsumed.
        helper.setOnLongClickListener(R.id.comment_text, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    private Spanned getComment(Comment item) {
        // Name and content are each decoded twice by EncodeUtil, then placed into the HTML string
        // that Html.fromHtml turns into styled spans.
        String uname = EncodeUtil.decode(EncodeUtil.decode(item.getUname()));
        String comment = EncodeUtil.decode(EncodeUtil.decode(item.getContent()));
        return Html.fromHtml("<font color='#00C08E'>" + uname + ": </font>" + comment);
    }
}
