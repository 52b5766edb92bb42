/*
 * Base fragment that binds itself to a host activity implementing FragmentCallbacks. onAttach
 * stores the host and reports the fragment's index to it. onDetach switches to a no-op listener so
 * finish() does nothing while detached. onResume puts the matching menu title in the action bar
 * when the host is MainNewActivity. setTag should be called before the fragment attaches, because
 * onAttach reports that index and onResume reads it.
 */
package com.telnonor.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telnonor.carmaintenance.AppConfig;
import com.telnonor.carmaintenance.MainNewActivity;
import com.telnonor.carmaintenance.R;

public class GenFragment extends Fragment implements FragmentCallbacks {
	/**
	 * Placeholder callbacks used while the fragment is not attached.
	 */
	private static FragmentCallbacks NO_OP_LISTENER = new FragmentCallbacks() {
		@Override
		public void onFragmentAttached(int position) {
		}

		public void finish() {
		}
	};

	/**
	 * -1 means no index has been set: onAttach then reports -1 and onResume leaves the title
	 * alone.
	 */
	int tagIndex = -1;
	public void setTag(int tagIndex) {
		this.tagIndex = tagIndex;
		// The index is padded to two digits: 3 gives "TAG03" and 12 gives "TAG12".
		tag = String.format("TAG%02d", tagIndex);
	}

	protected String tag;
	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private FragmentCallbacks callbacks = NO_OP_LISTENER;

	protected View rootView;
	protected static final boolean DEBUG = AppConfig.DEBUG;
	/**
	 * Default constructor.
	 */
	public GenFragment() {
	}

	/**
	 * Returns null until a subclass assigns rootView.
	 */
	protected View findView(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}

	/**
	 * Passes the id to the vehicle spinner fragment registered under R.id.spinnerVehicles, and
	 * does nothing if that fragment is not present.
	 */
	void selectVehicle(Class<?> returnClass, long vehicleId) {
		SpinnerFragment sp = (SpinnerFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.spinnerVehicles);
		if (sp != null) {
			sp.selectVehicle(vehicleId);
		}
	}

	@Override
	public void onFragmentAttached(int position) {
	}
	public void finish() {
		callbacks.finish();
	}
	protected Context getHostContext() {
		return getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof FragmentCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (FragmentCallbacks) activity;
		// Report back to the activity that we've been attached.
		((FragmentCallbacks) activity).onFragmentAttached(tagIndex);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = NO_OP_LISTENER;
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((getActivity() instanceof MainNewActivity) && tagIndex >-1)
		{
			MainNewActivity main = (MainNewActivity) getActivity();
			// The index must fall within AppConfig.menuTitles.
			main.setActionBarTitle(AppConfig.menuTitles[tagIndex]);			
		}
	}
}
