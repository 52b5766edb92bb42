/*
 * Lets the user rename an expense category and pick its colour, then hands both back to the
 * calling activity as its result. The name comes only from the intent. The colour comes from the
 * saved state after a recreation, else from the intent, and the colour picker callback updates it.
 * The save button reads the current text and colour when pressed.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Edits an expense category: its name ("arg_name") and its colour ("arg_val", picked with
 * ColorPickerDialog). Save returns the original name as "ex_value" with the edited "arg_name" and
 * "arg_val"; Cancel sets no result.
 */
public class ExpenseTagActivity extends ActionBarActivity implements ColorPickerDialog.OnColorPickedListener {

    /**
     * The name as received. It is returned as "ex_value" so the caller can tell which category was
     * edited, even after a rename.
     */
    String originalName;
    /**
     * An ARGB colour held as a long to match the "arg_val" extra. Casting it to int gives back the
     * same colour, because an int widened to long keeps its sign.
     */
    long color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_tag);
        setTitle(R.string.expense_category);

        originalName = getIntent().getStringExtra("arg_name");
        // After a rotation, the colour picked so far comes from onSaveInstanceState. Otherwise it
        // is the caller's colour, and a missing extra gives 0, which is fully transparent.
        color = savedInstanceState != null ? savedInstanceState.getLong("arg_val")
                : getIntent().getLongExtra("arg_val", 0L);
        // The name is filled in only on first creation. After a recreation the EditText restores
        // whatever the user had typed.
        if (savedInstanceState == null)
            ((EditText) findViewById(R.id.edtTagName)).setText(originalName);
        findViewById(R.id.tagColorSample).setBackgroundColor((int) color);

        findViewById(R.id.btnPickColor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ColorPickerDialog(ExpenseTagActivity.this, ExpenseTagActivity.this, originalName,
                        (int) color, Color.LTGRAY).show();
            }
        });

        findViewById(R.id.btnSaveTag).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resIntent = new Intent();
                resIntent.putExtra("ex_value", originalName);
                // The edited name is trimmed, so "  Fuel " comes back as "Fuel".
                resIntent.putExtra("arg_name", ((EditText) findViewById(R.id.edtTagName)).getText().toString().trim());
                resIntent.putExtra("arg_val", color);
                setResult(RESULT_OK, resIntent);
                finish();
            }
        });

        findViewById(R.id.btnCancelTag).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onColorPicked(String text, int color) {
        // Storing the picked colour makes both Save and onSaveInstanceState use it.
        this.color = color;
        findViewById(R.id.tagColorSample).setBackgroundColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a rotation would bring back the caller's colour and lose the one just
        // picked.
        outState.putLong("arg_val", color);
    }
}
