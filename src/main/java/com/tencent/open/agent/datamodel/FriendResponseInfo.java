/*
 * Holds one server reply: the return code and error text, share limits and counts, friend groups
 * and the raw JSON, with toString giving a one-line summary.
 */
package com.tencent.open.agent.datamodel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * response信息
 */
public class FriendResponseInfo {
	/**
	 * Starting values for the fields below until a reply sets them: sendMax and sendCount start at
	 * -1, concMax at 1.
	 */
	public static final int DEFAULT_SEND_MAX = -1;
	public static final int DEFAULT_CONC_MAX = 1;
	public static final int DEFAULT_SEND_COUNT = -1;

	/** 返回码 */
	public int retCode;

	/** 错误信息 */
	public String errMsg;

	/** 分享数的上限。 */
	public int sendMax = DEFAULT_SEND_MAX;

	/** 已分享数。 */
	public int sendCount = DEFAULT_SEND_COUNT;

	/** 并发数的上限。 */
	public int concMax = DEFAULT_CONC_MAX;

	public ArrayList<FriendGroup> groups;
	/** 服务器返回的原始json */
	public JSONObject response;

	/**
	 * Prints only the number of groups, not their contents.
	 */
	@Override
	public String toString() {
		// groups stays null until a successful response fills it.
		return "retCode=" + retCode + " errMsg=" + errMsg + " sendCount="
				+ sendCount + " sendMax=" + sendMax + " concMax=" + concMax
				+ "groups=" + (groups == null ? null : groups.size()) + " response="
				+ response;
	}
}
