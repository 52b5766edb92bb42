/*
 * List adapter for the navigation drawer that shows each DrawerItem as an icon and a title. An
 * item's selectable flag decides whether its row can be clicked. Rows that cannot be selected get
 * gray text and the rest get white.
 */
package com.telnonor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.carmaintenance.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> items;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Keeps the list object it already holds and replaces its contents, so a null argument just
	 * empties that list. Only when no list is held yet does it take newItems itself.
	 */
	public void setItems(ArrayList<DrawerItem> newItems) {
		if (items != null) {
			if (newItems != null) {
				items.clear();
				items.addAll(newItems);
			}
			else {
				items.clear();
			}
		}
		else if (newItems != null) {
			items = newItems;
		}

		notifyDataSetChanged();
	}


	/**
	 * Returning false makes ListView ask isEnabled for each row instead of treating every row as
	 * clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			// Inflated only when no recycled row is offered; icon, text and colour are reset on
			// every call, so a reused row never keeps an earlier item's look.
			view = inflator.inflate(R.layout.drawer_nav_item, null);
		}


		ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
		TextView title = (TextView) view.findViewById(R.id.tvTitle);

		icon.setImageResource(items.get(position).getIconRes());
		title.setText(items.get(position).getTitle());

		if(!isEnabled(position)) {
			title.setTextColor(Color.GRAY);
		} else {
			title.setTextColor(Color.WHITE);
		}	

		return view;
	}

	public boolean isEnabled(int position) {
		return items.get(position).isSelectable();
	}
}
