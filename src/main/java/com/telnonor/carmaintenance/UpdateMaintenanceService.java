package com.telnonor.carmaintenance;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.Variable;

import java.util.Date;
import java.util.List;

/**
 * Brings the open maintenance records and the recurring expenses up to date with today's date and
 * the vehicles' readings. Started by MainNewActivity, once a day by AlarmReceiver, and by
 * MaintenanceDetailActivity with the extras ASSET_ID (vehicle) and BASEDON (reading), which limit
 * the work to that vehicle's records of that reading. Sends UPDATE_MAINTENANCE when a state
 * changed and UPDATE_EXPENSES when expenses were added.
 */
public class UpdateMaintenanceService extends IntentService {
    public static final String UPDATE_MAINTENANCE = "com.telnonor.carmaintenance.UPDATE_MAINTENANCE";
    public static final String UPDATE_EXPENSES = "com.telnonor.carmaintenance.UPDATE_EXPENSES";

    public UpdateMaintenanceService() {
        super("UpdateMaintenanceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DbUtils.initDatabase(getApplicationContext());
        long now = new Date().getTime();

        List<Maintenance> maintenances = (intent != null && intent.hasExtra("ASSET_ID"))
                ? DbUtils.queryMaintenanceByBasedOn(intent.getLongExtra("ASSET_ID", -1L), intent.getLongExtra("BASEDON", 0L), true)
                : DbUtils.getAll(Maintenance.class, true);
        boolean maintenanceChanged = false;
        for (Maintenance m : maintenances) {
            maintenanceChanged |= updateState(m, now);
        }
        boolean expensesAdded = addDueExpenses(now);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        if (maintenanceChanged)
            broadcastManager.sendBroadcast(new Intent(UPDATE_MAINTENANCE));
        if (expensesAdded)
            broadcastManager.sendBroadcast(new Intent(UPDATE_EXPENSES));
    }

    /**
     * The rule of MaintenanceDetailActivity.computeStatus: overdue (3) once the reading or date has
     * reached the stop value, notification (2) once it has reached the threshold before it, else
     * new (0). Keeps the reading's counters of overdue and notified records in step, as
     * MaintenanceDetailActivity.updateStatus does. Returns true when the state changed.
     */
    static boolean updateState(Maintenance m, long now) {
        int basedOn = m.getBasedOn();
        long current = basedOn != 0 ? DbUtils.getVariableValue(m.getVehicleId(), basedOn) : now;
        long thresholdActual = basedOn != 0 ? m.getStopValue() - m.getNotificationThreshold()
                : MaintenanceUtils.addEncodedPeriod(m.getNotificationThreshold(), m.getStopValue());
        int state = current >= m.getStopValue() ? MaintenanceListAdapter.STATUS_OVERDUE
                : current >= thresholdActual ? MaintenanceListAdapter.STATUS_NOTIFICATION : 0;
        int oldState = m.getState();
        if (state == oldState)
            return false;

        Variable var = DbUtils.findVariable(m.getVehicleId(), basedOn);
        if (var != null) {
            if (state == MaintenanceListAdapter.STATUS_OVERDUE)
                var.addToOverdues(1);
            else if (state == MaintenanceListAdapter.STATUS_NOTIFICATION)
                var.addToNotifications(1);
            if (oldState == MaintenanceListAdapter.STATUS_OVERDUE)
                var.addToOverdues(-1);
            else if (oldState == MaintenanceListAdapter.STATUS_NOTIFICATION)
                var.addToNotifications(-1);
            DbUtils.saveVariable(var);
        }
        m.setState(state);
        DbUtils.saveMaintenance(m);
        return true;
    }

    /**
     * A recurring expense keeps its packed period in cycle and the date its next occurrence falls
     * due in lastDate (VExpenseDetailFragment), one period after its own date. The open recurring
     * row is always the latest occurrence: when the next one falls due, the row moves on to that
     * date (lastDate one period later) and leaves a one-time expense of its old date behind, so a
     * later save of the row sets lastDate right. Returns true when one was added.
     */
    static boolean addDueExpenses(long now) {
        boolean added = false;
        List<Expense> expenses = DbUtils.getOpenExpenses(now);
        for (Expense recurring : expenses) {
            long due = recurring.getLastDate().getTime();
            while (due <= now) {
                long next = MaintenanceUtils.addEncodedPeriod(-recurring.getCycle(), due);
                if (next <= due)
                    break;  // a period of length 0 never falls due again
                DbUtils.insertExpense(new Expense(null, recurring.getNote(), recurring.getDate(), recurring.getDate(), 0L,
                        0x4000, recurring.getValue(), recurring.getVehicleId(),
                        recurring.getExpenseCategoryId(), recurring.getPaymentInfoId(), null));
                recurring.setDate(new Date(due));
                due = next;
                added = true;
            }
            recurring.setLastDate(new Date(due));
            DbUtils.insertExpense(recurring);
        }
        return added;
    }
}
