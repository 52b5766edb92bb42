/*
 * onCreate loads the expense list into items and wraps it in an ExpenseAdapter, and items and the
 * adapter's rows then stay in step. A row tap and the new action both go through openExpense,
 * which starts the detail activity with request code 10. Its return lands in onActivityResult,
 * which calls reloadList to query again and refill the adapter in place.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.navigation.GenListFragment;

import java.util.ArrayList;

/**
 * Lists the expenses paid in the preferred currency (setting prefCurrency) through ExpenseAdapter. A tap opens the expense in VExpenseDetailActivity,
 * the menu's new item opens an empty one (request 10); the list is read again on return.
 */
public class VExpenseListFragment extends GenListFragment<Expense> {

    ExpenseAdapter expenseAdapter;

    /**
     * Reads the expenses again into the adapter already set as list adapter.
     */
    public void reloadList() {
        // items is replaced before the adapter is refilled, so onListItemClick indexes the same
        // list the rows are built from.
        items = loadExpenses();
        expenseAdapter.clear();
        expenseAdapter.addAll(items);
        expenseAdapter.notifyDataSetChanged();
    }

    static ArrayList<Expense> loadExpenses() {
        ArrayList<Expense> list = DbUtils.queryExpenses(-1L, -1L, -1L, DbUtils.getPreferredCurrencyId(), null, null);
        // A null query result becomes an empty list, so neither the adapter nor items.get ever
        // sees null.
        return list != null ? list : new ArrayList<Expense>();
    }

    void openExpense(long itemId, long vehicleId) {
        Intent intent = new Intent(getActivity(), VExpenseDetailActivity.class);
        intent.putExtra("item_id", itemId);
        intent.putExtra("vehicle_id", vehicleId);
        intent.putExtra("operation_id", 10);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and extras are ignored, so any return from request 10 reloads, including
        // a cancel.
        if (requestCode == 10) {
            reloadList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        items = loadExpenses();
        expenseAdapter = new ExpenseAdapter(getActivity(), items);
        setListAdapter(expenseAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_item, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        openExpense(items.get(position).getId(), items.get(position).getVehicleId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // Ids of -1 ask for a new expense; the activity passes them on unchanged as the
            // fragment's item_id and vehicle_id.
            openExpense(-1L, -1L);
            return true;
        }
        // Returning false leaves the remaining menu items to the activity or other fragments.
        return false;
    }
}
