/*
 * Shows an app's invitation with its icon, title and description, lets the user gather buddies
 * into a flow of removable buttons, and sends the invitation to them through PluginBase.sendCgi.
 * When the app names its buddies, the add button is hidden and the named buddies are fetched and
 * preselected. Otherwise the buddy selection opens at once, and its choice comes back through
 * onActivityResult. The button flow mirrors mFriendsSelected, which is keyed by a position index.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.R;
import com.tencent.open.agent.datamodel.Friend;
import com.tencent.open.agent.datamodel.FriendGroup;
import com.tencent.open.agent.datamodel.FriendResponseInfo;
import com.tencent.open.base.StringAddition;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.base.img.AppIconHelper;
import com.tencent.open.business.base.Constants;
import com.tencent.open.serversetting.ServerSetting;
import com.tencent.open.widget.FlowLayout;
import com.tencent.open.widget.MaxHeightScrollView;

/**
 * Invites buddies to the app: the app's icon, title and description, the buddies chosen (or named
 * by the app), and a button that sends the invitation.
 */
public class AppInvitationActivity extends PluginBase implements View.OnClickListener,
		HttpImageDownloadAsyncTask.TaskCompleteCallback {

	/**
	 * The type id this screen sends through authParams and sendCgi, and passes to the buddy
	 * selection.
	 */
	public static final String TYPEID_INVITE = "2";

	private FlowLayout mFlFriendsSelected;
	private ImageView mIvIcon;
	private Button mBtnAddBuddy;
	private Button mBtnBack;
	private Button mBtnSend;

	@Override
	protected void onViewCreated() {
		View view = rootView();
		((TextView) view.findViewById(R.id.tv_title_bar_title)).setText(titleText());
		mBtnBack = (Button) view.findViewById(R.id.btn_title_bar_back);
		mBtnBack.setText(R.string.com_tencent_open_agent_back);
		mBtnSend = (Button) view.findViewById(R.id.btn_title_bar_right);
		mBtnSend.setText(sendText());
		mBtnAddBuddy = (Button) view.findViewById(R.id.btn_add_buddy);
		mFlFriendsSelected = (FlowLayout) view.findViewById(R.id.fl_buddy_selected);
		((MaxHeightScrollView) view.findViewById(R.id.sv_buddy_selected))
				.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.com_tencent_open_agent_dp100));
		((TextView) view.findViewById(R.id.tv_app_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_app_desc)).setText(msg);
		mIvIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnAddBuddy.setOnClickListener(this);
		// A blank or missing img goes straight to the default icon; a custom icon that fails to
		// load falls back to the default in onTaskCompleted.
		loadAppIcon(img != null && img.trim().length() > 0 ? "CustomAppIcon" : "DefaultAppIcon");
		// Buddies the app names come only from the buddy list CGI, so the user cannot add others.
		// Otherwise the selection screen opens before any buddy is shown as chosen.
		if (mIsAppAppointBuddy) {
			mBtnAddBuddy.setVisibility(View.GONE);
			getBuddyListAsync();
		} else {
			startBuddySelection();
		}
	}

	/**
	 * This and the other text methods below return resource ids; an override can change the words
	 * without touching the screen's logic.
	 */
	protected int titleText() {
		return R.string.com_tencent_open_agent_app_invitation_title;
	}

	protected int sendText() {
		return R.string.com_tencent_open_agent_invite;
	}

	@Override
	protected String successTips() {
		return getString(R.string.com_tencent_open_agent_send_app_invitation_success);
	}

	protected int noReceiverText() {
		return R.string.com_tencent_open_agent_send_app_invitation_receiver_not_selected_msg;
	}

	/** Takes the number of buddies allowed. */
	protected int limitText() {
		return R.string.com_tencent_open_agent_invite_receiver_limit_excends;
	}

	protected int noBuddyText() {
		return R.string.com_tencent_open_agent_buddy_selection_no_invite_buddy;
	}

	/** The app's own icon when the caller gives one, else its default icon. */
	@Override
	protected void loadAppIcon(String tag) {
		// The caller's img URL is used unchanged for the custom icon; only the default tag
		// replaces it.
		String url = img;
		if ("DefaultAppIcon".equals(tag)) {
			// Stores the environment's icon URL pattern in the shared field; AppIconHelper then
			// fills it with the app id and 75.
			mAppIconFormatUri = ServerSetting.getInstance().getEnvUrl("https://img.example/open/app_icon/%s/%s/%s/%s/%s_%d_m.png");
			url = AppIconHelper.getAppIconUrl(mAppIconFormatUri, appId(), 75);
		}
		new HttpImageDownloadAsyncTask(tag, url, "GET", this).execute();
	}

	@Override
	public void onTaskCompleted(String tag, Bitmap bitmap) {
		// The tag tells the two loads apart. A failed custom icon retries once as the default, and
		// a failed default hides the icon, so the retries always end.
		if (bitmap != null) {
			mIvIcon.setImageBitmap(bitmap);
		} else if ("CustomAppIcon".equals(tag)) {
			loadAppIcon("DefaultAppIcon");
		} else {
			mIvIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnAddBuddy) {
			mIsFirstCall = false;
			startBuddySelection();
		} else if (v == mBtnSend) {
			// An empty selection only shows a dialog; the screen stays open so the user can still
			// add buddies.
			if (mFriendsSelected.isEmpty()) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.com_tencent_open_agent_receiver_not_selected_title)
						.setMessage(noReceiverText()).setPositiveButton(R.string.com_tencent_open_agent_ok, null).show();
			} else {
				sendCgi();
			}
		} else if (v == mBtnBack) {
			cancel();
		} else if (v.getId() == R.id.btn_buddy_selected) {
			// Each buddy button carries its mFriendsSelected key as its tag, set in
			// updateFlSelectedBuddies.
			int id = (Integer) v.getTag();
			mFriendsSelected.remove(id);
			updateFlSelectedBuddies(false, id);
		}
	}

	@Override
	protected void updateFlSelectedBuddies(boolean add, int id) {
		if (add) {
			View item = getActivity().getLayoutInflater().inflate(R.layout.com_tencent_open_selected_buddy_item, null);
			Button buddy = (Button) item.findViewById(R.id.btn_buddy_selected);
			buddy.setTag(id);
			buddy.setText(StringAddition.truncate(mFriendsSelected.get(id).name, 12));
			buddy.setOnClickListener(this);
			mFlFriendsSelected.addView(item);
		} else {
			// The tagged button sits inside the inflated item, so its parent is the child removed
			// from the flow. An id with no button is ignored.
			View buddy = mFlFriendsSelected.findViewWithTag(id);
			if (buddy != null) {
				mFlFriendsSelected.removeView((View) buddy.getParent());
			}
		}
	}

	@Override
	protected void onGetBuddySuccess(FriendResponseInfo result) {
		dismissProgress();
		// No sends left means no buddy may be chosen. For example, send_max 20 and send_count 20
		// give 0, while 20 and 5 keep conc_max.
		mConcMax = result.sendMax - result.sendCount == 0 ? 0 : result.concMax;
		if (mConcMax == 0) {
			Toast.makeText(getActivity(), getString(limitText(), result.sendMax), Toast.LENGTH_SHORT).show();
		}
		for (FriendGroup group : result.groups) {
			mBuddies.addAll(group.friendList);
		}
		// With no buddy to invite, the screen cancels and the caller gets RESULT_CANCELED.
		if (mBuddies.isEmpty()) {
			Toast.makeText(getActivity(), noBuddyText(), Toast.LENGTH_SHORT).show();
			cancel();
			return;
		}
		// Preselects at most ten buddies and never more than allowed. For example, 25 buddies with
		// conc_max 8 select indexes 0 to 7; with conc_max 0, none are selected.
		for (int i = 0; i < Math.min(mBuddies.size(), Math.min(10, mConcMax)); i++) {
			mFriendsSelected.put(i, mBuddies.get(i));
			updateFlSelectedBuddies(true, i);
		}
	}

	@Override
	protected void onGetBuddyError(Intent data) {
		dismissProgress();
		Toast.makeText(getActivity(), data.getStringExtra(Constants.KEY_ERROR_MSG), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful selection with error code 0 replaces the chosen buddies. A selection
		// error or a cancel reaches the caller only on the first call.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(Constants.KEY_ERROR_CODE, Constants.ERROR_UNKNOWN) == 0) {
			mIsFirstCall = false;
			// Old buttons are removed first, while their keys are still in the map. Then the map
			// is cleared and refilled from index 0 in the returned order, matching the tags of the
			// new buttons.
			for (Integer id : mFriendsSelected.keySet()) {
				updateFlSelectedBuddies(false, id);
			}
			mFriendsSelected.clear();
			Parcelable[] chosen = data.getParcelableArrayExtra(BuddySelectionActivity.RESULT_BUDDIES_SELECTED);
			for (int i = 0; i < chosen.length; i++) {
				mFriendsSelected.put(i, (Friend) chosen[i]);
				updateFlSelectedBuddies(true, i);
			}
		} else if (mIsFirstCall) {
			// Nothing was chosen the first time: the caller gets the selection's answer.
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
	}

	@Override
	protected String typeId() {
		return TYPEID_INVITE;
	}

	@Override
	protected int layoutInflated() {
		return R.layout.com_tencent_open_agent_app_invitation;
	}

	@Override
	protected String progressTips() {
		return getString(R.string.com_tencent_open_agent_sending_app_invitation);
	}

	@Override
	protected String tag() {
		return "AppInvitationActivity";
	}
}
