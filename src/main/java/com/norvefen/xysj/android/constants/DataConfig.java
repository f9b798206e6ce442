/*
 * Holds one constant, a default page size of 10.
 */
package com.norvefen.xysj.android.constants;

public class DataConfig {
	public static final int DEFAULT_PAGE_SIZE = 10;
}
