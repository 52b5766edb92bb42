package com.telnonor.navigation;

/**
 * Callbacks interface that all activities using a fragment must implement.
 */
public interface FragmentCallbacks {
	
	public void onFragmentAttached(int fragmentIndex);
	public void finish();
}
