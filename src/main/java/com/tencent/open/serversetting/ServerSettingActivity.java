/*
 * Shows one radio button per server environment, checks the one ServerSetting holds now, and saves
 * the environment of whichever button becomes checked.
 */
package com.tencent.open.serversetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;

/**
 * Chooses the server environment (test, experience or release) that every later request goes to.
 */
public class ServerSettingActivity extends PluginFragment {

	/**
	 * BUTTONS and ENVIRONMENTS are matched by index, so both arrays must keep the same order and
	 * length.
	 */
	private static final int[] BUTTONS = { R.id.rb_env_release, R.id.rb_env_test, R.id.rb_env_expe };
	private static final int[] ENVIRONMENTS = { ServerSetting.ENVIRONMENT_RELEASE,
			ServerSetting.ENVIRONMENT_TEST, ServerSetting.ENVIRONMENT_EXPERIENCE };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.com_tencent_open_server_setting, container, false);
		int current = ServerSetting.getInstance().getEnvironment();
		for (int i = 0; i < BUTTONS.length; i++) {
			final int environment = ENVIRONMENTS[i];
			RadioButton button = (RadioButton) root.findViewById(BUTTONS[i]);
			// The check is set before the listener is attached, so showing the current environment
			// does not write it back.
			button.setChecked(environment == current);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking also calls this listener; only the newly checked button saves its
					// environment.
					if (isChecked) {
						ServerSetting.getInstance().setEnvironment(environment);
					}
				}
			});
		}
		return root;
	}
}
