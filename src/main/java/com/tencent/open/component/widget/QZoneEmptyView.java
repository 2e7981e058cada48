/*
 * Shows an inflated layout with an icon and a message in place of a content view. It starts
 * hidden. While autoSwitch is on, each setVisibility call also sets the linked content view to the
 * opposite state: hidden when this view appears, shown otherwise. wrapView creates one and adds it
 * to an existing view's parent.
 */
package com.tencent.open.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.R;

public class QZoneEmptyView extends FrameLayout {

    private ImageView iconView;

    private TextView messageView;

    /**
     * When false, setVisibility leaves the content view untouched.
     */
    private boolean autoSwitch = true;

    private View contentView;

    public QZoneEmptyView(final Context context) {
        super(context);
        initView();
    }

    public QZoneEmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // -1 is MATCH_PARENT for both width and height.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        final View root = inflate(getContext(), R.layout.qz_widget_comm_empty_view, null);
        addView(root, params);

        iconView = (ImageView) findViewById(R.id.empty_icon_pull);
        messageView = (TextView) findViewById(R.id.empty_msg_pull);
        // No content view is linked yet, so this first hide changes nothing else.
        setVisibility(View.GONE);
    }

    public void setContentView(final View contentView) {
        this.contentView = contentView;
    }

    public void setIcon(final int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessage(final int resId) {
        messageView.setText(resId);
    }

    public void setMessage(final String message) {
        messageView.setText(message);
    }

    public void setAutoSwitch(final boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (isAutoSwitch() && contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        } else {
            if (isAutoSwitch() && contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static QZoneEmptyView wrapView(final Context context, final View view) {
        if (view == null) {
            return null;
        }
        // Stays null when the view has no parent or its parent is not a ViewGroup, so callers must
        // check the result.
        QZoneEmptyView emptyView = null;
        final ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            emptyView = new QZoneEmptyView(context);

            final ViewGroup parentView = (ViewGroup) parent;
            // The empty view is added with the content view's own LayoutParams object, so setting
            // MATCH_PARENT here also resizes the content view; the empty view goes to the end of
            // the parent's children.
            final ViewGroup.LayoutParams contentParams = view.getLayoutParams();
            contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parentView.addView(emptyView, contentParams);
            emptyView.setContentView(view);
        }
        return emptyView;
    }
}
