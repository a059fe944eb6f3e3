/*
 * Shows a swipeable full-screen gallery of images, either drawable resource ids or url/path
 * strings, chosen by the KEY_LOCAL extra. onCreate reads the intent extras, fills the inner
 * PagerAdapter with one of its two arrays, shows or hides the select tab and the download button,
 * and then jumps to the requested page. Each page is a zoomable PhotoView: a tap closes the
 * screen, and a long press on a remote page opens a share/save dialog. Saving lets Glide download
 * the image, then copies the cached file into AppConfig.SAVE_PIC_PATH under a name derived from
 * the url.
 */
package com.peltebex.ishare.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltebex.ishare.R;
import com.peltebex.ishare.view.HackyViewPager;
import com.peltebex.ishare.widget.DialogUitl;
import com.zentenix.sharelibrary.BaseActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.zentenix.sharelibrary.parsejson.ParseJsonData;

public class PreviewImageActivity extends BaseActivity implements Runnable,
		View.OnLongClickListener, View.OnClickListener {
    /**
     * Intent extra keys that callers use to set up this screen.
     */
    public static final String KEY_URLS = "photo_url";
    public static final String KEY_POSITION = "photo_position";
    public static final String KEY_LOCAL = "photo_location";
    public static final String KEY_LOCAL_URLS = "photo_location_urls";
    public static final String KEY_SHOW_DOWNLOAD = "photo_show_download";
    public static final String KEY_SHOW_SELECT_TAB = "photo_show_select_tab";
    /**
     * The value is a string array of thumbnail urls, matched by index to the KEY_URLS array.
     */
    public static final String KEY_thumbnail = "key_KEY_thumbnail";

    private LinearLayout mSelectTab;
    private Button mDownload;
	private HackyViewPager mViewPager;
	private MyAdapter mAdapter;
    /**
     * Set once in onCreate; it decides which adapter array drives the page count and page content,
     * and it blocks saving and the long-press dialog for drawable pages.
     */
    private boolean isLocal;
    private static final String TAG = PreviewImageActivity.class.getSimpleName();
    private final int DOWNLOAD_TIPS = 1;
    private String[] mThumbnailImages;

    /**
     * Shows a success toast with msg.obj filled into the download_success string when a
     * DOWNLOAD_TIPS message arrives.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_TIPS) {
                Toast.makeText(PreviewImageActivity.this, getString(R.string.download_success, msg.obj), Toast.LENGTH_LONG).show();
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photos);
		setNavigationbar(R.id.navigationbar_view);
		
		mAdapter = new MyAdapter();
		mViewPager = (HackyViewPager) bindView(R.id.hack_pager);
		mViewPager.setAdapter(mAdapter);
		Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra(KEY_URLS);
        // Defaults to the first page when the extra is absent.
        int positon = intent.getIntExtra(KEY_POSITION, 0);
        isLocal = intent.getBooleanExtra(KEY_LOCAL, false);
        int[] localUrls = intent.getIntArrayExtra(KEY_LOCAL_URLS);
        boolean showDownload = intent.getBooleanExtra(KEY_SHOW_DOWNLOAD, false);
        boolean showSelctTab = intent.getBooleanExtra(KEY_SHOW_SELECT_TAB, false);
        mThumbnailImages = intent.getStringArrayExtra(KEY_thumbnail);
        // local previews may come without any url array
        if (urls != null) {
            for (String url : urls) {
                Debug.e("kook", "展示url:" + url);
            }
        }
        // Only one of the two adapter arrays is filled; the other stays empty.
        if (isLocal) {
            mAdapter.setLocalData(localUrls);
        } else {
		    mAdapter.setData(urls);
        }
		
        mSelectTab = (LinearLayout) bindView(R.id.select_tab);
        mSelectTab.setVisibility(showSelctTab?View.VISIBLE:View.GONE);
        mDownload = (Button)bindView(R.id.download);
        mDownload.setVisibility(showDownload?View.VISIBLE:View.GONE);
		// Called after the adapter has its data, so the requested position falls within
		// getCount().
		mViewPager.setCurrentItem(positon);
	}

	@Override
	public void setFormula() {

	}

	@Override
	public void run() {
		Looper.prepare();
		getImage(mAdapter.mUrl[0]);
	}

	InputStream inStream = null;
	FileOutputStream fs = null;
	/**
	 * Glide downloads the image to a cache File, and the callback copies it into the save folder
	 * in 8192-byte chunks. The toast then shows the saved path. Saving the same url again writes
	 * to the same file name.
	 */
	private void getImage(final String url) {
        Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(java.io.File resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                try {
                    if (resource.exists()) {
                        inStream = new FileInputStream(resource);
                        File file = new File(AppConfig.SAVE_PIC_PATH);
                        // Creates any missing folders on the save path before the output stream
                        // opens.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The md5 of the url gives a stable file name for each image.
                        String path = file.getAbsolutePath() + "/" + ParseJsonData.md5Encode(url) + ".png";
                        fs = new FileOutputStream(path);
                        byte[] buffer = new byte[8192];
                        int byteread = 0;

                        // read returns -1 at end of stream, and only the bytes actually read are
                        // written.
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        Toast.makeText(PreviewImageActivity.this, getString(R.string.download_success, path), Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "e:" + e);
                    e.printStackTrace();
                } finally {
                    // The output stream is closed before the input stream, and failures while
                    // closing are only printed.
                    try {
                        if (fs != null) {
                            fs.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/**
	 * Both arrays start empty, so getCount is 0 until setData or setLocalData supplies data.
	 */
	private class MyAdapter extends PagerAdapter implements
			PhotoViewAttacher.OnViewTapListener {
		String[] mUrl = new String[] {};
		int[] mLocalUrls = new int[]{};
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(PreviewImageActivity.this);

		public String[] getData() {
			return mUrl;
		}

		/**
		 * A null array is ignored, and the previous data is kept.
		 */
		public void setData(String[] url) {
			if(url != null){
			mUrl = url;
			notifyDataSetChanged();
			}
		}
		
		public void setLocalData(int[] urls) {
		    if (urls != null) {
		        mLocalUrls = urls;
		        notifyDataSetChanged();
		    }
		}

		@Override
		public int getCount() {
			return isLocal ? mLocalUrls.length : mUrl.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's root view as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and attached by hand below, as PagerAdapter expects.
			View v = mLayoutInflater.inflate(R.layout.item_only_photo, null);
			PhotoView photoView = (PhotoView) v.findViewById(R.id.image);
			photoView.setOnViewTapListener(this);
            if (isLocal) {
                photoView.setImageResource(mLocalUrls[position]);
            } else if (mThumbnailImages != null && !TextUtils.isEmpty(mThumbnailImages[position])) {
                Glide.with(PreviewImageActivity.this).load(mUrl[position]).thumbnail(Glide.with(PreviewImageActivity.this).load(mThumbnailImages[position]).fitCenter()).into(photoView);
            } else {
                // A string that names an existing regular file is loaded as a local file; anything
                // else is passed to Glide as a url.
                File file = new File(mUrl[position]);
                if (file.exists() && file.isFile()) {
                    Glide.with(PreviewImageActivity.this).load(file).into(photoView);
                } else {
                    Glide.with(PreviewImageActivity.this).load(mUrl[position]).into(photoView);
                }
            }
			container.addView(v);
			photoView.setOnLongClickListener(PreviewImageActivity.this);
			photoView.setOnClickListener(PreviewImageActivity.this);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * A single tap on the photo closes the preview.
		 */
		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}

	}

	/**
	 * Compresses the bitmap to PNG bytes; PNG is lossless, so the quality value 100 has no effect.
	 * A null bitmap gives null.
	 */
	public byte[] getByteToBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		} else {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Handles the cancel, select and download buttons by view id, always acting on the page the
	 * pager is currently showing.
	 */
	public void doClickView(View v) {
		switch (v.getId()) {
            case R.id.btn_cancel:
                mSelectTab.setVisibility(View.GONE);
            break;

            case R.id.btn_select:
                // Passes the current page's url to SharePhotosActivity and closes this preview.
                Intent intent = new Intent(this, SharePhotosActivity.class);
                intent.putExtra("select_url", mAdapter.mUrl[mViewPager.getCurrentItem()]);
                startActivity(intent);
                finish();
            break;
            case R.id.download:
				// Drawable pages have no url to save.
				if (!isLocal) {
					getImage(mAdapter.mUrl[mViewPager.getCurrentItem()]);
				}
                break;
            default:
                break;
		}
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.image) {
        }
	}

	@Override
	public boolean onLongClick(View v) {
		// Uses the pager's current page rather than the pressed view, and returns true so the long
		// press is consumed even when no dialog is shown.
		if (v != null && !isLocal) {
			DialogUitl.showShareSaveDialog(this,mAdapter.mUrl[mViewPager.getCurrentItem()]).show();
		}
		return true;
	}
}
