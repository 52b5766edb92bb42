/*
 * Maps VehicleInfo entities to and from the VEHICLE_INFO SQLite table for greenDAO's AbstractDao.
 * Static methods create and drop the table. bindValues and the two readEntity methods convert
 * between entity fields and columns 0 to 9 in Properties order. Every column except the key is NOT
 * NULL, so all of them are bound and read without null checks. The untyped Object overrides cast
 * and delegate to the typed methods. Unlike VariableDao, this class keeps no session and adds
 * nothing in attachEntity.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table VEHICLE_INFO.
 */
public class VehicleInfoDao extends AbstractDao {

    /**
     * The table name is repeated literally inside the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "VEHICLE_INFO";

    /**
     * Properties of entity VehicleInfo.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset in readEntity and is one less than the bind index;
         * for example Color has ordinal 3, is read at offset + 3 and is bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Maker = new Property(1, String.class, "maker", false, "MAKER");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        public final static Property License_plate = new Property(4, String.class, "license_plate", false, "LICENSE_PLATE");
        public final static Property Expiration_date = new Property(5, java.util.Date.class, "expiration_date", false, "EXPIRATION_DATE");
        public final static Property Tank_volume = new Property(6, int.class, "tank_volume", false, "TANK_VOLUME");
        public final static Property Volume_unit = new Property(7, byte.class, "volume_unit", false, "VOLUME_UNIT");
        public final static Property Distance_unit = new Property(8, byte.class, "distance_unit", false, "DISTANCE_UNIT");
        public final static Property Enabled_variables = new Property(9, byte.class, "enabled_variables", false, "ENABLED_VARIABLES");
    }


    public VehicleInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // "IF NOT EXISTS " lets the call succeed when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The date column is INTEGER because dates are stored as epoch milliseconds; the byte
        // fields are also stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\'VEHICLE_INFO\' (" + //
                "\'_id\' INTEGER PRIMARY KEY ," + // 0: id
                "\'MAKER\' TEXT NOT NULL ," + // 1: maker
                "\'TYPE\' TEXT NOT NULL ," + // 2: type
                "\'COLOR\' TEXT NOT NULL ," + // 3: color
                "\'LICENSE_PLATE\' TEXT NOT NULL ," + // 4: licensePlate
                "\'EXPIRATION_DATE\' INTEGER NOT NULL ," + // 5: expirationDate
                "\'TANK_VOLUME\' INTEGER NOT NULL ," + // 6: tankVolume
                "\'VOLUME_UNIT\' INTEGER NOT NULL ," + // 7: volumeUnit
                "\'DISTANCE_UNIT\' INTEGER NOT NULL ," + // 8: distanceUnit
                "\'ENABLED_VARIABLES\' INTEGER NOT NULL );"); // 9: enabledVariables
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'VEHICLE_INFO\'";
        db.execSQL(sql);
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    public Long getKey(VehicleInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Stores the rowid SQLite assigned so later updates and deletes address the same row.
     */
    protected Long updateKeyAfterInsert(VehicleInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * The key sits at offset + 0; NULL gives null, not 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    protected void bindValues(SQLiteStatement stmt, VehicleInfo entity) {
        // Clearing leaves index 1 as NULL when the id is null, so an insert gets a fresh rowid and
        // no earlier binding survives.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The four strings go to NOT NULL columns without checks, and Android's bindString rejects
        // null.
        stmt.bindString(2, entity.getMaker());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getColor());
        stmt.bindString(5, entity.getLicensePlate());
        // Stored as epoch milliseconds; a null expiration date throws NullPointerException here.
        stmt.bindLong(6, entity.getExpirationDate().getTime());
        stmt.bindLong(7, entity.getTankVolume());
        // Bytes widen to long for binding; negative bytes are stored as negative integers, for
        // example -1 stays -1.
        stmt.bindLong(8, entity.getVolumeUnit());
        stmt.bindLong(9, entity.getDistanceUnit());
        stmt.bindLong(10, entity.getEnabledVariables());
    }

    public VehicleInfo readEntity(Cursor cursor, int offset) {
        // The byte columns are read with getShort and narrowed to byte. This is exact for anything
        // written by bindValues, since those values are already within -128 to 127.
        VehicleInfo entity = new VehicleInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // maker
                cursor.getString(offset + 2), // type
                cursor.getString(offset + 3), // color
                cursor.getString(offset + 4), // licensePlate
                new java.util.Date(cursor.getLong(offset + 5)), // expirationDate
                cursor.getInt(offset + 6), // tankVolume
                (byte) cursor.getShort(offset + 7), // volumeUnit
                (byte) cursor.getShort(offset + 8), // distanceUnit
                (byte) cursor.getShort(offset + 9) // enabledVariables
        );
        // Every non-key column is read without isNull, relying on the NOT NULL schema.
        return entity;
    }

    /**
     * Passing a non-VehicleInfo object to any of these untyped overrides throws ClassCastException
     * at the cast.
     */
    @Override
    public Object getKey(Object entity) {
        return getKey((VehicleInfo) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((VehicleInfo) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (VehicleInfo) entity);
    }

    /**
     * Same column mapping as the constructing readEntity, but writes into an existing instance
     * through its setters.
     */
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        VehicleInfo entity = (VehicleInfo) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaker(cursor.getString(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setColor(cursor.getString(offset + 3));
        entity.setLicensePlate(cursor.getString(offset + 4));
        // Rebuilds the date from stored epoch milliseconds.
        entity.setExpirationDate(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setTankVolume(cursor.getInt(offset + 6));
        // getShort then a cast to byte, matching the constructing readEntity.
        entity.setVolumeUnit((byte) cursor.getShort(offset + 7));
        entity.setDistanceUnit((byte) cursor.getShort(offset + 8));
        entity.setEnabledVariables((byte) cursor.getShort(offset + 9));
    }

    /**
     * Returning true tells the base class it may write into existing instances, as
     * updateKeyAfterInsert and the three-argument readEntity do.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
