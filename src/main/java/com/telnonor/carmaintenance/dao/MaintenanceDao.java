/*
 * Maps Maintenance entities to and from the MAINTENANCE SQLite table for the greenDAO base class.
 * createTable and dropTable manage the schema, the readEntity overloads build or refresh entities
 * from cursor rows, and bindValues fills insert and update statements. Properties ordinals, DDL
 * column order, cursor offsets and bind indexes (ordinal plus one) must stay aligned. Each
 * attached entity receives the session, which its getMaintenanceCategory, getVehicle and
 * getExpense methods need to load related rows; without it they throw DaoException.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table MAINTENANCE.
*/
public class MaintenanceDao extends AbstractDao {

    /**
     * The DDL below spells out the same table name itself, so renaming needs both places changed.
     */
    public static final String TABLENAME = "MAINTENANCE";

    /**
     * Properties of entity Maintenance.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 11 give each column's cursor position relative to the offset and its bind
         * index minus one; Id alone is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Created = new Property(2, java.util.Date.class, "created", false, "CREATED");
        public final static Property Closed = new Property(3, java.util.Date.class, "closed", false, "CLOSED");
        public final static Property State = new Property(4, int.class, "state", false, "STATE");
        public final static Property BasedOn = new Property(5, int.class, "basedOn", false, "BASED_ON");
        public final static Property StopValue = new Property(6, long.class, "stopValue", false, "STOP_VALUE");
        public final static Property CycleValue = new Property(7, long.class, "cycleValue", false, "CYCLE_VALUE");
        public final static Property NotificationThreshold = new Property(8, long.class, "notificationThreshold", false, "NOTIFICATION_THRESHOLD");
        public final static Property MaintenanceCategoryId = new Property(9, long.class, "maintenanceCategoryId", false, "MAINTENANCE_CATEGORY_ID");
        public final static Property VehicleId = new Property(10, long.class, "vehicleId", false, "VEHICLE_ID");
        /**
         * ExpenseId is the only relation key typed as Long, so it alone may be null; the category
         * and vehicle keys are primitive longs.
         */
        public final static Property ExpenseId = new Property(11, Long.class, "expenseId", false, "EXPENSE_ID");
    }

    /**
     * Held so attachEntity can pass it to Maintenance.attach.
     */
    private DaoSession session;

    public MaintenanceDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true flag adds IF NOT EXISTS, so creating an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED and CLOSED hold epoch milliseconds; CLOSED and EXPENSE_ID are the only nullable
        // columns besides _id, matching the isNull checks on read and the skipped binds on write.
        db.execSQL("CREATE TABLE " + constraint + "'MAINTENANCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'CREATED' INTEGER NOT NULL ," + // 2: created
                "'CLOSED' INTEGER," + // 3: closed
                "'STATE' INTEGER NOT NULL ," + // 4: state
                "'BASED_ON' INTEGER NOT NULL ," + // 5: basedOn
                "'STOP_VALUE' INTEGER NOT NULL ," + // 6: stopValue
                "'CYCLE_VALUE' INTEGER NOT NULL ," + // 7: cycleValue
                "'NOTIFICATION_THRESHOLD' INTEGER NOT NULL ," + // 8: notificationThreshold
                "'MAINTENANCE_CATEGORY_ID' INTEGER NOT NULL ," + // 9: maintenanceCategoryId
                "'VEHICLE_ID' INTEGER NOT NULL ," + // 10: vehicleId
                "'EXPENSE_ID' INTEGER);"); // 11: expenseId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is missing, execSQL throws an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAINTENANCE'";
        db.execSQL(sql);
    }

    /** Stores the row id assigned on insert as the entity's key. */
    protected Long setKeyAfterInsert(Maintenance entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity after insert, so an entity
        // inserted with a null id gets its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        // Raw Object overrides cast and forward to the typed methods; passing a different entity
        // type throws ClassCastException.
        return getKey((Maintenance) entity);
    }
    
    /** @inheritdoc */
    @Override    
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return setKeyAfterInsert((Maintenance) entity, rowId);
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key relative to offset, e.g. offset 2 reads cursor column 2; a NULL _id gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Builds an entity from the columns starting at the given offset. */
    public Maintenance readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset+11; NOT NULL columns skip isNull
        // checks and rely on the schema, while CLOSED and EXPENSE_ID map NULL to null.
        Maintenance entity = new Maintenance( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // closed
            cursor.getInt(offset + 4), // state
            cursor.getInt(offset + 5), // basedOn
            cursor.getLong(offset + 6), // stopValue
            cursor.getLong(offset + 7), // cycleValue
            cursor.getLong(offset + 8), // notificationThreshold
            cursor.getLong(offset + 9), // maintenanceCategoryId
            cursor.getLong(offset + 10), // vehicleId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // expenseId
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        // Refreshes an entity in place in the same column order. Setting the category, vehicle and
        // expense ids here makes Maintenance's relation getters reload when a cached key no longer
        // matches.
        Maintenance entity = (Maintenance) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setCreated(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setClosed(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setState(cursor.getInt(offset + 4));
        entity.setBasedOn(cursor.getInt(offset + 5));
        entity.setStopValue(cursor.getLong(offset + 6));
        entity.setCycleValue(cursor.getLong(offset + 7));
        entity.setNotificationThreshold(cursor.getLong(offset + 8));
        entity.setMaintenanceCategoryId(cursor.getLong(offset + 9));
        entity.setVehicleId(cursor.getLong(offset + 10));
        entity.setExpenseId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(Maintenance entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
    	bindValues(stmt, (Maintenance)object);
    }

    @Override
    protected void attachEntity(Object entity) {
    	// Forwards to the typed overload, which also attaches the session.
    	attachEntity((Maintenance) entity);
    }

    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, Maintenance entity) {
        // Clears the reused statement so a null id, closed date or expense id binds as NULL rather
        // than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite assign the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getName and getCreated must be non-null: bindString throws IllegalArgumentException on
        // null and getTime on a null Date throws NullPointerException.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getCreated().getTime());
 
        java.util.Date closed = entity.getClosed();
        if (closed != null) {
            stmt.bindLong(4, closed.getTime());
        }
        // The int state and basedOn values bind as longs at indexes 5 and 6, ordinals 4 and 5 plus
        // one.
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getBasedOn());
        stmt.bindLong(7, entity.getStopValue());
        stmt.bindLong(8, entity.getCycleValue());
        stmt.bindLong(9, entity.getNotificationThreshold());
        stmt.bindLong(10, entity.getMaintenanceCategoryId());
        stmt.bindLong(11, entity.getVehicleId());
 
        Long expenseId = entity.getExpenseId();
        // A null expense id leaves index 12 unbound, so the row stores NULL for no linked expense.
        if (expenseId != null) {
            stmt.bindLong(12, expenseId);
        }
    }

    /** Attaches the entity to this DAO's session. */
    protected void attachEntity(Maintenance entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the session is passed on so its relation
        // getters can load related rows.
        entity.attach(session);
    }

}
