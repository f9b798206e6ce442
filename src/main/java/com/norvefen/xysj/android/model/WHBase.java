/*
 * Common serializable fields for content items, such as id, neighbour links, thumbnail and
 * favourite state, with a shallow clone.
 */
package com.norvefen.xysj.android.model;

import java.io.Serializable;

public class WHBase implements Serializable,Cloneable {
    public String id;
    //热度
    public int point;
    //发布时间
    public long  pubtime;
    //跳转链接
    public String outlink;
    //下一条
    public long nexttime;
    //上一条
    public long pretime;
    //预览图地址
    public String thumb;
    //是否是首页焦点图
    public boolean isBanner;
    //专题id
    public String cid;
    //用来代表专题打开的是哪一页
    public int page;
    //是否收藏
    public int issc;

    public String nexttitle;
    public String pretitle;

    public int oid;

    @Override
    public WHBase clone() {
        try {
			// Object.clone copies fields shallowly, so a cloned subclass shares lists such as
			// ArticleInfo.imgs with the original.
			return (WHBase) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
    }
}
