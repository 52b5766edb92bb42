/*
 * Spinner subclass that fires onItemSelected even when setSelection picks the position already
 * selected; a plain Spinner only reports a change of position.
 */
package com.telnonor.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class NormalSpinner extends Spinner {

    public NormalSpinner(Context context) {
        super(context);
    }

    public NormalSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // call the listener even when selecting the same previous position
    public void setSelection (int position) {
        // Compared before calling super, because super updates the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Called directly only when the position did not change; a real change already
            // notifies through the normal path, so the listener never runs twice.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override // call the listener even when selecting the same previous position
    public void setSelection (int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
