/*
 * Two-value setting, SELECT or OPEN, for how an item click is handled during action mode.
 */
package com.zentenix.sharelibrary.adapter.base;

public enum  ItemClickInActionModePolicy {
	SELECT,OPEN
}
