/*
 * Keeps patient allergy records in a MedAllergy table of an SQLCipher database and moves them
 * between that table and CAllergy objects. createSQLiteTable must run before the other methods
 * touch the table. insertSQLiteData numbers each new row itself, and modifySQLiteData rewrites the
 * row chosen by SerNo. getDataObject reads rows through getSQLData, filtered by the patNumber and
 * SerNo of a template object. The create, insert and modify methods log and swallow any exception,
 * so callers get no failure signal.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CAllergy implements Serializable {

    //------------------------ 類別變數 ------------------------------//
    public String patNumber;
    /**
     * Held as a String although the table column is int; it reaches SQL only as a bound argument.
     */
    public String SerNo;
    public String Allergy_MedName;
    public String Allergy_Content;

    //------------------------ 類別函式 ------------------------------//
    public static void createSQLiteTable(SQLiteDatabase db) {
        try {

            StringBuilder s = new StringBuilder();

            // IF NOT EXISTS lets this run repeatedly without failing once the table is there.
            s.append("CREATE TABLE IF NOT EXISTS MedAllergy ( ");
            s.append("\tSerNo int, ");
            s.append("\tpatNumber text, ");
            s.append("\tAllergy_MedName text, ");
            s.append("\tAllergy_Content text ");
            s.append(")");

            db.execSQL(s.toString());
            CCommonAPI.DLog("DB","Table [MedAllergy] Created");

        } catch (Exception e) {
            CCommonAPI.DLog("DB","Table [MedAllergy] Create Error");
            e.printStackTrace();
        }
    }

    public static void insertSQLiteData(SQLiteDatabase db, CAllergy data) {
        String sql = "";
        try {
            StringBuilder s = new StringBuilder();
            s.append("INSERT INTO MedAllergy (");
            s.append("SerNo,");
            s.append("patNumber,");
            s.append("Allergy_MedName,");
            s.append("Allergy_Content) ");
            s.append("SELECT ");
            // SerNo is computed inside the statement as one more than the current maximum across
            // all patients: an empty table gives 1, and a highest SerNo of 7 gives 8. Because the
            // SELECT aggregates, it yields exactly one row even on an empty table, so each
            // successful call inserts one row.
            s.append("IFNULL(MAX(SerNo),0)+1 ,");
            s.append("? ,");
            s.append("? ,");
            s.append("? ");
            s.append(" FROM MedAllergy ");
            // Kept outside the try so the catch block can log the statement text.
            sql = s.toString();

            // values are bound as parameters; a missing value is stored as the text "null"
            db.execSQL(sql, new Object[] { String.valueOf(data.patNumber),
                    String.valueOf(data.Allergy_MedName), String.valueOf(data.Allergy_Content) });
            CCommonAPI.DLog("DB","New [MedAllergy] Data");

        } catch (Exception e) {
            CCommonAPI.DLog("DB","New [MedAllergy] Data Create Error");
            CCommonAPI.DLog("SQL", sql);
            e.printStackTrace();
        }
    }

    public static void modifySQLiteData(SQLiteDatabase db, CAllergy data, String serno) {
        String sql = "";
        try {
            StringBuilder s = new StringBuilder();
            s.append("UPDATE MedAllergy SET ");
            s.append("patNumber=? ,");
            s.append("Allergy_MedName=? ,");
            s.append("Allergy_Content=? ");
            s.append("WHERE SerNo=?");
            sql = s.toString();

            db.execSQL(sql, new Object[] { String.valueOf(data.patNumber),
                    String.valueOf(data.Allergy_MedName), String.valueOf(data.Allergy_Content), serno });
            CCommonAPI.DLog("DB","New [MedAllergy] Data");

        } catch (Exception e) {
            CCommonAPI.DLog("DB","New [MedAllergy] Data Create Error");
            CCommonAPI.DLog("SQL", sql);
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array rather than null when the cursor is null or has no rows. The template
     * m only supplies the filters; the variable is then reused for each new row object.
     */
    public static CAllergy[] getDataObject(SQLiteDatabase db, CAllergy m) {
        CAllergy[] m_out = new CAllergy[0];
        Cursor c = getSQLData(db, m);
        if (c != null) {
            try {
            if (c.moveToFirst()) {
                // Sized from the row count, so the loop fills every slot.
                m_out = new CAllergy[c.getCount()];
                int i = 0;
                do {
                    m = new CAllergy();
                    m.patNumber = c.getString(c.getColumnIndexOrThrow("patNumber"));
                    m.SerNo = c.getString(c.getColumnIndexOrThrow("SerNo"));
                    m.Allergy_MedName = c.getString(c.getColumnIndexOrThrow("Allergy_MedName"));
                    m.Allergy_Content = c.getString(c.getColumnIndexOrThrow("Allergy_Content"));

                    m_out[i] = m;
                    i++;
                } while (c.moveToNext());
            }
            } finally {
                // Releases the cursor that getSQLData opened, even if a column lookup throws.
                c.close();
            }
        }
        return m_out;
    }

    /**
     * patNumber and SerNo of m must both be non-null, since equals is called on them; an empty
     * string means no filter on that column. For patNumber "P1" and SerNo "" the statement is
     * SELECT * FROM MedAllergy WHERE 1=1 AND patNumber=? ORDER BY SerNo Desc, with the single
     * argument P1.
     */
    public static Cursor getSQLData(SQLiteDatabase db, CAllergy m) {
        StringBuilder s = new StringBuilder();
        List<String> args = new ArrayList<>();

        if (m.patNumber.equals("") == false) {
            // WHERE 1=1 lets every later filter start with AND, whether or not an earlier one was
            // added.
            s.append("SELECT * FROM MedAllergy WHERE 1=1 ");
            s.append("AND patNumber=? ");
            args.add(m.patNumber);
        } else {
            s.append("SELECT * FROM MedAllergy WHERE 1=1 ");
        }

        if (m.SerNo.equals("") == false) {
            s.append("AND SerNo=? ");
            args.add(m.SerNo);
        }

        // The highest SerNo comes first; since inserts use the maximum plus one, that is the most
        // recently inserted row.
        s.append("ORDER BY SerNo Desc ");
        String sql = s.toString();
        CCommonAPI.DLog("SQL", "----- [CAllergy.getSQLData] -----");
        CCommonAPI.DLog("SQL", sql);

        // Arguments are added in the same order as their placeholders. The caller owns the
        // returned cursor and must close it, as getDataObject does.
        Cursor c = db.rawQuery(sql, args.toArray(new String[0]));

        CCommonAPI.DLog("SQL", "----- get [" + String.valueOf(c.getCount()) + "] -----");
        return c;
    }

}
