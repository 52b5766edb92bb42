/*
 * Feeds a ListView with summary rows from a list of TupleStr2 and picks, for each position,
 * between a detail row and a total row. getView asks getItemViewType, which treats any item whose
 * percent equals -1 as a total. It then hands off to bindTotalView, which uses layout
 * summary_item_3, or to bindItemView, which uses layout summary_item_4. The icon on detail rows
 * depends on iconMode, which setIconMode can change between binds.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.navigation.TupleStr2;

import java.util.ArrayList;

public class SummaryAdapter extends ArrayAdapter<TupleStr2> {

    public static int MODE_LETTER = 1;
    public static int MODE_CURRENCY = 2;
    public static int MODE_CARD = 3;

    /**
     * Android requires view types in the range 0 to getViewTypeCount() - 1, so these two values
     * must stay 0 and 1 while getViewTypeCount returns 2.
     */
    public static int VIEW_TYPE_TOTAL = 1;
    public static int VIEW_TYPE_ITEM = 0;
    /**
     * Starts at MODE_LETTER. Any mode other than MODE_LETTER or MODE_CURRENCY
     * falls through to the credit-card icon.
     */
    private int iconMode = MODE_LETTER;

    public SummaryAdapter(Context context, ArrayList<TupleStr2> arrayResult) {
        super(context, 0, arrayResult);
    }

    /**
     * Fills a detail row with an icon, the label, the amount and percent to two decimals, and the
     * count. For example, amount 12.5 and percent 0.256 show as "12.50" and "25.60". String.format
     * uses the default locale, so the decimal separator may be a comma.
     */
    public View bindItemView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TupleStr2 expense = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.summary_item_4, parent, false);
        }

        if (expense != null) {
            if(iconMode == MODE_LETTER) {
                // The label must be non-empty here, since charAt(0) throws on an empty string.
                String letter = String.valueOf(expense.label.charAt(0));
                LetterTile categoryLogo = LetterTile.builder().build(letter, expense.color);
                ((ImageView)convertView.findViewById(R.id.letterExp)).setImageDrawable(categoryLogo);
            }
            else if(iconMode == MODE_CURRENCY){
                ((ImageView)convertView.findViewById(R.id.letterExp)).setImageResource(R.drawable.ic_currency_usd);
            }
            else {
                ((ImageView) convertView.findViewById(R.id.letterExp)).setImageResource(R.drawable.ic_credit_card);
            }

            ((TextView)convertView.findViewById(R.id.textExp1)).setText(expense.label);
            ((TextView)convertView.findViewById(R.id.textExp2)).setText(String.format("%.2f", expense.amount));
            ((TextView)convertView.findViewById(R.id.textExp3)).setText(String.format("%.2f", expense.percent*100));
            ((TextView)convertView.findViewById(R.id.textExp4)).setText(String.valueOf(expense.count) );


        }
        // Rows alternate background by position parity. The colour is set on every bind because a
        // recycled view keeps the colour of the row it last showed.
        if(position%2 == 1){
            convertView.setBackgroundColor(Color.parseColor("#dcdcdc"));
        }
        else{
            convertView.setBackgroundColor(Color.parseColor("#d3d3d3"));
        }
        // Return the completed view to render on screen
        return convertView;
    }

    public void setIconMode(int mode){
        iconMode = mode;
    }
    /**
     * Fills a total row with the label, the amount to two decimals and the count. The percent is
     * not shown because here it only carries the -1 marker. Unlike detail rows, this method sets
     * no background colour.
     */
    public View bindTotalView(int position, View convertView, ViewGroup parent){
        // Get the data item for this position
        TupleStr2 expense = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.summary_item_3, parent, false);
        }

        if (expense != null) {

            TextView textView1 = (TextView)convertView.findViewById(R.id.textSum1);
            TextView textView2 = (TextView)convertView.findViewById(R.id.textSum2);
            TextView textView3 = (TextView)convertView.findViewById(R.id.textSum3);
            textView1.setText(expense.label);
            textView2.setText(String.format("%.2f", expense.amount));
            textView3.setText(String.valueOf(expense.count));



        }
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        TupleStr2 expense = getItem(position);

        if(expense!=null){
            // -1 is the marker for a total row. Any other percent, and a null item, yields a
            // detail row.
            if( expense.percent == -1 ){
                return VIEW_TYPE_TOTAL;
            }
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle detail views and total views separately, so the
        // convertView each bind method receives is either null or was inflated from that method's
        // own layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if(viewType == VIEW_TYPE_ITEM) {
            return bindItemView(position, convertView, parent);
        }
        else{
            return bindTotalView(position, convertView, parent);
        }
    }


}
