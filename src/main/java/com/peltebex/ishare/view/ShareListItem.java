/*
 * Shows one shared post in a list row, with the poster's name or phone, a decoded summary, a
 * relative time, an optional voice clip and the post's comments, which are loaded from the local
 * DAO. Child views are looked up in onFinishInflate, so setData only works after inflation, and
 * setUid must come before setData because the delete button is shown by comparing the post's uid
 * with mUid. Voice playback, commenting and item deletion are handed to the OnCommentListener.
 * Favorite toggling, sharing and comment deletion are handled here; favorites and comment deletion
 * go to the server through IShareHttp. mComments is the list handed to CommentAdapter, and
 * updateComment refills it and resizes the comment list.
 */
package com.peltebex.ishare.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.adapter.CommentAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.widget.shareDialogUtil;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.utils.DateHelper;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.EncodeUtil;
import com.zentenix.sharelibrary.views.AutoHeightListView;
import com.zentenix.sharelibrary.widget.dialog.BaseDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import utils.IShareHttp;

public class ShareListItem extends LinearLayout implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private static String TAG = ShareListItem.class.getSimpleName();

    private TextView mTvDesc;

    private TextView mTvName;

    private TextView mTvTime;

    private TextView mTvVoicTime;

    private TextView mShareView;

    private TextView mDelete;

    private TextView mCommentView;

    private CheckBox mFavoriteBox;

    private RelativeLayout mVoiceLinearLayout;

    private ImageView mVoiceSrc;

    private AutoHeightListView mCommentList;

    private LinearLayout mCommentLayout;

    private OnCommentListener mCommentListener;

    /**
     * This same list object is given to CommentAdapter in the constructor, so clearing or filling
     * it here changes what the adapter shows; notifyDataSetChanged must follow such changes.
     */
    private List<Comment> mComments = new ArrayList<Comment>();

    private CommentAdapter mAdapter;

    private ShareBean mData;

    private DateHelper mHelper;

    private int mPosition;

    /**
     * Id of the current user; it decides whether the delete button is shown and whether a
     * long-pressed comment may be deleted. It stays 0 until setUid is called.
     */
    private long mUid;

    private DaoHelper mDaoHelper;

    private ScaleAnimation mScaleAnimation;

    private Context mContext;

    private WeakHandler handler;

    /**
     * Headers built from AppConfig when the view is constructed and sent with every favorite and
     * comment-deletion POST.
     */
    Map<String, String> mHeader = OkHttpUtils.getHeaders(AppConfig.getInstance());

    public ShareListItem(Context context) {
        this(context, null);
    }

    public ShareListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // mAdapter is always null at this point in construction, so a new adapter bound to
        // mComments is created for each view.
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(context, mComments, R.layout.comment_adapter);
        }

        mHelper = DateHelper.getInstance(context);
        mDaoHelper = DaoHelper.getInstance(context);

    }

    public void setCommentListener(OnCommentListener l) {
        mCommentListener = l;
    }

    public void setData(ShareBean data) {
        String createStr = data.getCreatetime();
        mData = data;
        // Falls back to the phone number when the name is null or empty.
        if (data.getName() != null && !TextUtils.isEmpty(data.getName())) {
            mTvName.setText(data.getName());
        } else {
            mTvName.setText(data.getPhone());
        }
        if (TextUtils.isEmpty(data.getSummary())) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            // The stored summary is passed through EncodeUtil.decode twice before display.
            String summary = EncodeUtil.decode(EncodeUtil.decode(data.getSummary()));
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(summary);
        }

        // The delete button appears only for the user's own posts, by comparing the parsed uid
        // with mUid.
        if (Long.parseLong(mData.getUid()) == mUid) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }

        // Any nonzero isFavorite counts as favorited; the box then shows the cancel text instead
        // of the thumbs-up text.
        if (mData.getIsFavorite() != 0) {
            mFavoriteBox.setChecked(true);
            mFavoriteBox.setText(getResources().getString(R.string.cancel));
        } else {
            mFavoriteBox.setChecked(false);
            mFavoriteBox.setText(getResources().getString(R.string.item_thumbup));
        }

        // The voice row is shown only when a voice URL exists and the duration is above zero; a
        // duration of "12" is displayed as "12'".
        if (data.getVoice() != null && Integer.parseInt(data.getDuration()) > 0) {
            mVoiceLinearLayout.setEnabled(true);
            mVoiceLinearLayout.setVisibility(View.VISIBLE);
            mTvVoicTime.setText(data.getDuration() + "'");
        } else {
            mVoiceLinearLayout.setEnabled(false);
            mTvVoicTime.setText("");
            mVoiceLinearLayout.setVisibility(View.GONE);
        }

        mTvTime.setText(mHelper.getRencentTime(createStr));

        // Reloads the comments for this bean id, so rebinding a recycled row replaces the previous
        // post's comments.
        updateComment();
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvDesc = (TextView) findViewById(R.id.item_desc);
        mTvName = (TextView) findViewById(R.id.item_name);
        mTvTime = (TextView) findViewById(R.id.item_time);
        mDelete = (TextView) findViewById(R.id.item_delete);
        mFavoriteBox = (CheckBox) findViewById(R.id.item_thumb_up);
        mFavoriteBox.setOnClickListener(this);
        mCommentView = (TextView) findViewById(R.id.item_comment_up);
        mCommentView.setOnClickListener(this);
        mShareView = (TextView) findViewById(R.id.item_share_up);
        mShareView.setOnClickListener(this);

        mDelete.setOnClickListener(this);

        mTvVoicTime = (TextView) findViewById(R.id.item_voice_time);
        mVoiceLinearLayout = (RelativeLayout) findViewById(R.id.item_voice);
        mVoiceLinearLayout.setOnClickListener(this);
        mVoiceSrc = (ImageView) findViewById(R.id.item_voice_src);

        mCommentList = (AutoHeightListView) findViewById(R.id.comment_list);
        mCommentList.setAdapter(mAdapter);
        mCommentList.setOnItemLongClickListener(this);
        mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_voice :
                if (mCommentListener != null) {
                    mCommentListener.onVoicePlay(mData.getVoice(), mData.getSize(), mVoiceSrc);
                }
                break;
            case R.id.item_delete :
                itemDialog(1, 0, mData.getId());
                break;
            case R.id.item_thumb_up:
                // Clicking a CheckBox toggles it by itself; resetting it to the stored state here
                // means the box only changes when a server call succeeds in onSuccess.
                mFavoriteBox.setChecked(mData.getIsFavorite() != 0);
                if (mData.getIsFavorite() != 0) {
                    // Already favorited: op 3006 removes the favorite, and on success the flag is
                    // cleared, the bean updated and the favorite entry removed from the DAO.
                    IShareHttp.postResponse("http://app.example/api.do", mHeader, "&op=3006&tid=" + mData.getId(), new HttpCallback<Response>(mContext) {
                        @Override
                        public boolean onSuccess(Response response) {
                            mData.setIsFavorite(0);
                            mDaoHelper.updateBean(mData);
                            mDaoHelper.removeFavorite(mData.getId());
                            mFavoriteBox.setText(getResources().getString(R.string.item_thumbup));
                            mFavoriteBox.setChecked(false);
                            return true;
                        }
                    });
                } else {
                    // Not favorited: op 3005 adds the favorite, and on success the flag is set to
                    // 1 and the bean updated; no separate favorite entry is written here.
                    IShareHttp.postResponse("http://app.example/api.do", mHeader, "&op=3005&tid=" + mData.getId(), new HttpCallback<Response>(mContext) {
                        @Override
                        public boolean onSuccess(Response response) {
                            mData.setIsFavorite(1);
                            mDaoHelper.updateBean(mData);
                            mFavoriteBox.setText(getResources().getString(R.string.cancel));
                            mFavoriteBox.setChecked(true);
                            return true;
                        }
                    });
                }
                break;
            case R.id.item_comment_up:
                if (mCommentListener != null) {
                    mCommentListener.onComment(mPosition, mData);
                }
                break;
            case R.id.item_share_up:
                shareDialogUtil.share(mContext, mData);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // -1 stays when the pressed position lies beyond the comment list, so no comment is picked
        // for that row.
        long commentUid = -1;

        if (position < mComments.size()) {
            Comment comment = mComments.get(position);
            commentUid = Long.parseLong(comment.getUid());
        }

        // Only the author of a comment is offered its deletion; the callback returns false, so the
        // long press is not marked as consumed.
        if (mUid == commentUid) {
            itemDialog(2, position, 0L);
        }
        return false;
    }

    /**
     * type 1 asks to delete the whole post and, on confirmation, hands mPosition, the post's gid
     * and id to the listener; any other type deletes the comment at position locally. The dialog
     * is not cancelable, so it closes only through its yes or no button, and no action is attached
     * to no.
     */
    private void itemDialog(final int type, final int position, final long id) {
        BaseDialog.Builder bulider = new BaseDialog.Builder(mContext);
        if (type == 1) {
            bulider.setMessage(getResources().getString(R.string.delete_item));
        } else {
            bulider.setMessage(getResources().getString(R.string.delete_comment));
        }
        bulider.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    if (mCommentListener != null) {
                        mCommentListener.deleteItem(mPosition, mData.getGid(), id);
                    }
                } else {
                    deleteComment(position);
                }
            }
        }).setNegativeButton(R.string.no, null);
        bulider.setCancelable(false);
        BaseDialog dialog = bulider.create();
        dialog.show();
    }

    /**
     * Removes the comment from the DAO and the adapter first, then resizes or hides the comment
     * area, and only then sends op 3003 with the comment id and post id; the server result is only
     * logged, so the local removal stays even if the request fails.
     */
    private void deleteComment(int position) {
        Comment comment = mComments.get(position);
        mDaoHelper.deleteCommentById(comment.getId());

        mAdapter.removeData(position);

        if (mComments.size() > 0) {
            setListViewHeightBasedOnChildren();
            mCommentLayout.setVisibility(VISIBLE);
        } else {
            mCommentLayout.setVisibility(GONE);
        }

        IShareHttp.postResponse("http://app.example/api.do", mHeader, "&op=3003&cid=" + comment.getId() + "&tid=" + mData.getId(), new HttpCallback<Response>(mContext) {
            @Override
            public boolean onSuccess(Response response) {
                Debug.log(" deleteComment is called and response = " + response);
                return true;
            }
        });
    }

    /**
     * Works out the comment list's height so all rows show inside the outer scrolling list: every
     * row is built and measured with UNSPECIFIED specs and the heights are added, for example
     * three rows of 40 px give 120 px. The casts require each adapter row to be a LinearLayout and
     * the list's layout params to be MarginLayoutParams.
     */
    private void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        if (mAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                LinearLayout listItem = (LinearLayout) mAdapter.getView(i, null, mCommentList);
                listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = mCommentList.getLayoutParams();
            params.height = totalHeight;

            //控件之间的间距
            MarginLayoutParams mlp = (MarginLayoutParams) params;
            mlp.setMargins(0, 0, 0, 0);

            mCommentList.setLayoutParams(params);
        }
    }

    /**
     * Only reloads from the DAO, so the caller must store the new comment there before calling.
     */
    public void addComment() {
        updateComment();
    }

    /**
     * Needs mData to be set, since comments are fetched by mData's id in ascending order; with
     * none stored the whole comment area is hidden instead of showing an empty list.
     */
    private void updateComment() {
        mComments.clear();

        mComments.addAll(mDaoHelper.getAllCommentsByAsc(mData.getId()));
        mAdapter.notifyDataSetChanged();

        if (mComments.size() > 0) {
            setListViewHeightBasedOnChildren();
            mCommentLayout.setVisibility(VISIBLE);
        } else {
            mCommentLayout.setVisibility(GONE);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Actions the row passes to its host; position identifies the row in the host's list, and
     * deleteItem also carries the post's gid and id.
     */
    public interface OnCommentListener {
        void onVoicePlay(String url, long size, ImageView voiceImg);

        void onComment(int postion, ShareBean data);

        void deleteItem(int postion, long gid, long id);

    }

    static class WeakHandler extends Handler {
        private final WeakReference<Context> contenxt;

        public WeakHandler(Context contenxt) {
            this.contenxt = new WeakReference<>(contenxt);
        }
    }
}
