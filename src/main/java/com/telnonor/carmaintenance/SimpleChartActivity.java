/*
 * Reads the report's rows and texts from the intent and shows them as a subtitle above a
 * scrolling, custom-drawn bar chart. BarChartView sets its height from the number of rows, so the
 * ScrollView can scroll through long reports. Each draw scales every bar against the largest
 * amount. Period total rows get a bold label and a dark grey bar only when "report_chart" is 1.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnonor.navigation.TupleStr2;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a report's rows as a bar chart: one horizontal bar per TupleStr2 row of "report_data",
 * labelled with the row's label and sum (left). The title is "report_name", the subtitle
 * "report_period". With "report_chart" 1 the rows come in periods: a period's total row (top -1)
 * is drawn in grey before the bars of its categories.
 */
public class SimpleChartActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<TupleStr2> rows = getIntent().getParcelableArrayListExtra("report_data");
        setTitle(getIntent().getStringExtra("report_name"));

        int grouping = getIntent().getIntExtra("report_grouping", 0); // 0 = none, 1 = weekly, 2 = monthly
        String period = getIntent().getStringExtra("report_period");
        TextView subtitle = new TextView(this);
        subtitle.setPadding(16, 8, 16, 8);
        // With grouping 1 or 2, the period is followed by the weekly or monthly word in brackets;
        // any other non-zero value also gets the monthly word.
        subtitle.setText(grouping == 0 ? period : String.format("%s (%s)", period,
                getString(grouping == 1 ? R.string.weekly : R.string.monthly)));

        ScrollView scroll = new ScrollView(this);
        // The chart is wrapped in a ScrollView because its height grows with the number of rows
        // and can exceed the screen.
        scroll.addView(new BarChartView(this, rows, getIntent().getIntExtra("report_chart", 0) == 1));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(subtitle);
        // A height of 0 with weight 1 gives the scroll view all the space left under the subtitle.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }

    static class BarChartView extends View {
        // used for rows without their own colour (a category's colour is in height)
        static final int[] PALETTE = {0xFF3F51B5, 0xFFE91E63, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0,
                0xFF00BCD4, 0xFF795548, 0xFFCDDC39};

        final List<TupleStr2> rows;
        final boolean periodRows;
        final float density;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BarChartView(Context context, List<TupleStr2> rows, boolean periodRows) {
            super(context);
            this.rows = rows;
            this.periodRows = periodRows;
            // Sizes below are given in dp and multiplied by this factor to get pixels.
            density = context.getResources().getDisplayMetrics().density;
            paint.setTextSize(14 * density);
        }

        float rowHeight() {
            return 48 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is the row count times 48 dp plus 16 dp for the top and bottom margins: 5
            // rows at density 2 give 5 * 96 + 32 = 512 px.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    (int) (rows.size() * rowHeight() + 16 * density));
        }

        int barColor(TupleStr2 row, int index) {
            if (periodRows && row.percent < 0)
                return Color.DKGRAY;
            // Without a period total row or its own colour, a row takes the palette colour at its
            // index, cycling every 8, so row 9 uses PALETTE[1].
            return Color.alpha(row.color) != 0 ? row.color : PALETTE[index % PALETTE.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float margin = 8 * density;
            // Width 1000 px at density 2 gives a 350 px label, a 144 px value column, 32 px of
            // margins and 474 px for bars. The bar space never drops below 1 px.
            float labelWidth = getWidth() * 0.35f;
            float valueWidth = 72 * density;
            float barSpace = Math.max(getWidth() - labelWidth - valueWidth - 2 * margin, 1);

            // Total rows count towards the largest amount too, so in period charts the category
            // bars are scaled against the period totals.
            float max = 0;
            for (TupleStr2 row : rows)
                max = Math.max(max, row.amount);
            // When every amount is zero or negative, 1 is used so the division below cannot be by
            // zero.
            if (max <= 0)
                max = 1;

            for (int i = 0; i < rows.size(); i++) {
                TupleStr2 row = rows.get(i);
                float top = margin + i * rowHeight();
                // The baseline sits a third of the text size below the row's middle, which roughly
                // centres the text.
                float textY = top + rowHeight() / 2 + paint.getTextSize() / 3;
                boolean header = periodRows && row.percent < 0;

                paint.setColor(Color.BLACK);
                paint.setTypeface(header ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(row.label != null ? row.label : "", margin, textY, paint);

                float barLeft = margin + labelWidth;
                // An amount of 50 with a largest amount of 200 and a bar space of 474 gives a
                // 118.5 px bar; negative amounts are drawn as zero.
                float barRight = barLeft + barSpace * Math.max(row.amount, 0) / max;
                paint.setColor(barColor(row, i));
                // A bar is at least 1 px wide, so zero amounts still show a mark, and it covers
                // the middle 60% of the row height.
                canvas.drawRect(barLeft, top + rowHeight() * 0.2f, Math.max(barRight, barLeft + 1),
                        top + rowHeight() * 0.8f, paint);

                paint.setColor(Color.BLACK);
                // The amount is drawn just after the end of its bar, in the label's text size.
                canvas.drawText(String.format("%.2f", row.amount), barRight + margin / 2, textY, paint);
            }
        }
    }
}
