/*
 * Turns response JSON into ArticleInfo objects, with the same two entry points as HaiYouParse.
 * getDatas handles a "data" array through the base list parsing and getInfo. getWenZhangInfo
 * handles a "data" object holding "type_1" and "type_2". getInfo also builds an image list from
 * "otherlinks".
 */
package com.norvefen.xysj.android.data.parse;

import com.norvefen.xysj.android.model.ArticleInfo;
import com.norvefen.xysj.android.model.ImgInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenzhangParse extends BaseParse<ArticleInfo> {

	public WenzhangParse(JSONObject jsonObject) {
		super(jsonObject);
	}

	public List<ArticleInfo> getWenZhangInfo() {
		List<ArticleInfo> data = new ArrayList<ArticleInfo>();
		JSONObject type2Obj = mDataObject.optJSONObject("type_2");
		ArticleInfo type2Info = getInfo(type2Obj);
		JSONObject type1Obj = mDataObject.optJSONObject("type_1");
		ArticleInfo type1Info = getInfo(type1Obj);
		// Returns type_1 at index 0 and type_2 at index 1, whatever the order they were read in.
		data.add(type1Info);
		data.add(type2Info);
		return data;
	}

	@Override
	public List<ArticleInfo> getDatas() {
		return getList(ArticleInfo.class, mRootObject, "data");
	}

	@Override
	protected Object parseObject(Class<?> clazz, JSONObject jsonObj) {
		return getInfo(jsonObj);
	}

	public ArticleInfo getInfo(JSONObject obj) {

		ArticleInfo info = new ArticleInfo();
		info.id = obj.optString("id");
		info.author = obj.optString("editor");
		info.issc = obj.optInt("issc");
		info.title = obj.optString("title");
		info.page = obj.optInt("page");
		// Multiplied by 1000 after reading, as are pretime and nexttime, so 1700000000 becomes
		// 1700000000000.
		info.pubtime = obj.optLong("pub_time");
		info.pubtime = info.pubtime * 1000;
		info.shortContent = obj.optString("short_content");
		info.point = obj.optInt("point");
		info.content = obj.optString("content");
		info.oid = obj.optInt("oid");
		info.cid = obj.optString("cid");
		info.thumb = obj.optString("thumb");
		info.shortTitle = obj.optString("short_title");
		info.outlink = obj.optString("out_link");
		// "otherlinks_show" is only copied as a number; it does not decide whether the image list
		// below is built.
		info.linkShow = obj.optInt("otherlinks_show");
		JSONObject preObj = obj.optJSONObject("pre");
		if (preObj != null) {
			info.pretitle = preObj.optString("pretitle");
			info.pretime = preObj.optLong("pretime");
			info.pretime = info.pretime * 1000;
		}
		JSONObject nextObj = obj.optJSONObject("next");
		if (nextObj != null) {
			info.nexttitle = nextObj.optString("nexttitle");
			info.nexttime = nextObj.optLong("nexttime");
			info.nexttime = info.nexttime * 1000;
		}
		JSONArray array = obj.optJSONArray("otherlinks");
		// When "otherlinks" is null or empty, imgs is not assigned and keeps whatever default
		// ArticleInfo gives it.
		if (!isEmpty(array)) {
			ArrayList<ImgInfo> imgs = new ArrayList<ImgInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject imgObj = array.optJSONObject(i);
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.url = imgObj.optString("url");
				imgInfo.width = imgObj.optInt("width");
				imgInfo.height = imgObj.optInt("height");
				// Stores width divided by height, so 600 by 300 gives 2.
				imgInfo.percente = imgInfo.width / imgInfo.height;
				imgs.add(imgInfo);
			}
			info.imgs = imgs;
		}
		return info;
	}

}
