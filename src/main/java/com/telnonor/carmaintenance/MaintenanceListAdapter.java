/*
 * Renders each Maintenance as a list row showing its name, category, status icon, tracking unit,
 * due value and repeat interval, plus a progress bar with a percentage for open recurring items.
 * Rows are recycled: a ViewHolder kept in the view's tag saves the lookups, and each visible field
 * is rewritten on every call so that a recycled row shows nothing from its previous item. Progress
 * is measured against the current vehicle reading from DbUtils for distance or hour units, and
 * against the clock for time-based items.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Maintenance;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class MaintenanceListAdapter extends ArrayAdapter<Maintenance> {
    /**
     * Always prints two decimals; because the pattern has no required integer digit, 0.5 prints as
     * .50 and 100 prints as 100.00.
     */
    static DecimalFormat percentFormat = new DecimalFormat("##.00");

    /**
     * These values match the indexes into AppConfig.statusNames and statusIcons; index 0 is the
     * new state.
     */
    public static int STATUS_IN_PROGRESS = 1;
    public static int STATUS_NOTIFICATION = 2;
    public static int STATUS_OVERDUE = 3;
    public static int STATUS_CLOSED = 4;

    public static int DUE_BY_KMS = 1;
    public static int DUE_BY_MILES = 2;

    public static int BASED_ON_KMS = 1;
    public static int BASED_ON_MILES = 2;

    /**
     * TYPE_TIME through TYPE_ENGINE_HOURS match the AppConfig unit indexes.
     */
    public static int TYPE_TIME = 0;
    public static int TYPE_KMS = 1;
    public static int TYPE_MILES = 2;
    public static int TYPE_ENGINE_HOURS = 3;
    public static int TYPE_ENGINE_HOURS_SHORT = 4;

    // View lookup cache
    private static final class ViewHolder {
        TextView noteText;
        TextView tagText;
        TextView basedOnText;
        TextView dueValueText;
        TextView repeatText;
        TextView percentageText;
        ImageView stateIcon;
        ImageView basedOnIcon;
        ProgressBar progressBar;
    }

    public MaintenanceListAdapter(Context context, ArrayList<Maintenance> maintenances) {
        super(context, 0, maintenances);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Maintenance maintenance = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.maintenance_line2, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.noteText = (TextView)convertView.findViewById(R.id.note);
            viewHolder.tagText = (TextView)convertView.findViewById(R.id.txtMaintTag);
            viewHolder.stateIcon = (ImageView)convertView.findViewById(R.id.maintState);
            viewHolder.basedOnText = (TextView)convertView.findViewById(R.id.txtBasedOn);
            viewHolder.basedOnIcon = convertView.findViewById(R.id.imgMaintenanceBasedOn);
            viewHolder.dueValueText = convertView.findViewById(R.id.txtMaintDueValue);
            viewHolder.repeatText = convertView.findViewById(R.id.txtRepeatEvery);
            viewHolder.percentageText = convertView.findViewById(R.id.txtPercentage2);
            viewHolder.progressBar = convertView.findViewById(R.id.pbMaintenance);
            // Set once when the row is created; percentages are clamped to the range 0 to 100
            // before they reach the bar.
            viewHolder.progressBar.setMax(100);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.noteText.setText(maintenance.getName());
        viewHolder.tagText.setText(maintenance.getMaintenanceCategory().getName());
        // getState() must be 0 to 4 and getBasedOn() 0 to 3, or these array lookups throw.
        viewHolder.stateIcon.setBackgroundResource(AppConfig.statusIcons[maintenance.getState()]);
        // The expense marker shows only for closed items that have an expense recorded.
        convertView.findViewById(R.id.maintExpense).setVisibility((maintenance.getClosed() != null && maintenance.getExpense() != null) ? View.VISIBLE : View.GONE);

        // Progress shows only for open items that have a cycle; a cycle of 0 means a one-off item,
        // shown as "once" below.
        convertView.findViewById(R.id.pbMaintenance).setVisibility((maintenance.getClosed() == null && maintenance.getCycleValue() != 0) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.txtPercentage2).setVisibility((maintenance.getClosed() == null && maintenance.getCycleValue() != 0) ? View.VISIBLE : View.GONE);

        viewHolder.basedOnIcon.setBackgroundResource(AppConfig.unitIcons[maintenance.getBasedOn()]);

        if (maintenance.getClosed() == null && maintenance.getCycleValue() != 0) {
            float percentage;
            if (maintenance.getBasedOn() != 0) {
                // percentage is the part of the cycle already covered by the current vehicle reading
                long vehicleReading = DbUtils.getVariableValue(maintenance.getVehicleId(), maintenance.getBasedOn());
                // For example, due at 15000 with a reading of 12000 and a cycle of 5000 gives 1 -
                // 3000/5000 = 0.4, so 40%. The float cast makes the long difference divide as a
                // floating-point value.
                percentage = .0f + (1f - (maintenance.getStopValue() - vehicleReading) / ((float)maintenance.getCycleValue())) * 100;
            } else {
                // percentage is based on start date and past time compared to total time that should elapse from start date to due date
                long now = new Date().getTime();
                // The cycle value is an encoded period, which addEncodedPeriod combines with the
                // due time to give the start; if 25 of 100 days remain, the result is (1 - 25/100)
                // * 100 = 75%.
                long startDate = MaintenanceUtils.addEncodedPeriod(maintenance.getCycleValue(), maintenance.getStopValue());
                percentage = .0f + (1f - (maintenance.getStopValue() - now) / ((float)(maintenance.getStopValue() - startDate))) * 100;
            }

            // A reading past the due value gives more than 100, and one before the cycle start
            // gives less than 0, so both are clamped; the bar then truncates, so 39.9 becomes 39.
            if (percentage < .0) percentage = .0f;
            if (percentage > 100) percentage = 100;

            viewHolder.percentageText.setText(percentFormat.format(percentage) + "%");
            viewHolder.progressBar.setProgress((int)percentage);
        }

        viewHolder.basedOnText.setText(AppConfig.unitNamesShort[maintenance.getBasedOn()]);

        if (maintenance.getBasedOn() == 0) {
            // For time-based items the stop value is a time in milliseconds, shown as a month and
            // day.
            viewHolder.dueValueText.setText(MaintenanceUtils.formatMonthDay(new Date(maintenance.getStopValue())));
            if (maintenance.getCycleValue() != 0)  {
                int vals[] = new int[2];
                // The encoded cycle unpacks into vals[0], an index into recurring_event_array2,
                // and vals[1], the count shown with it.
                MaintenanceUtils.unpackInts(maintenance.getCycleValue(), vals);

                String repeatingText = getContext().getResources().getStringArray(R.array.recurring_event_array2)[vals[0]];
                viewHolder.repeatText.setText(String.format(getContext().getString(R.string.every_period_short), vals[1], repeatingText));
            } else {
                viewHolder.repeatText.setText(getContext().getString(R.string.once));
            }
        } else {
            // For reading-based items the stop value and the cycle are plain numbers in the item's
            // unit.
            viewHolder.dueValueText.setText(String.valueOf(maintenance.getStopValue()));
            if (maintenance.getCycleValue() != 0) {
                viewHolder.repeatText.setText(String.format(getContext().getString(R.string.every_period_short), maintenance.getCycleValue(), AppConfig.unitNamesShort[maintenance.getBasedOn()]));
            } else {
                viewHolder.repeatText.setText(getContext().getString(R.string.once));
            }
        }

        // Set on every call because a recycled row keeps the color of its previous position; odd
        // rows get the darker shade.
        if (position % 2 == 1)
            convertView.setBackgroundColor(Color.parseColor("#37474f"));
        else
            convertView.setBackgroundColor(Color.parseColor("#546e7a"));

        return convertView;
    }
}
