/*
 * Lists name and color pairs, setting the name as text and painting a swatch view with the color;
 * a row is inflated only when none is recycled.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TagColorAdapter extends ArrayAdapter<Pair<String, Long>> {
    public TagColorAdapter(Context context, List<Pair<String, Long>> pairs) {
        super(context, 0, pairs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<String, Long> pair = getItem(position);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.text_color, parent, false);

        if (pair != null) {
            TextView nameView = convertView.findViewById(R.id.tagName);
            nameView.setText(pair.first);
            View colorView = convertView.findViewById(R.id.tagColor);
            // intValue keeps the low 32 bits, so the Long must hold an ARGB value; for example,
            // 0xFFFF0000L gives opaque red.
            colorView.setBackgroundColor(pair.second.intValue());
        }

        return convertView;
    }
}
