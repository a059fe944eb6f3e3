package com.zentenix.sharelibrary.views.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** 
 * @ClassName:     ILoadingLayout.java
 * @Description:    刷新加载动画
 */
public interface ILoadingLayout {
	  /**
     * Set the text to display when the user has pulled the Layout enough to
     * refresh.
     * 
     * @param releaseLabel - Label to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the text to display while the the Layout is refreshing.
     * 
     * @param refreshingLabel - Label to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to display when the user is pulling.
     * 
     * @param pullLabel - Label to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display the 'Last Updated' text.
     * 
     * @param label - Label to display
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set the Drawable to be displayed on the Layout.
     * 
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the Typeface for the Layout's TextView(s).
     * 
     * @param tf - Typeface to set
     */
    public void setTextTypeface(Typeface tf);
}
