/*
 * Shows a bottom share sheet for an image URL with QQ, WeChat chat, WeChat timeline and cancel
 * entries. The QQ entry fetches the original file through Glide on a worker thread and sends it
 * with ACTION_SEND to a fixed QQ activity through a FileProvider URI. The WeChat entries load the
 * image as a Bitmap and send it through the WeChat SDK with a square thumbnail. share(Context,
 * ShareBean) builds a request URL from the bean's image and the screen size, then delegates to
 * share(Context, String).
 */
package com.peltebex.ishare.widget;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.dao.ShareBean;
import com.zentenix.sharelibrary.utils.DensityUtils;
import com.zentenix.sharelibrary.utils.ShareUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.util.List;

import utils.Url;

public class shareDialogUtil {

	/**
	 * Thumbnail edge in pixels; both sides are set to it, so a 600 by 300 image becomes a 150 by
	 * 150 thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Used both to create the WeChat API object and to register the app with it.
	 */
	public static String WX_APP_ID="YOUR_WX_APP_ID";
	public static void share(Context mContext,ShareBean shareBean) {
		// Appends the screen size: an image value "abc" on a 1080 by 1920 screen gives
		// "abc&width=1080&height=1920".
		String params=shareBean.getImage()+"&width="+DensityUtils.getScreenW(mContext)+"&height="+DensityUtils.getScreenH(mContext);
		String url=ShareUtils.plusString("http://api.example/api.do",params,"&appkey=YOUR_APP_KEY&sign="+ Url.SIGN);
		share(mContext, url);
	}

	/**
	 * Unlike DialogUitl, this method shows the dialog immediately.
	 */
	public static void share(Context mContext, String url) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_share, null);
		final Dialog dialog = new Dialog(mContext, R.style.add_diglog);
		dialog.setContentView(mView);
		LinearLayout mQQ = (LinearLayout) dialog
				.findViewById(R.id.dialog_details_share_qq);
		LinearLayout mWeiXin = (LinearLayout) dialog
				.findViewById(R.id.dialog_details_share_weixin);
		LinearLayout mWeiXinFriend = (LinearLayout) dialog
				.findViewById(R.id.dialog_details_share_friend);
		LinearLayout mCancle = (LinearLayout) dialog
				.findViewById(R.id.dialog_details_cancel);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams mWindowparams = window.getAttributes();
		mWindowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowparams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Anchors the sheet to the bottom edge, and the animation style runs as it opens and
		// closes.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_dialog_animation);
		dialog.show();

		mQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Glide's get() blocks, so the download runs on a background thread. The dialog is
				// dismissed at once without waiting; a failure is shown on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final File mFile = Glide.with(mContext).load(url)
									.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
									.get();
							// Targets the QQ activity directly. shareMsg shows an install prompt
							// when QQ is absent, so it runs on the main thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									shareMsg(mContext, "分享至...", "6666", mFile, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				dialog.dismiss();
			}
		});

		mWeiXin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 0 selects the WeChat chat scene in wechatShare.
				wechatShare(mContext, url, 0);
				dialog.dismiss();
			}
		});

		mWeiXinFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 1 selects the WeChat timeline scene.
				wechatShare(mContext, url, 1);
				dialog.dismiss();
			}
		});

		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * An empty packageName opens a system chooser; otherwise the intent goes to the named activity
	 * only if that package is installed, and if not, a toast is shown.
	 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, File imgPath, String packageName,
			String activityName) {
		if (packageName.isEmpty() || isAvilible(context, packageName)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (imgPath != null && !imgPath.equals("")) {
				// The image is attached only when the File exists and is a regular file; a null
				// File sends plain text.
				if (imgPath != null && imgPath.exists() && imgPath.isFile()) {
					intent.setType("image/*");
					// The file is in the app's own cache: the target reads it through the provider.
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgPath));
				}
			} else {
				intent.setType("text/plain");
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, activityTitle);
			intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
			// Required because the context may not be an Activity; the target may read the stream.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// An explicit component skips the chooser and opens the given activity directly.
			if (!packageName.isEmpty()) {
				intent.setComponent(new ComponentName(packageName, activityName));
				context.startActivity(intent);
			} else {
				context.startActivity(Intent.createChooser(intent, activityTitle));
			}
		} else {
			Toast.makeText(context, "请先安装", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Walks every installed package and compares names case-insensitively, returning on the first
	 * match.
	 */
	public static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates and registers a fresh WeChat API object on each call, then loads the URL as a Bitmap
	 * asynchronously; the message is sent from Glide's ready callback.
	 */
	private static void wechatShare(final Context context, final String url,
			final int flag) {
		Log.e("kook","分享微信 开始");
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				WXImageObject imgObj = new WXImageObject(resource);
				WXMediaMessage msg = new WXMediaMessage(imgObj);
				Bitmap imgThumb = Bitmap.createScaledBitmap(resource, THUMB_SIZE,
						THUMB_SIZE, true);
				msg.thumbData = Util.bmpToByteArray(imgThumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction tag.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Any flag other than 0 falls through to the timeline scene.
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		});
	}
}
