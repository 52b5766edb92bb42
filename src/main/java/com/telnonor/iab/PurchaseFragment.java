/*
 * Lists the in-app products the host activity has fetched and lets the user buy one. onCreateView
 * inflates the layout and gives the list its empty view. onResume runs each time the fragment
 * shows again: it asks MainNewActivity for its current product details and installs a fresh
 * SkuAdapter. When the host has none, an empty list is used, so the empty view appears. Each row's
 * Buy button sends its product id to the host, cast to PurchaseListener.
 */
package com.telnonor.iab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.carmaintenance.MainNewActivity;
import com.telnonor.carmaintenance.R;
import com.telnonor.navigation.GenFragment;
import com.telnonor.navigation.TupleStr4;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade section: the store's products (title, description, price), each with a Buy button
 * that hands its SKU to the host.
 */
public class PurchaseFragment extends GenFragment {

    public interface PurchaseListener {
        void onPurchaseRequested(String sku);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag(7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        ListView list = (ListView) findView(R.id.listSkus);
        list.setEmptyView(findView(R.id.txtNoSkus));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be MainNewActivity; any other activity makes this cast fail.
        List<TupleStr4> skus = ((MainNewActivity) getActivity()).getSkuDetailList();
        ((ListView) findView(R.id.listSkus)).setAdapter(new SkuAdapter(skus != null ? skus : new ArrayList<TupleStr4>()));
    }

    class SkuAdapter extends ArrayAdapter<TupleStr4> {
        SkuAdapter(List<TupleStr4> skus) {
            super(getActivity(), R.layout.purchase_item, skus);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the click listener is set again each time,
            // so a reused row buys its new product and not the one it showed before.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.purchase_item, parent, false);
            final TupleStr4 sku = getItem(position);
            ((TextView) row.findViewById(R.id.txtSkuTitle)).setText(sku.getTitle());
            ((TextView) row.findViewById(R.id.txtSkuDescription)).setText(sku.getDescription());
            ((TextView) row.findViewById(R.id.txtSkuPrice)).setText(sku.getPrice());
            row.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PurchaseListener) getActivity()).onPurchaseRequested(sku.getSku());
                }
            });
            return row;
        }
    }
}
