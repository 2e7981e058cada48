package com.tencent.open.business.base;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.open.R;

/**
 * The title bar of the app centre's screens: a back button on the left and, in the middle, the
 * title between two title buttons that serve as tabs; the buttons start hidden.
 */
public class TitleBarCreator {

	private static final int BAR_COLOR = 0xFF2D6FB4;
	private static final int SELECTED_COLOR = 0xFF1B4A7D;
	private static final int[] SELECTED = { android.R.attr.state_selected };

	public static View getTitleBar(Activity activity) {
		float density = activity.getResources().getDisplayMetrics().density;
		RelativeLayout bar = new RelativeLayout(activity);
		bar.setId(Constants.R_ID_TITLE_BAR);
		bar.setBackgroundColor(BAR_COLOR);
		bar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * density)));

		Button back = button(activity, R.id.qz_setting_back_button);
		back.setText("返回");
		bar.addView(back, params(RelativeLayout.ALIGN_PARENT_LEFT));

		LinearLayout middle = new LinearLayout(activity);
		middle.addView(button(activity, R.id.qz_title_left_button));
		TextView title = new TextView(activity);
		title.setId(R.id.qz_title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		middle.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		middle.addView(button(activity, R.id.qz_title_right_button));
		bar.addView(middle, params(RelativeLayout.CENTER_IN_PARENT));
		return bar;
	}

	private static Button button(Activity activity, int id) {
		Button button = new Button(activity);
		button.setId(id);
		button.setVisibility(View.GONE);
		button.setTextColor(new ColorStateList(new int[][] { SELECTED, {} }, new int[] { Color.WHITE, 0xFFB8CCE4 }));
		StateListDrawable background = new StateListDrawable();
		background.addState(SELECTED, new ColorDrawable(SELECTED_COLOR));
		background.addState(new int[0], new ColorDrawable(BAR_COLOR));
		button.setBackground(background);
		return button;
	}

	private static RelativeLayout.LayoutParams params(int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(rule);
		return params;
	}
}
