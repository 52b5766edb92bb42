/*
 * Shows each PaymentInfo as a three-line row: its name, its currency's name, and its expiry date
 * formatted by MaintenanceUtils.formatIsoDate. A row view is inflated only when the list has none
 * to recycle, and rows alternate between two background colors as in MaintenanceListAdapter.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.PaymentInfo;

import java.util.ArrayList;

public class PaymentInfoAdapter extends ArrayAdapter<PaymentInfo> {
    public PaymentInfoAdapter(Context context, ArrayList<PaymentInfo> paymentInfos) {
        super(context, 0, paymentInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentInfo paymentInfo = getItem(position);

        if (convertView == null)
           convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item_3, parent, false);

        // A null item leaves a recycled row's previous texts in place; only the background is
        // updated.
        if (paymentInfo != null) {
            TextView text1 = convertView.findViewById(R.id.text1);
            text1.setText(paymentInfo.getName());
            TextView text2 = convertView.findViewById(R.id.text2);
            text2.setText(paymentInfo.getCurrency().getName());
            TextView text3 = convertView.findViewById(R.id.text3);
            text3.setText(MaintenanceUtils.formatIsoDate(paymentInfo.getExpire()));
        }

        if (position % 2 == 1)
            convertView.setBackgroundColor(Color.parseColor("#37474f"));
        else
            convertView.setBackgroundColor(Color.parseColor("#546e7a"));

        return convertView;
    }
}
