/*
 * A non-cancelable waiting dialog with a text label and an icon that plays R.anim.wait_anim each
 * time the dialog is shown, sized almost to the full screen width.
 */
package com.peltebex.ishare.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltebex.ishare.R;

public class WaitDialog extends Dialog {

	private ImageView mIcon;
	private TextView mLabel;
	
	public WaitDialog(Context context) {
		super(context, R.style.WaitDialog);
		
		// Must come before addContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getLayoutInflater().inflate(R.layout.wait_dialog, null);
		mLabel = (TextView) v.findViewById(R.id.label);
		mIcon = (ImageView) v.findViewById(R.id.icon);
		// Back and outside touches do not close it; the owner must call dismiss().
		setCancelable(false);
		addContentView(v, getLayoutParams(context));
	}
		
	/**
	 * Sets the label first so the text is already in place when the window appears.
	 */
	public void show(String text) {
		mLabel.setText(text);
		show();
	}
	
	@Override
	public void show() {
		super.show();
		// The animation is loaded and started after super.show(), so every show restarts it from
		// the beginning.
		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.wait_anim);
		mIcon.startAnimation(ani);
	}

    private WindowManager.LayoutParams getLayoutParams(Context con) {
  		// The width is the screen width minus 40 px, e.g. 1080 becomes 1040.
  		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
  		DisplayMetrics metrics = con.getResources().getDisplayMetrics();
  		localLayoutParams.width = metrics.widthPixels - 40;
  		return localLayoutParams;
    }
}
