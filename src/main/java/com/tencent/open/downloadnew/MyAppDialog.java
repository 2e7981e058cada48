/*
 * Builds a dialog with no window title from a layout whose title and message are text views, and
 * whose two buttons tell a DialogInterface listener the dialog and BUTTON_NEGATIVE or
 * BUTTON_POSITIVE, then close it.
 */
package com.tencent.open.downloadnew;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.open.R;

/**
 * The dialog that asks before a download or an install: a title, a message and two buttons.
 */
public class MyAppDialog extends Dialog {

	private final TextView mTitle;
	private final TextView mMessage;

	public MyAppDialog(Context context) {
		super(context);
		// Must come before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qz_dialog_myapp_layout);
		mTitle = (TextView) findViewById(R.id.open_title_txt);
		mMessage = (TextView) findViewById(R.id.open_message_txt);
	}

	public void setLeftButton(int textId, DialogInterface.OnClickListener listener, boolean visible) {
		setButton(R.id.open_left_btn, textId, listener, DialogInterface.BUTTON_NEGATIVE, visible);
	}

	public void setRightButton(int textId, DialogInterface.OnClickListener listener, boolean visible) {
		setButton(R.id.open_right_btn, textId, listener, DialogInterface.BUTTON_POSITIVE, visible);
	}

	/**
	 * Taking a String, this overloads Dialog's setTitle and writes into the layout's own title
	 * view, as the window title is off.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	/** The button tells its listener, then closes the dialog. */
	private void setButton(int id, int textId, final DialogInterface.OnClickListener listener, final int which,
			boolean visible) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		// A hidden button is GONE, so it takes no room in the layout.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MyAppDialog.this, which);
				}
				dismiss();
			}
		});
	}
}
