/*
 * Builds exactly two SelAuthor entries from the first two keys of the "data" object, in the order
 * the JSONObject iterator returns them.
 */
package com.norvefen.xysj.android.data.parse;

import com.norvefen.xysj.android.model.SelAuthor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SelAuthorParse extends BaseParse<SelAuthor> {

	public SelAuthorParse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public List<SelAuthor> getDatas() {
		List<SelAuthor> data = new ArrayList<SelAuthor>();
		Iterator<String> it = mDataObject.keys();
		SelAuthor author = new SelAuthor();
		String key = it.next();
		JSONObject obj = mDataObject.optJSONObject(key);
		// Each key must be a numeric string such as "12", and at least two keys must exist. The
		// first entry reads "ddz" and "ddzimg"; the second reads "lt" and "ltimg".
		author.authorId = Integer.valueOf(key);
		author.content = obj.optString("ddz");
		author.pic = obj.optString("ddzimg");
		data.add(author);
		
		SelAuthor author2 = new SelAuthor();
		key = it.next();
		obj = mDataObject.optJSONObject(key);
		author2.authorId = Integer.valueOf(key);
		author2.content = obj.optString("lt");
		author2.pic = obj.optString("ltimg");
		data.add(author2);
		return data;
	}
	
}
