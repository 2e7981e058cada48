package com.tencent.open.appstorenative.datamodel;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tencent.open.R;
import com.tencent.open.appcommon.ThemeSwitch;
import com.tencent.open.appcommon.js.BaseJsCallBack;
import com.tencent.open.appstorenative.AppStoreListActivity;
import com.tencent.open.base.http.HttpImageDownloadAsyncTask;
import com.tencent.open.base.img.AppIconHelper;
import com.tencent.open.download.api.DownloadManager;
import com.tencent.open.download.common.DownloadInfo;
import com.tencent.open.serversetting.ServerSetting;
import com.tencent.open.widget.TextProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the hot apps: each app's icon, name, size, rating and download state.
 */
public class HotAppListAdapter extends BaseAdapter {

	private static final String ICON_FORMAT = "https://img.example/open/app_icon/%s/%s/%s/%s/%s_%d_m.png";

	protected final AppStoreListActivity mActivity;
	private final List<AppInfo> mApps = new ArrayList<AppInfo>();
	/** The list's channel and via, the source of the downloads its rows start. */
	private final String mChannelId;
	private final String mVia;

	public HotAppListAdapter(AppStoreListActivity activity, String channelId, String via) {
		mActivity = activity;
		mChannelId = channelId;
		mVia = via;
	}

	/** The apps shown: the live list. */
	public List<AppInfo> getAppList() {
		// Callers change this list directly; their changes show only after refresh or
		// notifyDataSetChanged.
		return mApps;
	}

	/** Takes each app's download state from the download manager, and shows the rows again. */
	public void refresh() {
		for (AppInfo app : mApps) {
			DownloadInfo download = DownloadManager.getInstance().getDownloadInfo(app.id);
			// An app with no download keeps its previous state and progress.
			if (download != null) {
				app.state = download.getState();
				app.progress = download.getProgress();
			}
		}
		notifyDataSetChanged();
	}

	protected int layout(boolean dark) {
		return dark ? R.layout.com_tencent_open_appstore_app_list_item_hot_dark
				: R.layout.com_tencent_open_appstore_app_list_item_hot_light;
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The theme is read only when a row is inflated; a recycled row keeps its layout.
			// Subclasses pick the layout through layout(dark).
			boolean dark = ThemeSwitch.getSwitch() == 0 && ThemeSwitch.getTheme().equals("dark");
			row = mActivity.getActivity().getLayoutInflater().inflate(layout(dark), parent, false);
		}
		final AppInfo app = getItem(position);
		((TextView) row.findViewById(R.id.app_name)).setText(app.name);
		((TextView) row.findViewById(R.id.tv_classify_size)).setText(app.size);
		((RatingBar) row.findViewById(R.id.rb_mark)).setRating(app.mark);
		TextProgressBar state = (TextProgressBar) row.findViewById(R.id.progress);
		// While the download runs, only the progress changes. Otherwise the label is continue
		// (state 3), install (state 4) or start, with the bar at 0.
		if (app.state == 2) {
			state.setProgress(app.progress);
		} else {
			state.setTextAndProgress(mActivity.getString(app.state == 3 ? R.string.com_tencent_open_appdetail_btn_continue
					: app.state == 4 ? R.string.dialog_tip_right_button_install : R.string.com_tencent_open_appdetail_btn_start), 0);
		}
		// The button downloads the app, pauses or continues its download, or installs it, as the detail page does.
		state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null via is sent as an empty via. doDownloadAction reads "channelId" from the
				// appended parameter.
				new BaseJsCallBack(mActivity).doDownloadAction(
						mActivity.encodeParams(app, mVia != null ? mVia : "") + "&channelId=" + mChannelId);
			}
		});
		final ImageView icon = (ImageView) row.findViewById(R.id.appicon);
		// A row that shows this app's icon already keeps it; rows are drawn again at each download event.
		if (app.id.equals(icon.getTag()) && icon.getDrawable() != null) {
			return row;
		}
		// The tag marks which app this row shows now; the callback below checks it.
		icon.setTag(app.id);
		// Cleared so a recycled row shows no other app's icon. Until the bitmap arrives, a redraw
		// also fails the check above and fetches again.
		icon.setImageDrawable(null);
		String url = AppIconHelper.getAppIconUrl(ServerSetting.getInstance().getEnvUrl(ICON_FORMAT), app.id, 75);
		// app.id comes back as the identifier compared with the tag.
		new HttpImageDownloadAsyncTask(app.id, url, "GET", new HttpImageDownloadAsyncTask.TaskCompleteCallback() {
			@Override
			public void onTaskCompleted(String identifier, Bitmap bitmap) {
				// A recycled row may show another app by now.
				if (bitmap != null && identifier.equals(icon.getTag())) {
					icon.setImageBitmap(bitmap);
				}
			}
		}).execute();
		return row;
	}
}
