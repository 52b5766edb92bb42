/*
 * Defines the database schema for nine entity tables and serves as the entry point for opening
 * greenDAO sessions. The static helpers create or drop every table in a fixed order. OpenHelper
 * creates the tables when Android first opens the database, and DevOpenHelper drops and recreates
 * them when the stored version is lower. The constructor registers each DAO class so that
 * newSession can pass the resulting config map to a DaoSession.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so opening a database stored with a lower version runs
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this again does not fail for tables that already exist.
        // onCreate passes false because the database is new.
        CurrencyDao.createTable(db, ifNotExists);
        CurrencyExchangeDao.createTable(db, ifNotExists);
        PaymentInfoDao.createTable(db, ifNotExists);
        ExpenseCategoryDao.createTable(db, ifNotExists);
        VehicleInfoDao.createTable(db, ifNotExists);
        VariableDao.createTable(db, ifNotExists);
        ExpenseDao.createTable(db, ifNotExists);
        MaintenanceCategoryDao.createTable(db, ifNotExists);
        MaintenanceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CurrencyDao.dropTable(db, ifExists);
        CurrencyExchangeDao.dropTable(db, ifExists);
        PaymentInfoDao.dropTable(db, ifExists);
        ExpenseCategoryDao.dropTable(db, ifExists);
        VehicleInfoDao.dropTable(db, ifExists);
        VariableDao.dropTable(db, ifExists);
        ExpenseDao.dropTable(db, ifExists);
        MaintenanceCategoryDao.dropTable(db, ifExists);
        MaintenanceDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets each drop succeed even if that table was never created. Every
            // stored row is lost before onCreate rebuilds the empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered class gets a DaoConfig in daoConfigMap. DaoSession looks up all nine, so
     * leaving a class out here makes session construction fail.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass((Class) CurrencyDao.class);
        registerDaoClass((Class) CurrencyExchangeDao.class);
        registerDaoClass((Class) PaymentInfoDao.class);
        registerDaoClass((Class) ExpenseCategoryDao.class);
        registerDaoClass((Class) VehicleInfoDao.class);
        registerDaoClass((Class) VariableDao.class);
        registerDaoClass((Class) ExpenseDao.class);
        registerDaoClass((Class) MaintenanceCategoryDao.class);
        registerDaoClass((Class) MaintenanceDao.class);
    }

    /**
     * With the Session identity scope, entities loaded by key are cached per session, so loading
     * the same key twice in one session returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
