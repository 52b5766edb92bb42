/*
 * ListFragment version of GenFragment, with a typed items list and an analytics Tracker for
 * subclasses. It requires a host that implements FragmentCallbacks and reports its position to the
 * host on attach. On detach it switches to a no-op listener, so finish() then does nothing. When
 * resumed inside MainNewActivity, it sets the action bar title from AppConfig.menuTitles.
 */
package com.telnonor.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.google.android.gms.analytics.Tracker;
import com.telnonor.carmaintenance.AppConfig;
import com.telnonor.carmaintenance.MainNewActivity;

import java.util.ArrayList;

public class GenListFragment<T> extends ListFragment implements FragmentCallbacks {
	/**
	 * Set through setTag and -1 until then; onAttach reports -1 in that case and onResume skips
	 * the title.
	 */
	int position = -1;
	protected String tag;
	protected static final boolean DEBUG = AppConfig.DEBUG;
	/**
	 * Placeholder callbacks used while the fragment is not attached.
	 */
	private static FragmentCallbacks NO_OP_LISTENER = new FragmentCallbacks() {
		@Override
		public void onFragmentAttached(int position) {
		}

		@Override
		public void finish() {

		}
	};

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private FragmentCallbacks callbacks = NO_OP_LISTENER;

	protected Context getHostContext() {
		return getActivity();
	}

	protected Tracker tracker;
	protected ArrayList<T> items;
	/**
	 * Default constructor.
	 */
	public GenListFragment() {
	}

	@Override
	public void finish() {
		callbacks.finish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so a host without the callbacks never reaches finish().
		if (!(activity instanceof FragmentCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (FragmentCallbacks) activity;
		// Report back to the activity that we've been attached.
		((FragmentCallbacks) activity).onFragmentAttached(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onDetach() {
		super.onDetach();
		callbacks = NO_OP_LISTENER;
	}

	@Override
	public void onFragmentAttached(int position) {}

	@Override
	public void onResume() {
		super.onResume();
		if ((getActivity() instanceof MainNewActivity) && position >-1)
		{
			MainNewActivity main = (MainNewActivity) getActivity();
			main.setActionBarTitle(AppConfig.menuTitles[position]);			
		}
	}
	public void setTag(int tagIndex) {
		this.position = tagIndex;
		// Padded to two digits, so position 5 gives "TAG05".
		tag = String.format("TAG%02d", position);
	}
}
