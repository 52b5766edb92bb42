package com.telnonor.carmaintenance.dao;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * Maps CurrencyExchange to CURRENCY_EXCHANGE. With no key column, every key method returns null.
 */
public class CurrencyExchangeDao extends a_2 {

    public static final String TABLENAME = "CURRENCY_EXCHANGE";

    public CurrencyExchangeDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FROM and TO are SQL keywords, so the quoting is required. DATE holds Date.getTime()
        // milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'CURRENCY_EXCHANGE' (" +
                "'DATE' INTEGER NOT NULL ," + // 0: date
                "'FROM' INTEGER NOT NULL ," + // 1: from
                "'TO' INTEGER NOT NULL );"); // 2: to
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURRENCY_EXCHANGE'";
        db.execSQL(sql);
    }

    @Override
    public Object a(Object entity) {
        return getKey((CurrencyExchange)entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKey((CurrencyExchange)entity, rowId);
    }

    /** This entity has no key column. */
    public Void readKey(Cursor cursor, int offset) {
        // Always null, because rows of this table carry no key.
        return null;
    }

    public Void getKey(CurrencyExchange entity) {
        return null;
    }

    protected Void updateKey(CurrencyExchange entity, long rowId) {
        // The rowid from an insert is discarded, so the entity never gets an identity.
        return null;
    }


    protected void bindValues(SQLiteStatement stmt, CurrencyExchange entity) {
        stmt.clearBindings();
        // A null date throws here. new Date(1500L) is bound as 1500.
        stmt.bindLong(1, entity.getDate().getTime());
        stmt.bindLong(2, entity.getFrom());
        stmt.bindLong(3, entity.getTo());
    }



    @Override
    protected void a(SQLiteStatement s, Object param1) {
        CurrencyExchange ent = (CurrencyExchange)param1;
        bindValues(s, ent);
    }

    public CurrencyExchange readEntity(Cursor cursor, int offset) {
        // Reverses the binding: the stored milliseconds become a Date, and FROM and TO become
        // longs at offsets 1 and 2.
        CurrencyExchange entity = new CurrencyExchange(
                new Date(cursor.getLong(offset + 0)), // date
                cursor.getLong(offset + 1), // from
                cursor.getLong(offset + 2) // to
        );
        return entity;
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
    /** Properties of entity CurrencyExchange.*/
    public static class Properties {
        /**
         * Indices 0 to 2 must match the column order in createTable.
         */
        public final static g Date = new g(0, Date.class, "date", false, "DATE");
        public final static g From = new g(1, long.class, "from", false, "FROM");
        public final static g To = new g(2, long.class, "to", false, "TO");
    }

}
