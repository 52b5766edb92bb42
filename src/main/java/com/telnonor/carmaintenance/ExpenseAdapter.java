/*
 * Builds one list row per Expense, filling five text views of expense_line from the expense and
 * the payment method, category and vehicle linked to it. A missing payment method, currency or
 * category shows as empty text instead of failing. Recycled rows are refilled rather than inflated
 * again.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;

import java.util.ArrayList;

/**
 * One row per expense: its date, value with the payment method's currency, note, category and
 * vehicle.
 */
public class ExpenseAdapter extends ArrayAdapter<Expense> {
    public ExpenseAdapter(Context context, ArrayList<Expense> expenses) {
        // The layout resource is 0 because getView inflates expense_line itself, so the default
        // view building of ArrayAdapter is never used.
        super(context, 0, expenses);
    }

    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Expense expense = getItem(position);

        // A recycled row already has every view set below, so it only needs new text and no new
        // inflation.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.expense_line, parent, false);

        PaymentInfo paymentInfo = expense.getPaymentInfo();
        // With no payment method or no currency, the value is shown with an empty currency part.
        Currency currency = paymentInfo != null ? paymentInfo.getCurrency() : null;
        ExpenseCategory category = expense.getExpenseCategory();

        setText(convertView, R.id.expenseDate, MaintenanceUtils.formatMonthDay(expense.getDate()));
        // The value takes two decimals in the default locale, then the currency name, so 12.5 with
        // "EUR" gives "12.50 EUR".
        setText(convertView, R.id.expenseValue, String.format("%.2f %s", expense.getValue(),
                currency != null ? currency.getName() : ""));
        setText(convertView, R.id.expenseNote, expense.getNote());
        setText(convertView, R.id.expenseCategory, category != null ? category.getName() : "");
        setText(convertView, R.id.expenseVehicle, DbUtils.formatVehicleName(expense.getVehicleInfo()));

        return convertView;
    }
}
