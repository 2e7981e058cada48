package com.tencent.open.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.tencent.open.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The permissions an app asks for, each with the words that tell it and a box to grant it; the
 * ones granted are its chosen APIs.
 */
public class PermissionView extends LinearLayout {

	private final ViewGroup mList;
	private final List<CheckBox> mBoxes = new ArrayList<CheckBox>();
	private final List<String> mApis = new ArrayList<String>();

	public PermissionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.com_tencent_open_authority_middle, this, true);
		mList = (ViewGroup) findViewById(R.id.open_permission_lv);
	}

	/**
	 * Shows the reply's "list" of {api, msg, checked}; false, showing nothing, when it has none or
	 * an entry lacks its api or words.
	 */
	public boolean setData(JSONObject response) {
		// All three are cleared together so that mBoxes and mApis stay aligned by index, which
		// getApis relies on.
		mList.removeAllViews();
		mBoxes.clear();
		mApis.clear();
		JSONArray list = response.optJSONArray("list");
		if (list == null || list.length() == 0) {
			return false;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject permission = list.optJSONObject(i);
			if (permission == null || permission.optString("api").isEmpty() || permission.optString("msg").isEmpty()) {
				// One bad entry empties the rows already shown, so the list is never shown only in
				// part.
				mList.removeAllViews();
				return false;
			}
			CheckBox box = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.com_tencent_open_permission_item,
					mList, false);
			box.setText(permission.optString("msg"));
			// A missing "checked" counts as granted; any value but 1 leaves the box clear.
			box.setChecked(permission.optInt("checked", 1) == 1);
			mList.addView(box);
			mBoxes.add(box);
			mApis.add(permission.optString("api"));
		}
		return true;
	}

	/** The APIs granted, comma-separated. */
	public String getApis() {
		StringBuilder apis = new StringBuilder();
		for (int i = 0; i < mBoxes.size(); i++) {
			if (mBoxes.get(i).isChecked()) {
				// A comma goes only between entries: granting "a" and "c" of three gives "a,c";
				// granting none gives an empty string.
				apis.append(apis.length() > 0 ? "," : "").append(mApis.get(i));
			}
		}
		return apis.toString();
	}
}
