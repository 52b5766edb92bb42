/*
 * Holds one DAO per entity type for a single session over a shared SQLiteDatabase. For each type,
 * the constructor copies the DaoConfig from the map DaoMaster built, gives the copy an identity
 * scope of the requested type, builds the DAO on it and registers it under its entity class. The
 * getters then expose the DAOs, which entities such as Expense use to resolve their relations.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs. Each copy holds this session's identity scope, so
     * entities cached in one session are not seen by another.
     */
    private final DaoConfig currencyScope;
    private final DaoConfig currencyExchangeScope;
    private final DaoConfig paymentInfoScope;
    private final DaoConfig expenseCategoryScope;
    private final DaoConfig vehicleInfoScope;
    private final DaoConfig variableScope;
    private final DaoConfig expenseScope;
    private final DaoConfig maintenanceCategoryScope;
    private final DaoConfig maintenanceScope;

    private final CurrencyDao currencyDao;
    private final CurrencyExchangeDao currencyExchangeDao;
    private final PaymentInfoDao paymentInfoDao;
    private final ExpenseCategoryDao expenseCategoryDao;
    private final VehicleInfoDao vehicleInfoDao;
    private final VariableDao variableDao;
    private final ExpenseDao expenseDao;
    private final MaintenanceCategoryDao maintenanceCategoryDao;
    private final MaintenanceDao maintenanceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a class that is absent, and the chained clone() then throws
        // NullPointerException.
        currencyScope = daoConfigMap.get(CurrencyDao.class).clone();
        // Cloning before initIdentityScope keeps the scope on the copy, so sessions created from
        // the same DaoMaster do not share a cache.
        currencyScope.initIdentityScope(identityScopeType);

        currencyExchangeScope = daoConfigMap.get(CurrencyExchangeDao.class).clone();
        currencyExchangeScope.initIdentityScope(identityScopeType);

        paymentInfoScope = daoConfigMap.get(PaymentInfoDao.class).clone();
        paymentInfoScope.initIdentityScope(identityScopeType);

        expenseCategoryScope = daoConfigMap.get(ExpenseCategoryDao.class).clone();
        expenseCategoryScope.initIdentityScope(identityScopeType);

        vehicleInfoScope = daoConfigMap.get(VehicleInfoDao.class).clone();
        vehicleInfoScope.initIdentityScope(identityScopeType);

        variableScope = daoConfigMap.get(VariableDao.class).clone();
        variableScope.initIdentityScope(identityScopeType);

        expenseScope = daoConfigMap.get(ExpenseDao.class).clone();
        expenseScope.initIdentityScope(identityScopeType);

        maintenanceCategoryScope = daoConfigMap.get(MaintenanceCategoryDao.class).clone();
        maintenanceCategoryScope.initIdentityScope(identityScopeType);

        maintenanceScope = daoConfigMap.get(MaintenanceDao.class).clone();
        maintenanceScope.initIdentityScope(identityScopeType);

        // The DAOs are built only after every config is ready, and each receives this session,
        // through which it can reach the other DAOs.
        currencyDao = new CurrencyDao(currencyScope, this);
        currencyExchangeDao = new CurrencyExchangeDao(currencyExchangeScope, this);
        paymentInfoDao = new PaymentInfoDao(paymentInfoScope, this);
        expenseCategoryDao = new ExpenseCategoryDao(expenseCategoryScope, this);
        vehicleInfoDao = new VehicleInfoDao(vehicleInfoScope, this);
        variableDao = new VariableDao(variableScope, this);
        expenseDao = new ExpenseDao(expenseScope, this);
        maintenanceCategoryDao = new MaintenanceCategoryDao(maintenanceCategoryScope, this);
        maintenanceDao = new MaintenanceDao(maintenanceScope, this);

        // Registration maps each entity class to its DAO so that the base session's generic
        // methods, such as insert or load by class, find the right one.
        registerDao(Currency.class, currencyDao);
        registerDao(CurrencyExchange.class, currencyExchangeDao);
        registerDao(PaymentInfo.class, paymentInfoDao);
        registerDao(ExpenseCategory.class, expenseCategoryDao);
        registerDao(VehicleInfo.class, vehicleInfoDao);
        registerDao(Variable.class, variableDao);
        registerDao(Expense.class, expenseDao);
        registerDao(MaintenanceCategory.class, maintenanceCategoryDao);
        registerDao(Maintenance.class, maintenanceDao);
    }

    public CurrencyDao getCurrencyDao() {
        return currencyDao;
    }

    public PaymentInfoDao getPaymentInfoDao() {
        return paymentInfoDao;
    }

    public ExpenseCategoryDao getExpenseCategoryDao() {
        return expenseCategoryDao;
    }

    /**
     * Expense.getVehicleInfo loads its vehicle through this DAO.
     */
    public VehicleInfoDao getVehicleInfoDao() {
        return vehicleInfoDao;
    }

    public VariableDao getVariableDao() {
        return variableDao;
    }

    /**
     * Expense.attach keeps this DAO alongside the session.
     */
    public ExpenseDao getExpenseDao() {
        return expenseDao;
    }

    public MaintenanceCategoryDao getMaintenanceCategoryDao() {
        return maintenanceCategoryDao;
    }

    public MaintenanceDao getMaintenanceDao() {
        return maintenanceDao;
    }
}
