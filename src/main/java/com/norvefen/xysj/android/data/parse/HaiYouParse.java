/*
 * Turns response JSON into HaiYouInfo objects for two response shapes. getDatas treats "data" as
 * an array and maps each element through getInfo via the base class's list parsing. getHaiYouInfo
 * treats "data" as an object holding "type_1" and "type_2" entries.
 */
package com.norvefen.xysj.android.data.parse;

import com.norvefen.xysj.android.model.HaiYouInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HaiYouParse extends BaseParse<HaiYouInfo> {

	public HaiYouParse(JSONObject jsonObject) {
		super(jsonObject);
	}

	public List<HaiYouInfo> getHaiYouInfo() {
		List<HaiYouInfo> data = new ArrayList<HaiYouInfo>();
		JSONObject type2Obj = mDataObject.optJSONObject("type_2");
		HaiYouInfo type2Info = getInfo(type2Obj);
		JSONObject type1Obj = mDataObject.optJSONObject("type_1");
		HaiYouInfo type1Info = getInfo(type1Obj);
		// Adds type_1 before type_2 even though type_2 is read first, so index 0 is always the
		// type_1 item.
		data.add(type1Info);
		data.add(type2Info);
		return data;
	}

	@Override
	public List<HaiYouInfo> getDatas() {
		return getList(HaiYouInfo.class, mRootObject, "data");
	}

	@Override
	protected Object parseObject(Class<?> clazz, JSONObject jsonObj) {
		return getInfo(jsonObj);
	}

	public HaiYouInfo getInfo(JSONObject obj) {

		HaiYouInfo info = new HaiYouInfo();
		info.id = obj.optString("id");
		info.issc = obj.optInt("issc");
		info.title = obj.optString("title");
		info.ktype = obj.optInt("ktype");
		info.page = obj.optInt("page");
		// This timestamp, like those in the pre and next blocks, is multiplied by 1000 after
		// reading, so 1700000000 becomes 1700000000000. A missing field stays 0.
		info.pubtime = obj.optLong("pub_time");
		info.pubtime = info.pubtime * 1000;
		info.shortcontent = obj.optString("content");
		info.point = obj.optInt("point");
		info.vthumb = obj.optString("v_thumb");
		info.videolink = obj.optString("video_link");
		info.typelink = obj.optInt("typelink");
		info.clink = obj.optString("clink");
		info.oid = obj.optInt("oid");
		info.cid = obj.optString("cid");
		info.thumb = obj.optString("thumb");
		info.outlink = obj.optString("out_link");
		// When "pre" or "next" is absent, the matching title and time fields keep their defaults.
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
		return info;
	}

}
