/*
 * Runs a download or update flow for the package named by QZONE_PACKAGENAME on behalf of a hosting
 * screen. processQzoneRequest reads "key_action" from the bundle and either starts or cancels a
 * download, queries a task's state, or re-checks install state. Results from the DownloadApi,
 * UpdateManager and MyAppApi callbacks are forwarded to QzoneApi as numeric status codes, and most
 * paths then finish the host when it is an Activity. Boolean fields shared by these callbacks
 * coordinate them: a pending update check blocks new downloads, a cancel during the check makes
 * its result just close the page, and a copy in progress defers finishing until onCopyEnd.
 * Construction sets MyAppApi callbacks that onDestroy clears, so the two must be paired.
 */
package com.tencent.open.downloadnew.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.qzonex.app.QzoneApi;
import com.tencent.apkupdate.logic.data.ApkUpdateDetail;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.base.LogUtility;
import com.tencent.open.downloadnew.ControlPolicyUtil;
import com.tencent.open.downloadnew.DownloadApi;
import com.tencent.open.downloadnew.DownloadConstants;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.downloadnew.DownloadListener;
import com.tencent.open.downloadnew.DownloadQueryListener;
import com.tencent.open.downloadnew.MyAppApi;
import com.tencent.open.downloadnew.MyAppDialog;
import com.tencent.open.downloadnew.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public class PluginDownloadHelper {

	private static final String LOG_TAG = "PluginDownloadHelper";
	
	/**
	 * onResume sets this as the Activity result before finishing, after MyAppApi has reported
	 * starting its detail page.
	 */
	private static final int RESULT_CODE_ON_BACKPRESSED = 4096;
	
	/**
	 * activityFinish finishes only when given this exact name, and the download events report
	 * status only for it.
	 */
	private static final String QZONE_PACKAGENAME = "com.syteria";
	
	
	private Context mContext;
	/**
	 * Set by the MyAppApi start callback and consumed by onResume.
	 */
	private boolean mIsYYBDetailStarted = false;
	private Bundle mParmas;
	
	/**
	 * Set by onDownloadCancel while an update check is pending; the check listener then only
	 * closes the page and resets it.
	 */
	private boolean mFlagCancel = false;
	/**
	 * True from the checkUpdate request until the check listener gets a result or an exception;
	 * while true, doDownload rejects every non-cancel action.
	 */
	private boolean mFlagCheckingUpdate = false;
	
	/**
	 * True between onCopyStart and onCopyEnd; a dialog dismissed in that window defers finishing
	 * to onCopyEnd.
	 */
	private boolean mFlagYYBCopying = false;
	/**
	 * Set when the dialog is dismissed during a copy, so onCopyEnd knows it must finish the page.
	 */
	private boolean mFlagIsActivityFinishCalled = false;
	

	public PluginDownloadHelper(Context context, Bundle params) {
		mContext = context;
		mParmas = params;
		MyAppApi.getInstance().setStartYYBDetailCallback(new MyAppApi.StartYYBDetailCallback() {
			@Override
			public void onStartYYBCall() {
				mIsYYBDetailStarted = true;
			}
		});
		MyAppApi.getInstance().setYYBCopyCallback(new MyAppApi.CopyYYBCallback() {
			@Override
			public void onCopyStart() {
				mFlagYYBCopying = true;
			}

			@Override
			public void onCopyEnd() {
				mFlagYYBCopying = false;
				
				// 弹框已关闭时，拷贝结束后再结束页面
				if(mFlagIsActivityFinishCalled) {
					activityFinish(QZONE_PACKAGENAME);
				}
			}
		});
	}

	/**
	 * Call from the host's onResume. The flag is cleared before finishing, so each reported detail
	 * start produces one result of 4096 and one finish.
	 */
	public void onResume() {
		if (mIsYYBDetailStarted) {
			mIsYYBDetailStarted = false;
			setResult(RESULT_CODE_ON_BACKPRESSED); // 设置返回码
			activityFinish(QZONE_PACKAGENAME);
		}
	}

	/**
	 * Both listeners are null unless processQzoneRequest or doDownload created them, so the checks
	 * skip unregistering when nothing was registered.
	 */
	public void onDestroy() {
		if (mDownloadListener != null)
			DownloadApi.unregisterDownloadListener(mDownloadListener);
		if (mCheckUpdateListener != null)
			UpdateManager.getInstance().unregisterUpdateListener(mCheckUpdateListener);
		MyAppApi.getInstance().setStartYYBDetailCallback(null);
		MyAppApi.getInstance().setYYBCopyCallback(null);
	}

	/**
	 * A null bundle returns without doing anything. The via and patch-update entries are written
	 * into the shared bundle first, so every later DownloadApi call that receives it sees them. An
	 * unrecognised action does nothing beyond that.
	 */
	public void processQzoneRequest() {
		if(null == mParmas) {
			return;
		}
		
		mParmas.putString(DownloadConstants.PARAM_VIA, "ANDROIDQZ.QZUPDATE");
		mParmas.putBoolean(DownloadConstants.PARAM_PATCH_UPDATE , true) ;
		String action = mParmas.getString("key_action");
		LogUtility.d(LOG_TAG, "action = " + action);
		LogUtility.d(LOG_TAG, "params = " + mParmas);
		if ("do_download".equals(action)) {// 开始下载
			// A missing actionCode reads as 0, which only finishes the page.
			int actionCode = mParmas.getInt("actionCode", 0);
			LogUtility.d(LOG_TAG, "actionCode = " + actionCode);
			if (actionCode == 0) { // 没任务，退出
				activityFinish(QZONE_PACKAGENAME);
			} else {
				// The listener is registered before the download starts so that its events reach
				// this helper; getDownloadListener returns the same instance each time.
				DownloadApi.registerDownloadListener(getDownloadListener());
				doDownload(mParmas, actionCode);
			}
		} else if ("check_download_status".equals(action)) { // 查询下载状态
			doQueryDownloadState(mParmas);
		} else if ("do_onresume".equals(action)) { // 页面恢复时检查安装状态
			DownloadApi.registerDownloadListener(getDownloadListener());
			// A failure in the install check is logged and leaves the page open with the listener
			// registered.
			try {
				MyAppApi.getInstance().judgeInstallFlag(mContext);
			} catch (Exception e) {
				LogUtility.e(LOG_TAG, "judgeInstallFlag", e);
			}
		}
	}

	/**
	 * Does nothing when the context is not an Activity or the name differs from QZONE_PACKAGENAME,
	 * so events about other packages never close the page.
	 */
	private void activityFinish(String packageName) {
		if (mContext != null && mContext instanceof Activity) {
			if (QZONE_PACKAGENAME.equals(packageName)) {
				((Activity) mContext).finish();
			}
		}
	}

	private void setResult(int result) {
		if (mContext != null && mContext instanceof Activity) { 
			((Activity) mContext).setResult(result);
		}
		
	}
	
	/**
	 * actionCode 10 cancels. 12 with no existing MyApp task starts an update check. Any other
	 * nonzero code starts a download with the bundle's action code rewritten to 2.
	 */
	private void doDownload(final Bundle params, final int actionCode) {
		final String appId = params.getString("appId");
		
		if (actionCode == 10) { // 取消下载
			LogUtility.i(LOG_TAG, "cancel download appId = " + appId);
			// The same appId is passed for both identifiers.
			DownloadApi.cancelDownload(appId, appId + "", false);
		} else {
			// While a check is pending, status 30 is reported again and nothing new starts.
			if (mFlagCheckingUpdate) {
				QzoneApi.onDownloadStatusChanged(30, 0);
				return;
			}

			// Reads as 0 when the bundle has no "appConfig".
			final int downloadConfig = params.getInt("appConfig");
			
			// 如果是点击升级，就手动调用
			if (!DownloadApi.hasMyAppTask(appId) && actionCode == 12) { 
				// 下载任务正在被执行的时候，也不再进行CheckUpdate了
				final UpdateManager manager = UpdateManager.getInstance();
				// The listener is registered before checkUpdate is requested so the result is
				// delivered to it; the listener unregisters itself when it finishes.
				manager.registerUpdateListener(getOnCheckUpdateListener(params, downloadConfig, manager));
				List<String> list = new ArrayList<String>();
				list.add(QZONE_PACKAGENAME);
				manager.checkUpdate(list);
				QzoneApi.onDownloadStatusChanged(30, 0);
				mFlagCheckingUpdate = true;
			} else {
				// Overwrites whatever action code the caller put in the bundle before it is passed
				// on.
				params.putInt(DownloadConstants.PARAM_ACTIONCODE, 2);
				DownloadApi.doDownloadAction(mContext, params, 0, null, downloadConfig, mShowDialogRequest); // 有任务，执行多任务下载功能
			}
		}
	}
	
	/**
	 * Kept so onDestroy can unregister a check that has not completed; each new check overwrites
	 * it.
	 */
	private UpdateManager.OnCheckUpdateListener mCheckUpdateListener;

	// 检查新版本的listener
	private UpdateManager.OnCheckUpdateListener getOnCheckUpdateListener(final Bundle params, final int downloadConfig, final UpdateManager manager) {
		mCheckUpdateListener = new UpdateManager.OnCheckUpdateListener() { 
			// 检查新版本结果
			@Override
			public void onResult(ArrayList<ApkUpdateDetail> apkUpdateDetails) {
				if (mFlagCancel) {
					mFlagCheckingUpdate = false;
					manager.unregisterUpdateListener(this);
					activityFinish(QZONE_PACKAGENAME);
					mFlagCancel = false;
				} else {
					// For example, a null or empty list, or a first entry for another package,
					// reports -2 and finishes without downloading.
					if (isEmpty(apkUpdateDetails) || !QZONE_PACKAGENAME.equals(apkUpdateDetails.get(0).packageName)) {
						QzoneApi.onDownloadStatusChanged(-2, 0);
						mFlagCheckingUpdate = false;
						manager.unregisterUpdateListener(this);
						activityFinish(QZONE_PACKAGENAME);
						LogUtility.e(LOG_TAG, "checkUpdateFailed onResult");
					} else {
						LogUtility.i(LOG_TAG, "checkUpdateSuccess updatemethod = " + apkUpdateDetails.get(0).updatemethod);
						ApkUpdateDetail detail = apkUpdateDetails.get(0);
						// updatemethod 0 reports 40 and 1 reports 35, and both finish the page.
						// Any other value downloads the version and URL from the detail, leaving
						// the page open for the download events.
						if (detail.updatemethod == 0) { // 不需要升级
							QzoneApi.onDownloadStatusChanged(40, 0);
							activityFinish(QZONE_PACKAGENAME);
						} else if(detail.updatemethod  == 1) {
							QzoneApi.onDownloadStatusChanged(35, 0);
							activityFinish(QZONE_PACKAGENAME);
						} else {
							params.putInt(DownloadConstants.PARAM_TASK_VERSION, detail.versioncode);
							params.putString(DownloadConstants.PARAM_URL, detail.url);
							DownloadApi.doDownloadAction(mContext, params, 0, detail, downloadConfig, mShowDialogRequest);
						}
						mFlagCheckingUpdate = false;
						manager.unregisterUpdateListener(this);
					}
				}
			}

			// 检查新版本异常
			@Override
			public void onException(String msg) {
				if (mFlagCancel) {
					mFlagCheckingUpdate = false;
					manager.unregisterUpdateListener(this);
					activityFinish(QZONE_PACKAGENAME);
					mFlagCancel = false;
				} else {
					QzoneApi.onDownloadStatusChanged(-2, 0);
					LogUtility.i(LOG_TAG, "checkUpdateFailed onException");
					mFlagCheckingUpdate = false;
					manager.unregisterUpdateListener(this);
					activityFinish(QZONE_PACKAGENAME);
				}
			}
		};
		return mCheckUpdateListener;
	}

	/**
	 * Nothing is queried or reported when appId is null or empty.
	 */
	private void doQueryDownloadState(final Bundle params) {
		final String appId = params.getString("appId");
		LogUtility.i(LOG_TAG, "doQueryDownloadState appId = " + appId);
		if (!TextUtils.isEmpty(appId)) {
			DownloadInfo info = new DownloadInfo(String.valueOf(appId), QZONE_PACKAGENAME);
			List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
			infos.add(info);
			DownloadApi.getQueryDownloadAction(infos, new DownloadQueryListener() {
				@Override
				public void onResult(List<DownloadInfo> infos) {
					LogUtility.i(LOG_TAG, "getQueryDownloadAction infos = "+ infos);
					if (!isEmpty(infos)) { // 有任务
						DownloadInfo info = infos.get(0);
						// Only a task in state 2 reports live progress, as 5 when downloadType is
						// 1 and otherwise as 2. Other states go unchanged to
						// onQueryDownloadFinished, and an empty result or an exception reports (1,
						// 0).
						if (info.getState() == 2) { // 正在下载时返回下载进度
							if(info.downloadType == 1) {
								QzoneApi.onDownloadStatusChanged(5, info.progress);
							} else {
								QzoneApi.onDownloadStatusChanged(2, info.progress);
							}
						} else {
							QzoneApi.onQueryDownloadFinished(info.getState(), info.progress);
						}
					} else { // 没有任务
						QzoneApi.onQueryDownloadFinished(1, 0);
					}
				}

				@Override
				public void onException(int code, String msg) {
					LogUtility.e(LOG_TAG, "check_download_status >>> " + msg);
					QzoneApi.onQueryDownloadFinished(1, 0);
				}
			});
		}
	}
	
	/**
	 * Created lazily by getDownloadListener and unregistered in onDestroy.
	 */
	private DownloadListener mDownloadListener;
	
	/**
	 * Each event maps to one status code: wait 20, progress 2 or 5, pause 3, finish 4 with
	 * progress 100, error -2, cancel 10, install 6, uninstall 9, replace 13. It then finishes the
	 * page.
	 */
	private DownloadListener getDownloadListener() {
		if (mDownloadListener == null)
			mDownloadListener = new DownloadListener() {
				@Override
				public void uninstallSucceed(String appId, String packageName) {
					LogUtility.d(LOG_TAG, "uninstallSucceed");
					if (QZONE_PACKAGENAME.equals(packageName)) {
						QzoneApi.onDownloadStatusChanged(9, 0);
					}
					// Called for any package; activityFinish itself ignores names other than
					// QZONE_PACKAGENAME.
					activityFinish(packageName);
				}

				@Override
				public void packageReplaced(String appId, String packageName) {
					LogUtility.d(LOG_TAG, "packageReplaced");
					if (QZONE_PACKAGENAME.equals(packageName)) {
						QzoneApi.onDownloadStatusChanged(13, 0);
					}
					activityFinish(packageName);
				}

				@Override
				public void onDownloadWait(DownloadInfo info) {
					LogUtility.d(LOG_TAG, "onDownloadWait");
					if (info != null && QZONE_PACKAGENAME.equals(info.packageName)) {
						QzoneApi.onDownloadStatusChanged(20, info.progress);
						activityFinish(info.packageName);
					}
				}

				@Override
				public void onDownloadUpdate(List<DownloadInfo> infos) {
					// Only the first entry of the update list is examined.
					if (!isEmpty(infos) && QZONE_PACKAGENAME.equals(infos.get(0).packageName)) {
						LogUtility.d(LOG_TAG, "onDownloadUpdate");
						if(infos.get(0).downloadType == 1) {
							QzoneApi.onDownloadStatusChanged(5, infos.get(0).progress);
						} else {
							QzoneApi.onDownloadStatusChanged(2, infos.get(0).progress);
						}
						activityFinish(QZONE_PACKAGENAME);
					}
				}

				@Override
				public void onDownloadPause(DownloadInfo info) {
					LogUtility.d(LOG_TAG, "onDownloadPause");
					if (info != null && QZONE_PACKAGENAME.equals(info.packageName)) {
						QzoneApi.onDownloadStatusChanged(3, info.progress);
						activityFinish(info.packageName);
					}
				}

				@Override
				public void onDownloadFinish(DownloadInfo info) {
					LogUtility.d(LOG_TAG, "onDownloadFinish");
					if (info != null && QZONE_PACKAGENAME.equals(info.packageName)) {
						QzoneApi.onDownloadStatusChanged(4, 100);
						activityFinish(info.packageName);
					}
				}

				@Override
				public void onDownloadError(DownloadInfo info, int errorCode, String msg, int type) {
					LogUtility.d(LOG_TAG, "onDownloadError");
					if (info != null && QZONE_PACKAGENAME.equals(info.packageName)) {
						QzoneApi.onDownloadStatusChanged(-2, info.progress);
						activityFinish(info.packageName);
					}
				}

				@Override
				public void onDownloadCancel(DownloadInfo info) {
					LogUtility.d(LOG_TAG, "onDownloadCancel");
					if (info != null && QZONE_PACKAGENAME.equals(info.packageName)) {
						QzoneApi.onDownloadStatusChanged(10, 0);
						activityFinish(info.packageName);
						// A cancel during a pending update check tells the check listener to close
						// quietly instead of reporting its result.
						if (mFlagCheckingUpdate)
							mFlagCancel = true;
					}
				}
				
				@Override
				public void installSucceed(String appId, String packageName) {
					LogUtility.d(LOG_TAG, "installSucceed");
					if (QZONE_PACKAGENAME.equals(packageName)) {
						QzoneApi.onDownloadStatusChanged(6, 0);
						activityFinish(packageName);
					}
				}
			};
		return mDownloadListener;
	}
	
	// QQ空间弹出提示框
	private MyAppApi.ShowDialogRequest mShowDialogRequest = new MyAppApi.ShowDialogRequest() {

		@Override
		public MyAppDialog onRequestDialog(Context context, int dialogType, int showType,String appName, DialogInterface.OnClickListener rightListener, DialogInterface.OnClickListener leftListener,DialogInterface.OnCancelListener cancelListener,int dialogTipId, boolean isInstallTips,final MyAppApi.DialogDismissCallback callback) {
			LogUtility.d("TIME-STATISTIC","MyAppApi--showTipDialog");
			LogUtility.d(LOG_TAG, "-showTipDialog-");
			Resources resources = CommonDataAdapter.getInstance().getPluginContext().getResources();
			// The style drives both the text lookup and the formatting. With showType 1 it is 2
			// when appName is non-empty, else 1. Otherwise it is 4 when dialogType is 2 and
			// appName is non-empty, else 3. For example, showType 0, dialogType 2 and appName "X"
			// gives style 4.
			int dialogStyle = 1;
			if (showType == 1) { // 安装
				if(!TextUtils.isEmpty(appName))
					dialogStyle = 2;
				else 
				    dialogStyle = 1;
			} else {
				if(dialogType == 2 && !TextUtils.isEmpty(appName)) {
					dialogStyle = 4;
				} else {
					dialogStyle = 3;
				}
			}
			
			//服务端没有下发提示语时自己填加
			String WordsStr = ControlPolicyUtil.getDialogWords(dialogStyle, dialogTipId);
			if(TextUtils.isEmpty(WordsStr)) {
				switch (dialogStyle) {
				case 1:
					WordsStr = resources.getString(R.string.dialog_message_1);
					break;
				case 2: 
					WordsStr = resources.getString(R.string.dialog_message_2,appName);
					break;
				case 3: 
					WordsStr = resources.getString(R.string.dialog_message_3);
					break;
				case 4: 
					WordsStr = resources.getString(R.string.dialog_message_4,appName);
					break;
				default:
					WordsStr = resources.getString(R.string.dialog_message_1);
					break;
				}
			}
			
			// 格式化失败时使用默认提示语
			if(dialogStyle == 4 || dialogStyle == 2) {
				try {
					WordsStr = String.format(WordsStr, appName);
				} catch(Exception e) {
					WordsStr = dialogStyle == 2 ? resources.getString(R.string.dialog_message_1) : resources.getString(R.string.dialog_message_3);
					LogUtility.d(LOG_TAG, " errorMsg = " + e.getMessage());
				}
			}
			
			String title = resources.getString(R.string.dialog_tip_title);
			
			MyAppDialog dialog;
			dialog = new MyAppDialog(context);
			dialog.setLeftButton(R.string.dialog_tip_left_button, leftListener, true);
			dialog.setRightButton(R.string.dialog_tip_right_button_install, rightListener, isInstallTips);
			dialog.setTitle(title);
			dialog.setMessage(WordsStr);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
			// Back can cancel the dialog and run cancelListener, but touching outside it does not.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismissCall();
					if(!mFlagYYBCopying) {
						activityFinish(QZONE_PACKAGENAME);
					} else {
						mFlagIsActivityFinishCalled = true; // 正在拷贝时，等待拷贝结束后再结束页面
					}
				}
			});
			dialog.show();
			LogUtility.d("TIME-STATISTIC","MyAppApi--showTipDialog---complete");
			return dialog;
		}
	};
	
	/**
	 * Treats null the same as an empty list, so callers can test callback lists before calling
	 * get(0).
	 */
	private static <T> boolean isEmpty(List<T> list) {
		return list == null || list.size() == 0;
	}
	
}
