/*
 * Shows expense or maintenance categories as name/id pairs in a list backed by TagColorAdapter.
 * The table name given to newInstance decides which: any name containing "Expense" selects
 * ExpenseCategory, otherwise MaintenanceCategory. onSaveInstanceState keeps the name and
 * onActivityCreated restores it, then loads the items and builds the adapter; reloadItems is only
 * usable after that. Tapping an item starts ExpenseTagActivity for a result from the host
 * activity, which must implement OnItemSelectedListener.
 */
package com.telnonor.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonor.carmaintenance.TagColorAdapter;
import com.telnonor.carmaintenance.ExpenseTagActivity;
import com.telnonor.carmaintenance.OnItemSelectedListener;
import com.telnonor.carmaintenance.R;
import com.telnonor.carmaintenance.DbUtils;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ColorItemListFragment extends ListFragment
        implements AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach from the host activity.
     */
    OnItemSelectedListener listener;
    /**
     * Derived from tableName in onActivityCreated; false also when tableName is null.
     */
    boolean isExpense;
    /**
     * The same list object the adapter wraps, so reloadItems changes it in place rather than
     * replacing it.
     */
    ArrayList<Pair<String, Long>> items;
    private String tableName;
    TagColorAdapter adapter;

    /**
     * The name is stored in a field that is lost on recreation unless onSaveInstanceState has
     * saved it.
     */
    static public ColorItemListFragment newInstance(String tableName) {
        ColorItemListFragment fragm = new ColorItemListFragment();
        fragm.tableName = tableName;
        return fragm;
    }

    /**
     * Needs onActivityCreated to have run first; before that, items and adapter are null. Clearing
     * and refilling the same list keeps the adapter's reference valid before notifyDataSetChanged
     * redraws.
     */
    public void reloadItems() {
        items.clear();
        items.addAll((isExpense) ?  DbUtils.getCategoryNameIds(ExpenseCategory.class) : DbUtils.getCategoryNameIds(MaintenanceCategory.class));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            tableName = savedInstanceState.getString("tableName");
        }
        // Substring match, so "Expense_Category" selects expenses and a null or unmatched name
        // selects maintenance.
        isExpense = (tableName != null) && tableName.contains("Expense");
        items = (isExpense) ? DbUtils.getCategoryNameIds(ExpenseCategory.class) : DbUtils.getCategoryNameIds(MaintenanceCategory.class);
        // The adapter and reloadItems share this list.
        adapter = new TagColorAdapter(getContext(), items);
        setListAdapter(adapter);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the host activity lacks the interface.
            listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
        final EditText input = new EditText(this.getActivity());
        // The numeric input type limits the soft keyboard to digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.title)).
                setMessage(getActivity().getResources().getString(R.string.read_value)).
                setView(input);
        dialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.label_create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = input.getText().toString();
                // The entered text is only shown in a toast; nothing is stored.
                Toast.makeText(getActivity(), strName, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();

        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each item pairs a category name (first) with its id (second).
        Pair<String, Long> pair = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ExpenseTagActivity.class);
        intent.putExtra("arg_name", pair.first);
        // The cast keeps the id boxed, so a null id is passed as null instead of being unboxed.
        intent.putExtra("arg_val", (Serializable)pair.second);
        // Started from the activity rather than the fragment, so request code 11 comes back to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 11);
    }

    // save the table name of the current list
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityCreated recover the table name after the system recreates the fragment
        // without newInstance.
        outState.putString("tableName", tableName);
    }
}
