package com.telnonor.carmaintenance.dao;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table VEHICLE_INFO.
 */
public class VehicleInfoDao extends a_2 {

    public static final String TABLENAME = "VEHICLE_INFO";

    /**
     * Properties of entity VehicleInfo.
     */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g Maker = new g(1, String.class, "maker", false, "MAKER");
        public final static g Type = new g(2, String.class, "type", false, "TYPE");
        public final static g Color = new g(3, String.class, "color", false, "COLOR");
        public final static g License_plate = new g(4, String.class, "license_plate", false, "LICENSE_PLATE");
        public final static g Expiration_date = new g(5, java.util.Date.class, "expiration_date", false, "EXPIRATION_DATE");
        public final static g Tank_volume = new g(6, int.class, "tank_volume", false, "TANK_VOLUME");
        public final static g Volume_unit = new g(7, byte.class, "volume_unit", false, "VOLUME_UNIT");
        public final static g Distance_unit = new g(8, byte.class, "distance_unit", false, "DISTANCE_UNIT");
        public final static g Enabled_variables = new g(9, byte.class, "enabled_variables", false, "ENABLED_VARIABLES");
    }


    public VehicleInfoDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'VEHICLE_INFO\'";
        db.execSQL(sql);
    }

    public Long getKey(VehicleInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    protected Long updateKeyAfterInsert(VehicleInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    protected void bindValues(SQLiteStatement stmt, VehicleInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMaker());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getColor());
        stmt.bindString(5, entity.getLicensePlate());
        stmt.bindLong(6, entity.getExpirationDate().getTime());
        stmt.bindLong(7, entity.getTankVolume());
        stmt.bindLong(8, entity.getVolumeUnit());
        stmt.bindLong(9, entity.getDistanceUnit());
        stmt.bindLong(10, entity.getEnabledVariables());
    }

    public VehicleInfo readEntity(Cursor cursor, int offset) {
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
        return entity;
    }

    @Override
    public Object a(Object entity) {
        return getKey((VehicleInfo) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((VehicleInfo) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (VehicleInfo) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

}
