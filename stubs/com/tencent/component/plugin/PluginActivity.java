// Stand-in for the host app's plug-in activity: it loads a plug-in and shows its fragment, or shows
// a given PluginFragment class (in place of the plug-in's fragment when both are given), with the
// intent's extras as arguments.
package com.tencent.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class PluginActivity extends FragmentActivity {

	/** Extra: class name of a {@link Plugin} to load. */
	public static final String EXTRA_PLUGIN = "plugin";
	/** Extra: class name of a {@link PluginFragment} to show. */
	public static final String EXTRA_FRAGMENT = "fragment";
	/** Id of the container that holds the plug-in's screens. */
	public static final int CONTAINER_ID = Integer.MAX_VALUE;

	private Plugin mPlugin;
	/** Class name, and tag, of the fragment this activity shows first. */
	private String mRootFragment;

	static Intent intentFor(Context context, Class<? extends PluginFragment> fragmentClass, Intent intent) {
		Intent target = new Intent(context, PluginActivity.class);
		if (intent != null && intent.getExtras() != null) {
			target.putExtras(intent.getExtras());
		}
		return target.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);

		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String fragment = extras.getString(EXTRA_FRAGMENT);
		String plugin = extras.getString(EXTRA_PLUGIN);
		if (plugin != null) {
			try {
				mPlugin = (Plugin) Class.forName(plugin).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("cannot load plug-in " + plugin, e);
			}
			mPlugin.attach(getApplicationContext());
			mPlugin.onCreate();
			// The host shows a fragment class it names in place of the plug-in's own.
			fragment = fragment != null ? fragment : mPlugin.getFragment();
		}
		mRootFragment = fragment;
		if (savedInstanceState == null && fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.add(CONTAINER_ID, Fragment.instantiate(this, fragment, extras), fragment).commit();
		}
	}

	/** The plug-in this activity loaded, or null when it shows a fragment class directly. */
	public Plugin getPlugin() {
		return mPlugin;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Fragment root = getSupportFragmentManager().findFragmentByTag(mRootFragment);
		if (root instanceof PluginFragment) {
			((PluginFragment) root).onNewIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment top = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
		if (top instanceof PluginFragment && ((PluginFragment) top).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
