// Stand-in for LitePal's DataSupport: a small ORM on Android's SQLite, one table per model class, one column per field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model extends this class and declares its own int id and fields of type int, long, double,
 * float, boolean or String. Its table is named as the class and made on first use in each
 * database; each column is named as its field, and id is the integer primary key. A conditions
 * array is an SQL where clause with ? marks followed by their values.
 */
public class DataSupport {

    // The database the tables below were made in, and the model classes that have their table there.
    private static SQLiteDatabase tablesDatabase;
    private static Set<Class<?>> tables = new HashSet<>();

    private Set<String> fieldsToSetToDefault = new HashSet<>();

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null, null);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, null, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The row with the highest id, or null.
     */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.orderBy = column;
        return query;
    }

    public static ClusterQuery select(String... columns) {
        ClusterQuery query = new ClusterQuery();
        query.columns = columns;
        return query;
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = database(modelClass);
        return db.delete(modelClass.getSimpleName(), whereClause(conditions), whereArgs(conditions));
    }

    /**
     * Inserts every field as a new row and writes the new row id into the model's id field.
     */
    public boolean save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                put(values, field.getName(), field.get(this));
            }
            long id = db.insert(getClass().getSimpleName(), null, values);
            if (id == -1) {
                return false;
            }
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            idField.setInt(this, (int) id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public int update(long id) {
        return updateAll("id = ?", String.valueOf(id));
    }

    /**
     * Writes the fields whose value differs from a new instance's, and those named by
     * setToDefault with a new instance's value, to the rows the conditions select (all rows
     * without conditions).
     */
    public int updateAll(String... conditions) {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        try {
            Object fresh = getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                Object defaultValue = field.get(fresh);
                if (fieldsToSetToDefault.contains(field.getName())) {
                    put(values, field.getName(), defaultValue);
                } else if (value == null ? defaultValue != null : !value.equals(defaultValue)) {
                    put(values, field.getName(), value);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fieldsToSetToDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        return db.update(getClass().getSimpleName(), values, whereClause(conditions), whereArgs(conditions));
    }

    /**
     * The next update or updateAll writes this field's default value.
     */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String orderBy, String limit) {
        SQLiteDatabase db = database(modelClass);
        if (columns != null) {
            // id is always read.
            List<String> list = new ArrayList<>(Arrays.asList(columns));
            list.add("id");
            columns = list.toArray(new String[0]);
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), columns, whereClause(conditions), whereArgs(conditions), null, null, orderBy, limit);
        try {
            List<Field> fields = fields(modelClass);
            Field idField = modelClass.getDeclaredField("id");
            idField.setAccessible(true);
            fields.add(idField);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index == -1 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else if (type == float.class) {
                        field.setFloat(model, cursor.getFloat(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                result.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The current database, with the model's table made if it is not there yet.
     */
    private static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != tablesDatabase) {
            tablesDatabase = db;
            tables.clear();
        }
        if (!tables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(" ").append(columnType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
            tables.add(modelClass);
        }
        return db;
    }

    /**
     * The model's declared fields that are stored, id excepted.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("id") || columnType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == float.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else {
            values.put(column, (String) value);
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
