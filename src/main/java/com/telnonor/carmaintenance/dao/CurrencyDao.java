/*
 * Maps Currency objects to the CURRENCY table for greenDAO's AbstractDao. It creates and drops the
 * table, binds an entity's fields into insert and update statements, and builds entities from
 * cursor rows. The untyped overrides cast their Object argument to Currency and delegate to the
 * typed overloads, so passing any other type throws ClassCastException.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CurrencyDao extends AbstractDao {

    public static final String TABLENAME = "CURRENCY";

    public CurrencyDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CURRENCY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL );"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURRENCY'";
        db.execSQL(sql);
    }

    /**
     * offset is the column where this entity's data starts in the cursor, so column 0 relative to
     * it is _id.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(Currency entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Runs after an insert so the object carries the row id SQLite assigned. For example,
     * inserting with id null and getting row 4 sets id to 4.
     */
    protected Long updateKey(Currency entity, long rowId) {
        entity.setId( rowId);
        return rowId;
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((Currency)entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKey((Currency)entity, rowId);
    }


    protected void bindValues(SQLiteStatement stmt, Currency entity) {
        // The statement is reused across calls, and clearing resets every parameter to NULL so
        // values from a previous entity cannot carry over.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next row id for the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The name must be non-null, because Android's bindString rejects null and the column is
        // NOT NULL.
        stmt.bindString(2, entity.getName());
    }



    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {

            bindValues(stmt, (Currency)object);

    }

    /**
     * getString is used without a null check because NAME is NOT NULL.
     */
    public Currency readEntity(Cursor cursor, int offset) {
        Currency entity = new Currency(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        Currency entity = (Currency) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    /** Properties of entity Currency.*/
    public static class Properties {
        /**
         * The first argument is the column ordinal and must match the column order in createTable
         * and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


}
