/*
 * Lists the current album's members, read from the local database and leaving out the signed-in
 * user, as rows that slide open to show a remove button. Removing sends request op 2007 for that
 * member; on a "1" result the row view is dropped and the local membership link deleted, otherwise
 * a failure toast is shown. All rows register with one SlideManager, which closes open rows after
 * a removal.
 */
package com.peltebex.ishare.ui.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.IShareCallback;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.utils.ToastUtils;
import com.zentenix.sharelibrary.views.TopBar;
import com.zentenix.sharelibrary.views.slidelayout.SlideItemLayout;
import com.zentenix.sharelibrary.views.slidelayout.SlideManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import utils.IShareHttp;
import utils.Url;

/**
 * 移除群成员(群主)：左滑一行，点移除
 */
public class GroupMemeberDeleteActivity extends BaseActivity {

    public static final String Tag = GroupMemeberDeleteActivity.class.getSimpleName();

    private DaoHelper mHelper;
    private LinearLayout mContainer;
    /**
     * One manager for all rows, so CloseAll can close whichever row is slid open.
     */
    private SlideManager mSlideManager = new SlideManager();
    /**
     * Read from shared preferences once in initWidget and used for both listing and removal.
     */
    private long mCurrentGroupId;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_group_member_delete);
        setNavigationbar(R.id.navigationbar_view);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        TopBar topBar = bindView(R.id.topbar);
        topBar.setOnTopBarListener(this);
        topBar.setTpTitle(getString(R.string.memberdel_title));
        mContainer = bindView(R.id.member_delete_list);
        mHelper = DaoHelper.getInstance(this);
        mCurrentGroupId = mSharedPreferences.getGroupId();
        // 本地群成员，除去自己
        List<Person> persons = mHelper.getAllPersonsByAid(mCurrentGroupId);
        for (Person person : persons) {
            // The signed-in user's own row is never added, so they are not offered for removal.
            if (person.getId() != mSharedPreferences.getuId()) {
                addRow(person);
            }
        }
    }

    private void addRow(final Person person) {
        final SlideItemLayout row = (SlideItemLayout) getLayoutInflater()
                .inflate(R.layout.item_group_member_delete, mContainer, false);
        row.SetOnSlideTypeListener(mSlideManager.getOnSlideTypeListener());
        ImageView avatar = (ImageView) row.findViewById(R.id.member_delete_avatar);
        IShareHttp.getmemberHeaderImage(this, avatar, person.getAvatar());
        String name = person.getName();
        // A member with no name shows the phone number through ShareUtils.getEncodePhone instead.
        if (TextUtils.isEmpty(name)) {
            name = ShareUtils.getEncodePhone(person.getPhone());
        }
        ((TextView) row.findViewById(R.id.member_delete_name)).setText(name);
        row.findViewById(R.id.member_delete_remove).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each listener captures its own person and row, so a button removes only its own
                // member.
                deleteMember(person, row);
            }
        });
        mContainer.addView(row);
    }

    /**
     * OP:"2007" 移除成员 GID:群组ID UID:成员ID
     */
    private void deleteMember(final Person person, final View row) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "2007");
        params.put("gid", mCurrentGroupId + "");
        params.put("uid", person.getId() + "");
        params.put("appkey", "YOUR_APP_KEY");
        params.put("sign", Url.SIGN);

        OkHttpUtils.post().url(Url.DELETE_GROUP_MEMBER).tag(Tag).headers(OkHttpUtils.getHeaders(mSharedPreferences))
                .params(params).build().execute(new IShareCallback() {

                    @Override
                    public void onResponse(String response) {
                        Debug.log(Tag + " " + response);
                        if ("1".equals(ParseJsonData.getResult(response))) {
                            // Open rows are closed before the view goes; the link row is then
                            // deleted so reopening this screen no longer lists the member, while
                            // the Person record stays.
                            mSlideManager.CloseAll();
                            mContainer.removeView(row);
                            mHelper.deletePhotoAlbum(mCurrentGroupId, person.getId());
                        } else {
                            ToastUtils.show(R.string.memberdel_fail);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures show net_error_check and leave the row in place.
                        ToastUtils.show(R.string.net_error_check);
                    }
                });
    }
}
