/*
 * Backs an alphabetically indexed contact list. Each row shows a Person's name or masked phone, an
 * avatar, and a letter header only on the first row of its letter group. Section lookups use the
 * first character of each person's sort letters, so rows must already be grouped by that letter.
 * getImageUrl resolves an avatar URL over HTTP, downloads the file into the header directory and
 * stores its name on the Person through DaoHelper. The static mIsRuning map, shared by all
 * instances, holds the file names whose download is in flight.
 */
package com.peltebex.ishare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.R;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;
import com.zentenix.sharelibrary.okhttp.callback.FileCallBack;
import com.zentenix.sharelibrary.views.RoundImageView;

import java.io.File;
import java.io.IOException;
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

public class AZListViewAdapter extends BaseAdapter implements SectionIndexer {
	private List<Person> mModels;
	/**
	 * Used when the constructor gets null, so getCount returns 0.
	 */
	private List<Person> empty = new ArrayList<>();
	private Context mContext;
	AppConfig mSharedPreferences;
	Map<String, String> mHeader;
	AsyncLoadImage mAsyncLoadImage;
	DaoHelper mHelper;
	private boolean mIsOpenletter = true;

	/**
	 * Key and value are both the avatar file name. An entry lives from onBefore until the download
	 * ends, so a second request for the same file is skipped.
	 */
	public static ConcurrentHashMap<String, String> mIsRuning = new ConcurrentHashMap<String, String>();

	public void IsOpenletter(boolean isopen){
		this.mIsOpenletter = isopen;
	}


	public AZListViewAdapter(Context mContext, List<Person> list) {
   		this.mContext = mContext;
		if (list == null) {
			this.mModels = empty;
		} else {
			this.mModels = list;
		}
		mSharedPreferences = AppConfig.getInstance();
		mHeader = OkHttpUtils.getHeaders(mSharedPreferences);
		mAsyncLoadImage = new AsyncLoadImage();
		mHelper = DaoHelper.getInstance(mContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * A null or empty list is ignored, and the current rows stay on screen.
	 */
	public void setdata(List<Person> data){
		if(data != null && data.size() > 0){
			this.mModels = data;
			Log.i("tests", "==调用了没有==="+data.size() );
			notifyDataSetChanged();

		}
	}

	@Override
	public int getCount() {
        return mModels.size();
    }

	@Override
	public Object getItem(int position) {
        return mModels.get(position);
    }

	@Override
	public long getItemId(int position) {
        return position;
    }

	private LayoutInflater inflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.custom_listview_item, parent,false);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		final Person entity = mModels.get(position);

		String name = entity.getName();
		// With no name, the phone keeps its first three and last two characters, e.g. 12345678
		// becomes 123***78. This needs at least three characters.
		if (TextUtils.isEmpty(name)) {
			name = mModels.get(position).getPhone();
			name = name.substring(0, 3) + "***" + name.substring(name.length() - 2, name.length());
		}
		holder.name.setText(name);
		holder.zimu.setText(entity.getSortLetters());
		// The section is the character code of the first sort letter, e.g. 'B' gives 66. The
		// header shows only on the first row with that letter.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.zimu.setVisibility(View.VISIBLE);
		}else{
			holder.zimu.setVisibility(View.GONE);
		}

		String imageUrl = entity.getAvatar();

		IShareHttp.getmemberHeaderImage(mContext,holder.image,imageUrl);
		if(!TextUtils.isEmpty(entity.getAvatarName())) {
			Glide.with(mContext).load(new File(AppConfig.headerPath , entity.getAvatarName()))
					.placeholder(R.drawable.ic_person_background).into(holder.image);
		}else {
			holder.image.setImageResource(R.drawable.ic_person_background);
		}
        return convertView;
    }

	private class MyViewHolder {
		TextView name;
		TextView zimu;
		TextView id;
		RoundImageView image;

		public MyViewHolder(View itemview) {
			zimu = (TextView) itemview.findViewById(R.id.zimu);
			name = (TextView) itemview.findViewById(R.id.name);
			id = (TextView) itemview.findViewById(R.id.id);
			image = (RoundImageView) itemview.findViewById(R.id.image);
		}
	}

	@Override
	public Object[] getSections() {
        return null;
    }

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans the rows for the first one whose sort letters start with the given character, and
		// returns -1 if none match.
		for (int i = 0; i < mModels.size(); i++) {
			String sortStr = mModels.get(i).getSortLetters();
			char firstChar = sortStr.charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
        return -1;
    }

	@Override
	public int getSectionForPosition(int position) {
		return mModels.get(position).getSortLetters().charAt(0);
    }

	/**
	 * Both paths are made canonical so that ".." and links resolve before comparing. The separator
	 * is appended so that a sibling such as headers2 does not pass for headers. Empty names and
	 * I/O errors give false.
	 */
	private static boolean isInsideHeaderPath(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		try {
			String base = new File(AppConfig.headerPath, ".").getCanonicalPath();
			String target = new File(AppConfig.headerPath, name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void load(ImageView image , String imageuri){
		Glide.with(mContext)
				.load(imageuri)
				.centerCrop()
				.placeholder(R.drawable.no_picture)
				.crossFade()
				.into(image);
	};

	private void getImageUrl(final Context context, final RoundImageView imageview, final Person person, final int position) {
		imageview.setTag(AppConfig.headerPath + person.getAvatarName());
		// Shows the cached file at once if it exists, otherwise a phone icon until the network
		// result arrives.
		if(!TextUtils.isEmpty(person.getAvatarName())) {
			final File file = new File(AppConfig.headerPath, person.getAvatarName());
			if(file.exists()){
				mAsyncLoadImage.loadDrawable(imageview, file.getAbsolutePath());
			}else{
				imageview.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.person_icon_phone));
			}
		}

		IShareHttp.getResponse(Url.BASE_URL, mHeader, person.getAvatar(), new HttpCallback<Response>(context) {
			@Override
			public boolean onSuccess(Response response) {
				String url = response.request().url().toString();
				// file name between the 8-digit date path segment ("/m/" or "/l/") and the query string
				String regex = "(?<=[0-9]{8}/[ml]/).*?(?=\\?)";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(url);
				// E.g. .../12345678/m/abc.jpg?s=1 yields abc.jpg. A URL without that shape starts
				// no download.
				if (m.find()) {
					final String name = m.group(0);
					if(!isInsideHeaderPath(name)){
						return true;
					}
					if(mIsRuning.containsKey(name)){
						return true;
					}

					// If the server name equals the stored one and the file exists, the local copy
					// is shown while the activity runs, and nothing is downloaded.
					if (name.equals(person.getAvatarName())) {
						final File file = new File(AppConfig.headerPath, person.getAvatarName());
						if (file.exists()) {
							if (context instanceof Activity) {
								Activity activity = (Activity) context;
								Person topic = (Person) getItem(position);
								if(!activity.isFinishing()){
									mAsyncLoadImage.loadDrawable(imageview, file.getAbsolutePath());
								}
							}
							return true;
						}
					}
					OkHttpUtils.get().url(response.request().url().toString())
							.build()
							.execute(new FileCallBack(AppConfig.headerPath,  name) {
								@Override
								public void onBefore(Request request) {
									super.onBefore(request);
									mIsRuning.put(name,name);
								}

								@Override
								public void inProgress(float progress , long total) {

								}

								@Override
								public void onError(Call call, Exception e) {
									// The partial file is deleted so that a later exists check
									// does not treat it as a complete avatar.
									File file = new File(AppConfig.headerPath, name);
									if(file.exists()){
										file.delete();
									}
									if(mIsRuning.containsKey(name)){
										mIsRuning.remove(name);
									}
								}



								@Override
								public void onResponse(File file) {
									// The image is applied only to a live activity. The name is
									// saved to the Person and the database whenever the context is
									// an Activity, and nothing is saved for other contexts.
									if (context instanceof Activity) {
										final Activity activity = (Activity) context;
										Person topic = person;
										if(!activity.isFinishing() && !activity.isDestroyed() ) {
											mAsyncLoadImage.loadDrawable(imageview, file.getAbsolutePath());
										}
										topic.setAvatarName(name);
										mHelper.AddPerson(topic);
									}
									// Removed on success as on error, so the file can be fetched
									// again later.
									if(mIsRuning.containsKey(name)){
										mIsRuning.remove(name);
									}
								}
							});
				}
				return true;
			}
		});
	}
}
