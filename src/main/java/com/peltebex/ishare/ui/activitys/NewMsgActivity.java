/*
 * Lists the stored new-message entries and lets the user go back, clear them, or pick one.
 * initWidget reads the RefreshItem list from DaoHelper once and gives that same list to
 * NewMessageAdapter, so a row position indexes straight into mLists. Picking a row sends its gid
 * back to the calling screen as an activity result, then clears every entry before the screen
 * closes.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.NewMessageAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.dao.RefreshItem;
import com.zentenix.sharelibrary.utils.Constants;
import com.zentenix.sharelibrary.utils.Debug;

import java.util.List;

public class NewMsgActivity extends BaseActivity  implements AdapterView.OnItemClickListener{
    private ListView mListView;
    private NewMessageAdapter mAdapter;
    private List<RefreshItem> mLists;
    
    private TextView mBack;
    private TextView mClear;
    private DaoHelper mHelper;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_new_msg);
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mHelper = DaoHelper.getInstance(this);
        mBack = (TextView)bindView(R.id.title_back);
        mClear = (TextView)bindView(R.id.title_clear);
        mBack.setOnClickListener(this);
        mClear.setOnClickListener(this);
        
        // Read once when the screen is built; both the adapter and onItemClick use this same list
        // object.
        mLists = mHelper.getRefreshItems();
        Debug.log(" size is " + mLists.size());
        mListView = (ListView) bindView(android.R.id.list);
        mAdapter = new NewMessageAdapter(this, mLists, R.layout.new_message_adapter);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Debug.log(" onClick is called and id is : " + v.getId());
        // Both title views use this activity as their click listener, so the view id tells which
        // button fired.
        switch (v.getId()) {
            case R.id.title_back: finish();break;
            case R.id.title_clear: clearAll(); break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the ListView and indexes mLists directly, so it assumes the
        // adapter shows this list in the same order.
        int gid = mLists.get(position).getGid();
        Debug.log(" gid is " + gid + " and name is " + mLists.get(position).getName());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("refreshgid", gid);
        // The result code and the "refreshgid" extra let the caller tell this result apart and
        // find which group to refresh.
        setResult(Constants.RESULT_CODE_NEW_MESSAGE, intent);
        clearAll();
        finish();
    }
    
    /**
     * Empties the on-screen adapter and the stored new messages together, so the list and
     * DaoHelper stay in step.
     */
    private void clearAll() {
        mAdapter.clear();
        mHelper.clearNewMessages();
    }
}
