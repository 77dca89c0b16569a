/*
 * Wraps fastjson parsing of UTF-8 response bytes into objects, lists or a JSONObject. It also
 * turns an error response into a single toast message and reads login state from
 * User.currentUser(). decodeUtf8 is the first step for every byte-array parse.
 */
package com.taldedex.utils;

import android.content.Context;
import android.util.Log;

import cn.salesuite.saf.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.domain.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class JsonUtils {

	/**
	 * 封装JSON.parseObject操作
	 * 
	 * @return T
	 */
	public static <T> T parseObject(Class<T> targetClass, String string) {
		return JSON.parseObject(string, targetClass);
	}

	/**
	 * 封装JSON.parseObject操作
	 * 
	 * @return T
	 */
	public static <T> T parseObjectFromBytes(Class<T> targetClass, byte[] bytes) {
		return JSON.parseObject(JsonUtils.decodeUtf8(bytes), targetClass);
	}
	/**
	 * 返回当前用户ID 
	 * @return string 用户ID
	 * 	 */
	public static String getCurrentUid() {
		// Returns an empty string, not null, when nobody is logged in.
		String uid = "";
		if (User.currentUser().isLoggedIn()) {
			uid = User.currentUser().uid;
		}
		return uid;
	}
	/**
	 * 将response的字节转换成String字符串
	 */
	public static String decodeUtf8(byte[] response) {
		String jsonString = "";
		try {// 转换成utf-8格式
			jsonString = new String(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.v("UnsupportedEncodingException", e.toString());
		}
		return jsonString;
	}

	/**
	 * 发送错误提示信息
	 */
	public static void showResponseMessage(Context context,
			byte[] response) {
		if (response == null) {
			ToastUtils.showShort(context,
					R.string.error_message);
			return;
		}
		String jsonString = decodeUtf8(response);
		System.out.println("response:" + jsonString);
		// fastjson returns null for empty text, so an empty body shows no toast at all.
		JSONObject obj = JSON.parseObject(jsonString);
		if (obj != null) {
			StringBuilder sb = new StringBuilder();
			// 获得描述信息
			if (obj.containsKey("description")) {
				sb.append(obj.get("description"));
			}
			// 获得errors所有errors
			if (obj.containsKey("errors")) {
				JSONObject errors = JSON.parseObject(obj.get("errors")
						.toString());
				// Each error key is looked up as a string resource name. For example, a key
				// "email" with a matching resource shows the localized text followed by the error
				// value; otherwise the raw key is shown.
				for (String key : errors.keySet()) {
					int resId = context.getResources().getIdentifier(key,
							"string", context.getPackageName());// 获得本地错误信息，没有则使用默认信息
					if (resId > 0) {
						sb.append("\n"
								+ context.getString(resId)
								+ " "
								+ errors.get(key).toString());
					} else {
						sb.append("\n"
								+ key
								+ " "
								+ errors.get(key).toString());
					}
				}
			}
			ToastUtils.showLong(context,sb.toString());
		}
	}

	/**
	 * 判断是否已经登录，以及判断token是否已经过期
	 */
	public static boolean isLoginValid(Context context) {
		boolean flag = false;
		if (User.currentUser().isLoggedIn()) {
			// expire is read as Unix seconds, which is why the clock is divided by 1000 before the
			// comparison.
			Long expire = Long.valueOf(User.currentUser().expire);
			Long currentTime = Long.valueOf(System.currentTimeMillis()/1000);
			// 提前5分钟视为过期
			if (currentTime > expire-5 * 60) {
				ToastUtils.showShort(context, R.string.token_expire);
				return flag;
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 封装JSON.parseObject操作
	 * 
	 * @return JSONObject
	 */
	public static JSONObject parseJsonObject(byte[] response) {
		return JSON.parseObject(decodeUtf8(response));
	}
	/**
	 * 封装JSON.parseArray操作
	 * 
	 * @return ArrayList<T>
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseArray(Class<T> targetClass,
			byte[] response) {
		String jsonString = decodeUtf8(response);
		// An empty object body is treated as an empty array, so a "{}" response yields an empty
		// list.
		if ("{}".equals(jsonString)) {
			jsonString = "[]";
			return (ArrayList<T>) JSON.parseArray(jsonString, targetClass);
		} else {
			return (ArrayList<T>) JSON.parseArray(jsonString, targetClass);
		}
	}
}
