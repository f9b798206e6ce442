/*
 * Video item data that adds a link, its type, a thumbnail and short text to the common base
 * fields.
 */
package com.norvefen.xysj.android.model;

public class HaiYouInfo extends WHBase {

    public String title;
    // 视频链接
    public String videolink;
    // 视频链接类型
    public int typelink;
    public String clink;
    // 视频缩略图
    public String vthumb;
    public int ktype;
    public String shortcontent;

}
