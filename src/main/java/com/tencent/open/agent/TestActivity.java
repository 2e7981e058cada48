/*
 * Hosts a plugin fragment that forces portrait while it exists and puts back, in onDestroy, the
 * orientation saved in onCreate. onAttach gives the host activity a translucent, title-less theme.
 * onCreateView inflates the challenge layout without attaching it to the container.
 */
package com.tencent.open.agent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.open.R;

public class TestActivity extends PluginFragment {
	private static final String TAG = "com.tencent.open.agent.TestActivity";
	private View rootView;
	private int mOrientation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_tencent_open_agent_activity_challenge, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().setRequestedOrientation(mOrientation);
		super.onDestroy();
	}
}
