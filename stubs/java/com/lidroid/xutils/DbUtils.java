// Stand-in for xUtils 2's DbUtils: a small ORM on android SQLite (table = bean class name, columns = fields).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private interface Work<R> {
        R run(SQLiteDatabase db) throws Exception;
    }

    private interface Each {
        void on(Object bean) throws DbException;
    }

    /** Open databases by file path; each DbUtils holds one reference, so the file closes with its last holder. */
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();
    private final SQLiteDatabase db;
    private boolean closed;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /**
     * Unlike xUtils, which keeps one DbUtils per database name and returns it on every call, this
     * builds a new DbUtils each time, sharing the open database through its reference count.
     */
    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        File file = context.getDatabasePath(dbName);
        SQLiteDatabase db;
        synchronized (OPEN) {
            db = OPEN.get(file.getPath());
            if (db != null && db.isOpen()) {
                db.acquireReference();
            } else {
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                OPEN.put(file.getPath(), db);
            }
        }
        DbUtils utils = new DbUtils(db);
        int old = db.getVersion();
        // When the version changes and no listener is given, xUtils drops all tables, while this
        // stub only records the new version and keeps the data.
        if (old != version) {
            if (old != 0 && listener != null) {
                listener.onUpgrade(utils, old, version);
            }
            db.setVersion(version);
        }
        return utils;
    }

    /**
     * Unlike xUtils, whose close shuts the database at once for every holder, this releases only
     * this instance's reference, so others sharing the file keep working.
     */
    public void close() {
        synchronized (OPEN) {
            if (!closed) {
                closed = true;
                db.releaseReference();
            }
        }
    }

    public void createTableIfNotExist(Class<?> type) throws DbException {
        // Tables are named by the simple class name here, while xUtils, for a class without a
        // Table annotation, uses the full class name with dots turned into underscores.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(type.getSimpleName()).append("\" (");
        Field id = idField(type);
        for (Field f : columns(type)) {
            sql.append('"').append(f.getName()).append("\" ")
                    .append(f.equals(id) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType())).append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        run(d -> {
            d.execSQL(sql.toString());
            return null;
        });
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(Selector.from(type), "");
    }

    public long count(Selector selector) throws DbException {
        WhereBuilder w = selector.getWhere();
        return !tableExists(selector.getEntityType()) ? 0 : run(d -> {
            try (Cursor c = d.rawQuery("SELECT count(*) FROM \"" + selector.getEntityType().getSimpleName() + "\""
                    + clause(w), w.args())) {
                return c.moveToFirst() ? c.getLong(0) : 0L;
            }
        });
    }

    public long count(Class<?> type) throws DbException {
        return count(Selector.from(type));
    }

    /**
     * Unlike xUtils, whose save leaves the bean's id untouched (its saveBindingId is the call that
     * writes it back), this always stores the new row id in the bean.
     */
    public void save(Object bean) throws DbException {
        createTableIfNotExist(bean.getClass());
        insert(bean, false);
    }

    public void saveAll(List<?> beans) throws DbException {
        each(beans, this::save);
    }

    /** Inserts a bean whose id is 0 (taking the new id), else writes it under its id. */
    public void saveOrUpdate(Object bean) throws DbException {
        createTableIfNotExist(bean.getClass());
        insert(bean, idValue(bean) != 0);
    }

    public void saveOrUpdateAll(List<?> beans) throws DbException {
        each(beans, this::saveOrUpdate);
    }

    /** Writes the given columns (all when none is given) of the row with the bean's id. */
    public void update(Object bean, String... columnNames) throws DbException {
        Class<?> type = bean.getClass();
        if (!tableExists(type)) {
            return;
        }
        long id = requireId(bean);
        Field idField = idField(type);
        List<String> only = Arrays.asList(columnNames);
        run(d -> {
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (!f.equals(idField) && (only.isEmpty() || only.contains(f.getName()))) {
                    put(values, f, bean);
                }
            }
            return d.update("\"" + type.getSimpleName() + "\"", values, "\"" + idField.getName() + "\" = ?",
                    new String[] { String.valueOf(id) });
        });
    }

    public void updateAll(List<?> beans, String... columnNames) throws DbException {
        each(beans, bean -> update(bean, columnNames));
    }

    public void delete(Object bean) throws DbException {
        Class<?> type = bean.getClass();
        if (tableExists(type)) {
            String[] id = { String.valueOf(requireId(bean)) };
            run(d -> d.delete("\"" + type.getSimpleName() + "\"", "\"" + idField(type).getName() + "\" = ?", id));
        }
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        if (tableExists(type)) {
            run(d -> d.delete("\"" + type.getSimpleName() + "\"", where.toString(), where.args()));
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        if (tableExists(type)) {
            run(d -> d.delete("\"" + type.getSimpleName() + "\"", null, null));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        WhereBuilder w = selector.getWhere();
        return !tableExists(type) ? null : run(d -> {
            List<T> list = new ArrayList<T>();
            List<Field> fields = columns(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor c = d.rawQuery("SELECT * FROM \"" + type.getSimpleName() + "\"" + clause(w) + limit, w.args())) {
                while (c.moveToNext()) {
                    Object bean = constructor.newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !c.isNull(i)) {
                            f.set(bean, read(c, i, f.getType()));
                        }
                    }
                    list.add((T) bean);
                }
            }
            return list;
        });
    }

    private void insert(Object bean, boolean withId) throws DbException {
        Field id = idField(bean.getClass());
        long row = run(d -> {
            ContentValues values = new ContentValues();
            for (Field f : columns(bean.getClass())) {
                if (!f.equals(id) || withId) {
                    put(values, f, bean);
                }
            }
            return d.insertWithOnConflict("\"" + bean.getClass().getSimpleName() + "\"", null, values,
                    withId ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
        });
        if (id != null && !withId) {
            run(d -> {
                id.set(bean, (int) row);
                return null;
            });
        }
    }

    private void each(List<?> beans, Each each) throws DbException {
        run(d -> {
            d.beginTransaction();
            try {
                for (Object bean : beans) {
                    each.on(bean);
                }
                d.setTransactionSuccessful();
            } finally {
                d.endTransaction();
            }
            return null;
        });
    }

    private static String clause(WhereBuilder where) {
        String condition = where.toString();
        return condition.isEmpty() ? "" : " WHERE " + condition;
    }

    private boolean tableExists(Class<?> type) throws DbException {
        return run(d -> {
            try (Cursor c = d.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { type.getSimpleName() })) {
                return c.moveToFirst();
            }
        });
    }

    private <R> R run(Work<R> work) throws DbException {
        if (closed) {
            throw new DbException("database closed");
        }
        try {
            return work.run(db);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static long idValue(Object bean) throws DbException {
        Field id = idField(bean.getClass());
        try {
            Object value = id == null ? null : id.get(bean);
            return value == null ? 0 : ((Number) value).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static long requireId(Object bean) throws DbException {
        long id = idValue(bean);
        if (id == 0) {
            throw new DbException("this entity[" + bean.getClass().getName() + "]'s id value is null");
        }
        return id;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        return null;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Fields of other types, such as Date or char, get no column and are skipped, unlike xUtils,
     * which maps them through its column converters.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        boolean integral = t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class;
        return integral || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class ? "INTEGER" : null;
    }

    private static void put(ContentValues values, Field f, Object bean) throws IllegalAccessException {
        Object v = f.get(bean);
        String k = f.getName();
        if (v == null) {
            values.putNull(k);
        } else if (v instanceof Boolean) {
            values.put(k, (Boolean) v ? 1 : 0);
        } else if (v instanceof byte[]) {
            values.put(k, (byte[]) v);
        } else if (v instanceof Double || v instanceof Float) {
            values.put(k, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(k, ((Number) v).longValue());
        } else {
            values.put(k, v.toString());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        }
        if (t == short.class || t == Short.class) {
            return c.getShort(i);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getBlob(i);
    }
}
