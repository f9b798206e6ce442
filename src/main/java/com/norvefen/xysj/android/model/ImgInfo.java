/*
 * Serializable image entry with its large image address, width, height and percente value.
 */
package com.norvefen.xysj.android.model;

import java.io.Serializable;

public class ImgInfo implements Serializable {
    //大图地址
    public String url;
    public int width;
    public int height;
    public float percente;
}
