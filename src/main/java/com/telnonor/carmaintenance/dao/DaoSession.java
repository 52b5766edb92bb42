package com.telnonor.carmaintenance.dao;

import a.a.a.a.d;
import a.a.a.b.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds one DAO per entity and pairs each entity class with its DAO.
 */
public class DaoSession extends c_2 {

    private final a_2 currencyScope;
    private final a_2 currencyExchangeScope;
    private final a_2 paymentInfoScope;
    private final a_2 expenseCategoryScope;
    private final a_2 vehicleInfoScope;
    private final a_2 variableScope;
    private final a_2 expenseScope;
    private final a_2 maintenanceCategoryScope;
    private final a_2 maintenanceScope;

    private final CurrencyDao currencyDao;
    private final CurrencyExchangeDao currencyExchangeDao;
    private final PaymentInfoDao paymentInfoDao;
    private final ExpenseCategoryDao expenseCategoryDao;
    private final VehicleInfoDao vehicleInfoDao;
    private final VariableDao variableDao;
    private final ExpenseDao expenseDao;
    private final MaintenanceCategoryDao maintenanceCategoryDao;
    private final MaintenanceDao maintenanceDao;

    /**
     * daoConfigMap must hold an entry for all nine DAO classes.
     */
    public DaoSession(SQLiteDatabase db, d identityScopeType, Map<Class<? extends a.a.a.a_2<?, ?>>,
            a_2> daoConfigMap) {
        super(db);

        // get returns null for a class that is absent, and the chained a() then throws
        // NullPointerException.
        currencyScope = daoConfigMap.get(CurrencyDao.class).a();
        // The scope type is applied to each config before any DAO is built from it.
        currencyScope.a(identityScopeType);

        currencyExchangeScope = daoConfigMap.get(CurrencyExchangeDao.class).a();
        currencyExchangeScope.a(identityScopeType);

        paymentInfoScope = daoConfigMap.get(PaymentInfoDao.class).a();
        paymentInfoScope.a(identityScopeType);

        expenseCategoryScope = daoConfigMap.get(ExpenseCategoryDao.class).a();
        expenseCategoryScope.a(identityScopeType);

        vehicleInfoScope = daoConfigMap.get(VehicleInfoDao.class).a();
        vehicleInfoScope.a(identityScopeType);

        variableScope = daoConfigMap.get(VariableDao.class).a();
        variableScope.a(identityScopeType);

        expenseScope = daoConfigMap.get(ExpenseDao.class).a();
        expenseScope.a(identityScopeType);

        maintenanceCategoryScope = daoConfigMap.get(MaintenanceCategoryDao.class).a();
        maintenanceCategoryScope.a(identityScopeType);

        maintenanceScope = daoConfigMap.get(MaintenanceDao.class).a();
        maintenanceScope.a(identityScopeType);

        // this is passed while the constructor is still running. Until all nine assignments
        // finish, the later getters on this session return null.
        currencyDao = new CurrencyDao(currencyScope, this);
        currencyExchangeDao = new CurrencyExchangeDao(currencyExchangeScope, this);
        paymentInfoDao = new PaymentInfoDao(paymentInfoScope, this);
        expenseCategoryDao = new ExpenseCategoryDao(expenseCategoryScope, this);
        vehicleInfoDao = new VehicleInfoDao(vehicleInfoScope, this);
        variableDao = new VariableDao(variableScope, this);
        expenseDao = new ExpenseDao(expenseScope, this);
        maintenanceCategoryDao = new MaintenanceCategoryDao(maintenanceCategoryScope, this);
        maintenanceDao = new MaintenanceDao(maintenanceScope, this);

        // Registered only after every DAO exists, so each pairing points at a built DAO.
        a(Currency.class, currencyDao);
        a(CurrencyExchange.class, currencyExchangeDao);
        a(PaymentInfo.class, paymentInfoDao);
        a(ExpenseCategory.class, expenseCategoryDao);
        a(VehicleInfo.class, vehicleInfoDao);
        a(Variable.class, variableDao);
        a(Expense.class, expenseDao);
        a(MaintenanceCategory.class, maintenanceCategoryDao);
        a(Maintenance.class, maintenanceDao);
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

    public VehicleInfoDao getVehicleInfoDao() {
        return vehicleInfoDao;
    }

    public VariableDao getVariableDao() {
        return variableDao;
    }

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
