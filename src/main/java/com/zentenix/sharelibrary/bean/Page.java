package com.zentenix.sharelibrary.bean;

/**
 * Paging values are all strings, so number parsing and checks happen wherever they are used.
 */
public class Page {
	
	/** 页码 */
	public String pn; 
	
	/** 每页数量 */
	public String ps;
	
	/** page index */
	public String pi;
	
	/** 每页数量 */
	public String rn;

}
