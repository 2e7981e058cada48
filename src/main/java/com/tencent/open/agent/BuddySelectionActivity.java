/*
 * Fetches the account's buddy groups through PluginBase.getBuddyListAsync and lists each group row
 * followed by its buddies in one adapter. A second adapter holds the buddies whose names contain
 * the search text. Tapping a buddy in either list toggles it in mChosen, up to mConcMax. Because
 * mChosen is keyed by openid, both lists show the same check state. The complete button returns
 * the chosen buddies, in the order they were chosen, with error code 0; a buddy list error
 * finishes with that error instead.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.R;
import com.tencent.open.agent.datamodel.Friend;
import com.tencent.open.agent.datamodel.FriendGroup;
import com.tencent.open.agent.datamodel.FriendResponseInfo;
import com.tencent.open.business.base.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses buddies to send to: the account's groups with their buddies, or the buddies whose names
 * hold the text searched for; at most as many as the server allows. Done, it returns them as
 * "RESULT_BUDDIES_SELECTED"; when the buddies cannot be had, it returns the error.
 */
public class BuddySelectionActivity extends PluginBase implements AdapterView.OnItemClickListener {

	/**
	 * Extra key of the Friend array that the complete button returns.
	 */
	public static final String RESULT_BUDDIES_SELECTED = "RESULT_BUDDIES_SELECTED";

	/**
	 * A LinkedHashMap keeps the order of choice for the result array. The openid key makes tapping
	 * the same buddy in either list a toggle rather than a duplicate.
	 */
	private final Map<String, Friend> mChosen = new LinkedHashMap<String, Friend>();
	private final RowAdapter mAll = new RowAdapter();
	private final RowAdapter mFound = new RowAdapter();
	private ListView mBuddyList;
	private ListView mSearchResult;

	@Override
	protected void onViewCreated() {
		View root = rootView();
		((TextView) root.findViewById(R.id.tv_title_bar_title)).setText(R.string.com_tencent_open_agent_buddy_selection_title);
		Button cancel = (Button) root.findViewById(R.id.btn_title_bar_back);
		cancel.setText(R.string.com_tencent_open_agent_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button complete = (Button) root.findViewById(R.id.btn_title_bar_right);
		complete.setText(R.string.com_tencent_open_agent_complete);
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returned with RESULT_OK even when nothing is chosen, in which case the array is
				// empty.
				Intent result = new Intent().putExtra(Constants.KEY_ERROR_CODE, 0)
						.putExtra(RESULT_BUDDIES_SELECTED, mChosen.values().toArray(new Friend[0]));
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
			}
		});
		mBuddyList = (ListView) root.findViewById(R.id.lv_buddies);
		mBuddyList.setAdapter(mAll);
		mBuddyList.setOnItemClickListener(this);
		mSearchResult = (ListView) root.findViewById(R.id.lv_search_result);
		mSearchResult.setAdapter(mFound);
		mSearchResult.setOnItemClickListener(this);
		((EditText) root.findViewById(R.id.et_search_input)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so spaces alone count as empty and bring back the full
				// list.
				search(s.toString().trim());
			}
		});
		getBuddyListAsync();
	}

	private void search(String text) {
		mFound.rows.clear();
		for (Friend friend : mBuddies) {
			// Empty text matches nothing. The match is a case-sensitive substring test, e.g.
			// searching "an" finds "Dan" but not "DAN".
			if (!text.isEmpty() && friend.name.contains(text)) {
				mFound.rows.add(friend);
			}
		}
		mFound.notifyDataSetChanged();
		mSearchResult.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
		mBuddyList.setVisibility(text.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = parent.getItemAtPosition(position);
		// Group rows cannot be chosen.
		if (!(row instanceof Friend)) {
			return;
		}
		Friend friend = (Friend) row;
		// The remove call doubles as the test: a buddy already chosen is unchosen and never
		// reaches the limit check.
		if (mChosen.remove(friend.openId) == null) {
			// The limit only stops new choices; with mConcMax 0, when no sends are left, no buddy
			// can be chosen at all.
			if (mChosen.size() >= mConcMax) {
				Toast.makeText(getActivity(), getString(R.string.com_tencent_open_agent_buddy_selection_reach_limit_hint,
						mConcMax), Toast.LENGTH_SHORT).show();
				return;
			}
			mChosen.put(friend.openId, friend);
		}
		// Both adapters refresh so the check box is right in the visible list and in the hidden
		// one.
		mAll.notifyDataSetChanged();
		mFound.notifyDataSetChanged();
	}

	@Override
	protected void onGetBuddySuccess(FriendResponseInfo result) {
		dismissProgress();
		// When no sends are left, no buddy may be chosen; otherwise the server's conc_max is the
		// limit.
		mConcMax = result.sendMax - result.sendCount == 0 ? 0 : result.concMax;
		for (FriendGroup group : result.groups) {
			// A group row goes first and its buddies after it. Only buddies go into mBuddies,
			// which the search scans.
			mAll.rows.add(group);
			mAll.rows.addAll(group.friendList);
			mBuddies.addAll(group.friendList);
		}
		mAll.notifyDataSetChanged();
	}

	@Override
	protected void onGetBuddyError(Intent data) {
		dismissProgress();
		// The error reaches the caller with RESULT_OK and its own error code, so it is not taken
		// for a cancel.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	@Override
	protected String typeId() {
		return getArguments().getString(Constants.PARAM_TYPE_ID);
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_buddy_selection;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_buddy_selection_loading_buddy_list);
	}

	@Override
	protected String tag() {
		return "BuddySelectionActivity";
	}

	/** Groups, each with its member count, and buddies, each with its check box. */
	private class RowAdapter extends BaseAdapter {
		final List<Object> rows = new ArrayList<Object>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep a recycled group row from being reused for a buddy row, and the
			// reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof FriendGroup ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof FriendGroup) {
				View view = convertView != null ? convertView
						: getActivity().getLayoutInflater().inflate(R.layout.com_tencent_open_buddy_list_group_item, parent, false);
				((TextView) view.findViewById(R.id.tv_group_name)).setText(((FriendGroup) row).name);
				((TextView) view.findViewById(R.id.tv_group_member_count)).setText(String.valueOf(((FriendGroup) row).friendList.size()));
				return view;
			}
			View view = convertView != null ? convertView
					: getActivity().getLayoutInflater().inflate(R.layout.com_tencent_open_buddy_list_buddy_item, parent, false);
			((TextView) view.findViewById(R.id.tv_buddy_nickname)).setText(((Friend) row).name);
			((CheckBox) view.findViewById(R.id.cb_buddy_selected)).setChecked(mChosen.containsKey(((Friend) row).openId));
			return view;
		}
	}
}
