/*
 * Maps Variable entities to and from the VARIABLE SQLite table for greenDAO's AbstractDao base
 * class. The static createTable and dropTable methods build and remove the schema. bindValues
 * writes an entity into a prepared statement, and the two readEntity methods read one back from a
 * cursor, all in the column order set by Properties. The untyped Object overrides cast and
 * delegate to the typed methods, which is the route by which the base class reaches them. The
 * DaoSession passed to the constructor is kept so attachEntity can hand it to each entity the base
 * class attaches.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "VARIABLE".
 */
public class VariableDao extends AbstractDao {

    /**
     * The same table name is also written literally inside the createTable and dropTable SQL, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "VARIABLE";
    /**
     * Kept only so attachEntity can pass the session to each entity; the base class gets its own
     * copy through super.
     */
    private DaoSession session;

    /**
     * Properties of entity Variable.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used by readEntity and one less than the bind index
         * used by bindValues; for example Name has ordinal 3, is read at offset + 3 and is bound
         * at index 4. The entity's accessors for NAME and UPDATED are getLabel/setLabel and
         * getLastUsed/setLastUsed, not the property names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Based_on = new Property(1, Integer.class, "based_on", false, "BASED_ON");
        public final static Property VehicleId = new Property(2, long.class, "vehicleId", false, "VEHICLE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Value = new Property(4, Long.class, "value", false, "VALUE");
        public final static Property Updated = new Property(5, java.util.Date.class, "updated", false, "UPDATED");
        public final static Property Notifications = new Property(6, Integer.class, "notifications", false, "NOTIFICATIONS");
        public final static Property Overdues = new Property(7, Integer.class, "overdues", false, "OVERDUES");
    }

    public VariableDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        session = daoSession;

    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, repeated calls on an existing schema succeed instead of failing
        // with a table-exists error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind indexes; VEHICLE_ID
        // and NAME are the only NOT NULL columns besides the key.
        db.execSQL("CREATE TABLE " + constraint + "\'VARIABLE\' (" + //
                "\'_id\' INTEGER PRIMARY KEY ," + // 0: id
                "\'BASED_ON\' INTEGER," + // 1: based_on
                "\'VEHICLE_ID\' INTEGER NOT NULL ," + // 2: vehicleId
                "\'NAME\' TEXT NOT NULL ," + // 3: name
                "\'VALUE\' INTEGER," + // 4: value
                "\'UPDATED\' INTEGER," + // 5: updated
                "\'NOTIFICATIONS\' INTEGER," + // 6: notifications
                "\'OVERDUES\' INTEGER);"); // 7: overdues
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'VARIABLE\'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Variable entity) {
        // Clearing first matters because the nullable fields below are skipped when null; any
        // index left unbound is NULL, so a reused statement cannot keep values from the previous
        // entity.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL, so SQLite assigns a new rowid to the INTEGER PRIMARY
        // KEY on insert, and updateKeyAfterInsert stores it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer based_on = entity.getBasedOn();
        if (based_on != null) {
            stmt.bindLong(2, based_on);
        }
        // vehicleId is a primitive long and is always bound. The label goes to the NOT NULL NAME
        // column with no null check, and Android's bindString rejects a null value.
        stmt.bindLong(3, entity.getVehicleId());
        stmt.bindString(4, entity.getLabel());
 
        Long value = entity.getValue();
        if (value != null) {
            stmt.bindLong(5, value);
        }
 
        // Dates are stored as epoch milliseconds; both readEntity methods rebuild them with new
        // Date(long).
        Date updated = entity.getLastUsed();
        if (updated != null) {
            stmt.bindLong(6, updated.getTime());
        }
 
        Integer notifications = entity.getNotifications();
        if (notifications != null) {
            stmt.bindLong(7, notifications);
        }
 
        Integer overdues = entity.getOverdues();
        if (overdues != null) {
            stmt.bindLong(8, overdues);
        }
    }

    /**
     * super runs first, then the entity receives the session this DAO was created with.
     */
    protected void attachEntity(Variable entity) {
        super.attachEntity(entity);
        entity.attach(session);
    }

    /**
     * The key is the column at offset; a NULL there yields null rather than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Nullable columns are checked with isNull so that NULL stays null instead of reading as 0.
     * vehicleId and name are read directly because their columns are NOT NULL.
     */
    public Variable readEntity(Cursor cursor, int offset) {
        return new Variable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // based_on
            cursor.getLong(offset + 2), // vehicleId
            cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // value
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updated
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // notifications
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // overdues
        );
    }
     
    /**
     * Writes the rowid SQLite assigned on insert into the entity, so later updates and deletes of
     * the same object find its row.
     */
    protected Long updateKeyAfterInsert(Variable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(Variable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Passing an object that is not a Variable to any of these untyped overrides throws
     * ClassCastException at the cast.
     */
    @Override
    public Object getKey(Object entity) {
        return getKey((Variable) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((Variable) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Variable) entity);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachEntity((Variable) entity);
    }

    /**
     * Refreshes an existing instance in place, using the same offsets and null handling as the
     * constructing readEntity.
     */
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        Variable entity = (Variable) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBasedOn(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setVehicleId(cursor.getLong(offset + 2));
        entity.setLabel(cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastUsed(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setNotifications(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOverdues(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /**
     * Returning true tells the base class it may write into existing Variable instances, as
     * updateKeyAfterInsert and the three-argument readEntity do.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
