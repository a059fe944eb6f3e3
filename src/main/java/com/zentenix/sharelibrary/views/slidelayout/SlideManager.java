/*
 * Coordinates the rows of a list through one shared listener handed to each SlideItemLayout. When
 * any row starts opening, every tracked row is closed first, and rows are tracked as they open and
 * dropped as they close. CloseAll starts smooth closes and empties the set.
 */
package com.zentenix.sharelibrary.views.slidelayout;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

/** 
 * @ClassName:     SlideManager.java
 * @Description:    滑动管理器
 */
public class SlideManager {
	/**
	 * Rows that are open or starting to open; as a HashSet it holds each row only once, however
	 * often Open fires.
	 */
	HashSet<SlideItemLayout> itemLayouts;

	public SlideManager() {
		itemLayouts = new HashSet<SlideItemLayout>();
	}

	private OnSlideTypeListener listener = new OnSlideTypeListener() {
		@Override
		public void StartOpen(SlideItemLayout slidelayout) {
			CloseAll();
			itemLayouts.add(slidelayout);
		}

		@Override
		public void StartClose(SlideItemLayout slidelayout) {
			
		}

		@Override
		public void Open(SlideItemLayout slidelayout) {
			itemLayouts.add(slidelayout);
		}

		@Override
		public void Close(SlideItemLayout slidelayout) {
			itemLayouts.remove(slidelayout) ;
		}
	};

	public OnSlideTypeListener getOnSlideTypeListener() {
		return listener;
	};

	public void CloseAll() {
		if(itemLayouts.size()==0){
			return;
		}else{
			Iterator<SlideItemLayout> iterator = itemLayouts.iterator();
			while (iterator.hasNext()) {
				SlideItemLayout layout = iterator.next();
				// A smooth close only starts the animation, so the row's state callbacks fire on
				// later frames rather than during this loop.
				layout.Close(true, false);
			}
			itemLayouts.clear();
			Log.e("tests","==调用了没有====");
		}
	}
}
