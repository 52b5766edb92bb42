package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table MAINTENANCE_CATEGORY.
*/
public class MaintenanceCategoryDao extends AbstractDao {

    public static final String TABLENAME = "MAINTENANCE_CATEGORY";

    /**
     * Properties of entity MaintenanceCategory.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Uri_icon = new Property(2, String.class, "uri_icon", false, "URI_ICON");
    }

    public MaintenanceCategoryDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MAINTENANCE_CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'URI_ICON' TEXT);"); // 2: uri_icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAINTENANCE_CATEGORY'";
        db.execSQL(sql);
    }

    /** Stores the row id assigned on insert as the entity's key. */
    protected Long setKeyAfterInsert(MaintenanceCategory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return getKey((MaintenanceCategory) entity);
    }
    
    /** @inheritdoc */
    @Override    
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return setKeyAfterInsert((MaintenanceCategory) entity, rowId);
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Builds an entity from the columns starting at the given offset. */
    public MaintenanceCategory readEntity(Cursor cursor, int offset) {
        MaintenanceCategory entity = new MaintenanceCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // uri_icon
        );
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        MaintenanceCategory entity = (MaintenanceCategory) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUriIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(MaintenanceCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
    	bindValues(stmt, (MaintenanceCategory)object);
    }
    
    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, MaintenanceCategory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        String uriIcon = entity.getUriIcon();
        if (uriIcon != null) {
            stmt.bindString(3, uriIcon);
        }
    }

}
