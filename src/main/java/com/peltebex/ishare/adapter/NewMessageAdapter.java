/*
 * Binds each RefreshItem to a row showing the album's alias, or its name when the alias is null or
 * empty, plus the new-share count formatted through lib_new_msg_count.
 */
package com.peltebex.ishare.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.adapter.CommonAdapter;
import com.zentenix.sharelibrary.adapter.ViewHolder;
import com.zentenix.sharelibrary.dao.RefreshItem;

import java.util.List;

/**
 * 新消息列表：相册（有别名显示别名）和新分享的条数
 */
public class NewMessageAdapter extends CommonAdapter<RefreshItem> {

    public NewMessageAdapter(Context context, List<RefreshItem> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, RefreshItem item) {
        String alias = item.getAlias();
        helper.setText(R.id.new_msg_name, TextUtils.isEmpty(alias) ? item.getName() : alias);
        // The count is the format argument, so that string resource must hold a matching
        // placeholder.
        helper.setText(R.id.new_msg_count, mContext.getString(R.string.lib_new_msg_count, item.getCount()));
    }
}
