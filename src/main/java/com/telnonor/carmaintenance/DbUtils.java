/*
 * Wraps one greenDAO-backed SQLite database for the app. initDatabase opens it once under a lock
 * and keeps the handle and the DaoMaster in static fields. Most other methods reach the tables
 * through getDaoSession, or through the shared handle for raw cursors, so initDatabase must run
 * before them. Lookup, existence, save and delete helpers pick a DAO by comparing the entity
 * class, and the query builders treat -1 or a null date as "no filter". The statistics methods
 * feed queryExpenses or queryMaintenance results into per-item sums, divide each by a grand total,
 * and the format methods render matching HTML header and row cells.
 */
package com.telnonor.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Pair;

import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.CurrencyDao;
import com.telnonor.carmaintenance.dao.DaoMaster;
import com.telnonor.carmaintenance.dao.DaoSession;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.ExpenseCategoryDao;
import com.telnonor.carmaintenance.dao.ExpenseDao;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.MaintenanceCategoryDao;
import com.telnonor.carmaintenance.dao.MaintenanceDao;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.PaymentInfoDao;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VariableDao;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.carmaintenance.dao.VehicleInfoDao;
import com.telnonor.navigation.TupleStr2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {
    /**
     * File name of the live database, passed to the open helper and appended to databasePath by
     * getDatabasePath, so the helper and resetDatabase act on the same file.
     */
    private static String databaseName = "notes-db";
    private static String encryptedDatabaseName = "notes-db-enc";
    /**
     * Directory ending in "/databases/", set only by initDatabase; it stays null until that first
     * call.
     */
    private static String databasePath;
    /**
     * Factory for DAO sessions, rebuilt on every open so it always wraps the current database
     * handle.
     */
    private static DaoMaster daoMaster;

    /**
     * Shared handle used by queryCursor and getDatabase; it is null before initDatabase and for a
     * moment inside resetDatabase.
     */
    private static SQLiteDatabase database;
    /**
     * Monitor that serializes opening and resetting. resetDatabase calls initDatabase while
     * holding it, which works because Java monitors are reentrant.
     */
    private static Object lock = new Object();

    /**
     * These labels are read from resources when the class is first loaded, so App.getInstance()
     * must already return a live instance at that point. They feed the maintenance and expense
     * table headers.
     */
    static final String repDate = App.getInstance().getResources().getString(R.string.rep_date);
    static final String repValue = App.getInstance().getResources().getString(R.string.rep_value);
    static final String repNote = App.getInstance().getResources().getString(R.string.rep_note);
    static final String hasPayment = App.getInstance().getResources().getString(R.string.has_payment);
    static final String isCyclical = App.getInstance().getResources().getString(R.string.is_cyclical);
    static final String forMaint = App.getInstance().getResources().getString(R.string.for_maint);
    static final String repVehicle = App.getInstance().getResources().getString(R.string.rep_vehicle);
    static final String expenseCategory = App.getInstance().getResources().getString(R.string.expense_category);
    static final String maintenanceCategory = App.getInstance().getResources().getString(R.string.maintenance_category);
    static final String paymentInfoName = App.getInstance().getResources().getString(R.string.paymentinfo_name);
    static final String procDue = App.getInstance().getResources().getString(R.string.proc_due);
    static final String repeatEvery = App.getInstance().getResources().getString(R.string.repeat_every);
    static final String expenseValue = App.getInstance().getResources().getString(R.string.expense_value);
    static final String expenseShotFileName = App.getInstance().getResources().getString(R.string.expense_shot_file_name);
    static final String repState = App.getInstance().getResources().getString(R.string.rep_state);
    static final String repBasedOn = App.getInstance().getResources().getString(R.string.rep_based_on);
    static final String repStopVal = App.getInstance().getResources().getString(R.string.rep_stop_val);
    static final String repNotifVal = App.getInstance().getResources().getString(R.string.rep_notif_val);

    /**
     * Opens the database only when no handle exists yet, so repeated calls are cheap. After
     * resetDatabase clears the handle, the next call reopens the file and replaces daoMaster.
     */
    public static void initDatabase(Context ctx) {

        synchronized (lock) {
            if (null == database) {
                // Anonymous helper for the file named by databaseName with the default cursor
                // factory; onUpgrade is overridden so a schema bump leaves existing tables in
                // place.
                DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(ctx,
                        databaseName, null) {
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // keeps the stored rows: only tables that a newer schema adds are created
                        DaoMaster.createAllTables(db, true);
                    }
                };
                if (helper != null) {
                    // getWritableDatabase creates or upgrades the file if needed, and the
                    // DaoMaster built on it serves every later getDaoSession call.
                    database = helper.getWritableDatabase();
                    daoMaster = new DaoMaster(database);
                }
                // From JELLY_BEAN_MR1 on, the directory comes from the app's dataDir; older
                // releases build it from the package name. Both end in "/databases/", so
                // getDatabasePath gives ".../databases/notes-db".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    databasePath = ctx.getApplicationInfo().dataDir + "/databases/";
                } else {
                    databasePath = "/data/data/" + ctx.getPackageName()
                            + "/databases/";
                }
            }
        }
    }

    /**
     * Each call creates a fresh session, so entities loaded by separate calls belong to separate
     * sessions. daoMaster is null until initDatabase has run.
     */
    public static DaoSession getDaoSession() {
        return daoMaster.newSession();
    }

    /**
     * Builds "maker type - plate"; for maker "A", type "B" and plate "C" the label is "A B - C". A
     * null vehicle gives an empty string.
     */
    static String formatVehicleName(VehicleInfo vi) {
        if (null != vi)
            return String.format("%s %s - %s",
                    vi.getMaker(), vi.getType(), vi.getLicensePlate());
        else
            return "";
    }

    /**
     * Counts rows in the table that matches tClass. Any class not listed, including Variable,
     * falls through and reports 0.
     */
    public static <T> long countEntities(final Class<T> tClass) {
        long cnt = 0;
        if (tClass == VehicleInfo.class) {
            VehicleInfoDao vdao = getDaoSession().getVehicleInfoDao();
            if (vdao != null)
                cnt = vdao.count();
        } else if (tClass == Currency.class) {
            CurrencyDao cdao = getDaoSession().getCurrencyDao();
            if (cdao != null)
                cnt = cdao.count();
        } else if (tClass == PaymentInfo.class) {
            PaymentInfoDao pdao = getDaoSession().getPaymentInfoDao();
            if (pdao != null)
                cnt = pdao.count();
        } else if (tClass == Maintenance.class) {
            MaintenanceDao mdao = getDaoSession().getMaintenanceDao();
            if (mdao != null)
                cnt = mdao.count();
        } else if (tClass == Expense.class) {
            ExpenseDao edao = getDaoSession().getExpenseDao();
            if (edao != null)
                cnt = edao.count();
        }else if (tClass == ExpenseCategory.class) {
            ExpenseCategoryDao edao = getDaoSession().getExpenseCategoryDao();
            if (edao != null)
                cnt = edao.count();
        }
        else if (tClass == MaintenanceCategory.class) {
            MaintenanceCategoryDao edao = getDaoSession().getMaintenanceCategoryDao();
            if (edao != null)
                cnt = edao.count();
        }
        return cnt;
    }
    /**
     * Only VehicleInfo and Currency are handled; any other class, or an empty table, returns null.
     * With no ordering clause, "first" is whichever row the database returns first under limit(1).
     */
    public static <T> T getFirstEntity(final Class<T> tClass) {
        T entity = null;
        if (tClass == VehicleInfo.class) {
            VehicleInfoDao vdao = getDaoSession().getVehicleInfoDao();
            if (vdao != null) {
                List<VehicleInfo> vis = vdao.queryBuilder().limit(1).list();
                if (vis != null && !vis.isEmpty()) {
                    entity = (T) vis.get(0);
                }
            }
        } else if (tClass == Currency.class) {
            CurrencyDao cdao = getDaoSession().getCurrencyDao();
            if (cdao != null) {
                List<Currency> vis = cdao.queryBuilder().limit(1).list();
                if (vis != null && !vis.isEmpty()) {
                    entity = (T) vis.get(0);
                }
            }
        }
        return entity;
    }

    /**
     * The name must exist: list().get(0) throws IndexOutOfBoundsException when no currency has
     * that name. With duplicate names, the first row returned wins.
     */
    public static long getCurrencyId(String currencyName) {
        return ((Currency)getDaoSession().getCurrencyDao().queryBuilder().where(CurrencyDao.Properties.Name.eq(currencyName)).list().get(0)).getId();
    }
    /**
     * Same contract as getCurrencyId: the category name must exist, or get(0) throws.
     */
    public static long getExpenseCategoryId(String categoryName) {
        return ((ExpenseCategory)getDaoSession().getExpenseCategoryDao().queryBuilder().where(ExpenseCategoryDao.Properties.Name.eq(categoryName)).list().get(0)).getId();
    }

    /**
     * The preference is stored as a string and read as a long, with -1 meaning unset. When unset,
     * the first currency row becomes the preference and is written back, so later calls skip the
     * lookup. With no currencies at all, the result stays -1 and nothing is stored.
     */
    public static long getPreferredCurrencyId() {
        long retVal = MaintenanceUtils.getLongFromStringPref(App.getInstance(), "prefCurrency", -1);
        if(retVal == -1) {
            Currency c = getFirstEntity(Currency.class);
            if (c != null) {
                MaintenanceUtils.putStringPref(App.getInstance(), "prefCurrency", String.valueOf(c.getId()));
            }
            retVal = (c == null ? -1 : c.getId());
        }
        return retVal;
    }

    public static String getPreferredCurrencyName() {
        // Uses the same "prefCurrency" key and -1 sentinel as getPreferredCurrencyId, so whichever
        // of the two runs first fixes the stored default.
        long currencyId = MaintenanceUtils.getLongFromStringPref(App.getInstance(), "prefCurrency", -1);
        String name;
        if(currencyId == -1) {
            Currency c = DbUtils.getFirstEntity(Currency.class);
            if (c != null) {
                MaintenanceUtils.putStringPref(App.getInstance(), "prefCurrency", String.valueOf(c.getId()));
            }
            // With no currency rows, the name falls back to an empty string.
            name = c != null ? c.getName() : "";
        } else {
            name = DbUtils.findById(Currency.class, currencyId).getName();
        }
        return name;
    }

    /**
     * Builds (id, label) pairs for pickers, using the support-library Pair type. Vehicles are
     * labelled through formatVehicleName; other classes use their name. An unknown class or an
     * empty table yields an empty list, never null.
     */
    public static ArrayList<android.support.v4.util.Pair<Long, String>> getIdNameList(final Class<?> clazz) {
        ArrayList<android.support.v4.util.Pair<Long, String>> vehicles = new ArrayList();
        if (clazz == Currency.class) {
            CurrencyDao currencyDao = getDaoSession().getCurrencyDao();
            if (null == currencyDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseCategoryDao)");
            }
            ArrayList<Currency> categories =
                    (ArrayList<Currency>)currencyDao.queryBuilder().list();
            if (null != categories) {
                for (Currency cat :
                        categories) {
                    vehicles.add(android.support.v4.util.Pair.create(
                            cat.getId(), cat.getName()));
                }
            }
        } else if (clazz == ExpenseCategory.class) {
            ExpenseCategoryDao expenseCategoryDao = getDaoSession().getExpenseCategoryDao();
            if (null == expenseCategoryDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseCategoryDao)");
            }
            ArrayList<ExpenseCategory> categories =
                    (ArrayList<ExpenseCategory>)expenseCategoryDao.queryBuilder().list();
            if (null != categories) {
                for (ExpenseCategory cat :
                        categories) {
                    vehicles.add(android.support.v4.util.Pair.create(
                            cat.getId(), cat.getName()));
                }
            }

        }else if (clazz == VehicleInfo.class) {
            VehicleInfoDao vehicleInfoDao = getDaoSession().getVehicleInfoDao();
            if (null == vehicleInfoDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (VehicleInfoDao)");
            }
            ArrayList<VehicleInfo> vehiclesQuery =
                    (ArrayList<VehicleInfo>)vehicleInfoDao.queryBuilder().list();
            if (null != vehiclesQuery) {
                for (VehicleInfo vi :
                        vehiclesQuery) {
                    // Vehicle labels include the type, e.g. "A B - C", unlike getIdNamePairs,
                    // which shows only "A - C".
                    vehicles.add(android.support.v4.util.Pair.create(
                            vi.getId(), formatVehicleName(vi)));
                }
            }
        }else if (clazz == MaintenanceCategory.class) {
            MaintenanceCategoryDao mcDao = getDaoSession().getMaintenanceCategoryDao();
            if (null == mcDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (MaintenanceCategoryDao)");
            }
            ArrayList<MaintenanceCategory> mcQuery =
                    (ArrayList<MaintenanceCategory>)mcDao.queryBuilder().list();
            if (null != mcQuery) {
                for (MaintenanceCategory mc :
                        mcQuery) {
                    vehicles.add(android.support.v4.util.Pair.create(mc.getId(), mc.getName()));
                }
            }
        }

        return vehicles;
    }

    /**
     * Pairs each expense category name with its colour widened to a Long. Any other class returns
     * an empty list.
     */
    public static ArrayList<android.support.v4.util.Pair<String, Long>> getNameColorList(final Class<?> clazz) {
        ArrayList<android.support.v4.util.Pair<String, Long>> categoryColors = new ArrayList();
        if (clazz == ExpenseCategory.class) {
            ExpenseCategoryDao expenseCategoryDao = getDaoSession().getExpenseCategoryDao();
            if (null == expenseCategoryDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseCategoryDao)");
            }
            ArrayList<ExpenseCategory> categories =
                    (ArrayList<ExpenseCategory>)expenseCategoryDao.queryBuilder().list();
            if (null != categories) {
                for (ExpenseCategory cat :
                        categories) {
                    categoryColors.add(android.support.v4.util.Pair.create(
                            cat.getName(), Long.valueOf(cat.getColor())));
                }
            }
        }

        return categoryColors;
    }

    /**
     * Returns every row of the given table. Asc changes nothing except for Maintenance, where it
     * picks open versus closed rows. Classes not listed return null rather than an empty list.
     */
    public static <T> ArrayList<T> getAll(final Class<T> clazz, final boolean asc) {
        ArrayList<T> retval = null;

        if (clazz == Currency.class) {
            CurrencyDao dao = getDaoSession().getCurrencyDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (CurrencyDao)");
            }
            retval = (ArrayList<T>)dao.queryBuilder().list();
        } else if (clazz == VehicleInfo.class) {
            VehicleInfoDao dao = getDaoSession().getVehicleInfoDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (VehicleInfoDao)");
            }
            retval = (ArrayList<T>)dao.queryBuilder().list();

        } else if (clazz == Maintenance.class) {
            MaintenanceDao dao = getDaoSession().getMaintenanceDao();
            if (null == dao) {
                throw new IllegalArgumentException("GreenDAO EXCEPTION (MaintenanceDao)");
            }
            // Asc true gives records whose State is below STATUS_CLOSED, oldest created first.
            // False gives only records whose State equals STATUS_CLOSED, ordered by closing date.
            if(asc ) {
                retval = (ArrayList<T>) dao.queryBuilder().
                        where(MaintenanceDao.Properties.State.lt(MaintenanceListAdapter.STATUS_CLOSED)).
                        orderAsc(MaintenanceDao.Properties.Created).list();
            }
            else {
                retval = (ArrayList<T>) dao.queryBuilder().
                        where(MaintenanceDao.Properties.State.eq(MaintenanceListAdapter.STATUS_CLOSED)).
                        orderAsc(MaintenanceDao.Properties.Closed).list();
            }
        }
        else if (clazz == PaymentInfo.class) {
            PaymentInfoDao dao = getDaoSession().getPaymentInfoDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (PaymentInfoDao)");
            }
            // Ordering by Id keeps the list in insertion order of keys, so the statistics loops
            // that read this list build rows in a stable order.
            retval = (ArrayList<T>)dao.queryBuilder().orderAsc(PaymentInfoDao.Properties.Id).list();
        }
        else if (clazz == MaintenanceCategory.class) {
            MaintenanceCategoryDao dao = getDaoSession().getMaintenanceCategoryDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (MaintenanceCategoryDao)");
            }
            retval = (ArrayList<T>)dao.queryBuilder().orderAsc(MaintenanceCategoryDao.Properties.Id).list();
        }
        else if (clazz == Expense.class) {
            ExpenseDao dao = getDaoSession().getExpenseDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseDao)");
            }
            // Expenses are ordered by their Date column rather than by id.
            retval = (ArrayList<T>)dao.queryBuilder().orderAsc(ExpenseDao.Properties.Date).list();
        }
        else if (clazz == Variable.class) {
            VariableDao dao = getDaoSession().getVariableDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (VariableDao)");
            }
            retval = (ArrayList<T>)dao.queryBuilder().orderAsc(VariableDao.Properties.Id).list();
        }
        else if (clazz == ExpenseCategory.class) {
            ExpenseCategoryDao dao = getDaoSession().getExpenseCategoryDao();
            if (null == dao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseCategoryDao)");
            }
            retval = (ArrayList<T>)dao.queryBuilder().orderAsc(ExpenseCategoryDao.Properties.Id).list();
        }

        return retval;
    }

    /**
     * Each argument adds one condition, and greenDAO combines where calls with AND. The id and
     * state filters are skipped when given -1, and the date range is applied only when both ends
     * are non-null. Returns null only when the DAO is missing.
     */
    static public ArrayList<Maintenance> queryMaintenance(final boolean byCreated,
                                            final long vehicleId, final long basedOnId, final long categoryId,
                                            final int state, final Date start, final Date end) {
        ArrayList<Maintenance> queryResults = null;
        MaintenanceDao dao = getDaoSession().getMaintenanceDao();
        if (null != dao) {
            QueryBuilder<Maintenance> queryBuilder = dao.queryBuilder();

            // ByCreated selects records not yet closed (Closed is NULL); otherwise only records
            // with a closing date are returned.
            if(byCreated)
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.Closed.isNull());
            else {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.Closed.isNotNull());
            }

            if(vehicleId != -1L) {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.VehicleId.eq(vehicleId));
            }

            if(basedOnId != -1L) {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.BasedOn.eq(basedOnId));
            }

            if(categoryId != -1L) {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.MaintenanceCategoryId.eq(categoryId));
            }

            if(state != -1) {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.State.eq(state));
            }

            // Both bounds are inclusive on Created. For start = 1 March and end = 31 March, a
            // record created at exactly either instant is included, while one created with start
            // set and end null is not filtered by date at all.
            if(start != null && end != null) {
                queryBuilder = queryBuilder.where(MaintenanceDao.Properties.Created.ge(start)).
                        where(MaintenanceDao.Properties.Created.le(end));
            }

            // Results are ordered by Id whatever the filters were.
            queryResults = (ArrayList<Maintenance>)
                    queryBuilder.orderAsc(
                            MaintenanceDao.Properties.Id).list();
        }
        return queryResults;
    }
    /**
     * Filters expenses with -1 meaning "any" and an inclusive Date range when both dates are
     * given, sorted by Date. Payment and currency filters are turned into a set of payment-info
     * ids first, because expenses reach a currency only through their payment info.
     */
    static public ArrayList<Expense> queryExpenses(final long vehicleId, final long categoryId, final long paymentInfoId,
                                                        final long currencyId, final Date start, final Date end) {
        ArrayList<Expense> queryResults = null;
        ExpenseDao dao = getDaoSession().getExpenseDao();
        if (null != dao) {
            QueryBuilder<Expense> queryBuilder = dao.queryBuilder();

            if(vehicleId != -1L) {
                queryBuilder = queryBuilder.where(ExpenseDao.Properties.VehicleId.eq(vehicleId));
            }

            if(categoryId != -1L) {
                queryBuilder = queryBuilder.where(ExpenseDao.Properties.ExpenseCategoryId.eq(categoryId));
            }

            // When either filter is set, the matching payment-info ids are gathered. If none
            // match, null is returned at once, so callers must treat null as "no expenses" rather
            // than as an error.
            if(paymentInfoId != -1L || currencyId != -1L) {
                ArrayList<Long> paymentInfoIds = getPaymentInfoIds(paymentInfoId, currencyId);
                if(paymentInfoIds == null)
                    return null;
                // For example, currencyId 3 owned by payment infos 1 and 4 becomes PaymentInfoId
                // IN (1, 4); with paymentInfoId 4 as well, only (4) remains.
                queryBuilder = queryBuilder.where(ExpenseDao.Properties.PaymentInfoId.in(paymentInfoIds));
            }

            if(start != null && end != null) {
                queryBuilder = queryBuilder.where(ExpenseDao.Properties.Date.ge(start)).
                        where(ExpenseDao.Properties.Date.le(end));
            }

            queryResults = (ArrayList<Expense>)
                    queryBuilder.orderAsc(
                            ExpenseDao.Properties.Date).list();
        }
        return queryResults;
    }

    /**
     * Totals one expense category's values within the filters. Returns null only when the category
     * id does not exist, and an all-zero tuple that still carries the name and colour when nothing
     * matches. The share is left at zero here; getExpenseCategoryStats fills it in afterwards.
     */
    static public TupleStr2 getCategoryStats(final long vehicleId,
                                         final long categoryId, final long currencyId, final Date start, final Date end){
        final ExpenseCategory expenseCategory = findById(ExpenseCategory.class, categoryId);
        if (expenseCategory == null)
            return null;

        final ArrayList<Expense> expenses = queryExpenses(vehicleId, categoryId,
                -1L, currencyId, start, end);
        if(expenses == null || expenses.isEmpty()) {
            return new TupleStr2(expenseCategory.getName(), 0f, 0f, 0, (int)expenseCategory.getColor());
        }

        float categoryTotal = 0f;
        int count = 0;
        // Values are summed as floats, so three expenses of 10.5, 20 and 4.25 give amount 34.75
        // and count 3.
        for(Expense expense : expenses) {
            categoryTotal += expense.getValue();
            count++;
        }

        return new TupleStr2(expenseCategory.getName(), categoryTotal, 0f, count, (int)expenseCategory.getColor());
    }

    /**
     * VehicleId is unboxed with longValue, so it must be non-null; pass -1 for all vehicles. One
     * getCategoryStats call runs per category, so a table with N categories costs N expense
     * queries.
     */
    static public ArrayList<TupleStr2> getExpenseCategoryStats(Long vehicleId, long currencyId, final Date start, final Date end) {
        List<ExpenseCategory> categoryList = DbUtils.getAll(ExpenseCategory.class, true);
        ArrayList<TupleStr2> categoryStats = new ArrayList<>();

        float total = 0;
        for(ExpenseCategory category : categoryList) {
            TupleStr2 singleCatStats = getCategoryStats(vehicleId.longValue(), category.getId(), currencyId, start, end);
            // The total includes every category, even those dropped below.
            total += singleCatStats != null ? singleCatStats.amount : 0;
            // Amounts of 0.02 or less are left out of the rows but stay in the total. For amounts
            // 50, 0.01 and 150, the total is 200.01 and the two kept rows get shares of about 0.25
            // and 0.75.
            if (singleCatStats != null && singleCatStats.amount > 0.02f) {
                categoryStats.add(singleCatStats);
            }
        }

        //arrange percent list based on total
        for(TupleStr2 p : categoryStats) {
            // The share is stored as a fraction of 1; formatStatsRow multiplies it by 100 for
            // display.
            p.percent = p.amount / total;
        }
        return categoryStats;
    }

    /**
     * Sums the costs of one maintenance category's records that have a closing date and a State
     * equal to 4, within the optional Created range. Returns null for category -1 or when nothing
     * matches.
     */
    static public Pair<Float, Integer> sumMaintenanceCosts(final long vehicleId, final long categoryId,
                                         final Date start, final Date end) {
        if(-1L == categoryId)
            return null;

        final ArrayList<Maintenance> maintenanceList = queryMaintenance(
                false, vehicleId, -1L,
                categoryId, 4, start, end);
        if(maintenanceList == null || maintenanceList.isEmpty())
            return null;

        float sum = 0;
        int count = 0;
        // Count covers every matched record, even one without a cost. Records with expenses of 20,
        // none and -5 give sum 20 and count 3, because missing and non-positive values add zero.
        for(Maintenance m : maintenanceList) {
            final Expense expense = m.getExpense();
            sum += (expense != null && expense.getValue() > 0) ? expense.getValue() : 0f;
            count++;
        }

        return new Pair<>(sum, count);
    }

    /**
     * Sums expenses paid through one payment info, across all categories and currencies. Returns
     * null for id -1 or when nothing matches, so callers can skip that item.
     */
    static public Pair<Float, Integer> sumPaymentExpenses(final long vehicleId, final long paymentInfoId,
                                                      final Date start, final Date end) {
        if(-1L == paymentInfoId)
            return null;

        final ArrayList<Expense> expenseList = queryExpenses(vehicleId, -1L,
                paymentInfoId, -1L, start, end);
        if(expenseList == null || expenseList.isEmpty())
            return null;

        float sum = 0;
        int count = 0;
        for(Expense e: expenseList) {
            sum += e.getValue();
            count++;
        }

        return new Pair<>(sum, count);
    }

    /**
     * Sums expenses whose payment info uses the given currency. Returns null for id -1, when no
     * payment info uses the currency, or when no expense matches.
     */
    static public Pair<Float, Integer> sumCurrencyExpenses(final long vehicleId, final long currencyId,
                                                          final Date start, final Date end) {
        if(-1L == currencyId)
            return null;

        ArrayList<Expense> expenseList = queryExpenses(vehicleId, -1L,
                -1L, currencyId, start, end);
        if(expenseList == null || expenseList.isEmpty())
            return null;

        float sum = 0;
        int count = 0;
        for(Expense e: expenseList) {
            sum += e.getValue();
            count++;
        }

        return new Pair<>(sum, count);
    }

    /**
     * Builds one row per maintenance category that has at least one matching record, then sets
     * each share against the total of all rows. The extra constructor fields are passed as 0, so
     * these rows carry no colour.
     */
    static public ArrayList<TupleStr2> getMaintenanceCategoryStats(final long vehicleId, final Date start, final Date end) {
        List<MaintenanceCategory> categories = DbUtils.getAll(MaintenanceCategory.class, true);
        ArrayList<TupleStr2> categoryData = new ArrayList<>();

        float total = 0;
        for(MaintenanceCategory mc : categories) {
            Pair<Float, Integer> sc = DbUtils.sumMaintenanceCosts(vehicleId, mc.getId(), start, end);
            // Here a category only contributes when sumMaintenanceCosts returned a pair, so the
            // total equals the sum of the kept rows.
            total += (sc != null ? sc.first : 0f);
            if(sc != null)
                categoryData.add(new TupleStr2(mc.getName(), sc.first, 0, sc.second, 0));
        }
        //arrange percent list based on total
        for(TupleStr2 p : categoryData) {
            p.percent = total > 0 ? p.amount / total : 0; // closed records without costs sum to 0
        }

        return categoryData;
    }

    /**
     * Builds one row per payment info that has matching expenses, in Id order, with shares against
     * the sum of all rows.
     */
    static public ArrayList<TupleStr2> getPaymentStats(final long vehicleId, final Date start, final Date end) {
        List<PaymentInfo> categories = DbUtils.getAll(PaymentInfo.class, true);
        ArrayList<TupleStr2> categoryData = new ArrayList<>();

        float total = 0f;
        for(PaymentInfo mc : categories) {
            Pair<Float, Integer> sc = DbUtils.sumPaymentExpenses(vehicleId, mc.getId(), start, end);
            total += (sc != null ? sc.first : 0f);
            if(sc != null)
                categoryData.add(new TupleStr2(mc.getName(), sc.first, 0, sc.second, 0));
        }
        //arrange percent list based on total
        for(TupleStr2 p : categoryData) {
            p.percent = p.amount / total;
        }

        return categoryData;
    }

    /**
     * Builds one row per currency with matching expenses. Values in different currencies are
     * summed into one total for the shares; no conversion is applied.
     */
    static public ArrayList<TupleStr2> getCurrencyStats(final long vehicleId, final Date start, final Date end) {
        List<Currency> categories = DbUtils.getAll(Currency.class, true);
        ArrayList<TupleStr2> categoryData = new ArrayList<>();

        float total = 0;
        for(Currency c : categories) {
            Pair<Float, Integer> sc = DbUtils.sumCurrencyExpenses(vehicleId, c.getId(), start, end);
            total += (sc != null ? sc.first : 0);
            if(sc != null)
                categoryData.add(new TupleStr2(c.getName(), sc.first, 0, sc.second, 0));
        }
        //arrange percent list based on total
        for(TupleStr2 p : categoryData) {
            p.percent = p.amount / total;
        }

        return categoryData;
    }

    /**
     * Today is epoch milliseconds and is compared inclusively with Closed_date. Only expenses with
     * State below 16383 and a non-zero Cycle_value are returned, with no ordering applied; the
     * result is null only when the DAO is missing.
     */
    static public List<Expense> getOpenExpenses(long today) {
        List<Expense> queryResults = null;
        ExpenseDao dao = getDaoSession().getExpenseDao();
        if (null != dao) {
            queryResults =
                    dao.queryBuilder().
                            where(ExpenseDao.Properties.State.lt(16383)).
                            where(ExpenseDao.Properties.Closed_date.le(new Date(today))).
                            where(ExpenseDao.Properties.Cycle_value.notEq(0)).list();
            }

        return queryResults;
    }

    /**
     * With restrictToVehicle, it returns the vehicle's records for that basis whose State is below
     * STATUS_CLOSED. Otherwise it returns closed records for that basis across all vehicles, and
     * vehicleId is ignored. Both branches order by Created.
     */
    static public List<Maintenance> queryMaintenanceByBasedOn(final long vehicleId,
                                                                    final long basedOnId,
                                                                    final boolean restrictToVehicle) {
        MaintenanceDao dao = getDaoSession().getMaintenanceDao();
        List<Maintenance> queryResults = null;
        if (null != dao) {
            if(restrictToVehicle)
                queryResults = dao.queryBuilder().
                        where(MaintenanceDao.Properties.VehicleId.eq(vehicleId)).
                        where(MaintenanceDao.Properties.State.lt(MaintenanceListAdapter.STATUS_CLOSED)).
                        where(MaintenanceDao.Properties.BasedOn.eq(basedOnId)).
                        orderAsc(MaintenanceDao.Properties.Created).list();
            else
                queryResults = dao.queryBuilder().
                        where(MaintenanceDao.Properties.State.eq(MaintenanceListAdapter.STATUS_CLOSED)).
                        where(MaintenanceDao.Properties.BasedOn.eq(basedOnId)).
                        orderAsc(MaintenanceDao.Properties.Created).list();
        }

        return queryResults;
    }

    /**
     * Runs a raw query for every column of the DAO's table, with no selection or ordering, on the
     * shared handle. The caller owns the returned Cursor and must close it; the database must be
     * open.
     */
    static public Cursor queryCursor(AbstractDao<?, ?> dao) {
        String table = dao.getTablename();
        String[] columns = dao.getAllColumns();
        Cursor retCursor = database.query(table, columns,
                null, null, null,
                null, null);

        return retCursor;
    }

    /**
     * Exposes the shared handle, which is null before initDatabase and can be replaced by
     * resetDatabase, so callers should not keep it across a reset.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Looks up one row by primary key for seven entity classes and returns null when no row
     * matches or the class is not handled. The checks are separate if blocks rather than else-if,
     * but each compares against a different class, so at most one of them runs.
     */
    public static<T> T findById(final Class<T> tClass, final long id) {
        T retEntity = null;
        if(tClass == Maintenance.class) {
            MaintenanceDao dao = getDaoSession().getMaintenanceDao();
            if(null != dao) {
                List<Maintenance> dbEntity = dao.queryBuilder().
                        where(MaintenanceDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == Currency.class) {
            CurrencyDao dao = getDaoSession().getCurrencyDao();
            if(null != dao) {
                List<Currency> dbEntity = dao.queryBuilder().
                        where(CurrencyDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == ExpenseCategory.class) {
            ExpenseCategoryDao dao = getDaoSession().getExpenseCategoryDao();
            if(null != dao) {
                List<ExpenseCategory> dbEntity = dao.queryBuilder().
                        where(ExpenseCategoryDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == MaintenanceCategory.class) {
            MaintenanceCategoryDao dao = getDaoSession().getMaintenanceCategoryDao();
            if(null != dao) {
                List<MaintenanceCategory> dbEntity = dao.queryBuilder().
                        where(MaintenanceCategoryDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == PaymentInfo.class) {
            PaymentInfoDao dao = getDaoSession().getPaymentInfoDao();
            if(null != dao) {
                List<PaymentInfo> dbEntity = dao.queryBuilder().
                        where(PaymentInfoDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == VehicleInfo.class) {
            VehicleInfoDao dao = getDaoSession().getVehicleInfoDao();
            if(null != dao) {
                List<VehicleInfo> dbEntity = dao.queryBuilder().
                        where(VehicleInfoDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }
        if(tClass == Expense.class) {
            ExpenseDao dao = getDaoSession().getExpenseDao();
            if(null != dao) {
                List<Expense> dbEntity = dao.queryBuilder().
                        where(ExpenseDao.Properties.Id.eq(id)).list();
                if(dbEntity != null && !dbEntity.isEmpty()) {
                    retEntity = (T)dbEntity.get(0);
                }
            }
        }

        return retEntity;
    }
    /**
     *
     * @return Path of the active database
     */
    public static String getDatabasePath() {
        // The result is only a full path after initDatabase has set databasePath; resetDatabase
        // uses it both to delete the file and as the copy target.
        return databasePath + databaseName;
    }

    /**
     * InsertOrReplace overwrites the row with the same primary key or inserts a new one, so save
     * and update share one call.
     */
    public static void saveCurrency(Currency currency) {
        getDaoSession().getCurrencyDao().insertOrReplace(currency);
    }

    /**
     * Behaves exactly like saveCurrency, because insertOrReplace covers both new and existing
     * rows.
     */
    public static void updateCurrency(Currency currency) {
        getDaoSession().getCurrencyDao().insertOrReplace(currency);
    }

    public static void saveMaintenance(Maintenance maintenance) {
        getDaoSession().getMaintenanceDao().insertOrReplace(maintenance);
    }

    public static void saveVariable(Variable v) {
        getDaoSession().getVariableDao().insertOrReplace(v);
    }

    public static void updateVariable(Variable variable) {
        getDaoSession().getVariableDao().insertOrReplace(variable);
    }

    public static void deleteCurrency(long currencyId) {
        // Deletes by key only; currencyInUse can be checked first to see whether payment infos
        // still point at it.
        getDaoSession().getCurrencyDao().deleteByKey(currencyId);
    }

    public static void saveExpenseCategory(ExpenseCategory c) {
        getDaoSession().getExpenseCategoryDao().insertOrReplace(c);
    }

    public static void savePaymentInfo(PaymentInfo c) {
        getDaoSession().getPaymentInfoDao().insertOrReplace(c);
    }

    public static void saveMaintenanceCategory(MaintenanceCategory c) {
        getDaoSession().getMaintenanceCategoryDao().insertOrReplace(c);
    }
    /**
     * Matches on both vehicle and basis and takes the first row. Null means no variable is stored
     * for that pair.
     */
    public static Variable findVariable(long vehicleId, int basedOn) {
        VariableDao dao = getDaoSession().getVariableDao();
        Variable v = null;
        if(null != dao) {
            List<Variable> variables = dao.queryBuilder()
                    .where(VariableDao.Properties.Based_on.eq(basedOn))
                    .where(VariableDao.Properties.VehicleId.eq(vehicleId))
                    .list();
            v = variables != null && !variables.isEmpty() ?
                    variables.get(0) : null;
        }
        return v;
    }
    /**
     * Returns -1 when findVariable finds nothing, otherwise the stored value.
     */
    public static long getVariableValue(long vehicleId, int basedOn) {
        Variable v = findVariable(vehicleId, basedOn);
        return v != null ? v.getValue() : -1;
    }
    public static void deleteMaintenanceCategory(long categoryId) {
        getDaoSession().getMaintenanceCategoryDao().deleteByKey(categoryId);
    }

    /**
     * Returns the row id from insertOrReplace, so callers learn the key given to a new expense.
     */
    public static long insertExpense(Expense expense) {
        return DbUtils.getDaoSession().getExpenseDao().insertOrReplace(expense);
    }

    public static void deleteExpenseCategory(long categoryId) {
        getDaoSession().getExpenseCategoryDao().deleteByKey(categoryId);
    }

    /**
     * Collects the matching expenses first, then deletes them in one transaction, so either all of
     * them go or none do.
     */
    public static void deleteExpensesByPaymentInfo(Long paymentInfoId) {
        ExpenseDao dao = getDaoSession().getExpenseDao();
        List<Expense> expenses = dao.queryBuilder()
                .where(ExpenseDao.Properties.PaymentInfoId.eq(paymentInfoId))
                .list();

        dao.deleteInTx(expenses);
    }

    /**
     * Holds the lock for the whole swap so initDatabase cannot reopen the file halfway. It closes
     * and drops the handle, deletes the current file, copies the backup into the same path, and
     * reopens. The result is true only if both the delete and the copy report success, but the
     * database is reopened either way.
     */
    public static boolean resetDatabase(Context appContext, String backupFilename) {
        synchronized (lock) {
            database.close();
            database = null;
            boolean ret = SQLiteDatabase.deleteDatabase(new File(getDatabasePath()));
            String currentDbFilePath = DbUtils.getDatabasePath();
            // The &= keeps a failed delete visible: a false from deleteDatabase stays false even
            // when the copy succeeds.
            ret &= MaintenanceUtils.copyFile(backupFilename, currentDbFilePath);
            initDatabase(appContext);
            return ret;
        }
    }

    /**
     * Renames only the first row whose name equals oldName; no match leaves everything unchanged.
     * The colour is written only for ExpenseCategory and ignored for the other two classes.
     */
    public static <T> void updateByName(final Class<T> tClass,
                                        final String oldName,
                                        final String newName,
                                        long color) {
        if (tClass == Currency.class) {
            CurrencyDao dao = getDaoSession().getCurrencyDao();
            if (null != dao) {
                List<Currency> currencyList = dao.queryBuilder().
                        where(CurrencyDao.Properties.Name.eq(oldName)).list();
                if (currencyList!= null && !currencyList.isEmpty()) {
                    currencyList.get(0).setName(newName);
                    saveCurrency(currencyList.get(0));
                }
            }
        }
        if (tClass == ExpenseCategory.class) {
            ExpenseCategoryDao dao = getDaoSession().getExpenseCategoryDao();
            if (null != dao) {
                List<ExpenseCategory> ecList = dao.queryBuilder().
                        where(ExpenseCategoryDao.Properties.Name.eq(oldName)).list();
                if (ecList != null && !ecList.isEmpty()) {
                    ecList.get(0).setName(newName);
                    ecList.get(0).setColor(color);
                    saveExpenseCategory(ecList.get(0));
                }
            }
        }
        if (tClass == MaintenanceCategory.class) {
            MaintenanceCategoryDao dao = getDaoSession().getMaintenanceCategoryDao();
            if (null != dao) {
                List<MaintenanceCategory> mcList = dao.queryBuilder().
                        where(MaintenanceCategoryDao.Properties.Name.eq(oldName)).list();
                if (mcList != null && !mcList.isEmpty()) {
                    mcList.get(0).setName(newName);
                    saveMaintenanceCategory(mcList.get(0));
                }
            }
        }
    }

    /**
     * Four columns, matching the four cells formatStatsRow emits in the same order.
     */
    public static String getStatsTableHeader() {
        return String.format(
                "<tr>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "</tr>\n",
                App.getInstance().getResources().getString(R.string.label_name),
                App.getInstance().getResources().getString(R.string.amount),
                App.getInstance().getResources().getString(R.string.percentage),
                App.getInstance().getResources().getString(R.string.count));
    }
    /**
     * Eleven columns whose order must stay aligned with the arguments of formatMaintenanceRow. The
     * procDue column receives the progress percentage.
     */
    public static String getMaintenanceTableHeader() {
        return String.format(
                "<tr>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "</tr>\n",
                repState, maintenanceCategory, procDue, repVehicle, repBasedOn, repStopVal, repNotifVal, isCyclical, repeatEvery, hasPayment, expenseValue);
    }
    /**
     * Nine columns aligned with formatExpenseRow. The last column receives the notes argument of
     * that method.
     */
    public static String getExpenseTableHeader() {
        return String.format(
                "<tr>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "<th>%s</th>" +
                        "</tr>\n",
                repDate, repValue, repNote, isCyclical, forMaint, repVehicle, expenseCategory, paymentInfoName, expenseShotFileName);
    }

    /**
     * The name must exist, otherwise get(0) throws IndexOutOfBoundsException;
     * expenseCategoryExists can be checked first.
     */
    public static ExpenseCategory getExpenseCategoryByName(String name) {
        return (ExpenseCategory) getDaoSession().getExpenseCategoryDao().queryBuilder().
                where(ExpenseCategoryDao.Properties.Name.eq(name)).
                list().get(0);
    }

    /**
     * Same two-step pattern as deleteExpensesByPaymentInfo: collect the vehicle's expenses, then
     * delete them in one transaction.
     */
    public static void deleteExpensesByVehicle(long vehicleId) {
        ExpenseDao dao = getDaoSession().getExpenseDao();
        List<Expense> expenses = dao.queryBuilder()
                .where(ExpenseDao.Properties.VehicleId.eq(vehicleId))
                .list();

        dao.deleteInTx(expenses);
    }

    public static void deleteExpense(long expenseId){
        getDaoSession().getExpenseDao().deleteByKey(expenseId);
    }

    /**
     * Returns 0 when no DAO is available instead of throwing.
     */
    public static long countExpenses() {
        ExpenseDao dao = getDaoSession().getExpenseDao();
        return dao != null ? dao.count() : 0L;
    }

    /**
     * Requires an existing name; with none, get(0) throws, and with duplicates the first returned
     * row's id is used.
     */
    public static long getMaintenanceCategoryId(String maintenanceCategoryName) {
        MaintenanceCategoryDao mcd = getDaoSession().getMaintenanceCategoryDao();
        MaintenanceCategory mc = (MaintenanceCategory)
                mcd.queryBuilder().where(MaintenanceCategoryDao.Properties.Name.eq(maintenanceCategoryName)).list().get(0);
        return mc.getId();
    }

    /**
     * Removes only the vehicle row; the vehicle's expenses, variables and maintenance records are
     * removed by their own deleteXByVehicle methods.
     */
    public static void deleteVehicle(final long vehicleId) {
        getDaoSession().getVehicleInfoDao().deleteByKey(vehicleId);
    }

    public static void deleteVariablesByVehicle(long vehicleId) {
        VariableDao dao = getDaoSession().getVariableDao();
        List<Variable> variables = dao.queryBuilder()
                .where(VariableDao.Properties.VehicleId.eq(vehicleId))
                .list();

        dao.deleteInTx(variables);
    }
    public static void deleteMaintenanceByVehicle(long vehicleId) {
        MaintenanceDao dao = getDaoSession().getMaintenanceDao();
        List<Maintenance> maintenances = dao.queryBuilder()
                .where(MaintenanceDao.Properties.VehicleId.eq(vehicleId))
                .list();

        dao.deleteInTx(maintenances);
    }

    /**
     * A null or empty plate returns false without touching the database; otherwise any row with
     * that exact plate counts.
     */
    public static boolean vehicleExists(String licensePlate) {
        return null == licensePlate || licensePlate.isEmpty() ? false :
        getDaoSession().getVehicleInfoDao().queryBuilder().where(VehicleInfoDao.Properties.License_plate.eq(licensePlate)).count() > 0;
    }

    public static boolean expenseCategoryExists(String name) {
        return getDaoSession().getExpenseCategoryDao().queryBuilder().where(ExpenseCategoryDao.Properties.Name.eq(name)).count() > 0;
    }

    public static boolean maintenanceCategoryExists(String name) {
        return getDaoSession().getMaintenanceCategoryDao().queryBuilder().where(MaintenanceCategoryDao.Properties.Name.eq(name)).count() > 0;
    }

    /**
     * Like vehicleExists, a null or empty name short-circuits to false before querying.
     */
    public static boolean paymentInfoExists(String name) {
        return null == name || name.isEmpty() ? false :
                getDaoSession().getPaymentInfoDao().queryBuilder().where(PaymentInfoDao.Properties.Name.eq(name)).count() > 0;
    }

    /**
     * Matches on the variable's own Id together with its basis, not on a vehicle id.
     */
    public static boolean variableExists(long id, int basedOn) {
        return getDaoSession().getVariableDao().queryBuilder().where(VariableDao.Properties.Id.eq(id))
                .where(VariableDao.Properties.Based_on.eq(basedOn)).count() > 0;
    }

    public static boolean currencyExists(String name) {
        return getDaoSession().getCurrencyDao().queryBuilder().where(CurrencyDao.Properties.Name.eq(name)).count() > 0;
    }

    /**
     * True when any maintenance record, open or closed, refers to the category.
     */
    public static boolean maintenanceCategoryInUse(long mcId) {
        return getDaoSession().getMaintenanceDao().queryBuilder().where(
                MaintenanceDao.Properties.MaintenanceCategoryId.eq(mcId)).
                count() > 0;
    }

    /**
     * Looks only at payment infos, because expenses reach a currency through their payment info.
     */
    public static boolean currencyInUse(long currencyId) {
        return getDaoSession().getPaymentInfoDao().queryBuilder().where(
                PaymentInfoDao.Properties.CurrencyId.eq(currencyId)).
                count() > 0;
    }

    public static long insertVehicle(VehicleInfo vi) {
        return DbUtils.getDaoSession().getVehicleInfoDao().insertOrReplace(vi);
    }

    /**
     * Both ids at -1 select every payment info. Returns null, not an empty list, when nothing
     * matches; queryExpenses relies on that null to return no expenses. For currencyId 3 used by
     * payment infos 1 and 4, the result is [1, 4].
     */
    public static ArrayList<Long> getPaymentInfoIds(long paymentInfoId, long currencyId) {
        PaymentInfoDao pdao = getDaoSession().getPaymentInfoDao();
        ArrayList<Long> paymentInfoIds = null;
        if (pdao != null) {
            QueryBuilder<PaymentInfo> queryBuilder = pdao.queryBuilder();
            if(paymentInfoId != -1) {
                queryBuilder = queryBuilder.where(PaymentInfoDao.Properties.Id.eq(paymentInfoId));
            }
            if(currencyId != -1) {
                queryBuilder = queryBuilder.where(PaymentInfoDao.Properties.CurrencyId.eq(currencyId));
            }
            List<PaymentInfo> paymentInfo = queryBuilder.list();
            if(paymentInfo != null && !paymentInfo.isEmpty()) {
                paymentInfoIds = new ArrayList<>(paymentInfo.size());
                for(PaymentInfo pi : paymentInfo) {
                    paymentInfoIds.add(pi.getId());
                }
            }
        }
        return paymentInfoIds;
    }

    /**
     * Only VehicleInfo is handled; any other class, or an empty vehicle table, gives null.
     */
    public static <T> ArrayList<Long> getVehicleIds(Class<T> aClass) {
        ArrayList<Long> vehicleIds = null;
        if (aClass == VehicleInfo.class) {
            VehicleInfoDao vdao = getDaoSession().getVehicleInfoDao();
            if (null == vdao) {
                throw new IllegalArgumentException("GreenDAO EXCEPTION (VehicleInfoDao)");
            }
            List<VehicleInfo> vil = vdao.queryBuilder().list();
            if (vil != null && !vil.isEmpty()) {
                vehicleIds = new ArrayList<>();
                for (VehicleInfo vi : vil) {
                    vehicleIds.add(vi.getId());
                }
            }
        }
        return vehicleIds;
    }

    /**
     * The expense must have a linked vehicle, category and payment info, since all three are
     * dereferenced. The cells follow getExpenseTableHeader's order, and notes falls back to "-"
     * when null or empty.
     */
    public static String formatExpenseRow(Expense entity, String notes) {
        VehicleInfo vi = entity.getVehicleInfo();
        ExpenseCategory ec = entity.getExpenseCategory();
        PaymentInfo pi = entity.getPaymentInfo();

        return String.format(
                "<tr>" +
                        "<td>%s</td>" +
                        "<td>%.2f</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "</tr>\n",
                entity.getLastDate() != null ? MaintenanceUtils.formatMonthDay(entity.getLastDate()) : getResourceString(R.string.not_closed),
                entity.getValue(),
                entity.getNote(),
                entity.getCycle() != null && entity.getCycle() != 0 ? getResourceString(R.string.yes) : getResourceString(R.string.no),
                (entity.getFlags() & 0x8000) != 0 ?
                        getResourceString(R.string.yes) : getResourceString(R.string.no),
                vi.getMaker() + " - " + vi.getLicensePlate(),
                ec.getName(),
                pi.getName(),
                notes != null && !notes.isEmpty() ? notes : "-");
    }

    /**
     * The record must have a vehicle and a category linked, and its state and basedOn must be
     * valid indexes into AppConfig.statusNames and AppConfig.unitNames. A missing expense prints
     * "no" and 0.00 in the last two columns.
     */
    public static String formatMaintenanceRow(Maintenance maintenanceEntity) {
        VehicleInfo vi = maintenanceEntity.getVehicle();
        MaintenanceCategory mc = maintenanceEntity.getMaintenanceCategory();
        Expense expense = maintenanceEntity.getExpense();

        String stopVal = MaintenanceDetailActivity.formatStopValue(maintenanceEntity);
        String notifVal = MaintenanceDetailActivity.formatNotificationThreshold(maintenanceEntity);
        // A cycle value of 0 prints "no"; any other value, negative included, prints "yes".
        String cyclical = maintenanceEntity.getCycleValue() != 0
                ? getResourceString(R.string.yes) : getResourceString(R.string.no);

        String repeats = MaintenanceDetailActivity.describeCycle(maintenanceEntity);

        return String.format(
                "<tr>" +
                        "<td>%s</td>" +
                        "<th>%s</th>" +
                        "<td>%.2f</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%s</td>" +
                        "<td>%.2f</td>" +
                        "</tr>\n",
                AppConfig.statusNames[maintenanceEntity.getState()],
                mc.getName(),
                MaintenanceDetailActivity.getProgressPercent(maintenanceEntity),
                vi.getMaker() + " - " + vi.getLicensePlate(),
                AppConfig.unitNames[maintenanceEntity.getBasedOn()],
                stopVal,
                notifVal,
                cyclical,
                repeats,
                expense != null ? getResourceString(R.string.yes) : getResourceString(R.string.no),
                expense != null ? expense.getValue() : 0f);
    }

    /**
     * With a share of 0.25 and amount 12.5, the normal row prints 12.50 and 25.00; the share
     * column is printed with two decimals.
     */
    public static String formatStatsRow(TupleStr2 stats) {
        // a negative share marks the summary row, printed bold as 100 percent
        return stats.percent < 0.0
                ? String.format("<tr style=\"font-weight:bold\"><td>%s</td><td>%.2f</td><td>%s</td><td>%d</td></tr>\n",
                        stats.label, stats.amount, "100", stats.count)
                : String.format("<tr><td>%s</td><td>%.2f</td><td>%.2f</td><td>%d</td></tr>\n",
                        stats.label, stats.amount, stats.percent * 100.0, stats.count);
    }

    /**
     * Resolves through the App instance, so it works from static code without a Context argument.
     */
    public static final String getResourceString(int id) {
        return App.getInstance().getResources().getString(id);
    }

    /** Name and colour of each expense category; name and id of each maintenance category. */
    public static ArrayList<android.support.v4.util.Pair<String, Long>> getCategoryNameIds(final Class<?> clazz) {
        // Any class other than these two gives an empty list. For expense categories the Long in
        // each pair holds the colour, not the id.
        if (clazz == ExpenseCategory.class)
            return getNameColorList(clazz);
        ArrayList<android.support.v4.util.Pair<String, Long>> nameIds = new ArrayList<>();
        if (clazz == MaintenanceCategory.class) {
            for (MaintenanceCategory mc : getAll(MaintenanceCategory.class, true))
                nameIds.add(android.support.v4.util.Pair.create(mc.getName(), mc.getId()));
        }
        return nameIds;
    }

    /**
     * Builds (id, label) pairs with android.util.Pair for the five listed classes, in the order
     * the query returns them. Unlike getIdNameList, it returns null when the table is empty or the
     * class is not handled, so callers must check for null.
     */
    public static <T> ArrayList<Pair<Long, String>> getIdNamePairs(final Class<T> clazz, boolean addDefaultOption) {
        ArrayList<Pair<Long, String>> vehicles = null;
        if (clazz == Currency.class) {
            CurrencyDao currencyDao = getDaoSession().getCurrencyDao();
            if (null == currencyDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (CurrencyDao)");
            }
            List<Currency> vehiclesQuery = currencyDao.queryBuilder().list();
            if (null != vehiclesQuery && !vehiclesQuery.isEmpty()) {
                vehicles = new ArrayList<>();
                for (Currency vi :
                        vehiclesQuery) {
                    vehicles.add(new Pair<>(vi.getId(), vi.getName()));
                }
            }
        } else if (clazz == VehicleInfo.class) {
            VehicleInfoDao vehicleInfoDao = getDaoSession().getVehicleInfoDao();
            if (null == vehicleInfoDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (VehicleInfoDao)");
            }
            List<VehicleInfo> vehiclesQuery = vehicleInfoDao.queryBuilder().list();
            if (null != vehiclesQuery && !vehiclesQuery.isEmpty()) {
                vehicles = new ArrayList<>();
                for (VehicleInfo vi :
                        vehiclesQuery) {
                    // Vehicles are labelled "maker - plate" without the type, e.g. "A - C".
                    vehicles.add(new Pair<>(vi.getId(), vi.getMaker() + " - " + vi.getLicensePlate()));
                }
            }
        } else if (clazz == PaymentInfo.class) {
            PaymentInfoDao auxInfoDao = getDaoSession().getPaymentInfoDao();
            if (null == auxInfoDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (PaymentInfoDao)");
            }
            List<PaymentInfo> auxQuery = auxInfoDao.queryBuilder().list();
            if (null != auxQuery && !auxQuery.isEmpty()) {
                vehicles = new ArrayList<>();
                for (PaymentInfo vi :
                        auxQuery) {
                    vehicles.add(new Pair<>(vi.getId(), vi.getName()));
                }
            }
        } else if (clazz == MaintenanceCategory.class) {
            MaintenanceCategoryDao mcDao = getDaoSession().getMaintenanceCategoryDao();
            if (null == mcDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (MaintenanceCategoryDao)");
            }
            List<MaintenanceCategory> auxQuery = mcDao.queryBuilder().list();
            if (null != auxQuery && !auxQuery.isEmpty()) {
                vehicles = new ArrayList<>();
                for (MaintenanceCategory vi :
                        auxQuery) {
                    vehicles.add(new Pair<>(vi.getId(), vi.getName()));
                }
            }
        } else if (clazz == ExpenseCategory.class) {
            ExpenseCategoryDao ecDao = getDaoSession().getExpenseCategoryDao();
            if (null == ecDao) {
                throw new IllegalArgumentException(
                        "GreenDAO EXCEPTION (ExpenseCategoryDao)");
            }
            List<ExpenseCategory> auxQuery = ecDao.queryBuilder().list();
            if (null != auxQuery && !auxQuery.isEmpty()) {
                vehicles = new ArrayList<>();
                for (ExpenseCategory vi :
                        auxQuery) {
                    vehicles.add(new Pair<>(vi.getId(), vi.getName()));
                }
            }
        }

        return vehicles;
    }
}
