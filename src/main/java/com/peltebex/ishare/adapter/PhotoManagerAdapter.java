/*
 * Adapts a list of group members to a grid in which each member cell shows a round avatar and a
 * shortened name, followed by two extra cells: an add cell and a reduce cell. getView picks the
 * cell kind from the position and calls getmemberHeaderImage, which shows a cached avatar file at
 * once and then asks the server for the avatar, taking the file name from the returned request
 * URL. A download into the cache directory starts only when no other download of that name is
 * under way, tracked in a static map shared by every instance of the adapter. The view holder
 * sizes each cell from the screen width and column count, and its clicks open the invitation or
 * member-delete screen.
 */
package com.peltebex.ishare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.GroupMemeberDeleteActivity;
import com.peltebex.ishare.ui.activitys.InvatationActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.FileCallBack;
import com.zentenix.sharelibrary.utils.DensityUtils;
import com.zentenix.sharelibrary.views.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import utils.AsyncLoadImage;
import utils.IShareHttp;
import utils.Url;

public class PhotoManagerAdapter extends BaseAdapter {

    private final Context mContext;
    private String mAlbumName;
    /**
     * Cell kinds passed to MyViewholder.accordingTotype: 0 is a member, 1 is the add cell, 2 is
     * the reduce cell.
     */
    private int type_reduce = 2;
    private int type_footer = 1;
    private int type_body = 0;
    /**
     * The reduce cell is shown only while this is 1; setIsOpenReduce switches it.
     */
    private int haveReduce = 1;
    private int haveAdd = 1;
    private final LayoutInflater inflater;
    private Map<String, String> mHeader;
    private AppConfig mSharedPreferences;

    public static final String GLIDE_CLEAR_CACHE = "glide_clear_cache";
    private boolean mClearCache;

    DaoHelper mHelper;
    private static StringBuffer newUrl;

    AsyncLoadImage mAsyncLoadImage;


    public static Map<String, String> headers;
    private int mNumColumn = 3;
    private boolean mIsManager = false;
    private List<Person> lists;
    private List<Person> empty = new ArrayList<>();
    private ImageView gridImageview;

    /**
     * Directory where downloaded avatars are stored, each file named after the person's avatar
     * name.
     */
    private File mHeaderCache = new File(AppConfig.headerPath);

    /**
     * Holds the file name of each avatar download in progress, keyed and valued by that name;
     * being static, it stops two adapters or two cells from downloading the same file at once.
     */
    public static ConcurrentHashMap<String, String> mIsRuning = new ConcurrentHashMap<>();


    public PhotoManagerAdapter(String albumName, boolean clear_cache,
                               Context context, List<Person> list, boolean manager,
                               Map<String, String> header) {
        mContext = context;
        mSharedPreferences = AppConfig.getInstance();
        mClearCache = clear_cache;
        mAlbumName = albumName;
        mHeader = header;
        mHelper = DaoHelper.getInstance(context);
        mAsyncLoadImage = new AsyncLoadImage();

        // A null list is swapped for an empty list so getCount, getItem and getView never need a
        // null check.
        if (list == null) {
            lists = empty;
        } else {
            lists = list;
        }
        mIsManager = manager;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Calls no notifyDataSetChanged, so the change shows only when the grid next binds the reduce
     * cell.
     */
    public void setIsOpenReduce(boolean ismanager) {
        if (ismanager) {
            haveReduce = 1;
        } else {
            haveReduce = 0;
        }
    }

    /***
     * 提供刷新数据
     *
     * @param listphoto
     */
    public void setdata(List<Person> listphoto) {
        // A null list is ignored and the current data is kept.
        if (listphoto != null) {
            lists = listphoto;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置一行显示的个数
     * @param size
     */
    public void setNumberColumn(int size) {
        // The column count is read only when a view holder is built, so holders that already exist
        // keep their old cell size.
        mNumColumn = size;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two extra cells follow the members, but none at all when there are no members; e.g. 4
        // members give 6 cells: positions 0 to 3 are members, 4 is the add cell and 5 the reduce
        // cell.
        return lists.size() == 0 ? 0 : lists.size() + 2;
    }

    @Override
    public Object getItem(int index) {
        // Returns null for the add and reduce positions.
        return index < lists.size() ? lists.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        MyViewholder holder;
        // Views are recycled, so every branch below must reset both visibility and cell kind
        // rather than rely on the earlier state.
        if (view == null) {
            view = inflater.inflate(R.layout.groupmanager_grid_item, parent,
                    false);
            holder = new MyViewholder(1, view);
            view.setTag(holder);
        } else {
            holder = (MyViewholder) view.getTag();
        }

        if (i < lists.size()) {
            view.setVisibility(View.VISIBLE);
            holder.accordingTotype(type_body);
            final Person person = lists.get(i);
            final RoundImageView imageView = holder.mImage;
            imageView.setPosition(i);
            // A person with no avatar name gets a default picture, because the cache lookup in
            // getImageUrl is skipped for them.
            if (TextUtils.isEmpty(person.getAvatarName())) {
                imageView.setImageResource(R.drawable.ic_person_background);
            }
            getmemberHeaderImage(mContext, imageView, person, i);


            // An empty name falls back to the phone number, masked as first three + "***" + last
            // two, e.g. "13812345678" becomes "138***78". Names longer than 10 are masked the same
            // way. Names of 6 to 10 characters become the first four plus "...", e.g. "Alexander"
            // becomes "Alex...". Names of five or fewer are shown whole.
            String mName = lists.get(i).getName();
            if (TextUtils.isEmpty(mName)) {
                mName = lists.get(i).getPhone();
                mName = mName.substring(0, 3) + "***" +
                        mName.substring(mName.length() - 2, mName.length());
            } else if (mName.length() > 10) {
                mName = mName.substring(0, 3) + "***" +
                        mName.substring(mName.length() - 2, mName.length());

            } else if (mName.length() > 5 && mName.length() <= 10) {
                mName = mName.substring(0, 4) + "...";
            }
            holder.mName.setText(mName);

        } else {
            // Position size + 1 is the reduce cell; the only other position past the members is
            // size, the add cell.
            if (i == lists.size() + 1) {
                if (haveReduce == 1) {
                    holder.accordingTotype(type_reduce);
                    view.setVisibility(View.VISIBLE);
                } else {
                    // The hidden reduce cell still counts in getCount; it just takes no space.
                    view.setVisibility(View.GONE);
                }

            } else {
                view.setVisibility(View.VISIBLE);
                holder.accordingTotype(type_footer);
            }
        }
        return view;
    }

    /**
     * 对list中的item获取网络图片
     *
     * @param mContext
     * @param draweeView
     * @param person
     * @param i
     */
    public void getmemberHeaderImage(final Context mContext, RoundImageView draweeView, final Person person, int i) {
        final RoundImageView imageview = draweeView;
        gridImageview = imageview;
        String refreshToke = AppConfig.getInstance().getToken();
        // Without a token no avatar request is made, and the cell keeps whatever image was set
        // before.
        if (!TextUtils.isEmpty(refreshToke)) {
            getImageUrl(mContext, imageview, person, i);
        }
    }

    /**
     * description ：获取成员头像的URL和名字
     *
     * @param context   ：context
     * @param imageview ：图片组件
     * @param person    ：人员对象
     * @param position  ：索引
     */
    private void getImageUrl(final Context context, final RoundImageView imageview, final Person person, final int position) {
        imageview.setTag(mHeaderCache.getAbsolutePath() + "/" + person.getAvatarName());
        // The cache is checked before the network call so a stored avatar appears at once; if the
        // file is missing, a phone icon shows until a download finishes.
        if (!TextUtils.isEmpty(person.getAvatarName())) {
            final File decodeFile = new File(mHeaderCache.getAbsolutePath(), person.getAvatarName());
            if (decodeFile.exists()) {
                mAsyncLoadImage.loadDrawable(imageview, decodeFile.getAbsolutePath());
            } else {
                imageview.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.person_icon_phone));
            }
        }
        // The request goes out every time, even when the cached file was found, so a changed
        // avatar can be noticed.
        IShareHttp.getResponse(Url.BASE_URL, mHeader, person.getAvatar(), new HttpCallback<Response>(context) {
            @Override
            public boolean onSuccess(Response response) {
                String url = response.request().url().toString();
                // Takes the text after an eight-digit path segment followed by "/m/" or "/l/", up
                // to the first "?"; e.g. ".../12345678/m/abc.jpg?x=1" gives "abc.jpg", which
                // becomes the cache file name.
                Pattern p = Pattern.compile("(?<=[0-9]{8}/[ml]/).*?(?=\\?)");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    final String name = m.group(0);
                    // If this name is already downloading, nothing more is done and that
                    // download's callback sets the image.
                    if (!mIsRuning.containsKey(name)) {
                        // When the returned name matches the stored avatar name and the file
                        // exists, the cached copy is shown and no download starts; a different
                        // name means the avatar changed, so it is downloaded.
                        if (name.equals(person.getAvatarName())) {
                            File decodeFile = new File(mHeaderCache.getAbsolutePath(), person.getAvatarName());
                            if (decodeFile.exists()) {
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    Person person_item = (Person) getItem(position);
                                    if (!activity.isFinishing()) {
                                        mAsyncLoadImage.loadDrawable(imageview, decodeFile.getAbsolutePath());
                                    }
                                }
                                return true;
                            }
                        }
                        // Downloads the file from the same URL into the cache directory under the
                        // extracted name.
                        OkHttpUtils
                                .get()
                                .url(response.request().url().toString())
                                .build()
                                .execute(new FileCallBack(mHeaderCache.getAbsolutePath(), name) {
                                    @Override
                                    public void onBefore(Request request) {
                                        super.onBefore(request);
                                        // The name is registered just before the request is sent,
                                        // so a bind that follows sees the download as under way.
                                        mIsRuning.put(name, name);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total) {
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A partly written file is deleted so that a later bind
                                        // does not find it and show a broken image, and the name
                                        // is released so the download can be tried again.
                                        final File file = new File(mHeaderCache.getAbsolutePath(), name);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        if (mIsRuning.containsKey(name)) {
                                            mIsRuning.remove(name);
                                        }

                                    }

                                    @Override
                                    public void onResponse(File response) {
                                        // The image is set only while the activity is alive. The
                                        // person's avatar name is then updated and saved through
                                        // DaoHelper, so the next bind finds the new file in the
                                        // cache. Neither step runs when the context is not an
                                        // Activity.
                                        if (context instanceof Activity) {
                                            Activity activity = (Activity) context;
                                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                                mAsyncLoadImage.loadDrawable(imageview, response.getAbsolutePath());
                                            }
                                            person.setAvatarName(name);
                                            mHelper.AddPerson(person);
                                        }
                                        // Releases the name whether or not the image was shown, so
                                        // a later change of avatar can download again.
                                        if (mIsRuning.containsKey(name)) {
                                            mIsRuning.remove(name);
                                        }
                                    }
                                });
                    }
                }

                return true;
            }
        });
    }


    /**
     * Built once per inflated cell and kept in the view's tag; holds the four views of the grid
     * item layout and handles clicks on the add and reduce images.
     */
    public class MyViewholder implements View.OnClickListener {
        TextView mName;
        RoundImageView mImage;
        ImageView mAdd;
        ImageView mReduce;

        public MyViewholder(int type, View view) {
            mImage = (RoundImageView) view
                    .findViewById(R.id.group_manager_item_photo);
            mName = (TextView) view.findViewById(R.id.group_manager_item_name);
            mAdd = (ImageView) view.findViewById(R.id.group_manager_grid_add);
            mReduce = (ImageView) view
                    .findViewById(R.id.group_manager_grid_reduce);
            int mscreenw = DensityUtils.getScreenW(PhotoManagerAdapter.this.mContext);
            ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();
            // Splits the screen width into square cells with 25 pixels of space around each
            // column; e.g. width 1080 with 3 columns gives (1080 - 100) / 3 = 326 after integer
            // division. The avatar, add and reduce images all get this same params object.
            layoutParams.height = layoutParams.width = (mscreenw - (mNumColumn + 1) * 25) / mNumColumn;
            mImage.setLayoutParams(layoutParams);
            mAdd.setLayoutParams(layoutParams);
            mAdd.setOnClickListener(this);
            mReduce.setLayoutParams(layoutParams);
            mReduce.setOnClickListener(this);

        }

        /**
         * Shows only the views of one cell kind; any value other than the footer or reduce kind is
         * treated as a member cell.
         */
        public void accordingTotype(int type) {
            if (type == type_footer) {
                mAdd.setVisibility(View.VISIBLE);
                mReduce.setVisibility(View.GONE);
                mImage.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
            } else if (type == type_reduce) {
                mReduce.setVisibility(View.VISIBLE);
                mAdd.setVisibility(View.GONE);
                mImage.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
            } else {
                mReduce.setVisibility(View.GONE);
                mAdd.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);
                mName.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.group_manager_grid_add:
                    intent.setClass(PhotoManagerAdapter.this.mContext, InvatationActivity.class);
                    intent.putExtra("AlbumName", mSharedPreferences.getGroupName());
                    // The alias name is passed only when the group's user id differs from the
                    // current user's id.
                    if (mSharedPreferences.getGroupUId() != mSharedPreferences.getuId()) {
                        intent.putExtra("AlbumAliasName", mSharedPreferences.getGroupAlaisName());
                    }
                    PhotoManagerAdapter.this.mContext.startActivity(intent);
                    break;
                case R.id.group_manager_grid_reduce:
                    // The delete screen is started with no extras.
                    intent.setClass(PhotoManagerAdapter.this.mContext, GroupMemeberDeleteActivity.class);
                    PhotoManagerAdapter.this.mContext.startActivity(intent);
                    break;
            }
        }
    }
}
