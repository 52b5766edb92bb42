/*
 * Shows one fragment per action-bar tab: selecting the tab replaces the contents of
 * R.id.custom_tab_id with the fragment under fragmentTag and reports the fragment's tag to the
 * TagChangeListener. Unselecting removes the fragment, and reselecting leaves it as it is.
 */
package com.telnonor.carmaintenance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

public class FragmentTabListener implements ActionBar.TabListener
{
    private Fragment fragment;
    private String fragmentTag;
    private TagChangeListener listener;

    public FragmentTabListener(Fragment fragment, String fragmentTag, TagChangeListener listener) {
        this.fragment = fragment;
        this.fragmentTag = fragmentTag;
        this.listener = listener;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.replace(R.id.custom_tab_id, fragment, fragmentTag);
        listener.onTagSelected(fragment.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.remove(fragment);
    }
}
