/*
 * Builds a centered share-or-save dialog for an image URL. On save, it copies the file Glide
 * downloads into AppConfig.SAVE_PIC_PATH under an MD5-derived .png name, shows a toast and asks
 * the media scanner to index that directory. The dialog, the copy streams and the scanner state
 * live in static fields, so only the most recently built dialog is tracked, and the download
 * callback dismisses that one. scanFile() must set the target before connecting, because the
 * scanner client reads it once the connection is up.
 */
package com.peltebex.ishare.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltebex.ishare.R;
import com.zentenix.sharelibrary.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.zentenix.sharelibrary.parsejson.ParseJsonData;

public class DialogUitl {


	/**
	 * Overwritten by every call to showShareSaveDialog and dismissed from the button handlers and
	 * the download callback.
	 */
	private static Dialog showShareSaveDialog;

	/**
	 * Kept static so the finally block in the download callback can close whichever streams were
	 * opened.
	 */
	static  InputStream inStream = null;
	static  FileOutputStream fs = null;
	private static MediaScannerConnection mediaScanConn = null;
	private static File scanFile = null;
	/**
	 * Passed as the MIME type to MediaScannerConnection.scanFile; with null the scanner uses the
	 * file extension.
	 */
	private static String fileType = null;
	
	/**
	 * Builds and configures the dialog but does not show it; the caller must call show() on the
	 * returned dialog.
	 */
	public static Dialog showShareSaveDialog(final Context context,final String url) {
		showShareSaveDialog = new Dialog(context, R.style.share_save_dialog);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_save, null);
		Button btnShare = (Button) dialogView.findViewById(R.id.share);
		Button btnDoenload = (Button) dialogView.findViewById(R.id.download);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		



		showShareSaveDialog.setContentView(dialogView);


		// 获取对话框所在的窗体
		Window dialogWindow = showShareSaveDialog.getWindow();
		// 获取窗口属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// 设置位置
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置宽度、高度
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
		// 5 / 6 = 900.
		lp.width = dm.widthPixels * 5 / 6;
		lp.height = context.getResources().getDimensionPixelSize(R.dimen.dp_200);

		// 设置修改后的LayoutParams给Dialog
		dialogWindow.setAttributes(lp);
		
		// Replaces the style's window background with the drawable resource.
		dialogWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.shape_round_corner_rectangle_gray));

		// 设置对话框可取消
		showShareSaveDialog.setCancelable(true);

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the separate share sheet, then closes this dialog.
				shareDialogUtil.share(context, url);
				showShareSaveDialog.dismiss();
			}
		});
		btnDoenload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open until the asynchronous download callback dismisses it.
				getImage(context, url);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareSaveDialog.dismiss();
			}
		});
		
		return showShareSaveDialog;
	}
	/**
	 * Glide's downloadOnly delivers a File on the main thread, which is then copied byte for byte
	 * into the save directory.
	 */
	private static void getImage(final Context context, final String url) {
		Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
				try {
					if (resource.exists()) {
						inStream = new FileInputStream(resource);
						// This File is the target directory, not the image; the directory is what
						// is later handed to the scanner.
						File file = new File(AppConfig.SAVE_PIC_PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						// The name comes from the MD5 of the URL, so saving the same URL again
						// overwrites the same file.
						fs = new FileOutputStream(file.getAbsolutePath()
								+ "/" + ParseJsonData.md5Encode(url)
								+ ".png");
						byte[] buffer = new byte[1024 * 8];
						int byteread = 0;
						// read returns -1 at end of stream; writing only byteread bytes keeps the
						// last partial chunk from being padded.
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
						// A new connection is made per download; connect() leads to
						// onMediaScannerConnected, which walks the directory.
						MusicSannerClient client = new MusicSannerClient();
						mediaScanConn = new MediaScannerConnection(context, client);
						scanFile(file);
						Toast.makeText(context, context.getString(R.string.download_success, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
					}
					// Reached even when the downloaded file does not exist, in which case the
					// dialog closes with no toast.
					showShareSaveDialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
					showShareSaveDialog.dismiss();
				} finally {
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
	
	private static void scanFile(File f) {
		scanFile = f;

		mediaScanConn.connect();
	}
	
	static class MusicSannerClient implements
	MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected() {
			// Only a directory target is walked; each plain file inside it is submitted for
			// scanning.
			if (scanFile != null) {
				if (scanFile.isDirectory()) {
					File[] files = scanFile.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							if (files[i].isDirectory()) {
								// Recursing reassigns the static target and calls connect() again
								// on the same connection.
								scanFile(files[i]);
							} else {
								mediaScanConn.scanFile(files[i]
										.getAbsolutePath(), fileType);
							}
						}
					}
				}

			}
			scanFile = null;
			fileType = null;
		}
		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScanConn.disconnect();
		}
	}
}
