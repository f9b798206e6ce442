/*
 * Base for parsers of server JSON responses shaped like {"code":…, "message":…, "data":…}. A
 * constructor fills either mRootObject and mDataObject (the "data" child when it is an object) or
 * mJsonArray. Subclasses read those fields in getDatas or getSingleData, which return null here.
 * List parsing runs getList, then parseBeens, then parseBeen, then the subclass's parseObject for
 * each element, so a subclass must override parseObject or every entry comes back null.
 */
package com.norvefen.xysj.android.data.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析基类。用于解析一个非列表的json字符串。若需要解析比较复杂一些的情况，如某一key对应的json字符串为列表json或为一个Json对象，则自定义一个Parse继承BaseParse
 */
public abstract class BaseParse<T> {
	protected JSONObject mRootObject;
	protected JSONObject mDataObject;
	protected JSONArray mJsonArray;
	private static final String DEFAULT_JSON_KEY = "data";
	private String mResultStr;

	public BaseParse(String resultStr) throws JSONException {
		initDataObject(resultStr);

	}

	/**
	 * 直接传入一个JSONObject对象进行初始化
	 * 
	 * @param jsonObject
	 */
	public BaseParse(JSONObject jsonObject) {
		mRootObject = jsonObject;
		// When "data" is missing or is not an object, mDataObject is null.
		mDataObject = mRootObject.optJSONObject(DEFAULT_JSON_KEY);
	}
	
	public BaseParse(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	/**
	 * 对数据进行解析，以"["开头的按JSONArray处理，否则按JSONObject处理
	 * 
	 * @param resultStr
	 *            json字符串
	 * @throws JSONException
	 */
	public void initDataObject(String resultStr) throws JSONException {
		mResultStr = resultStr;
		// Only a literal leading '[' selects the array path; leading whitespace sends " [1]" to
		// the JSONObject constructor, which then throws.
		if (isJsonArray(resultStr)) {
			setJsonArraySource();
		} else {
			setJsonObjectSource();
		}
	}

	public String getResultStr() {
		return mResultStr;
	}

	private boolean isJsonArray(String resultStr) {

		return resultStr.startsWith("[");
	}

	private void setJsonObjectSource() throws JSONException {
		mRootObject = new JSONObject(mResultStr);
		mDataObject = mRootObject.optJSONObject(DEFAULT_JSON_KEY);
	}

	private void setJsonArraySource() throws JSONException {
		mJsonArray = new JSONArray(mResultStr);
	}

	/**
	 * 以下getList方法为根据传入的json对象进行解析
	 * 
	 * @param clazz
	 * @param jsonArr
	 * @return
	 */
	protected <T> List<T> getList(Class<T> clazz, JSONArray jsonArr) {
		return parseBeens(clazz, jsonArr);
	}

	protected <T> List<T> getList(Class<T> clazz, JSONObject jsonObj, String jsonlistKey) {
		JSONArray jsonArr = jsonObj.optJSONArray(jsonlistKey);
		return parseBeens(clazz, jsonArr);
	}

	private <T> List<T> parseBeens(Class<?> clazz, JSONArray jsonArr) {
		List<T> array = new ArrayList<T>();
		try {
			// A null or empty array yields an empty list, but any JSONException discards the
			// partial result and returns null, so callers must handle both outcomes.
			if (!isEmpty(jsonArr)) {
				int size = jsonArr.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					// Elements for which parseObject returns null are kept as null entries, so the
					// list size equals the array length.
					T t = (T) parseBeen(clazz, jsonObj);
					array.add(t);
				}
			} else {
				return array;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			array = null;
		}
		return array;
	}

	private Object parseBeen(Class<?> clazz, JSONObject jsonObj) {
		if (jsonObj != null) {
			Object obj = parseObject(clazz, jsonObj);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}

	public List<T> getDatas() {
		return null;
	}

	public T getSingleData() {
		return null;
	}

	/**
	 * 需要重写该方法来实现列表或单一对象中每一单一对象的获取
	 * 
	 * @param clazz
	 * @param jsonObj
	 * @return
	 */
	protected Object parseObject(Class<?> clazz, JSONObject jsonObj) {
		return null;
	}

	/**
	 * JSONArray是否为空
	 * 
	 * @param jsonArray
	 * @return
	 */
	public boolean isEmpty(JSONArray jsonArray) {
		// Compares the serialized form with "[]", so an array holding only nulls or empty objects
		// counts as non-empty.
		return jsonArray == null || jsonArray.toString().trim().equals("[]");
	}

	/**
	 * 是否请求数据成功成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		// A missing code reads as -1, so only an explicit code of 0 counts as success. An instance
		// built from a JSONArray has no root and always reports failure.
		return mRootObject != null && mRootObject.optInt("code", -1) == 0;
	}

	/**
	 * 将返回code从json字符串中取出
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return mRootObject.optInt("code", -1);
	}

	/**
	 * 将提示信息从返回的json字符串中取出
	 * 
	 * @return
	 */
	public String getErrMessage() {
		return mRootObject != null ? mRootObject.optString("message") : null;
	}

	public int getDataTotal() {
		return mDataObject.optInt("count");
	}
}
