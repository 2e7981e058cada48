/*
 * Shows a user's avatar by resolving a portrait URL from a uin and nickname and handing it to the
 * inherited asynchronous image loading. The view is built on the adapter's shared context, while
 * drawables are resolved from the caller's context kept in mContext; only the three-argument
 * constructor applies the default avatar, mask foreground and loading options.
 */
package com.tencent.open.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syteria.widget.AsyncImageView;
import com.tencent.open.R;
import com.tencent.open.adapter.CommonDataAdapter;
import com.tencent.open.agent.datamodel.QZonePortraitData;

public class AvatarImageView extends AsyncImageView {
    private static final int DEFAULT_AVATAR = R.drawable.com_tencent_open_agent_icon_default_avatar;
    private int mDefaultAvatar;
    private Context mContext;

    public AvatarImageView(Context context) {
        super(CommonDataAdapter.getInstance().getQzContext());
        this.mContext = context;
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(CommonDataAdapter.getInstance().getQzContext(), attrs);
        this.mContext = context;
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(CommonDataAdapter.getInstance().getQzContext(), attrs, defStyle);
        this.mContext = context;
        // mContext must be assigned first, because setAsyncDefaultImage resolves the drawable
        // through its resources.
        setDefaultAvatar(DEFAULT_AVATAR);
        setForeground(R.drawable.qz_selector_avatar_mask);
        setAsyncPreferQuality(true);
        setAsyncAlwaysLoad(true);
    }

    public void loadAvatar(String uin, String nickName) {
        // Both uin overloads only build the portrait URL and pass it to the path overload.
        loadAvatar(QZonePortraitData.getInstance().getPortraitUrl(null, uin, nickName));
    }

    public void loadAvatar(String uin, String nickName, short imageSize) {
        loadAvatar(QZonePortraitData.getInstance().getPortraitUrl(null, uin, nickName, imageSize));
    }

    public void loadAvatar(String requestPath) {
        setAsyncImage(requestPath);
    }

    public void setRoundCornerRadius(float radius) {
    }

    public void setDefaultAvatar(int res) {
        setAsyncDefaultImage(res);
    }

    public void setAsyncDefaultImage(int res) {
        this.mDefaultAvatar = res;
        // Records the resource id, then loads the drawable from mContext rather than the view's
        // own context.
        setAsyncDefaultImage(this.mContext.getResources().getDrawable(res));
    }
}
