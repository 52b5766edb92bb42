/*
 * Navigation drawer list that reports the chosen entry to the host activity through
 * NavigationCallbacks and keeps the selected position across recreation in saved instance state.
 * onCreate restores the position and selects it before any view exists. onCreateView then builds
 * the list and its adapter. After that the host must call setUp with the DrawerLayout, which
 * creates the toggle that the menu and configuration handlers rely on. The drawer opens by itself
 * until the user has opened it once, and that fact is stored in default shared preferences.
 */
package com.telnonor.navigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnonor.carmaintenance.AppConfig;
import com.telnonor.carmaintenance.R;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment {
	private ListView drawerList;



	/**
	 * True only from a restore in onCreate until the first selectItem that reaches the callbacks,
	 * so the host is told "restored" only once.
	 */
	private boolean restoring;
	private boolean fromSavedState; // restoring is cleared by the first selectItem, this is not
	private boolean drawerLearned;
	private boolean	debug = AppConfig.DEBUG;

	public static interface NavigationCallbacks {
		void onDrawerItemSelected(int position, boolean restored);
	}

	private DrawerAdapter adapter;
	private View drawerView;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private NavigationCallbacks callbacks;
	private int selectedPosition = 0;

	/**
	 * Works before the views or setUp exist because of the null checks, and onAttach has already
	 * set callbacks when onCreate calls it. The host gets restored only when both the argument and
	 * the flag are true. After a rotation, onCreate passes true and the host sees true. A later
	 * click also passes true, since savedInstanceState was not null, but restoring has been
	 * cleared, so the host sees false.
	 */
	private void selectItem(int position, boolean restored) {
		selectedPosition = position;
		if (drawerList != null) {
			drawerList.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
		if (callbacks != null) {
			callbacks.onDrawerItemSelected(position, restored & restoring);
			if (restoring) restoring = false;
		}
	}

	private void setupActionBar() {
		ActionBar ab = getActionBarCompat();
		ab.setDisplayShowTitleEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setTitle(R.string.app_name);
	}

	private ActionBar getActionBarCompat() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * An entry's place in this list is the position passed to the host, so reordering changes what
	 * each position means. Backup and Restore can be selected only in debug or plus mode. The
	 * adapter is created in onCreateView, so this needs the view to exist.
	 */
	public void populateItems() {
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();

		items.add(new DrawerItem(getResources().getString(R.string.home), R.drawable.ic_home_white_24dp, true));
		items.add(new DrawerItem(getResources().getString(R.string.payment_info), R.drawable.ic_credit_card, true));
		items.add(new DrawerItem(getResources().getString(R.string.vehicles), R.drawable.ic_car, true));
		items.add(new DrawerItem(getResources().getString(R.string.reports), R.drawable.ic_action_view_as_list, true));
		items.add(new DrawerItem(getResources().getString(R.string.backup), R.drawable.ic_cloud_upload_white_48dp, debug || AppConfig.plusMode));
		items.add(new DrawerItem(getResources().getString(R.string.restore), R.drawable.ic_cloud_download_white_48dp, debug || AppConfig.plusMode));
		items.add(new DrawerItem(getResources().getString(R.string.feedback), R.drawable.ic_action_new_email, true));
		items.add(new DrawerItem(getResources().getString(R.string.upgrade), R.drawable.ic_cart_plus, true));

		adapter.setItems(items);
	}

	/** Rebuilds the entries after the plus flag changed: Backup and Restore open for a plus user. */
	public void refreshItems() {
		populateItems();
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		ActionBar bar = getActionBarCompat();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer events can arrive after the fragment has left its activity, when
				// getActivity would return null, so they are ignored then.
				if (!isAdded()) return;
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) return;

				if (!drawerLearned) {
					drawerLearned = true;
					// Written only on the first opening, so later launches skip the automatic
					// opening.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.putBoolean("navigation_drawer_learned", drawerLearned).apply();
				}
				getActivity().supportInvalidateOptionsMenu();
			}
		};

		// A fragment recreated from saved state does not reopen the drawer, even if the user has
		// never opened it.
		if (!drawerLearned && !fromSavedState) {
			this.drawerLayout.openDrawer(drawerView);
		}

		// Posted so that syncState runs after the layout has restored the drawer's open or closed
		// state.
		this.drawerLayout.post(new Runnable() {
			@Override public void run() {
				drawerToggle.syncState();
			}

		});
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbacks = (NavigationCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationCallbacks.");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// drawerToggle is created in setUp, so the host must call setUp before configuration
		// changes or menu clicks reach this fragment.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			restoring = fromSavedState = true;
		}

		selectItem(selectedPosition, restoring);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While the drawer is open, the global menu and the plain app title replace the current
		// screen's menu and title.
		if (drawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			setupActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// The ListView is the fragment's entire view. attachToRoot is false, so the framework adds
		// it to the container.
		drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position, savedInstanceState != null);
			}
		});
		// Uses the action bar's themed context so the rows match its styling.
		adapter = new DrawerAdapter(getActionBarCompat().getThemedContext(), new ArrayList<DrawerItem>());
		drawerList.setAdapter(adapter);

		populateItems();
		adapter.notifyDataSetChanged();

		// Checks again the position restored in onCreate.
		drawerList.setItemChecked(selectedPosition, true);
		return drawerList;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putInt("selected_navigation_drawer_position", selectedPosition);
	}
}
