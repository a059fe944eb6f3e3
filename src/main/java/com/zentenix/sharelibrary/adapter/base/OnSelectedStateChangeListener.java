/*
 * Callback interface that receives the number of selected items each time the selection changes.
 */
package com.zentenix.sharelibrary.adapter.base;

public interface OnSelectedStateChangeListener {

	void onSelectedStateChanged(int selectedSize);

}
