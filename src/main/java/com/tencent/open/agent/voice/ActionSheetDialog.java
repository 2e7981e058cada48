/*
 * Shows a bottom action sheet: the constructor inflates the layout, finds its views and wires the
 * built-in cancel button and a main-thread handler. Callers then add styled buttons with addButton
 * before calling show. show keeps the sheet and its dimmed background hidden, then posts a task
 * that reveals them, slides the sheet up and fades the background in. The cancel listener set by
 * setCancelListener runs both on the cancel button and, with a null view, when the dialog is
 * cancelled.
 */
package com.tencent.open.agent.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.open.R;

import java.util.ArrayList;

public class ActionSheetDialog extends Dialog implements
		DialogInterface.OnCancelListener {

	public static final int BUTTON_NORMAL = 0;
	public static final int BUTTON_DELETE = 1;
	public static final int BUTTON_CANCEL = 2;

	private int buttonCount = 0;
	protected Context mContext;
	private LinearLayout mContainer;
	private LinearLayout customButtonContainer;
	private RelativeLayout backgroundLayout;
	private Button cancelButton;
	private ArrayList<Button> buttonsList = new ArrayList<Button>();
	private Handler handler;
	private View.OnClickListener cancelListener = null;

	private TranslateAnimation animation;

	public ActionSheetDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		setContentView(R.layout.qz_dialog_comm_actionsheet);
		// init must run before bindEvents, which sets a listener on the cancelButton that init
		// looks up; both depend on the content view set just above.
		init();
		bindEvents();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key dismisses the sheet but is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * add a action sheet button
	 * 
	 * @param resourceId
	 *            the button text id
	 * @param type
	 *            the button type, BUTTON_NORMAL , BUTTON_DELETE or
	 *            BUTTON_CANCEL
	 * @param listener
	 *            button click listener
	 * 
	 */
	public Button addButton(int resourceId, int type, View.OnClickListener listener) {
		return addButton(getContext().getResources().getString(resourceId),
				type, listener);
	}

	/**
	 * add a action sheet button
	 * 
	 * @param text
	 *            the button text
	 * @param type
	 *            the button type, BUTTON_NORMAL , BUTTON_DELETE or
	 *            BUTTON_CANCEL
	 * @param listener
	 *            button click listener
	 * 
	 */
	public Button addButton(String text, int type, View.OnClickListener listener) {
		final Button btn = new Button(mContext);
		int color;
		int bg;

		// The button is added before its params are cast, because LinearLayout.addView gives it
		// default LinearLayout.LayoutParams; without this the cast would fail on null.
		customButtonContainer.addView(btn);
		((LinearLayout.LayoutParams) btn.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams) btn.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((LinearLayout.LayoutParams) btn.getLayoutParams()).topMargin = (int) mContext
				.getResources().getDimension(R.dimen.dp15);
		// Setting the same params object again makes the edited width, height and margin take
		// effect.
		btn.setLayoutParams(btn.getLayoutParams());

		// Any unknown type value falls back to the normal black-text style.
		switch (type) {
		case BUTTON_DELETE:
			color = Color.WHITE;
			bg = R.drawable.qz_selector_action_sheet_delete;
			break;
		case BUTTON_CANCEL:
			color = Color.WHITE;
			bg = R.drawable.qz_selector_action_sheet_cancel;
			break;
		case BUTTON_NORMAL:
		default:
			color = Color.BLACK;
			bg = R.drawable.qz_selector_action_sheet_normal;
			break;
		}

		btn.setBackgroundResource(bg);
		btn.setTextColor(color);
		btn.setTextSize(20f);
		btn.setText(text);
		btn.setOnClickListener(listener);
		// Counts only buttons added here, not the built-in cancel button.
		buttonCount++;

		buttonsList.add(btn);
		return btn;
	}

	@Override
	public void show() {
		// A repeat call while the sheet is showing does nothing, so the entry animation does not
		// restart.
		if (isShowing()) {
			return;
		}
		super.show();
		// Both views stay invisible until the posted task runs, so the sheet does not appear in
		// its final place before sliding in.
		mContainer.setVisibility(View.INVISIBLE);
		backgroundLayout.setVisibility(View.INVISIBLE);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mContainer.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.VISIBLE);

				// The slide starts one container height below its place: with a height of 300 px
				// it moves from offset 300 to 0 over 400 ms, while the background fades from 0 to
				// 1 over 200 ms.
				animation = new TranslateAnimation(0, 0,
						mContainer.getHeight(), 0);
				animation.setFillEnabled(true);
				animation.setInterpolator(AnimationUtils.loadInterpolator(
						mContext, android.R.anim.decelerate_interpolator));
				animation.setDuration(400);
				mContainer.startAnimation(animation);

				AlphaAnimation animationa = new AlphaAnimation(0, 1);
				animationa.setFillEnabled(true);
				animationa.setDuration(200);
				backgroundLayout.startAnimation(animationa);
			}
		}, 0);
	}

	/** get the button count */
	public int getButtonCount() {
		return buttonCount;
	}

	private void init() {
		customButtonContainer = (LinearLayout) findViewById(R.id.customButtonContainer);
		mContainer = (LinearLayout) findViewById(R.id.mContainer);
		cancelButton = (Button) findViewById(R.id.actionSheetCancelButton);
		cancelButton.setDrawingCacheEnabled(false);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background);
	}

	private void bindEvents() {
		// The default cancel action only dismisses; setCancelListener replaces it.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The main looper makes show's posted task touch the views on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	
	}

	/**
	 * set the listener of the cancel button, also called (with a null view)
	 * when the dialog is cancelled
	 */
	public void setCancelListener(View.OnClickListener listener, int bizId) {
		// This replaces the default dismiss, so the given listener must close the dialog itself if
		// that is wanted.
		cancelButton.setOnClickListener(listener);
		cancelButton.setTag(Integer.valueOf(bizId));
		cancelListener = listener;
		// Registering this dialog means a cancel, such as from Back, also reaches the listener.
		this.setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface id) {
		if (cancelListener != null) {
			try {
				// The listener gets a null view here, and any exception it throws is ignored.
				cancelListener.onClick(null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that starts above the top of the button container dismisses the sheet; the event
		// still goes to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getY() < customButtonContainer.getTop()) {
			dismiss();
		}
		return super.onTouchEvent(event);
	}

}
