/*
 * Lists the rows of a named SQLite table through a SimpleCursorAdapter. onActivityCreated gets the
 * database and DAO session from DbUtils, restores the table name, and chooses the columns. Tables
 * whose name contains "Variable" show NAME, VALUE and UPDATED and get a long-click dialog; other
 * tables show NAME alone. Tapping a row starts OneItemEntryActivity with a localized title and the
 * row's NAME. The fragment owns the cursor: refreshCursor requeries it and onDestroy closes it.
 */
package com.telnonor.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonor.carmaintenance.OnItemSelectedListener;
import com.telnonor.carmaintenance.OneItemEntryActivity;
import com.telnonor.carmaintenance.R;
import com.telnonor.carmaintenance.DbUtils;
import com.telnonor.carmaintenance.dao.DaoSession;

@SuppressLint("NewApi")
public class OneItemListFragment extends ListFragment
        implements AdapterView.OnItemLongClickListener {

    /**
     * Taken from DbUtils in onActivityCreated; showList queries it directly rather than going
     * through a DAO.
     */
    private SQLiteDatabase database;
    /**
     * Created by showList and shared with the adapter; it must stay open while the list shows it.
     */
    private Cursor cursor;
    private DaoSession session;

    OnItemSelectedListener listener;
    private String tableName;

    /**
     * The table name must be set, either here or from saved state, before onActivityCreated, which
     * calls contains on it.
     */
    static public OneItemListFragment newInstance(String tableName) {
        OneItemListFragment fragm = new OneItemListFragment();
        fragm.tableName = tableName;
        return fragm;
    }

    /**
     * Re-runs the existing query so the adapter sees changed rows; it requires showList to have
     * created the cursor.
     */
    public void refreshCursor() {
        cursor.requery();
    }

// show the table's rows with one to four columns per row
    public void showList(String tableName, String[] columnNames) {
        getTableDao(tableName);
        SimpleCursorAdapter adapter = null;
        int[] viewIds;
        // The column count selects the row layout; only 1 to 4 are handled.
        int size = columnNames.length;
        // All null arguments select every column of every row, in no defined order.
        cursor = database.query(tableName, null, null,	null, null, null, null);
        // forces the query to run
        cursor.getCount();
        try {
            // For example, one column maps NAME to text1 of the platform's single-line layout, and
            // three columns use the app's simple_list_item_3 with text1 to text3.
            if (size == 1) {
                viewIds = new int[]{android.R.id.text1};
                adapter = new SimpleCursorAdapter(getActivity(),
                        android.R.layout.simple_list_item_1, cursor, columnNames, viewIds);
            }
            else if (size == 2) {
                viewIds = new int[]{android.R.id.text1, android.R.id.text2};
                adapter = new SimpleCursorAdapter(getActivity(),
                        android.R.layout.simple_list_item_2, cursor, columnNames, viewIds);
            }
            else if (size == 3) {
                viewIds = new int[]{R.id.text1, R.id.text2, R.id.text3};
                adapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.simple_list_item_3, cursor, columnNames, viewIds);
            }
            else if (size == 4) {
                viewIds = new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4};
                adapter = new SimpleCursorAdapter(getActivity(),
                        R.layout.simple_list_item_4, cursor, columnNames, viewIds );
            }
            else {
                // Thrown for zero or more than four columns and caught just below, leaving adapter
                // null.
                throw new IllegalArgumentException("layout should have maximum 4 columns");
            }
        }
        catch (Exception e) {
            System.console().printf("EXC %s", e.getMessage());
        }
        // When no layout matched, adapter is null here and the list shows no rows.
        setListAdapter(adapter);
    }

    /**
     * "Variable" and "Variables" both map to the variable DAO; any other unknown name returns
     * null.
     */
    Object getTableDao(String tableName) {
        if (tableName.equals("Currency")) {
            return session.getCurrencyDao();
        }
        else if (tableName.equals("Variable")) {
            return session.getVariableDao();
        }
        else if (tableName.equals("Expense_Category")) {
            return session.getExpenseCategoryDao();
        }
        else if (tableName.equals("Maintenance_Category")) {
            return session.getMaintenanceCategoryDao();
        }
        else if (tableName.equals("Variables")) {
            return session.getVariableDao();
        }
        else return null;
    }

    /**
     * Only three table names have titles; every other name, including the variable tables, gets an
     * empty string.
     */
    String getTableTitle(String tableName) {
        if (tableName.equals("Currency")) {
                return getActivity().getResources().getString(R.string.currency);
        }
        else if (tableName.equals("Expense_Category")) {
            return getActivity().getResources().getString(R.string.expense_category);
        }
        else if (tableName.equals("Maintenance_Category")) {
            return getActivity().getResources().getString(R.string.maintenance_category);
        }
        else return "";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both must be set before showList, which queries the database.
        database = DbUtils.getDatabase();
        session = DbUtils.getDaoSession();
        if (savedInstanceState != null) {
            tableName = savedInstanceState.getString("tableName");
        }
        // The substring test covers both "Variable" and "Variables".
        if (tableName.contains("Variable")) {
            showList(tableName, new String[]{"NAME", "VALUE", "UPDATED"});
            // Long-press handling is wired only for variable lists.
            getListView().setOnItemLongClickListener(this);
        }
        else {
            showList(tableName, new String[]{"NAME"});
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    /**
     * Opens a dialog with a digits-only field; Create only toasts the text entered. Returning true
     * consumes the long press.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
        final EditText input = new EditText(this.getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.title)).
                setMessage(getActivity().getResources().getString(R.string.read_value)).
                setView(input);
        dialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.label_create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = input.getText().toString();
                Toast.makeText(getActivity(), strName, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();

        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns the shared cursor moved to the clicked row, so the NAME column must
        // be read before the cursor moves again; every column set shown here includes NAME.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        String value = cursor.getString(cursor.getColumnIndex("NAME"));
        Intent intent = new Intent(getActivity(), OneItemEntryActivity.class);
        intent.putExtra("label", getTableTitle(tableName));
        intent.putExtra("value", value);
        // Started from the activity, so request code 11 returns to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 11);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before showList created the cursor.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    // save the table name of the current list
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated, since the system recreates the fragment without
        // newInstance.
        outState.putString("tableName", tableName);
    }
}
