// Stand-in for the host app's plug-in framework: the base of every screen a plug-in shows in the
// host's plug-in activity (PluginActivity).
package com.tencent.component.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PluginFragment extends Fragment {

	/** Opens the host's plug-in activity showing {@code fragmentClass}; the intent's extras become its arguments. */
	public void startActivity(Class<? extends PluginFragment> fragmentClass, Intent intent) {
		startActivity(PluginActivity.intentFor(getActivity(), fragmentClass, intent));
	}

	/** As {@link #startActivity(Class, Intent)}; what the screen sets with setResult comes back through onActivityResult. */
	public void startActivityForResult(Class<? extends PluginFragment> fragmentClass, Intent intent, int requestCode) {
		startActivityForResult(PluginActivity.intentFor(getActivity(), fragmentClass, intent), requestCode);
	}

	/** Asked first when back is pressed; true when the fragment handled it. */
	public boolean onBackPressed() {
		return false;
	}

	/** Called by the host when its plug-in activity receives a new intent for this fragment. */
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onViewStateRestored(savedInstanceState);
	}

	/** Called once the view hierarchy's saved state has been restored. */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}
}
