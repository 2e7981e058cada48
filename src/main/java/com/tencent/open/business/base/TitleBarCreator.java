/*
 * Builds the title bar in code: a RelativeLayout 48dp high holding three LinearLayouts, pinned
 * left, centred and right. Every button starts hidden, as do the refresh frame and the badge, so
 * the two title views are the only visible children until a screen finds the parts it wants by
 * their ids and shows them. The ids come from both the plug-in's R and Constants. All buttons
 * share one look from button(): a darker background and white text when selected.
 */
package com.tencent.open.business.base;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.open.R;

/**
 * The title bar of the app centre's screens. On the left: the back buttons and a left button; in
 * the middle: the title, and title buttons that serve as tabs; on the right: the refresh button
 * and the "more" button with its badge. Only the titles show until a screen shows what it uses.
 */
public class TitleBarCreator {

	/**
	 * ARGB colours with full alpha; the selected shade is darker than the bar so a selected tab
	 * stands out on it.
	 */
	private static final int BAR_COLOR = 0xFF2D6FB4;
	private static final int SELECTED_COLOR = 0xFF1B4A7D;
	/**
	 * The state set a view matches while selected; used as the first key of each button's state
	 * lists.
	 */
	private static final int[] SELECTED = { android.R.attr.state_selected };

	public static View getTitleBar(Activity activity) {
		// Density turns dp into pixels: 48dp is 48 px at density 1 and 144 px at density 3.
		float density = activity.getResources().getDisplayMetrics().density;
		RelativeLayout bar = new RelativeLayout(activity);
		bar.setId(Constants.R_ID_TITLE_BAR);
		bar.setBackgroundColor(BAR_COLOR);
		bar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * density)));

		LinearLayout left = new LinearLayout(activity);
		left.addView(button(activity, R.id.qz_setting_back_button, "返回"));
		left.addView(button(activity, Constants.R_ID_BAR_BACK_BUTTON, "返回"));
		left.addView(button(activity, Constants.R_ID_BAR_LEFT_BUTTON, null));
		bar.addView(left, params(RelativeLayout.ALIGN_PARENT_LEFT));

		LinearLayout middle = new LinearLayout(activity);
		middle.addView(button(activity, R.id.qz_title_left_button, null));
		middle.addView(title(activity, R.id.qz_title));
		middle.addView(title(activity, Constants.R_ID_BAR_TITLE));
		middle.addView(button(activity, R.id.qz_title_right_button, null));
		middle.addView(button(activity, Constants.R_ID_BAR_CENTER_LEFT_BTN, null));
		middle.addView(button(activity, Constants.R_ID_BAR_CENTER_MIDDLE_BTN, null));
		middle.addView(button(activity, Constants.R_ID_BAR_CENTER_RIGHT_BTN, null));
		bar.addView(middle, params(RelativeLayout.CENTER_IN_PARENT));

		LinearLayout right = new LinearLayout(activity);
		FrameLayout refresh = new FrameLayout(activity);
		refresh.setId(Constants.R_ID_BAR_REFRESH);
		refresh.setVisibility(View.GONE);
		Button refreshImage = button(activity, Constants.R_ID_BAR_REFRESH_IMAGE, "刷新");
		// The frame is hidden but the button inside it is visible, so showing the frame alone by
		// its id brings the refresh button up.
		refreshImage.setVisibility(View.VISIBLE);
		refresh.addView(refreshImage);
		right.addView(refresh);
		FrameLayout more = new FrameLayout(activity);
		more.addView(button(activity, Constants.R_ID_BAR_RIGHT_BUTTON_MORE, "更多"));
		TextView badge = new TextView(activity);
		badge.setId(R.id.bar_right_button_more_notify);
		badge.setTextColor(Color.WHITE);
		// The badge starts hidden and sits over the more button in the frame's top-right corner.
		badge.setVisibility(View.GONE);
		more.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		right.addView(more);
		bar.addView(right, params(RelativeLayout.ALIGN_PARENT_RIGHT));
		return bar;
	}

	private static TextView title(Activity activity, int id) {
		TextView title = new TextView(activity);
		title.setId(id);
		title.setTextColor(Color.WHITE);
		// A plain float size is read as sp, so it follows the user's font scale.
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return title;
	}

	/** A hidden button; selected, it shows darker. */
	private static Button button(Activity activity, int id, String text) {
		Button button = new Button(activity);
		button.setId(id);
		button.setText(text);
		button.setVisibility(View.GONE);
		// State lists take the first entry that matches, and the empty set matches every state, so
		// SELECTED must come first; reversed, the selected colour would never show.
		button.setTextColor(new ColorStateList(new int[][] { SELECTED, {} }, new int[] { Color.WHITE, 0xFFB8CCE4 }));
		StateListDrawable background = new StateListDrawable();
		background.addState(SELECTED, new ColorDrawable(SELECTED_COLOR));
		// The empty state set is the fallback, added last for the same reason.
		background.addState(new int[0], new ColorDrawable(BAR_COLOR));
		button.setBackground(background);
		return button;
	}

	/**
	 * Each group is as wide as its content and as high as the bar, placed by the one rule given.
	 */
	private static RelativeLayout.LayoutParams params(int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// addRule(int) sets a rule with no anchor view, which suits the parent-relative rules used
		// here.
		params.addRule(rule);
		return params;
	}
}
