/*
 * Maps ExpenseCategory objects to the EXPENSE_CATEGORY table for greenDAO, in the same pattern as
 * CurrencyDao plus two more columns: COLOR, which is required, and URI_ICON, which may be NULL.
 * Writes call clearBindings and then bind each non-null field by 1-based index. Reads take columns
 * relative to the cursor offset and turn a NULL id or icon back into null. The untyped overrides
 * cast to ExpenseCategory and delegate to the typed overloads.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ExpenseCategoryDao extends AbstractDao {

    public static final String TABLENAME = "EXPENSE_CATEGORY";

    public ExpenseCategoryDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true suits a table that may already exist, while false makes the CREATE fail if the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EXPENSE_CATEGORY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'COLOR' INTEGER NOT NULL ," + // 2: color
                "'URI_ICON' TEXT);"); // 3: uri_icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EXPENSE_CATEGORY'";
        db.execSQL(sql);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(ExpenseCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * For example, inserting a category with id null that SQLite stores as row 3 sets the object's
     * id to 3, so a later update targets the same row.
     */
    protected Long updateKey(ExpenseCategory entity, long rowId) {
        entity.setId( rowId);
        return rowId;
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((ExpenseCategory)entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKey((ExpenseCategory)entity, rowId);
    }


    protected void bindValues(SQLiteStatement stmt, ExpenseCategory entity) {
        // Clearing first matters for the optional icon: when this entity's icon is null, parameter
        // 4 stays NULL instead of keeping a previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The name must be non-null, because Android's bindString rejects null and the column is
        // NOT NULL.
        stmt.bindString(2, entity.getName());
        // The colour is bound as a 64-bit integer, so any long value comes back unchanged through
        // readEntity.
        stmt.bindLong(3, entity.getColor());

        String uri_icon = entity.getUriIcon();
        if (uri_icon != null) {
            stmt.bindString(4, uri_icon);
        }
    }



    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
        bindValues(stmt, (ExpenseCategory)object);
    }

    /**
     * Column indexes are relative to offset, so this works when the category's columns do not
     * start at cursor column 0.
     */
    public ExpenseCategory readEntity(Cursor cursor, int offset) {
        ExpenseCategory entity = new ExpenseCategory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getLong(offset + 2), // color
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // uri_icon
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        ExpenseCategory entity = (ExpenseCategory) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setColor(cursor.getLong(offset + 2));
        // The isNull check keeps a missing icon as null rather than reading a value from a NULL
        // column.
        entity.setUriIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update existing rows of this table by their key.
        return true;
    }
    /** Properties of entity ExpenseCategory.*/
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks _id as the primary key, and the ordinals must match
         * the column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Color = new Property(2, long.class, "color", false, "COLOR");
        public final static Property Uri_icon = new Property(3, String.class, "uri_icon", false, "URI_ICON");
    }


}
