// Stand-in for the host app's login screen (Constants.CLS_NAME_LOGIN under the host's package, here
// the test application's): signs an account in on the host (QzoneApi) and returns its uin and sid.
package com.tencent.open.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qzonex.app.QzoneApi;

public class QZoneOpenSdkLoginActivity extends Activity {

	private EditText mUin;
	private EditText mNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		mUin = new EditText(this);
		mUin.setHint("QQ");
		mUin.setInputType(InputType.TYPE_CLASS_NUMBER);
		long uin = getIntent().getLongExtra("param_uin", -1L);
		if (uin > 0) {
			mUin.setText(String.valueOf(uin));
		}
		mNickname = new EditText(this);
		mNickname.setText(getIntent().getStringExtra("param_nickname"));
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uin = mUin.getText().toString();
				String sid = QzoneApi.login(Long.parseLong(uin), mNickname.getText().toString());
				setResult(RESULT_OK, new Intent().putExtra("uin", uin).putExtra("sid", sid));
				finish();
			}
		});
		form.addView(mUin);
		form.addView(mNickname);
		form.addView(login);
		setContentView(form);
	}
}
