/*
 * Plain holder for a featured reply's text, a picture string and the author's id.
 */
package com.norvefen.xysj.android.model;

public class SelAuthor {
	/** 精彩回复内容 */
    public String content;
    public String pic ;
    
    /** 作者Id */
    public int authorId;
}
