/*
 * Turns objects into SQL text by reflection and turns cursor rows back into objects. Each class
 * maps to a table named by its full class name with dots turned into underscores. Each declared
 * field not marked IGNORE maps to a column named by an underscore plus the field name. Field types
 * choose INTEGER, REAL or TEXT columns, and in insert and replace the same test decides how values
 * are written: numbers bare, a char as its code, everything else quoted. The field marked
 * PRIMARY_KEY or AUTO_INCREMENT_KEY drives the delete, select-by-key and key-based update
 * statements.
 */
package com.github.lanmetor.justdoit.util.sql;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

/**
 * sql工具类
 */
public class SqlUtil {

    private static final HashMap<Class, String> sqlCreateMap = new HashMap<Class, String>();
    /**
     * Per class, the column index of each stored field, filled by the first getInstance call for
     * that class.
     */
    private static final HashMap<Class, HashMap<Field, Integer>> columMap = new HashMap<Class, HashMap<Field, Integer>>();

    /**
     * Builds one object from the cursor's current row, so the class needs a no-argument
     * constructor that newInstance can reach. Column indexes are found by name only the first time
     * a class is seen and are then reused, so every later cursor for that class must return its
     * columns in the same positions.
     */
    public static final <T> T getInstance(Cursor cursor, Class<T> c) throws IllegalAccessException,
            InstantiationException {
        T instance = c.newInstance();
        HashMap<Field, Integer> columIndexMap = columMap.get(c);
        if (columIndexMap == null) {
            Field[] fields = c.getDeclaredFields();
            columIndexMap = new HashMap<Field, Integer>();
            for (Field field : fields) {
                SqlField sf = field.getAnnotation(SqlField.class);
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }
                // getColumnIndex gives -1 when the query did not return that column, and such a
                // field keeps the value its constructor gave it.
                if (cursor.getColumnIndex(getColumnName(field)) != -1) {
                    columIndexMap.put(field, cursor.getColumnIndex(getColumnName(field)));
                }
            }
            columMap.put(c, columIndexMap);
        }
        Set<Field> fields = columIndexMap.keySet();
        for (Field field : fields) {
            Class<?> type = field.getType();
            Object value = null;
            int column = columIndexMap.get(field);
            // Each type is read back the way insert wrote it. For example, a char stored as 65
            // becomes 'A', and a boolean stored as the text true becomes true while any other text
            // becomes false. A float is narrowed from the stored double.
            if (type == int.class || type == Integer.class) {
                value = cursor.getInt(column);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(column);
            } else if (type == char.class || type == Character.class) {
                value = (char) cursor.getInt(column);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(column);
            } else if (type == boolean.class || type == Boolean.class) {
                value = "true".equals(cursor.getString(column));
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(column);
            } else if (type == float.class || type == Float.class) {
                value = (float) cursor.getDouble(column);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(column);
            } else if (type == String.class) {
                value = cursor.getString(column);
            }
            // setAccessible lets private fields be written; a field of any type not listed above
            // is set to null.
            field.setAccessible(true);
            field.set(instance, value);
        }
        return instance;
    }

    private static final String getColumnName(Field field) {
        // For example, a field named title maps to the column _title.
        return "_" + field.getName();
    }

    /**
     * Example: a class a.b.Task with an int id marked AUTO_INCREMENT_KEY, a String title and a
     * boolean done gives CREATE TABLE IF NOT EXISTS a_b_Task(_id  INTEGER PRIMARY KEY
     * AUTOINCREMENT,_title  TEXT ,_done  TEXT ), with the fields in getDeclaredFields order.
     */
    public static final String getSqlForCreateTable(Class<?> c) {
        String sql = sqlCreateMap.get(c);
        if (sql == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName(c)).append('(');
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                SqlField sf = field.getAnnotation(SqlField.class);
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }
                sb.append(getColumnName(field));
                sb.append(' ');
                Class<?> type = field.getType();
                if (isIntegerType(type)) {
                    sb.append(" INTEGER ");
                } else if (isFloatType(type)) {
                    sb.append(" REAL ");
                } else {
                    // Any other type, String and boolean included, is stored as TEXT.
                    sb.append(" TEXT ");
                }

                if (sf != null) {
                    if (sf.type() == SqlField.SqlType.AUTO_INCREMENT_KEY) {
                        sb.append("PRIMARY KEY AUTOINCREMENT");
                    } else if (sf.type() == SqlField.SqlType.PRIMARY_KEY) {
                        sb.append("PRIMARY KEY");
                    }
                }
                sb.append(',');
            }
            // Replaces the last comma with the closing bracket; with no stored fields the opening
            // bracket itself is replaced.
            sb.setCharAt(sb.length() - 1, ')');
            sql = sb.toString();
        }
        return sql;
    }

    public static final String getTableName(Class<?> c) {
        // For example, a.b.Task becomes the table a_b_Task.
        return c.getName().replace('.', '_');
    }

    /**
     * These types go to INTEGER columns and are written without quotes; char is among them, so a
     * char is stored as its numeric code.
     */
    private static final boolean isIntegerType(Class<?> type) {
        return type == int.class ||
                type == Integer.class ||
                type == long.class ||
                type == Long.class ||
                type == byte.class ||
                type == Byte.class ||
                type == short.class ||
                type == Short.class ||
                type == char.class ||
                type == Character.class;
    }

    private static final boolean isFloatType(Class<?> type) {
        return type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    /**
     * Example: a Task with key 7 gives delete from a_b_Task where _id = 7. Throws SqlException
     * when the class has no key field or its key value is null.
     */
    public static final String getSqlForDelete(Object obj) throws SqlException {
        Class c = obj.getClass();
        Field primaryKeyField = getPrimaryKeyField(c);
        if (primaryKeyField == null) {
            throw new SqlException("PrimaryKeyAnoationNotFound");
        }
        primaryKeyField.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        String tableName = getTableName(c);
        sb.append("delete from ");
        sb.append(tableName);
        sb.append(" where ");
        sb.append(getColumnName(primaryKeyField));
        sb.append(" = ");
        Object key = null;
        try {
            key = primaryKeyField.get(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        if (key == null) {
            throw new SqlException("PrimaryKeyValueIsNull");
        }

        if (key instanceof String) {
            // Single quotes inside a String key are doubled, so it's becomes 'it''s'.
            sb.append('\'').append(String.valueOf(key).replace("'", "''")).append('\'');
        } else {
            sb.append(String.valueOf(key));
        }
        return sb.toString();
    }

    /**
     * 获取主键字段
     */
    private static final Field getPrimaryKeyField(Class<?> c) {
        // Returns the first key field found, whether PRIMARY_KEY or AUTO_INCREMENT_KEY; if there
        // are several, the one returned depends on the order getDeclaredFields gives.
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            SqlField sf = field.getAnnotation(SqlField.class);
            if (sf != null && (sf.type() == SqlField.SqlType.PRIMARY_KEY || sf.type() == SqlField.SqlType.AUTO_INCREMENT_KEY)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 按照where条件删除表中的项
     * 
     * @param whereCondition
     *            ：“a=1”
     */
    public static final String getSqlForDeleteByCondition(Class c, String whereCondition) throws SqlException {
        // whereCondition is appended as given, so it must already be valid SQL with its own
        // quoting.
        String tableName = getTableName(c);
        return "delete from " + tableName + " where " + whereCondition;
    }

    /**
     * 生成插入obj所代表的数据行的sql语句
     */
    public static final String getSqlForInsert(Object obj) {
        // Example: a Task with id 0, title it's and done true, declared in that order, gives
        // INSERT INTO a_b_Task(_title,_done) values ('it''s','true'), with the id left out as an
        // auto key below 1.
        StringBuilder sb = new StringBuilder();
        try {
            StringBuilder sbValues = new StringBuilder();
            String tableName = obj.getClass().getName().replace('.', '_');

            sb.append("INSERT INTO ").append(tableName).append('(');
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                SqlField sf = field.getAnnotation(SqlField.class);
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(obj);
                // Null fields are left out of both the column list and the value list, which stay
                // in step.
                if (value == null || ((sf != null && sf.type() == SqlField.SqlType.AUTO_INCREMENT_KEY) && ((Number) value).longValue() < 1)) {
                    continue;
                }
                sb.append(getColumnName(field)).append(',');
                Class<?> type = field.getType();
                if (isIntegerType(type)) {
                    if (type == char.class || type == Character.class) {
                        // A char goes in as its code, so 'A' is written as 65 to match its INTEGER
                        // column.
                        sbValues.append((int) (Character) value);
                    } else {
                        sbValues.append(value);
                    }
                } else if (isFloatType(type)) {
                    sbValues.append(value);
                } else {
                    // Everything not numeric, booleans included, is quoted with single quotes
                    // doubled.
                    sbValues.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
                }
                sbValues.append(',');
            }
            // Both builders end in a comma, which becomes the closing bracket of each list.
            sb.setCharAt(sb.length() - 1, ')');
            sbValues.setCharAt(sbValues.length() - 1, ')');
            sb.append(" values (");
            sb.append(sbValues);
        } catch (Exception e) {
            // On any exception the trace is printed and the text built so far is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Same as getSqlForInsert but with REPLACE INTO, so in SQLite a row with the same primary key
     * is deleted and the new one inserted. An auto key below 1 is left out, so a new row is added.
     */
    public static final String getSqlForReplace(Object obj) {
        StringBuilder sb = new StringBuilder();
        try {
            StringBuilder sbValues = new StringBuilder();
            String tableName = obj.getClass().getName().replace('.', '_');

            sb.append("REPLACE INTO ").append(tableName).append('(');
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {

                SqlField sf = field.getAnnotation(SqlField.class);
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }

                field.setAccessible(true);
                Object value = field.get(obj);
                if (value == null || ((sf != null && sf.type() == SqlField.SqlType.AUTO_INCREMENT_KEY) && ((Number) value).longValue() < 1)) {
                    continue;
                }

                sb.append(getColumnName(field)).append(',');
                Class<?> type = field.getType();
                if (isIntegerType(type)) {
                    if (type == char.class || type == Character.class) {
                        sbValues.append((int) (Character) value);
                    } else {
                        sbValues.append(value);
                    }
                } else if (isFloatType(type)) {
                    sbValues.append(value);
                } else {
                    sbValues.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
                }
                sbValues.append(',');
            }
            sb.setCharAt(sb.length() - 1, ')');
            sbValues.setCharAt(sbValues.length() - 1, ')');
            sb.append(" values (");
            sb.append(sbValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Example: key 5 gives select * from a_b_Task where _id = 5 limit 1. A String key is quoted
     * with single quotes doubled, and any other key is written with its toString.
     */
    public static final String getSqlForSelectByPrimaryKey(Object key, Class<?> c) {
        Field field = getPrimaryKeyField(c);
        if (field == null) {
            throw new IllegalArgumentException("No primary key field declared for the class " + c);
        }
        if (key instanceof String) {
            return "select * from " + getTableName(c) + " where " + getColumnName(getPrimaryKeyField(c)) + " = '" + ((String) key).replace("'", "''") + "' limit 1";
        } else {
            return "select * from " + getTableName(c) + " where " + getColumnName(getPrimaryKeyField(c)) + " = " + key + " limit 1";
        }
    }


    /**
     * whereCondition is appended as given.
     */
    public static final String getSqlForSelectWithCondition(Class<?> c, String whereCondition) {
        return "select * from " + getTableName(c) + " where " + whereCondition;
    }


    /**
     * Returns an empty string when there is no key field and null when any exception is thrown.
     * Every stored field that is not null is set, e.g. "update <table> set _id='5',_name='it''s'
     * where _id=5".
     */
    public static final String getSqlForUpdate(Object obj) {
        try {
            Field primaryKeyField = getPrimaryKeyField(obj.getClass());
            if (primaryKeyField == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            String tableName = obj.getClass().getName().replace('.', '_');

            sb.append("update ").append(tableName).append(" set ");
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {

                SqlField sf = field.getAnnotation(SqlField.class);
                // The same fields as insert and replace write: all but IGNORE.
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(obj);
                // Null fields are skipped, so this cannot set a column to NULL.
                if (value == null) {
                    continue;
                }
                // A char is written as its code, as insert writes it.
                String vs = value instanceof Character ? String.valueOf((int) (Character) value) : String.valueOf(value);
                sbValues.append(getColumnName(field)).append('=');
                // Numbers are quoted too; SQLite's INTEGER and REAL column affinity turns such
                // text back into a number.
                sbValues.append('\'').append(vs.replace("'", "''")).append('\'');
                sbValues.append(',');
            }
            // Drops the last comma. If every field was null or ignored, the length is 0, so
            // setLength(-1) throws and the method returns null.
            sbValues.setLength(sbValues.length() - 1);
            sb.append(sbValues);
            sb.append(" where ");
            sb.append(getColumnName(primaryKeyField));
            sb.append('=');
            // A String key is quoted as getSqlForDelete quotes it.
            Object key = primaryKeyField.get(obj);
            sb.append(key instanceof String ? "'" + ((String) key).replace("'", "''") + "'" : key);
            System.out.println(sb.toString());
            return sb.toString();
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Builds the same set list as the key version, but for every row matching whereCondition,
     * which is appended as given. No key field is needed, and a key field is set like any other
     * field.
     */
    public static final String getSqlForUpdate(Object obj, String whereCondition) {
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            String tableName = obj.getClass().getName().replace('.', '_');

            sb.append("update ").append(tableName).append(" set ");
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {

                SqlField sf = field.getAnnotation(SqlField.class);
                if (sf != null && sf.type() == SqlField.SqlType.IGNORE) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value == null) {
                    continue;
                }
                // A char is written as its code, as insert writes it.
                String vs = value instanceof Character ? String.valueOf((int) (Character) value) : String.valueOf(value);
                sbValues.append(getColumnName(field)).append('=');
                sbValues.append('\'').append(vs.replace("'", "''")).append('\'');
                sbValues.append(',');
            }
            // As above, having no non-null field makes this throw and return null.
            sbValues.setLength(sbValues.length() - 1);
            sb.append(sbValues);
            sb.append(" where ");
            sb.append(whereCondition);
            return sb.toString();
        } catch (Exception e) {

        }
        return null;
    }
}
