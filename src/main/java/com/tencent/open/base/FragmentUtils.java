package com.tencent.open.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Places the plug-in's screens in a container of the host activity. Every fragment is added with its
 * class name as tag, so that it can be found again.
 */
public class FragmentUtils {

	/** The app store tab screen while it lives, for the host's tab messages. */
	public static Fragment sTabFragment;

	public static void setArguments(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
	}

	/** Puts the fragment on top of what the container holds. */
	public static void add(FragmentActivity activity, int containerId, Fragment fragment) {
		// The commit runs later, on the main thread, so getFragment can return null right after.
		// Allowing state loss lets it commit after the state is saved, but then a restored
		// activity may lack the change.
		transaction(activity).add(containerId, fragment, tag(fragment)).commitAllowingStateLoss();
	}

	/** Swaps what the container holds for the fragment. */
	public static void replace(FragmentActivity activity, int containerId, Fragment fragment) {
		transaction(activity).replace(containerId, fragment, tag(fragment)).commitAllowingStateLoss();
	}

	/**
	 * Re-attaches the fragment when the activity holds it already (attaching one that is not
	 * detached changes nothing), else adds it on top.
	 */
	public static void addOrAttach(FragmentActivity activity, int containerId, Fragment fragment) {
		// Covers both an added fragment and a detached one; any other fragment is added as new.
		if (fragment.isAdded() || fragment.isDetached()) {
			transaction(activity).attach(fragment).commitAllowingStateLoss();
		} else {
			add(activity, containerId, fragment);
		}
	}

	/** The fragment most recently placed in the container, or null. */
	public static Fragment getTopFragment(FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** Detaches a page that is to be shown again, so that addOrAttach re-attaches it with its new state. */
	public static void reuseFragment(FragmentActivity activity, Fragment fragment) {
		// A fragment not yet added is left as it is.
		if (fragment != null && fragment.isAdded()) {
			transaction(activity).detach(fragment).commitAllowingStateLoss();
		}
	}

	/** The fragment added with this class name, or null. */
	public static Fragment getFragment(FragmentActivity activity, String className) {
		return activity.getSupportFragmentManager().findFragmentByTag(className);
	}

	public static void show(FragmentActivity activity, Fragment fragment) {
		transaction(activity).show(fragment).commitAllowingStateLoss();
	}

	/** Hides the fragments; null ones are skipped. */
	public static void hide(FragmentActivity activity, Fragment[] fragments) {
		FragmentTransaction transaction = transaction(activity);
		// All hides go into one transaction, committed once, even when every entry is null.
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		transaction.commitAllowingStateLoss();
	}

	private static FragmentTransaction transaction(FragmentActivity activity) {
		return activity.getSupportFragmentManager().beginTransaction();
	}

	private static String tag(Fragment fragment) {
		// The full class name, for example "com.tencent.open.appstore.WebAppActivity". Two
		// fragments of one class share a tag.
		return fragment.getClass().getName();
	}
}
