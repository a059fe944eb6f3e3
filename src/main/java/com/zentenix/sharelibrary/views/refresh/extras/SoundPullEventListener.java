/*
 * Implements PullToRefreshBase's pull-event listener for views of any type; onPullEvent is final,
 * so subclasses cannot change how pull events reach this listener.
 */
package com.zentenix.sharelibrary.views.refresh.extras;

import android.content.Context;
import android.view.View;

import com.zentenix.sharelibrary.views.refresh.PullToRefreshBase;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {
 
	public SoundPullEventListener(Context context) {
	}
 
	public void addSoundEvent(PullToRefreshBase.State state, int resId) {
	}
 
	@Override
	public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
	}
 
	public void clearSounds() {
	}
 
}
