package tw.org.renmevik.phonereg.M100.HMBBaseClass;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M100.CM100I01_Main;
import tw.org.renmevik.phonereg.M100.HMBCommon.CDatabase;

/**
 * What the health-bank record classes share. A record class's table (in CM100I01_Main.mSQLite) has
 * one text column per public String field, named as the field, so that CDatabase.setObjectValue
 * reads a row back into the object and the screens read the fields by name.
 * <p>
 * Section rN of myhealthbank.bdata is a JSON array of records. A record's item "rN.M" goes to the
 * field numbered M (r1.4 to HBR1_DATA_04, r2.11 to HBR2_DATA11); its detail rows are the array
 * "rN_1" inside it, whose item "rN_1.M" goes to the detail field numbered M (HBR1D_DATA_02 ...).
 * Every master row keeps the user (HBRn_USER_ID) and its place in the section (HBRn_SEQ); a detail
 * row keeps the user and its master's place (HBRnD_USER_ID, HBRnD_SEQ).
 */
final class CHMBRecords {
    private static final Pattern DATA_FIELD = Pattern.compile("^HBR\\d+D?_DATA_?(\\d+)$");

    private CHMBRecords() {
    }

    private static SQLiteDatabase db() {
        return CM100I01_Main.mSQLite;
    }

    /** The public String instance fields of the class, in declaration order: the table's columns. */
    private static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m) && f.getType() == String.class) {
                list.add(f);
            }
        }
        return list;
    }

    static void createTable(String table, Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        List<Field> cols = columns(cls);
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(cols.get(i).getName()).append(" text");
        }
        db().execSQL(sql.append(")").toString());
    }

    private static void insert(String table, Object row) {
        List<Field> cols = columns(row.getClass());
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        Object[] values = new Object[cols.size()];
        try {
            for (int i = 0; i < cols.size(); i++) {
                names.append(i == 0 ? "" : ", ").append(cols.get(i).getName());
                marks.append(i == 0 ? "?" : ", ?");
                values[i] = cols.get(i).get(row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db().execSQL("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", values);
    }

    /** Copies item "prefix.M" of the JSON record into each data field numbered M; absent items stay "". */
    private static void fill(Object row, JSONObject item, String prefix) {
        for (Field f : columns(row.getClass())) {
            Matcher m = DATA_FIELD.matcher(f.getName());
            if (m.matches()) {
                String key = prefix + "." + Integer.parseInt(m.group(1));
                try {
                    f.set(row, item.optString(key, ""));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void set(Object row, String field, String value) {
        try {
            CDatabase.setObjectValue(row, field, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object create(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the user's rows of section rN (and their detail rows, when the type has any) with
     * the records of the downloaded section: a new download holds the whole current record set.
     */
    static void store(int n, String sectionJson, String userId, Class<?> masterCls, String masterTable,
                      Class<?> detailCls, String detailTable) throws JSONException {
        JSONArray records = new JSONArray(sectionJson);
        String r = "HBR" + n, d = "HBR" + n + "D";
        db().beginTransaction();
        try {
            db().execSQL("DELETE FROM " + masterTable + " WHERE " + r + "_USER_ID = ?", new Object[]{userId});
            if (detailCls != null) {
                db().execSQL("DELETE FROM " + detailTable + " WHERE " + d + "_USER_ID = ?", new Object[]{userId});
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject item = records.getJSONObject(i);
                String seq = String.valueOf(i + 1);
                Object master = create(masterCls);
                set(master, r + "_USER_ID", userId);
                set(master, r + "_SEQ", seq);
                fill(master, item, "r" + n);
                insert(masterTable, master);
                JSONArray details = detailCls == null ? null : item.optJSONArray("r" + n + "_1");
                for (int j = 0; details != null && j < details.length(); j++) {
                    Object detail = create(detailCls);
                    set(detail, d + "_USER_ID", userId);
                    set(detail, d + "_SEQ", seq);
                    fill(detail, details.getJSONObject(j), "r" + n + "_1");
                    insert(detailTable, detail);
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
        Log.d("HMB", masterTable + ": " + records.length() + " records of " + userId);
    }

    /** The rows of the table that match the condition (its values bound), in the order stored. */
    @SuppressWarnings("unchecked")
    static <T> T[] read(Class<T> cls, String table, String where, String... args) {
        List<T> rows = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM " + table + " WHERE " + where + " ORDER BY rowid", args);
        try {
            while (c.moveToNext()) {
                T row = (T) create(cls);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    set(row, c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows.toArray((T[]) Array.newInstance(cls, rows.size()));
    }
}
