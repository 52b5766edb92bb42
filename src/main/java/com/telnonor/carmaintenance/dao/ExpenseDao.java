/*
 * Maps Expense entities to and from the EXPENSE SQLite table for the greenDAO base class. Static
 * methods create and drop the table; the base class calls readKey and the readEntity overloads to
 * turn cursor rows into entities, and bindValues to fill insert or update statements. Column order
 * is fixed in four places that must agree: the Properties ordinals, the CREATE TABLE column list,
 * the cursor offsets, and the statement indexes (ordinal plus one). After an insert the new row id
 * is written back into the entity, and loaded entities are attached to the stored session.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table EXPENSE.
*/
public class ExpenseDao extends AbstractDao {

    /**
     * The DDL strings below hard-code the same table name instead of reading this constant, so a
     * rename must change both.
     */
    public static final String TABLENAME = "EXPENSE";

    /**
     * Properties of entity Expense.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row read by this DAO and one less than its
         * bind index; only Id is flagged as the primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comment = new Property(1, String.class, "comment", false, "COMMENT");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Closed_date = new Property(3, java.util.Date.class, "closed_date", false, "CLOSED_DATE");
        public final static Property Cycle_value = new Property(4, Long.class, "cycle_value", false, "CYCLE_VALUE");
        /**
         * State and Value use primitive types, so they can never hold null; their columns are NOT
         * NULL to match.
         */
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property Value = new Property(6, float.class, "value", false, "VALUE");
        public final static Property VehicleId = new Property(7, long.class, "vehicleId", false, "VEHICLE_ID");
        public final static Property ExpenseCategoryId = new Property(8, long.class, "expenseCategoryId", false, "EXPENSE_CATEGORY_ID");
        public final static Property PaymentInfoId = new Property(9, long.class, "paymentInfoId", false, "PAYMENT_INFO_ID");
        public final static Property ShotURI = new Property(10, String.class, "shotURI", false, "SHOT_URI");
    }

    /**
     * Kept so the typed attachEntity can hand this session to every entity it attaches.
     */
    private DaoSession session;

    public ExpenseDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true flag adds IF NOT EXISTS, making the call a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER epoch milliseconds and the amount as REAL; only _id,
        // CLOSED_DATE, CYCLE_VALUE and SHOT_URI accept NULL, which matches the null checks in
        // readEntity and bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'EXPENSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COMMENT' TEXT NOT NULL ," + // 1: comment
                "'DATE' INTEGER NOT NULL ," + // 2: date
                "'CLOSED_DATE' INTEGER," + // 3: closed_date
                "'CYCLE_VALUE' INTEGER," + // 4: cycle_value
                "'STATE' INTEGER NOT NULL ," + // 5: state
                "'VALUE' REAL NOT NULL ," + // 6: value
                "'VEHICLE_ID' INTEGER NOT NULL ," + // 7: vehicleId
                "'EXPENSE_CATEGORY_ID' INTEGER NOT NULL ," + // 8: expenseCategoryId
                "'PAYMENT_INFO_ID' INTEGER NOT NULL ," + // 9: paymentInfoId
                "'SHOT_URI' TEXT);"); // 10: shotURI
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EXPENSE'";
        db.execSQL(sql);
    }

    /** Stores the row id assigned on insert as the entity's key. */
    protected Long setKeyAfterInsert(Expense entity, long rowId) {
        // Runs after an insert so an entity saved with a null id receives the row id SQLite
        // assigned to it.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        // The base class is used raw, so these Object overrides cast and delegate to the typed
        // methods; any other type throws ClassCastException.
        return getKey((Expense) entity);
    }
    
    /** @inheritdoc */
    @Override    
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return setKeyAfterInsert((Expense) entity, rowId);
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row whose entity columns start later, e.g. offset
        // 3 reads the id from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Builds an entity from the columns starting at the given offset. */
    public Expense readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+10 into a new entity; NOT NULL columns are read
        // without isNull checks, while nullable ones turn SQL NULL into Java null.
        Expense entity = new Expense( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // comment
            new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // closed_date
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cycle_value
            cursor.getInt(offset + 5), // state
            cursor.getFloat(offset + 6), // value
            cursor.getLong(offset + 7), // vehicleId
            cursor.getLong(offset + 8), // expenseCategoryId
            cursor.getLong(offset + 9), // paymentInfoId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // shotURI
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        // Refreshes an existing entity in place, using the same offsets and order as the
        // constructor call above; the setters go by the entity's own names for comment,
        // closed_date, cycle_value, state and shotURI.
        Expense entity = (Expense) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNote(cursor.getString(offset + 1));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLastDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCycle(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFlags(cursor.getInt(offset + 5));
        entity.setValue(cursor.getFloat(offset + 6));
        entity.setVehicleId(cursor.getLong(offset + 7));
        entity.setExpenseCategoryId(cursor.getLong(offset + 8));
        entity.setPaymentInfoId(cursor.getLong(offset + 9));
        entity.setImagePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(Expense entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
    	bindValues(stmt, (Expense)object);
    }

    @Override
    protected void attachEntity(Object entity) {
    	// Delegates to the typed overload, which also passes the session to the entity.
    	attachEntity((Expense) entity);
    }

    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, Expense entity) {
        // The statement is reused, so old bindings are cleared first; otherwise a nullable field
        // skipped below would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert stores NULL into the INTEGER PRIMARY KEY and
        // SQLite chooses the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getNote and getDate must be non-null: bindString rejects null with
        // IllegalArgumentException, and getTime on a null date throws NullPointerException.
        stmt.bindString(2, entity.getNote());
        // Stored as milliseconds, e.g. a Date of 1000 ms binds 1000 and readEntity rebuilds it
        // with new Date(1000).
        stmt.bindLong(3, entity.getDate().getTime());
 
        java.util.Date closedDate = entity.getLastDate();
        if (closedDate != null) {
            stmt.bindLong(4, closedDate.getTime());
        }
 
        Long cycleValue = entity.getCycle();
        if (cycleValue != null) {
            stmt.bindLong(5, cycleValue);
        }
        // getFlags feeds the STATE column at index 6, which is ordinal 5 plus one.
        stmt.bindLong(6, entity.getFlags());
        // The float is widened to double for the REAL column and narrowed back by getFloat on
        // read.
        stmt.bindDouble(7, entity.getValue());
        stmt.bindLong(8, entity.getVehicleId());
        stmt.bindLong(9, entity.getExpenseCategoryId());
        stmt.bindLong(10, entity.getPaymentInfoId());
 
        String shotURI = entity.getImagePath();
        if (shotURI != null) {
            stmt.bindString(11, shotURI);
        }
    }

    /** Attaches the entity to this DAO's session. */
    protected void attachEntity(Expense entity) {
        super.attachEntity(entity);
        // Hands the stored session to the entity after the base class has attached it.
        entity.attach(session);
    }

}
