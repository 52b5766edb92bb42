/*
 * Maps CurrencyExchange objects to the CURRENCY_EXCHANGE table, which has three NOT NULL integer
 * columns and no primary key column. The key methods all return null, so the DAO has no key to
 * track for any entity. The date is stored as milliseconds since the epoch and rebuilt into a Date
 * when a row is read.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class CurrencyExchangeDao extends AbstractDao {

    public static final String TABLENAME = "CURRENCY_EXCHANGE";

    public CurrencyExchangeDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column names are quoted because FROM and TO are SQL keywords.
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
    public Object getKey(Object entity) {
        return getKey((CurrencyExchange)entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // updateKey ignores the SQLite row id, so an inserted object comes back unchanged.
        return updateKey((CurrencyExchange)entity, rowId);
    }

    /** This entity has no key column. */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    public Void getKey(CurrencyExchange entity) {
        return null;
    }

    protected Void updateKey(CurrencyExchange entity, long rowId) {
        return null;
    }


    protected void bindValues(SQLiteStatement stmt, CurrencyExchange entity) {
        stmt.clearBindings();
        // date must be non-null, since getTime() is called on it. For example, a Date of 1000 ms
        // is stored as 1000.
        stmt.bindLong(1, entity.getDate().getTime());
        stmt.bindLong(2, entity.getFrom());
        stmt.bindLong(3, entity.getTo());
    }



    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
        bindValues(stmt, (CurrencyExchange)object);
    }

    /**
     * No null checks are made because all three columns are NOT NULL. A stored value of 1000 comes
     * back as new Date(1000).
     */
    public CurrencyExchange readEntity(Cursor cursor, int offset) {
        CurrencyExchange entity = new CurrencyExchange(
                new Date(cursor.getLong(offset + 0)), // date
                cursor.getLong(offset + 1), // from
                cursor.getLong(offset + 2) // to
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        CurrencyExchange entity = (CurrencyExchange) object;
        entity.setDate(new Date(cursor.getLong(offset + 0)));
        entity.setFrom(cursor.getLong(offset + 1));
        entity.setTo(cursor.getLong(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    /** Properties of entity CurrencyExchange.*/
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order that createTable, bindValues and readEntity use.
         */
        public final static Property Date = new Property(0, Date.class, "date", false, "DATE");
        public final static Property From = new Property(1, long.class, "from", false, "FROM");
        public final static Property To = new Property(2, long.class, "to", false, "TO");
    }

}
