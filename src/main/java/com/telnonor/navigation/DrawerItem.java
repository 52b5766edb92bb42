package com.telnonor.navigation;

/**
 * One entry of the navigation drawer: its title, its icon and whether it can be chosen.
 */
public class DrawerItem {
	private String title;
	private int iconRes;
	private boolean selectable;

	public DrawerItem(String title, int iconRes, boolean selectable) {
		this.title = title;
		this.iconRes = iconRes;
		this.selectable = selectable;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public boolean isSelectable() {
		return selectable;
	}
}
