/*
 * Supplies a list view with shared posts. Each row is a ShareListItem bound through a ViewHolder:
 * its photo is loaded by Glide from a screen-sized request URL behind a random-colour placeholder,
 * and its avatar is loaded separately. When Glide delivers a photo, a listener adds tap-to-preview
 * and long-press-save handlers and starts a background task that stores the downloaded file's URI
 * on the bean through DaoHelper. Comment and voice events from rows are forwarded to an
 * InterfaceComment, and deletes are applied locally before the server call. A second download path
 * shares the static mFCBMap of in-flight FCBack callbacks, keyed by request, so that a request is
 * downloaded once with progress and recorded in the app file cache.
 */
package com.peltebex.ishare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.peltebex.ishare.IShareApp;
import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.ICommentCallBack;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.PreviewImageActivity;
import com.peltebex.ishare.view.ShareListItem;
import com.peltebex.ishare.widget.DialogUitl;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.builder.GetBuilder;
import com.zentenix.sharelibrary.okhttp.callback.FileCallBack;
import com.zentenix.sharelibrary.okhttp.request.RequestCall;
import com.zentenix.sharelibrary.utils.Debug;
import com.zentenix.sharelibrary.utils.HttpUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.zentenix.sharelibrary.utils.glide.GlideUtils;
import com.zentenix.sharelibrary.widget.CircleProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import utils.IShareHttp;
import utils.Url;

public class ShareItemAdapter extends BaseAdapter implements ShareListItem.OnCommentListener {

	private List<ShareBean> mDatas = new ArrayList<ShareBean>();
	private LayoutInflater mInflater;
	private float mWidth, mHeight;
	private Context mContext;

	private File mHeaderCache;
	private File mCache;
	private DaoHelper mDaoHelper;
	/**
	 * Holds one in-flight download per sized request string. It is static, so every adapter
	 * instance shares it, and it is concurrent because it is touched from HTTP callbacks as well
	 * as from getImageURI. An entry is removed when its FCBack finishes or fails.
	 */
	public static ConcurrentHashMap<String, FCBack> mFCBMap = new ConcurrentHashMap<String, FCBack>();

	private long mUid;

	/**
	 * Receives addComment calls. Each new ViewHolder installs itself here, so it normally holds
	 * the most recently created holder.
	 */
	private ICommentCallBack mCallBack ;

	public boolean hasDatas(){
		if(null!=mDatas&&mDatas.size()>0){
			return true;
		}
		return false;
	}
	public void setCallBack(ICommentCallBack callBack){
		this.mCallBack = callBack;
	}

	private MainActivity mActivity;
	/**
	 * The context must be a MainActivity because it is cast directly. Its screen width sets the
	 * photo size, with a 4:3 height: for example, a width of 1080 gives 1080 * 3 / 4 = 810.
	 */
	public ShareItemAdapter(Long uid,Context context) {
		this.mContext = context;
		mUid = uid;
		this.mActivity = (MainActivity) mContext;
		mWidth=mActivity.mScreenW;
		mHeight=mWidth*3.0f/4.0f;
		mInflater = LayoutInflater.from(context);
		//获取缓存文件夹
		mHeaderCache = new File(AppConfig.headerPath);
		// mkdir creates only the last folder level. If a plain file sits at the cache path, it is
		// deleted first so that the folder can be created there.
		if(!mHeaderCache.exists()){
			mHeaderCache.mkdir();
		}else{
			if(!mHeaderCache.isDirectory()){
				mHeaderCache.delete();
				mHeaderCache.mkdir();
			}
		}
		mCache = new File(AppConfig.cachePath);
		if(!mCache.exists()){
			mCache.mkdir();
		}else{
			if(!mCache.isDirectory()){
				mCache.delete();
				mCache.mkdir();
			}
		}
		mDaoHelper = DaoHelper.getInstance(context);
	}

	/**
	 * Replaces the whole list, and a null argument just empties it. The extra handler message
	 * makes a second notifyDataSetChanged run later on the handler's looper, after the current
	 * one.
	 */
	public void setDatas(List<ShareBean> datas) {
		mDatas.clear();
		if (datas != null) {
			this.mDatas.addAll(datas);
		}
		notifyDataSetChanged();
		notifyHandler.sendEmptyMessage(0);
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged afterwards for the
	 * rows to appear.
	 */
	public void addAll(List<ShareBean> mDatas){
		this.mDatas.addAll(mDatas);
	}
	/**
	 * Notifies once per item, so adding n items triggers n refreshes.
	 */
	public void addItems(List<ShareBean> items){
		for (ShareBean item : items){
			addItem(item);
		}
	}
	public void addItem(ShareBean item){
		mDatas.add(item);
		notifyDataSetChanged();
	}
	public void clearData(){
		mDatas.clear();
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ShareBean getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * The id is just the row index, so ids shift when rows are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder ;
		// A recycled view is reused only when its tag holds a ViewHolder. Otherwise a fresh row is
		// inflated, which keeps the ViewHolder cast from working on an unprepared view.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.share_list_item, parent, false);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
			if(null==holder){
				convertView = mInflater.inflate(R.layout.share_list_item, parent, false);
				holder = new ViewHolder(convertView);
			}
		}
		if(null!=holder){
			holder.bindData(position);
			// Records which view now shows this position, so addComment can find the visible row
			// later.
			cacheView(position, holder.mView);
		}
		return convertView;
	}

	public class ViewHolder implements ICommentCallBack{

		private ShareListItem mView;
		private ImageView mSharePhoto;
		private ImageView mAvatarView;
		private CircleProgress mProgressBar;

		public ViewHolder(View view) {
			mView = (ShareListItem) view;
			mSharePhoto = (ImageView) mView
					.findViewById(R.id.item_pic);
			mProgressBar = (CircleProgress) mView.findViewById(R.id.item_progressbar);
			mAvatarView = (ImageView) mView.findViewById(R.id.item_header);
			// Makes this holder the adapter's comment callback. It replaces any earlier holder,
			// and any holder works because callBackComment resolves the view through mCachedViews.
			setCallBack(this);
			mView.setTag(this);
		}

		void bindData(int position) {
			ShareBean item = getItem(position);
			if (null != item) {
				mView.setUid(mUid);
				mView.setPosition(position);
				mView.setData(item);
				mView.setCommentListener(ShareItemAdapter.this);
				// FCBack compares this tag with its own position to tell whether the recycled row
				// still shows the image it is downloading.
				mProgressBar.setTag(position);
				Debug.e("kook","item:"+item.getImage());
				// Clears the previous image's handlers so a recycled row cannot open the old photo
				// before the new one loads.
				mSharePhoto.setOnClickListener(null);
				mSharePhoto.setOnLongClickListener(null);
				asyncloadImage(mProgressBar,mSharePhoto,item.getImage(), position,item);
				GlideUtils.loadHeaderByGlideUrl(mContext,GlideUtils.getLoadHeader(item.getAvatarname()),mAvatarView);
				mSharePhoto.getLayoutParams().width = (int) mWidth;
				mSharePhoto.getLayoutParams().height = (int) mHeight;
			}
		}
		@Override
		public void callBackComment(Comment comment,int position) {
			ShareListItem view = mCachedViews.get(position);
			// The cached view may have been recycled for another row, so the comment is added only
			// if it still reports this position.
			if(view!=null&&position==view.getPosition()){
				view.addComment();
			}
		}
	}


	@Override
	public void onComment(int position, ShareBean bean) {
		if(null != mInterfaceComment){
        	mInterfaceComment.comment(position, bean);
        }
	}


	@Override
	public void onVoicePlay(String vid, long fileSize,ImageView playBtn) {
		if(null != mInterfaceComment){
			mInterfaceComment.voicePlay(vid, fileSize,playBtn);
		}
	}

	
	public interface InterfaceComment{
		public void comment(int position, ShareBean bean);
		public void voicePlay(String vid,long fileSize,ImageView playBtn);
	}
	private ShareItemAdapter.InterfaceComment mInterfaceComment;

	@Override
	public void deleteItem(int position, long gid,long id) {
		mDaoHelper.deleteBean(id);
		// The row leaves mDatas, the activity cache and the list immediately, before the server
		// call.
		mDatas.remove(position);
		mActivity.removeCacheDate(position);
		notifyDataSetChanged();
		// Operation 3001 is sent with the post id as tid and the group id as gid. On success the
		// list is only refreshed again, since the row is already gone.
		String requestUrl = "&op=3001&tid="+id+"&gid="+gid;
		IShareHttp.postResponse("http://app.share-service.example/api.do",mActivity.mHeader,requestUrl,
				new HttpCallback<Response>(mContext) {

			@Override
			public boolean onSuccess(Response response) {
				notifyDataSetChanged();
				return false;

			}
		});
	}




	/**
	 * The image URL is the base address plus the item's request, the current screen width and
	 * height, and the key and sign suffix. Each call draws a new placeholder colour.
	 */
	private void asyncloadImage(final CircleProgress progressBar,final ImageView shareImg,
								final String request,final int position,final ShareBean item){

		int mScreenW = mActivity.mScreenW;
		int mScreenH = mActivity.mScreenH;
		String newUrl = ShareUtils.plusString("http://app.share-service.example/api.do",
				request + "&width=" + mScreenW + "&height=" + mScreenH,
				"&appkey=YOUR_APP_KEY&sign=" + Url.SIGN);
		Glide.with(mContext)
				.load(newUrl)
				.placeholder(getImageDrawable())
				.listener(new LoggingListener<>(item))
				.centerCrop()
				.into(shareImg);
	}

	/**
	 * Observes Glide results without changing them: both methods return false, so Glide still
	 * applies its own error and resource handling to the target.
	 */
	class LoggingListener<T, R> implements RequestListener<T, R> {

		ShareBean mShareBean;

		public LoggingListener(ShareBean item) {
			this.mShareBean = item;
		}

		@Override
		public boolean onException(Exception e,
				T model, Target<R> target,
				boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(
				R resource,
				T model, Target<R> target,
				boolean isFromMemoryCache, boolean isFirstResource) {

			// Only view targets get handlers. The model's string form is the full request URL,
			// which becomes the path opened for preview and for saving.
			if(target instanceof ViewTarget){
				ViewTarget viewTarget = (ViewTarget) target;
				View view = viewTarget.getView();
				view.setOnClickListener(new SingleOnclick(model.toString()));
				view.setOnLongClickListener(new LongOnClick(model.toString()));
				Debug.e("kook"," mShareBean ："+(mShareBean!=null));
				// Starts a second, background fetch of the same URL so its cached file location
				// can be saved with the bean.
				if(mShareBean!=null){
					GetImageCacheTask  getImageCacheTask = new GetImageCacheTask(mShareBean);
					getImageCacheTask.execute(model.toString());
				}
			}

			return false;
		}
	}




	class SingleOnclick implements View.OnClickListener {
		private String imagUrl = "";

		public SingleOnclick(String path) {
			this.imagUrl = path;
		}

		@Override
		public void onClick(View v) {
			// PreviewImageActivity receives a one-element array under photo_url.
			Intent i = new Intent(mContext, PreviewImageActivity.class);
			String[] photoPaths = new String[1];
			photoPaths[0] = imagUrl;
			i.putExtra("photo_url", photoPaths);
			mContext.startActivity(i);
		}
	}

	private class LongOnClick implements View.OnLongClickListener {
		private String imagUrl = "";
		public LongOnClick(String path) {
			this.imagUrl = path;
		}

		@Override
		public boolean onLongClick(View v) {
			DialogUitl.showShareSaveDialog(mContext, imagUrl).show();
			// Returning true consumes the long press, so no click fires after the dialog opens.
			return true;
		}
	}

	/**
	 * Holds seventeen placeholder colours, chosen by getImageColor.
	 */
	int[] imageColor = new int[]{
		Color.rgb(207, 210, 236),
		Color.rgb(153, 159, 162),
		Color.rgb(247, 248, 242),
		Color.rgb(238, 239, 211),
		Color.rgb(176, 222, 192),
		Color.rgb(180, 199, 179),
		Color.rgb(190, 224, 192),
		Color.rgb(132, 168, 162),
		Color.rgb(183, 182, 176),
		Color.rgb(164, 138, 139),
		Color.rgb(146, 135, 150),
		Color.rgb(140, 131, 158),
		Color.rgb(153, 182, 138),
		Color.rgb(150, 242, 247),
		Color.rgb(177, 150, 164),
		Color.rgb(210, 180, 237),
		Color.rgb(138, 127, 114)
	};
	public int newColor;
	public int priorColor = 0;

	/**
	 * Picks a random index and draws again whenever it matches the previous pick, so two calls in
	 * a row never return the same colour. Because priorColor starts at 0, the first call never
	 * returns index 0. Example: with a prior of 3, a draw of 3 recurses, the inner call picks 7
	 * and sets newColor to 7, and the outer call then returns imageColor[7].
	 */
	public int getImageColor() {
		int colorNum = (int) (Math.random() * imageColor.length);
		if (priorColor == colorNum) {
			colorNum = getImageColor();
		} else {
			newColor = colorNum;
			priorColor = newColor;

			return imageColor[newColor];
		}
		return imageColor[newColor];


	}

	/**
	 * 获取图片的占位图
	 */
	public Drawable getImageDrawable() {
		// The returned placeholder is a plain ColorDrawable of the next colour, so neighbouring
		// rows get different colours.
		ColorDrawable colorDrawable = new ColorDrawable(getImageColor());
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		colorDrawable.draw(canvas);

		return colorDrawable;
	}


	/**
	 * Maps a row position to the ShareListItem that last displayed it. Each view appears under at
	 * most one key.
	 */
	private Map<Integer,ShareListItem> mCachedViews = new HashMap<Integer, ShareListItem>();// 缓存

    /**
     * When a recycled view was stored under another position, that old key is dropped before the
     * new one is stored. Example: view V at 2 rebound to 9 leaves only 9 mapped to V. The loop
     * breaks right after remove, because map.remove during iteration would fail on the next step.
     */
    private void cacheView(int position, ShareListItem view) {
		Iterator<Map.Entry<Integer, ShareListItem>> entries = mCachedViews.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, ShareListItem> entry = entries.next();
			if(entry.getValue()==view){
				if(entry.getKey().intValue()!=position){
					mCachedViews.remove(entry.getKey());
					break;
				}
			}
		}
    	mCachedViews.put(position, view);
	}

	public void setInterfaceComment(InterfaceComment interfaceComment) {
		mInterfaceComment = interfaceComment;
	}

	/**
	 * Routes through mCallBack, which is the most recent ViewHolder unless setCallBack replaced
	 * it, and does nothing if none is set.
	 */
	public void addComment(Comment comment, int position) {
		if(mCallBack!=null){
			mCallBack.callBackComment(comment,position);
		}
	}

	private class GetImageCacheTask extends AsyncTask<String, Void, File> {
		ShareBean mShareBean;
		public GetImageCacheTask(ShareBean shareBean){
			this.mShareBean = shareBean;
		}
		@Override
		protected File doInBackground(String... params) {
			// The blocking get() waits for Glide to download the original-size file, so this must
			// run off the main thread. Any failure leaves the result null.
			String imgUrl = params[0];
			File file = null;
			try {
				file = Glide.with(mContext)
						.load(imgUrl)
						.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
						.get();
			} catch (Exception ex) {
				Debug.e("kook"," 缓存 GetImageCacheTask  ："+ex.toString());
			}
			return file;
		}
		@Override
		protected void onPostExecute(File result) {
			// Runs on the main thread. It saves the cached file's URI on the bean and persists it,
			// and a null result changes nothing.
			if(result != null){
				Uri uri = Uri.fromFile(result);
				if(mShareBean!=null){
					mShareBean.setImageuri(uri.toString());
					mDaoHelper.addShareBean(mShareBean);
				}
				Debug.e("kook"," 缓存 地址 ："+uri.toString());
			}
		}
	}

	private final class AsyncImageTask extends
			AsyncTask<String, Integer, File> {
		private ImageView mSharePic;
		private CircleProgress mProgressBar;
		private int position;
		private ShareBean item;


		public AsyncImageTask(CircleProgress progressBar,
							  ImageView sharePic, int position,
							  ShareBean item) {
			this.mSharePic = sharePic;
			this.mProgressBar = progressBar;
			this.position = position;
			this.item = item;
		}

		@Override
		protected File doInBackground(String... params) {
			File file = null;
		try {
			// getImageURI returns a ready file or null. A null means a download was started or
			// joined, and its FCBack updates the view when it finishes.
			file = getImageURI(mProgressBar, mSharePic, params[0], position,
					item);
		} catch (Exception e1) {
			Debug.log(" exception = " + e1.toString());
			e1.printStackTrace();
		}
        return file;
	}

		@Override
		protected void onPreExecute() {
			if(mSharePic!=null){
				mSharePic.setImageDrawable(getImageDrawable());
				mProgressBar.setVisibility(View.GONE);
				mSharePic.setOnClickListener(null);
			}
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if(mSharePic!=null&&result!=null){
			GlideUtils.load(mContext.getApplicationContext(), result,	mSharePic);
			mSharePic.setOnClickListener(new SingleOnclick(result.toString()));
			mSharePic.setOnLongClickListener(new LongOnClick(result.toString()));
			}
		}
	}


	private File getImageURI(final CircleProgress progressBar,final ImageView sharePic,
			final String requestNoWH, final int position, final ShareBean item) throws Exception {

		Uri uri = null;
		File cachefile = null;
		int mScreenW = mActivity.mScreenW;
		int mScreenH = mActivity.mScreenH;

		// The screen size is part of the cache key, so the same image requested at different sizes
		// is cached separately.
		final String request = requestNoWH + "&width=" + mScreenW + "&height="
				+ mScreenH;
		String name = IShareApp.getFileCache().getFromCache(request);

		try {
			String image = item.getImageuri();
			// A file URI already stored on the bean wins when its file still exists, skipping
			// every network and cache lookup.
			if (!TextUtils.isEmpty(image)) {
				uri = Uri.parse(image);
				cachefile = new File(uri.getPath());
				if (cachefile.exists()) {
					return cachefile;
				}
			}
		} catch (Exception e) {
			Debug.log("Exception getImageURI " + e.toString());
		}
		// The connectivity check only logs, and execution continues either way.
		if (!HttpUtils.hasNetWorkConection(mContext)) {
			Debug.log(" getImageUri is called and request = " + request
					+ " and cacheName = " + name);
		}
		Debug.log("getImageURI is called and cacheName = " + name);
		if (null != name) {
			cachefile = new File(mCache, name);
			// A cache entry whose file has vanished is removed, and null is returned, which means
			// the row is not loaded on this call.
			if (!cachefile.exists() || !cachefile.isFile()) {
				IShareApp.getFileCache().removeKey(request);
				cachefile = null;
			}
		} else {
			boolean isExist = mFCBMap.containsKey(request);
			// If the same request is already downloading, the new row's views are attached to that
			// download instead of starting another.
			if (isExist) {
				FCBack fcb = mFCBMap.get(request);
				fcb.setImageView(sharePic);
				fcb.setProgressBar(progressBar);
			} else {
				IShareHttp.getResponse("http://app.share-service.example/api.do",
						mActivity.mHeader, request,
						new HttpCallback<Response>(mActivity) {
							@Override
							public boolean onSuccess(Response response) {

								String url = response.request().url()
										.toString();
								String sizedUrl = url + "&width=" + mActivity.mScreenW
										+ "&height=" + mActivity.mScreenH;
								Debug.log("ShareItemAdapter and getImageURI is called onSuccess and url = " + sizedUrl+"    宽:"+mActivity.mScreenW+"    高:"+mActivity.mScreenH);
								// The file name is taken as the text after a /s/, /m/ or /l/ path
								// segment, up to the first question mark. Example:
								// .../m/abc.jpg?k=1 gives abc.jpg. Without a question mark there
								// is no match, and nothing is downloaded.
								Pattern p = Pattern
										.compile("(?<=/[sml]/).*?(?=\\?)");
								Matcher m = p.matcher(sizedUrl);
								if (m.find()) {
									// This is checked again because another row may have started
									// the same request while this response was pending.
									boolean isExist = mFCBMap
											.containsKey(request);
									if (!isExist) {
										String name = m.group(0);
										Debug.log("ShareItemAdapter and getImageURI is called name = "
												+ name);
										GetBuilder okhttpBuilder = OkHttpUtils
												.get();
										okhttpBuilder
												.url(response.request().url()
														.toString());
										RequestCall requestCall = okhttpBuilder
												.build();
										FCBack fcb = new FCBack(mCache
												.getAbsolutePath(), name,
												request, position, item);
										mFCBMap.put(request, fcb);
										fcb.setImageView(sharePic);
										fcb.setProgressBar(progressBar);
										requestCall.execute(fcb);
									}
								}
								return true;
							}

							@Override
							public void onError(String message, Call call,
									Exception e) {
								super.onError(message, call, e);
							}
						});
			}
			// A download is pending or has just been requested, so the caller gets no file yet.
			cachefile = null;
		}
		return cachefile;
	}

	private class FCBack extends FileCallBack {
		String name;
		String absolutePath;
		String request;
		int position;
		ShareBean item;
		ImageView sharePic;
		long total;
		float progress;
		CircleProgress progressBar;

        public FCBack(String absolutePath, String name,
				String request, int position, ShareBean item) {
			super(absolutePath, name);
			this.absolutePath = absolutePath;
			this.name = name;
			this.request = request;
			this.position = position;
			this.item = item;
		}

		/**
		 * Must be called before the request starts, because onBefore and the other callbacks read
		 * the bar's tag.
		 */
		public void setProgressBar(CircleProgress progressBar) {
			this.progressBar = progressBar;
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress((int) (progress * 100));
			progressBar.invalidate();
		}

		public void setImageView(ImageView sharePic) {
		     this.sharePic = sharePic;
		}

		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
			// The bar is shown only while its row still displays this download's position. A
			// recycled row hides it.
			int currentPos = (Integer) progressBar.getTag();
			if (currentPos == position) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void inProgress(float progress, long total) {
			int currentPos = (Integer) progressBar.getTag();
			if (currentPos == position) {
				progressBar.setVisibility(View.VISIBLE);
				// The progress is a fraction scaled to a percentage: for example, 0.42 shows 42.
				progressBar.setProgress((int) (progress * 100));
				progressBar.invalidate();
			}
		}

		@Override
		public void onError(Call call, Exception exception) {
			Debug.log("ShareItemAdapter and getImageURI is called  onError is caled and exception is " + exception.toString());
			// Deletes the partly written file and frees the request key, so a later bind can retry
			// the download.
			File file = new File(mCache.getAbsolutePath(),name);
			if(file.exists()){
				file.delete();
			}
			boolean isExist = mFCBMap.containsKey(request);
			if(isExist){
				mFCBMap.remove(request);
			}
		}

		@Override
		public void onResponse(File file) {
			Uri uri = Uri.fromFile(file);
			Activity activity = null;
			if(mContext instanceof Activity){
				activity = (Activity) mContext;
			}
			int currentPos = (Integer) progressBar.getTag();
			// The view is updated only if it still shows this position and the activity is not
			// finishing. Caching and persistence below happen either way.
			if (currentPos == position) {
				if(null!=activity&&!activity.isFinishing()){
					Glide.with(mContext).load(uri.toString()).centerCrop().into(sharePic);
				}
				sharePic.setOnClickListener(new SingleOnclick(uri.toString()));
				sharePic.setOnLongClickListener(new LongOnClick(uri.toString()));
				progressBar.setVisibility(View.GONE);
			}
			Debug.log("ShareItemAdapter and onResponse is called  name = "
					+ name + " and uri = " + uri+"     request:"+request);
			// Records the file under the sized request, so getImageURI finds it by name next time,
			// and stores the URI on the bean for the fastest path.
			IShareApp.getFileCache().addToCache(request, name);
			item.setImageuri(uri.toString());
			mDaoHelper.addShareBean(item);
			boolean isExist = mFCBMap.containsKey(request);
			if(isExist){
				mFCBMap.remove(request);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, normally
	 * the main thread, so the refresh runs there.
	 */
	Handler notifyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};
}
