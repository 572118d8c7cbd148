/*
 * Maps subclasses to SQLite tables by reflection. columns() gathers the @Column fields, table()
 * picks the table name, and open() creates the table on first use; save, delete, deleteAll and
 * findAll all go through open. Rows are keyed by an autoincrement id held in the private id field,
 * which is null until the first save. One shared SQLiteOpenHelper over records.db is set by init
 * and used by every subclass.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import db.annotation.Column;
import db.annotation.Entity;
import db.annotation.TableName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A small record base over SQLite: each subclass is one table (name from @TableName, else
 * @Entity, else the class name) whose columns are its @Column fields, plus an "id" key.
 * init(Context) must run once before use (the Application does it).
 */
public abstract class Model {
    private static SQLiteOpenHelper helper;

    private Long id;

    public static synchronized void init(Context context) {
        if (helper == null) {
            // The creation and upgrade hooks are empty because each table is created lazily in
            // open(). Using the application context keeps the static helper from holding an
            // activity.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "records.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public Long getId() {
        return id;
    }

    public void save() {
        SQLiteDatabase db = open(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                // Null values are written as SQL NULL, booleans as 1 or 0, and everything else as
                // its toString text, which SQLite converts according to the column's declared
                // type.
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(name, value.toString());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // An unsaved record is inserted and takes the row id SQLite returns (-1 if the insert
        // fails); a saved record updates its row by id.
        if (id == null) {
            id = db.insert(table(getClass()), null, values);
        } else {
            db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public void delete() {
        if (id != null) {
            open(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(id)});
            // Clearing id makes a later save insert a new row instead of updating a missing one.
            id = null;
        }
    }

    public static void deleteAll(Class<? extends Model> type) {
        open(type).delete(table(type), null, null);
    }

    public static <T extends Model> List<T> findAll(Class<T> type) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = open(type).query(table(type), null, null, null, null, null, "id")) {
            List<Field> columns = columns(type);
            while (cursor.moveToNext()) {
                // Each record type needs an accessible no-argument constructor; reflection
                // failures surface as IllegalStateException.
                T record = type.getDeclaredConstructor().newInstance();
                ((Model) record).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : columns) {
                    int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    // A NULL column leaves the field at its default value, for example 0 for an
                    // int or null for a String.
                    if (cursor.isNull(index)) continue;
                    Class<?> t = field.getType();
                    if (t == boolean.class || t == Boolean.class) field.set(record, cursor.getInt(index) != 0);
                    else if (t == int.class || t == Integer.class) field.set(record, cursor.getInt(index));
                    else if (t == long.class || t == Long.class) field.set(record, cursor.getLong(index));
                    else if (t == double.class || t == Double.class) field.set(record, cursor.getDouble(index));
                    else field.set(record, cursor.getString(index));
                }
                list.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String table(Class<?> type) {
        TableName tableName = type.getAnnotation(TableName.class);
        if (tableName != null) return tableName.value();
        Entity entity = type.getAnnotation(Entity.class);
        if (entity != null && !entity.name().isEmpty()) return entity.name();
        return type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the subclass up to, but not including, Model, so inherited @Column fields
        // count too. setAccessible lets private fields be read and written.
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The database with this type's table created if it isn't there yet. */
    private static SQLiteDatabase open(Class<?> type) {
        if (helper == null) throw new IllegalStateException("Model.init(Context) was not called");
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        // For example, an int field with @Column(name = "qty", notNull = true) adds ", qty INTEGER
        // NOT NULL". Types other than the listed numbers and booleans become TEXT.
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            boolean integer = t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
                    || t == long.class || t == Long.class;
            boolean real = t == double.class || t == Double.class || t == float.class || t == Float.class;
            sql.append(", ").append(column.name()).append(integer ? " INTEGER" : real ? " REAL" : " TEXT");
            if (column.notNull()) sql.append(" NOT NULL");
            if (column.unique()) sql.append(" UNIQUE");
        }
        // IF NOT EXISTS runs on every open, so a table that already exists is kept unchanged even
        // if the class gains fields.
        db.execSQL(sql.append(")").toString());
        return db;
    }
}
