/*
 * Article data that adds a title, author, full and short text, linkShow and an image list to the
 * common base fields.
 */
package com.norvefen.xysj.android.model;

import java.util.ArrayList;

public class ArticleInfo extends WHBase {
    //文章标题
    public String title;
    //文章作者
    public String author;
    //文章内容
    public String content;
    public String shortContent;
    public String shortTitle;
    public int linkShow;

    //文章图片
    public ArrayList<ImgInfo> imgs;

}
