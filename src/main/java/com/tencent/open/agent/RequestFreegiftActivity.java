/*
 * Drives a screen that sends a gift or a game-friend help request, depending on whether `type` is
 * "request" or any other value accepted by initParams. Recipients come from one of two sources.
 * When the app has not named buddies, the user picks them in a buddy-selection screen whose result
 * arrives in onActivityResult. Otherwise the buddy list is fetched, reaches onGetBuddySuccess or
 * onGetBuddyError, and the first entries are preselected. Chosen friends live in
 * `mFriendsSelected`, keyed by integers that double as the tags of the chip buttons in the flow
 * layout. Pressing send calls sendCgi; its reply goes through onSendCgiResult or
 * onSendCgiException to onSendComplete, which hands an intent back to the caller and finishes.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.agent.datamodel.Friend;
import com.tencent.open.agent.datamodel.FriendResponseInfo;
import com.tencent.open.base.LogUtility;
import com.tencent.open.base.StringAddition;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.base.img.AppIconHelper;
import com.tencent.open.business.base.Constants;
import com.tencent.open.business.base.StaticAnalyz;
import com.tencent.open.serversetting.ServerSetting;
import com.tencent.open.widget.FlowLayout;
import com.tencent.open.widget.MaxHeightScrollView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求礼物 和 请求游戏好友助力 代理页
 */
public class RequestFreegiftActivity extends PluginBase implements View.OnClickListener,
        HttpImageDownloadAsyncTask.TaskCompleteCallback {

    private static final String TAG = "RequestFreegiftActivity";

    /**
     * Type ids sent with the request; they are the same values typeId returns for "request" and
     * for every other type.
     */
    public static final String TYPEID_FREEGIFT = "1";
    public static final String TYPEID_REQUEST = "50";

    private MaxHeightScrollView mSvFriendsSelected;
    private FlowLayout mFlFriendsSelected;

    private Button mBtnAddBuddy;
    private Button mBtnTitleBarBack;
    private Button mBtnTitleBarRight;

    private TextView mTvTypeTitle;
    private TextView mTvReqGiftTitle;
    private TextView mTvmsg;

    private ImageView mIvimg;
    /**
     * Set in initUI and used by getSelectedFriendItemView to build the chips, so initUI has to run
     * before any chip is added.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Reports the entry event first and builds the UI before either selection path starts, since
     * both paths later write into the views.
     */
    @Override
    protected void onViewCreated() {
        StaticAnalyz.report("400", "request".equals(type)? "ANDROID.REQUEST" : "ANDROID.FREEGIFT", null);
        initUI();

        // Without app-appointed buddies, the icon load waits for the selection result in
        // onActivityResult, which loads it on the first return.
        if (!mIsAppAppointBuddy) {
            startBuddySelection();
        } else {
            StaticAnalyz.report("100", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.APP" : "ANDROIDQZ.FREEGIFT.FS.APP", null);

            // A blank or whitespace-only `img` counts as having no custom icon, so the icon comes
            // straight from the default URL.
            if (img != null && !"".equals(img.trim())) {
                loadAppIcon("CustomAppIcon");
            } else {
                loadAppIcon("DefaultAppIcon");
            }

            // The answer arrives later in onGetBuddySuccess or onGetBuddyError; the progress
            // dialog they close is handled by the base flow.
            getBuddyListAsync();
        }
    }

    /**
     * 初始化界面参数
     */
    public void initUI() {
        // Besides the title bar, this binds the selected-buddy area, which is capped at the 100dp
        // dimension so that a long chip list scrolls instead of growing.
        mLayoutInflater = LayoutInflater.from(getActivity());

        View view = rootView();
        mTvTypeTitle = (TextView) view.findViewById(R.id.tv_title_bar_title);
        mBtnTitleBarBack = (Button) view.findViewById(R.id.btn_title_bar_back);
        mBtnTitleBarRight = (Button) view.findViewById(R.id.btn_title_bar_right);

        mSvFriendsSelected = (MaxHeightScrollView) view.findViewById(R.id.sv_buddy_selected);
        mFlFriendsSelected = (FlowLayout) view.findViewById(R.id.fl_buddy_selected);
        mBtnAddBuddy = (Button) view.findViewById(R.id.btn_add_buddy);
        mTvReqGiftTitle = (TextView) view.findViewById(R.id.tv_app_title);
        mTvmsg = (TextView) view.findViewById(R.id.tv_app_desc);
        mTvReqGiftTitle.setText(title);
        mTvmsg.setText(msg);
        mIvimg = (ImageView) view.findViewById(R.id.iv_app_icon);

        // 根据是否有指定好友来确定是否显示添加好友按钮
        mBtnTitleBarBack.setVisibility(View.VISIBLE);
        mBtnTitleBarRight.setVisibility(View.VISIBLE);

        // When the app fixes the recipients, the add button is hidden so the user cannot open the
        // picker; onClick also checks the same flag.
        if (mIsAppAppointBuddy) {
            mBtnAddBuddy.setVisibility(View.GONE);
        }

        // 发送请求礼物 或请求游戏好友给力
        if ("request".equals(type)) {
            mTvTypeTitle.setText(R.string.com_tencent_open_agent_request_title);
        } else {
            mTvTypeTitle.setText(R.string.com_tencent_open_agent_freegift_title);
        }

        mBtnTitleBarRight.setText(R.string.com_tencent_open_agent_request_freegift_send);
        mBtnTitleBarBack.setText(R.string.com_tencent_open_agent_back);

        // 设置选中好友 滚动区最大高度
        mSvFriendsSelected.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.com_tencent_open_agent_dp100));

        // All three buttons report to onClick, which tells them apart by object identity; the chip
        // buttons come in through their shared view id instead.
        mBtnAddBuddy.setOnClickListener(this);
        mBtnTitleBarRight.setOnClickListener(this);
        mBtnTitleBarBack.setOnClickListener(this);
    }

    /**
     * Any exception from a branch ends up in the outer catch, which cancels the result and
     * finishes the activity rather than leaving a half-updated screen.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == mBtnAddBuddy) {
                if (!mIsAppAppointBuddy) {
                    // Clearing `mIsFirstCall` makes a later cancel in the picker only report an
                    // event, instead of closing this screen.
                    mIsFirstCall = false;
                    startBuddySelection();
                }
            } else if (v == mBtnTitleBarRight) {
                // With no recipients, a dialog explains why and nothing is sent.
                if (mFriendsSelected.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.com_tencent_open_agent_receiver_not_selected_title);
                    builder.setMessage("request".equals(type) ? R.string.com_tencent_open_agent_request_receiver_no_msg : R.string.com_tencent_open_agent_freegift_receiver_no_msg);
                    builder.setPositiveButton(R.string.com_tencent_open_agent_ok, null);
                    builder.create().show();
                    return;
                } else {
                    sendCgi();
                }
            } else if (v.getId() == R.id.btn_buddy_selected) {
                // 移除选中的好友
                int position = (Integer) v.getTag();
                // The chip's tag is its map key. Keys are not renumbered after a removal, so
                // removing key 1 from {0,1,2} leaves {0,2}, and the remaining chips keep their
                // tags.
                mFriendsSelected.remove(position);
                updateFlSelectedBuddies(false, position);
            } else if (v == mBtnTitleBarBack) {
                // 点击回退
                reportLoss();
                // The back button reports the cancellation before returning RESULT_CANCELED with
                // no data.
                try {
                    getActivity().setResult(Activity.RESULT_CANCELED, null);
                    getActivity().finish();
                } catch (Exception e) {
                    LogUtility.e(TAG, "getActivity>>>", e);
                }
            }
        } catch (Exception e) {
            LogUtility.e(TAG, "onClick error. " + e.getMessage(), e);
            try {
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            } catch (Exception ex) {
                LogUtility.e(TAG, "getActivity>>>", ex);
            }
        }
    }

    /**
     * 更新选中好友区
     * @param bAdd
     * @param id
     */
    @Override
    protected void updateFlSelectedBuddies(boolean bAdd, int id) {
        // `id` is a key of `mFriendsSelected`. Adding reads that map entry, so the friend must be
        // put before this call. Removing only looks up the view tagged with `id`.
        if (bAdd) {
            mFlFriendsSelected.addView(getSelectedFriendItemView(id));
            mFlFriendsSelected.setVisibility(View.VISIBLE);
        } else {
            View view = mFlFriendsSelected.findViewWithTag(id);
            if (view != null) {
                // findViewWithTag returns the tagged button, and its parent is the inflated row
                // that was added to the flow layout. That is why the parent is removed, not the
                // button.
                mFlFriendsSelected.removeView((ViewGroup)view.getParent());
            }

            // The area is hidden once the last chip is gone, and it is shown again by the next
            // add.
            if (mFlFriendsSelected.getChildCount() == 0) {
                mFlFriendsSelected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取选中的好友对象
     * @param position
     * @return
     */
    private View getSelectedFriendItemView(int position) {
        // Each chip is a freshly inflated row, padded on the right and bottom so that chips are
        // spaced inside the flow layout.
        LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.com_tencent_open_selected_buddy_item, null);
        linearLayout.setPadding(0, 0, (int)getResources().getDimension(R.dimen.com_tencent_open_agent_buddy_list_selected_buddy_marginright),
                (int)getResources().getDimension(R.dimen.com_tencent_open_agent_buddy_list_selected_buddy_marginbottom));
        Button btnSelectedBuddy = (Button)linearLayout.findViewById(R.id.btn_buddy_selected);
        // Tagging with the map key lets both onClick and updateFlSelectedBuddies find the friend
        // and the chip again.
        btnSelectedBuddy.setTag(position);

        btnSelectedBuddy.setOnClickListener(this);
        // Names longer than 12 are cut by StringAddition.truncate so the chip stays compact.
        btnSelectedBuddy.setText(StringAddition.truncate(mFriendsSelected.get(position).name, 12));

        return linearLayout;
    }

    /**
     * 隐藏等待框
     */
    private void dismissProgressDialog() {
        // Returns early once the fragment is detached or being removed, so no dismissal is posted
        // for a dead screen.
        if (isDetached() || isRemoving()) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // The dismissal is posted to the main looper so callers on any thread can use this
            // method.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The checks are repeated inside the runnable because the dialog or the
                    // fragment may change between posting and running.
                    if (mProgressDialog != null && mProgressDialog.isShowing() && isAdded()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onTaskCompleted(String tag, Bitmap bitmap) {
        // The custom icon falls back to the default icon. For example, a null custom bitmap builds
        // the default URL at size 75 and starts a second download tagged "DefaultAppIcon", which
        // comes back here into the else branch.
        if ("CustomAppIcon".equals(tag)) {
            // R图标
            if (bitmap != null) {
                mIvimg.setImageBitmap(bitmap);
            } else {
                // R图标获取不到D图标兜底
                mAppIconFormatUri =ServerSetting.getInstance().getEnvUrl("https://img.example/open/app_icon/%s/%s/%s/%s/%s_%d_m.png");

                img = AppIconHelper.getAppIconUrl(mAppIconFormatUri, appId(), 75);
                HttpImageDownloadAsyncTask task = new HttpImageDownloadAsyncTask("DefaultAppIcon", img, "GET", this);
                task.execute();
            }
        } else {
            // D图标
            if (bitmap != null) {
                mIvimg.setImageBitmap(bitmap);
            } else {
                // When the default icon is missing too, the icon view is hidden. onActivityResult
                // reloads the icon when it finds the view not visible.
                mIvimg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载应用图标
     * @param Tag
     */
    @Override
    protected void loadAppIcon(String Tag) {
        // For the default tag, `img` is replaced by the URL built from the app id at size 75. The
        // custom tag downloads whatever `img` already holds.
        super.loadAppIcon(Tag);

        // 当拉取R图标失败进入，进行D图标栈拉取
        if (Tag.equals("DefaultAppIcon")) {
            mAppIconFormatUri = ServerSetting.getInstance().getEnvUrl("https://img.example/open/app_icon/%s/%s/%s/%s/%s_%d_m.png");

            img = AppIconHelper.getAppIconUrl(mAppIconFormatUri, appId(), 75);
        }

        // The download reports back through onTaskCompleted with the same tag.
        try {
            HttpImageDownloadAsyncTask task = new HttpImageDownloadAsyncTask(Tag, img, "GET", this);
            task.execute();
        } catch(Exception e) {
            // A failure while starting the custom download retries once with the default tag. A
            // failure on the default tag cancels and closes the screen, so the recursion stops
            // after one step.
            if (Tag.equals("CustomAppIcon")) {
                // 加载自定义图标时，出现错误，加载默认图标
                loadAppIcon("DefaultAppIcon");
            } else {
                // 加载默认图标时，出现错误，返回调用方
                LogUtility.e(TAG, "GetAppIcon error. " + e.getMessage(), e);
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }
    }

    /**
     * 取消事件上报
     */
    private void reportLoss() {
        // The cancel event is labelled APP or USER according to who chose the recipients, matching
        // the events reported in onViewCreated and onActivityResult.
        if (mIsAppAppointBuddy) {
            StaticAnalyz.report("700",  "request".equals(type)? "ANDROIDQZ.REQUEST.FS.APP" : "ANDROIDQZ.FREEGIFT.FS.APP", null);
        } else {
            StaticAnalyz.report("700",  "request".equals(type)? "ANDROIDQZ.REQUEST.FS.USER" : "ANDROIDQZ.FREEGIFT.FS.USER", null);
        }
    }

    @Override
    protected String typeId() {
        // "request" maps to "50"; "freegift" and every other type map to "1".
        return "request".equals(type)? "50" : "1";
    }

    /**
     * 获取好友数据成功
     * @param result
     */
    @Override
    protected void onGetBuddySuccess(FriendResponseInfo result) {
        // Results that arrive after the fragment has left are dropped without closing the dialog
        // or changing any state.
        if (isDetached() || isRemoving()) {
            return;
        }

        // 关闭进度框
        dismissProgressDialog();

        // 设置选择好友最大数
        int remainder = result.sendMax - result.sendCount;
        // When the sending quota is used up, for example sendMax 20 and sendCount 20, `mConcMax`
        // becomes 0 and a toast shows the limit. Otherwise the server's concMax is used unchanged.
        if (remainder == 0) {
            mConcMax = 0;
        } else {
            mConcMax = result.concMax;
        }

        if (mConcMax == 0){
            String msg = null;
            if ("request".equals(type)) {
                msg = getResources().getString(R.string.com_tencent_open_agent_request_receiver_limit_exceeds, result.sendMax);
            } else {
                msg = getResources().getString(R.string.com_tencent_open_agent_freegift_receiver_limit_exceeds, result.sendMax);
            }

            Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), msg, Toast.LENGTH_SHORT).show();
        }

        // 设置好友列表到本地缓存
        mFriendGroups = result.groups;
        List<Friend> friendsList;

        // Every group's friends are appended to `mBuddies` in order, so the preselection below
        // takes friends from the first groups first.
        int groupCount = mFriendGroups.size();
        for(int i = 0; i < groupCount; i++) {
            friendsList = mFriendGroups.get(i).friendList;

            int friendCount = friendsList.size();

            for(int j = 0; j < friendCount; j++) {
                Friend friend = friendsList.get(j);

                mBuddies.add(friend);
            }
        }

        // An empty list ends the flow with RESULT_CANCELED, since there is nobody to send to.
        if (mBuddies.size() == 0) {
            Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), getResources().getString(R.string.com_tencent_open_agent_bubby_selection_no_app_bubby), Toast.LENGTH_SHORT).show();

            StaticAnalyz.report("700", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.APP" : "ANDROIDQZ.FREEGIFT.FS.APP", null);

            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            // Preselection is limited to 10 and to `mConcMax`. For example, 25 buddies with
            // concMax 5 select keys 0..4, and concMax 0 selects nobody.
            int selectedNum = Math.min(mBuddies.size(), Math.min(10, mConcMax));

            for (int i = 0; i < selectedNum; i++) {
                mFriendsSelected.put(i, mBuddies.get(i));
                updateFlSelectedBuddies(true, i);
            }
        }
    }

    /**
     * 获取好友数据异常
     * @param data
     */
    @Override
    protected void onGetBuddyError(Intent data) {
        // 关闭进度框
        dismissProgressDialog();

        // Only reports the problem through a toast, a log entry and an event; the screen stays
        // open.
        if (data.hasExtra("key_error_msg")) {
            Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), data.getStringExtra("key_error_msg"), Toast.LENGTH_SHORT).show();
        }

        int errorCode = data.getIntExtra("key_error_code", Constants.ERROR_UNKNOWN);
        if (errorCode != 0) {
            LogUtility.e(tag(), "onGetBuddyListError{" + "KEY_ERROR_CODE:" + errorCode
                    +"; " + "KEY_ERROR_MSG:" + data.getStringExtra("key_error_msg") +"}");
        }

        StaticAnalyz.report("700", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.APP" : "ANDROIDQZ.FREEGIFT.FS.APP", null);
    }

    /**
     * Cgi请求成功回调处理
     * @param response
     */
    @Override
    protected void onSendCgiResult(JSONObject response) {
        // Replies are dropped if the fragment is no longer added or is being removed.
        if (!isAdded() || isRemoving()) {
            return;
        }

        // 关闭等待框
        dismissProgressDialog();

        try {
            // A missing "msg" also throws JSONException, so a reply holding only "ret" is treated
            // as a format error.
            int iRet = response.getInt("ret");
            String msg = response.getString("msg");

            // Nonzero and zero ret differ only in the toast. Both pass the code and the raw
            // response on, and the caller receives RESULT_OK either way, with the outcome in
            // key_error_code.
            if (iRet != 0) {
                Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), msg, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra("key_error_code", iRet);
                intent.putExtra("key_response", response.toString());

                onSendComplete(intent);
            } else {
                int strId = "request".equals(type) ? R.string.com_tencent_open_agent_send_request_success : R.string.com_tencent_open_agent_send_freegift_success;
                Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), strId, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra("key_error_code", iRet);
                intent.putExtra("key_response", response.toString());

                onSendComplete(intent);
            }

        } catch (JSONException e) {
            // Parse failures reach the caller as Constants.ERROR_JSON with a message, which
            // onSendComplete shows as a toast.
            LogUtility.e(TAG, "SendRequestFreegift exception. " + e.getMessage(), e);

            Intent intent = new Intent();
            intent.putExtra("key_error_code", Constants.ERROR_JSON);
            intent.putExtra("key_error_msg", "服务器返回数据格式有误!");

            onSendComplete(intent);
        } catch (Exception e) {
            onSendCgiException(e);
        }
    }

    /**
     * 解析参数
     * @return
     */
    @Override
    protected boolean initParams() {
        // On top of the base checks, only "request" and "freegift" are accepted; any other type
        // exits through exitWithErrorParams and returns false.
        boolean result = super.initParams();
        if (result && !"request".equals(type) && !"freegift".equals(type)) {
            exitWithErrorParams();
            return false;
        }

        return result;
    }

    @Override
    protected void onSendCgiException(Exception e) {
        // Follows the same guard and dialog handling as onSendCgiResult, then hands the intent
        // built by getExceptionIntent to onSendComplete.
        if (!isAdded() || isRemoving()) {
            return;
        }

        // 关闭等待进度框
        dismissProgressDialog();

        LogUtility.e(TAG, "SendRequestFreegift exception. " + e.getMessage(), e);

        Intent intent = getExceptionIntent(e);
        onSendComplete(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // 当好友选择确定返回时
            if (resultCode == Activity.RESULT_OK) {
                // A picker that returns OK with a nonzero error code closes this screen on the
                // first call and passes the picker's data back. On later calls the error is only
                // reported, and the current selection is kept.
                if (data != null && data.getIntExtra("key_error_code", Constants.ERROR_UNKNOWN) != 0) {
                    if (mIsFirstCall) {
                        StaticAnalyz.report("700", "request".equals(type)? "ANDROID.REQUEST.FS" : "ANDROID.FREEGIFT.FS", null);

                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        StaticAnalyz.report("100", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.USER" : "ANDROIDQZ.FREEGIFT.FS.USER", null);
                    }
                } else {
                    StaticAnalyz.report("100", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.USER" : "ANDROIDQZ.FREEGIFT.FS.USER", null);

                    // The icon is loaded on the first successful pick, and again whenever an
                    // earlier attempt left it hidden.
                    if (mIsFirstCall || mIvimg.getVisibility() != View.VISIBLE) {
                        loadAppIcon("CustomAppIcon");
                        mIsFirstCall = false;
                    }

                    // 删除选择好友区原有好友数据
                    int toBeRemovedItemCount = mFriendsSelected.size();

                    // Keys can be sparse after removals, for example {0,2,5}, so chips are removed
                    // by the actual keys rather than by 0..size-1.
                    Object[] objArray = mFriendsSelected.keySet().toArray();
                    Arrays.sort(objArray);
                    for (int i = 0; i < toBeRemovedItemCount; i++) {
                        updateFlSelectedBuddies(false, (Integer) objArray[i]);
                    }

                    // The map is cleared only after the chips are removed, because the keys were
                    // read from it.
                    mFriendsSelected.clear();

                    // 添加新的数据到选择好友容器
                    Parcelable[] buddiesArray = data.getParcelableArrayExtra("RESULT_BUDDIES_SELECTED");

                    // New picks are renumbered from 0 so that chip tags and map keys match again;
                    // the map is filled before the chips because adding a chip reads its friend.
                    int key = 0;
                    for (Parcelable friend : buddiesArray) {
                        mFriendsSelected.put(key, (Friend) friend);
                        key ++;
                    }

                    int nFriendsSelectNum = mFriendsSelected.size();
                    for(int i = 0; i < nFriendsSelectNum; i++) {
                        updateFlSelectedBuddies(true, i);
                    }
                }
            }

            // if user has pressed backkey to cancle
            if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the first picker closes this screen as well; cancelling a later
                // picker keeps the previous selection.
                if (mIsFirstCall) {
                    StaticAnalyz.report("700", "request".equals(type)? "ANDROID.REQUEST.FS" : "ANDROID.FREEGIFT.FS", null);

                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                } else {
                    StaticAnalyz.report("100", "request".equals(type)? "ANDROIDQZ.REQUEST.FS.USER" : "ANDROIDQZ.FREEGIFT.FS.USER", null);
                }
            }

        } catch (Exception e) {
            // Any failure while applying the result cancels the activity.
            LogUtility.e(tag(), "onActivityResult error. " + e.getMessage(), e);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * 回调处理，并返回调用方
     * @param data
     */
    private void onSendComplete(Intent data) {
        // Every send outcome ends here: an optional toast, a log entry for nonzero codes, then
        // RESULT_OK with the intent and finish.
        if (data.hasExtra("key_error_msg")) {
            Toast.makeText(CommonDataAdapter.getInstance().getPluginContext(), data.getStringExtra("key_error_msg"), Toast.LENGTH_SHORT).show();
        }

        int errorCode = data.getIntExtra("key_error_code", Constants.ERROR_UNKNOWN);
        if (errorCode != 0) {
            LogUtility.e(TAG, "onSendRequestFreegComplete{" + "KEY_ERROR_CODE:" + errorCode
                    +"; " + "KEY_ERROR_MSG:" + data.getStringExtra("key_error_msg") +"}");
        }

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    protected String progressTips() {
        // The progress text follows the same type split as the titles.
        return "request".equals(type) ?
                getResources().getString(R.string.com_tencent_open_agent_sending_request) : getResources().getString(R.string.com_tencent_open_agent_sending_freegift);
    }

    @Override
    protected int layoutInflated() {
        return R.layout.com_tencent_open_agent_app_invitation;
    }

    @Override
    protected String tag() {
        return TAG;
    }
}
