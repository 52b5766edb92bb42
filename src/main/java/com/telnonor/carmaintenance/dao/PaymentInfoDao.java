/*
 * Maps PaymentInfo entities to and from the PAYMENT_INFO SQLite table for the greenDAO base class.
 * createTable and dropTable manage the schema, readEntity builds or refreshes entities from cursor
 * rows, and bindValues fills insert and update statements. Properties ordinals, DDL column order,
 * cursor offsets and bind indexes (ordinal plus one) must match. The deleted flag is stored as an
 * integer, and each attached entity gets the session that its getCurrency needs.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table PAYMENT_INFO.
*/
public class PaymentInfoDao extends AbstractDao {

    /**
     * The DDL below repeats this name literally, so a rename must change both.
     */
    public static final String TABLENAME = "PAYMENT_INFO";

    /**
     * Properties of entity PaymentInfo.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give each column's cursor position and bind index minus one; only Id is
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Expire = new Property(2, java.util.Date.class, "expire", false, "EXPIRE");
        public final static Property Deleted = new Property(3, boolean.class, "deleted", false, "DELETED");
        public final static Property CurrencyId = new Property(4, long.class, "currencyId", false, "CURRENCY_ID");
    }

    /**
     * Held so attachEntity can pass it to PaymentInfo.attach.
     */
    private DaoSession session;

    public PaymentInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is NOT NULL; EXPIRE holds epoch milliseconds and DELETED holds 0
        // or 1.
        db.execSQL("CREATE TABLE " + constraint + "'PAYMENT_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'EXPIRE' INTEGER NOT NULL ," + // 2: expire
                "'DELETED' INTEGER NOT NULL ," + // 3: deleted
                "'CURRENCY_ID' INTEGER NOT NULL );"); // 4: currencyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAYMENT_INFO'";
        db.execSQL(sql);
    }

    /** Stores the row id assigned on insert as the entity's key. */
    protected Long setKeyAfterInsert(PaymentInfo entity, long rowId) {
        // Copies the row id assigned on insert into the entity, filling a key that was null.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        // Raw Object overrides cast to PaymentInfo and delegate; another type throws
        // ClassCastException.
        return getKey((PaymentInfo) entity);
    }
    
    /** @inheritdoc */
    @Override    
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return setKeyAfterInsert((PaymentInfo) entity, rowId);
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Builds an entity from the columns starting at the given offset. */
    public PaymentInfo readEntity(Cursor cursor, int offset) {
        // Only the id is checked for NULL; the other columns rely on their NOT NULL constraints.
        PaymentInfo entity = new PaymentInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            new java.util.Date(cursor.getLong(offset + 2)), // expire
            cursor.getShort(offset + 3) != 0, // deleted
            cursor.getLong(offset + 4) // currencyId
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        PaymentInfo entity = (PaymentInfo) object;
        // Refreshes an existing entity in place using the same offsets as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setExpire(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeleted(cursor.getShort(offset + 3) != 0);
        entity.setCurrencyId(cursor.getLong(offset + 4));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(PaymentInfo entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
    	bindValues(stmt, (PaymentInfo)object);
    }

    @Override
    protected void attachEntity(Object entity) {
    	// Forwards to the typed overload, which also passes the session.
    	attachEntity((PaymentInfo) entity);
    }

    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, PaymentInfo entity) {
        // Clears the reused statement so a null id binds as NULL instead of the previous entity's
        // id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getName and getExpire must be non-null: bindString rejects null, and getTime on a null
        // Date throws NullPointerException.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getExpire().getTime());
        // Encodes the boolean as 1 or 0, the form readEntity decodes with a non-zero test.
        stmt.bindLong(4, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(5, entity.getCurrencyId());
    }

    /** Attaches the entity to this DAO's session. */
    protected void attachEntity(PaymentInfo entity) {
        super.attachEntity(entity);
        // Passes the session on after base attachment so getCurrency can load the related currency
        // instead of throwing DaoException.
        entity.attach(session);
    }

}
