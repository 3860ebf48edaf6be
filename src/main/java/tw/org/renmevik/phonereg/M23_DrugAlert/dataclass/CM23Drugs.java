/*
 * Stores medication rows taken from the web service in a local SQLCipher table and reads back the
 * ones still current. Each CWS180_Drugs record is copied field by field into a CM23Drugs and
 * upserted under a patient IDNUMBER. The query methods keep only rows whose ENDATE is on or after
 * today's yyyyMMdd string, and can narrow further by OPDNO, by TIME substring or by PEMLAFMLID.
 * Every query turns cursor rows into objects through the one shared cursor2CM23Drugs mapper.
 * create_DRUGALERT_DRUGS_Table must have run on the same database before any insert or query
 * touches the table.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert.dataclass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * One medication row. Its fields mirror DRUGALERT_DRUGS columns and all default to an empty
 * string. The patient IDNUMBER is not held here; it is passed separately to the insert.
 */
public class CM23Drugs {
    public String  OPDNO             = "";
    public String  FRQ               = "";
    public String  PEMLAFMLID        = "";
    public String  FRQDAY            = "";
    public String  FRQDSGUNNAME      = "";
    public String  TIME              = "";
    public String  DGNO              = "";
    public String  DGNM              = "";
    public String  DSG               = "";
    public String  DSGUN             = "";
    public String  RXNORUT           = "";
    public String  DYS               = "";
    public String  TQTY              = "";
    /**
     * STARTDAT and ENDATE are kept as text. The queries compare ENDATE as a string against an
     * eight-digit yyyyMMdd value, so the comparison only orders correctly when stored values use
     * that same fixed-width form.
     */
    public String  STARTDAT          = "";
    public String  ENDATE            = "";
    public String  URL               = "";
    public String  ALERT_TIME         = "";

    public static void create_DRUGALERT_DRUGS_Table(SQLiteDatabase db)
    {
        // The anonymous Object subclasses exist only so their class and enclosing-method names can
        // be read for the log tag.
        CCommonAPI.DLog("[Start]",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        // The five-column key allows the same DGNO to appear for one patient under different OPDNO
        // values or date ranges. A repeat of all five key values replaces the earlier row through
        // the INSERT OR REPLACE in newDB_DRUGALERT_DRUGS. IF NOT EXISTS makes a second call a
        // no-op.
        String strSQL="CREATE TABLE IF NOT EXISTS DRUGALERT_DRUGS"
                + "("
                + "IDNUMBER text NOT NULL"
                + ", OPDNO text NOT NULL"
                + ", DGNO text NOT NULL"
                + ", STARTDAT text NOT NULL"
                + ", ENDATE text NOT NULL"
                + ", DGNM text"
                + ", FRQ text"
                + ", PEMLAFMLID text"
                + ", FRQDAY text"
                + ", FRQDSGUNNAME text"
                + ", TIME text"
                + ", DSG text"
                + ", DSGUN text"
                + ", RXNORUT text"
                + ", DYS text"
                + ", TQTY text"
                + ", URL text"
                + ", PRIMARY KEY (IDNUMBER, OPDNO, DGNO, STARTDAT, ENDATE) "
                + ");";


        db.execSQL(strSQL);

        CCommonAPI.DLog("[ End ]",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }

    /**
     * Converts and writes each element in list order, each as its own statement. An empty list
     * writes nothing. A row whose insert throws is only logged by the single-row overload, and the
     * loop moves on to the next element.
     */
    public static void newDB_DRUGALERT_DRUGS(String IDNumber, ArrayList<CWS180_Drugs> myDrugs, SQLiteDatabase db)
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        CM23Drugs myM23_Drugs;

        for (int iCount=0;iCount<myDrugs.size();iCount++)
        {
            myM23_Drugs = CWS180_Drugs2CM23Drugs(myDrugs.get(iCount));
            newDB_DRUGALERT_DRUGS(IDNumber,myM23_Drugs,db);
        }
        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

    }


    /**
     * Straight field copy. The service's Startdat and endate become STARTDAT and ENDATE. Only the
     * fields of a single record are copied, so the patient IDNUMBER has to be supplied at insert
     * time.
     */
    private static CM23Drugs CWS180_Drugs2CM23Drugs(CWS180_Drugs myDrug)
    {
        CCommonAPI.DLog("[Start]",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        CM23Drugs myRetDrug = new CM23Drugs();

        myRetDrug.OPDNO=myDrug.opdno;
        myRetDrug.FRQ=myDrug.frq;
        myRetDrug.PEMLAFMLID=myDrug.pemlafmlid;
        myRetDrug.FRQDAY=myDrug.frqDay;
        myRetDrug.FRQDSGUNNAME=myDrug.frqDsgunName;
        myRetDrug.TIME=myDrug.time;
        myRetDrug.DGNO=myDrug.dgno;
        myRetDrug.DGNM=myDrug.dgnm;
        myRetDrug.DSG=myDrug.dsg;
        myRetDrug.DSGUN=myDrug.dsgun;
        myRetDrug.RXNORUT=myDrug.rxnorut;
        myRetDrug.DYS=myDrug.dys;
        myRetDrug.TQTY=myDrug.tqty;
        myRetDrug.STARTDAT=myDrug.Startdat;
        myRetDrug.ENDATE=myDrug.endate;

        CCommonAPI.DLog("myDrug.Startdat",myDrug.Startdat+"");
        CCommonAPI.DLog("myDrug.opdno",myDrug.opdno+"");

        myRetDrug.URL=myDrug.url;

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        return myRetDrug;

    }

    /**
     * Upserts on the five key columns: resending a drug with the same IDNUMBER, OPDNO, DGNO,
     * STARTDAT and ENDATE overwrites its other columns instead of failing. The key columns are NOT
     * NULL. Any SQL or constraint error is caught here, logged together with the statement, and
     * not rethrown, so the caller cannot tell that a row was skipped.
     */
    public static void newDB_DRUGALERT_DRUGS(String IDNumber,
                                             CM23Drugs myDrug,
                                             SQLiteDatabase db)
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        String strSQL;
        CCommonAPI.DLog("OPDNO", myDrug.OPDNO);
        CCommonAPI.DLog("STARTDAT", myDrug.STARTDAT+"");
        strSQL = "INSERT OR REPLACE INTO DRUGALERT_DRUGS"
                + "( IDNUMBER , OPDNO , FRQ , PEMLAFMLID, FRQDAY, FRQDSGUNNAME "
                + ", TIME , DGNO , DGNM , DSG , DSGUN , RXNORUT , DYS , TQTY "
                + ", STARTDAT , ENDATE  , URL  "
                + ") VALUES "
                + "("
                + "?  "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ", ? "
                + ") ";
        try
        {
            // The binding order must match the column list above: seventeen values, IDNumber
            // first, then the drug fields in the listed column order with URL last.
            db.execSQL(strSQL,new String[]{IDNumber, myDrug.OPDNO, myDrug.FRQ, myDrug.PEMLAFMLID, myDrug.FRQDAY, myDrug.FRQDSGUNNAME
                    , myDrug.TIME, myDrug.DGNO, myDrug.DGNM, myDrug.DSG, myDrug.DSGUN, myDrug.RXNORUT, myDrug.DYS, myDrug.TQTY
                    , myDrug.STARTDAT, myDrug.ENDATE, myDrug.URL });

        }
        catch (Exception e)
        {
            CCommonAPI.ELog("Error",e.toString());
            CCommonAPI.DLog("[strSQL]", strSQL);
        }

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

    }



    /**
     * Returns each distinct OPDNO for which the patient still has at least one row ending today or
     * later. With no ORDER BY, the order is whatever SQLite yields. The result is an empty list
     * when nothing matches.
     */
    public static ArrayList<String> getDB_Bags(String idNumber,SQLiteDatabase db )
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        String strSQL;
        ArrayList<String> myBags = new ArrayList<String>();
        Cursor mCursor;
        Date myToday = Calendar.getInstance().getTime();

        strSQL = "SELECT DISTINCT OPDNO "
                + "FROM DRUGALERT_DRUGS "
                + "WHERE IDNUMBER = ? "
                + "AND ENDATE >= ? "
        ;

        // Today is formatted on every call in the device's default time zone. Because the test is
        // ENDATE >= today, a row whose end date equals today is still returned.
        mCursor = db.rawQuery(strSQL,new String[]{idNumber,new SimpleDateFormat("yyyyMMdd").format(myToday)});

        // moveToFirst returns false on an empty result, so the do-while body only runs when a
        // first row exists and never reads before it.
        if (  (mCursor!=null) && (mCursor.moveToFirst()) )
        {
            do
            {
                myBags.add(mCursor.getString(mCursor.getColumnIndexOrThrow("OPDNO")));
            }
            while (mCursor.moveToNext());
        }
        if (mCursor!=null)
            mCursor.close();

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        return myBags;
    }


    /**
     * Uses the same current-date filter as getDB_Bags, narrowed to one OPDNO. A caller can
     * therefore list the OPDNO values first and then load the rows for each one.
     */
    public static ArrayList<CM23Drugs> getDB_BagsDrugs(String idNumber,String strOPDNO,SQLiteDatabase db )
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        String strSQL;
        ArrayList<CM23Drugs> myBagsDrugs = new ArrayList<CM23Drugs>();
        Cursor mCursor;
        Date myToday = Calendar.getInstance().getTime();


        strSQL = "SELECT * "
                + "FROM DRUGALERT_DRUGS "
                + "WHERE IDNUMBER = ? "
                + "AND ENDATE >= ? "
                + "AND OPDNO = ? "
        ;
        mCursor = db.rawQuery(strSQL,new String[]{ idNumber, new SimpleDateFormat("yyyyMMdd").format(myToday),strOPDNO});

        if (  (mCursor!=null) && (mCursor.moveToFirst()) )
        {
            do
            {
                myBagsDrugs.add(cursor2CM23Drugs(mCursor));

            }
            while (mCursor.moveToNext());
        }
        if (mCursor!=null)
            mCursor.close();

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        return myBagsDrugs;
    }

    /**
     * Returns every current row for the patient, whatever its OPDNO, TIME or PEMLAFMLID.
     */
    public static ArrayList<CM23Drugs> getDB_UserDrugs(String idNumber,SQLiteDatabase db )
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        String strSQL;
        ArrayList<CM23Drugs> UserDrugs = new ArrayList<CM23Drugs>();
        Cursor mCursor;
        Date myToday = Calendar.getInstance().getTime();

        strSQL = "SELECT * "
                + " FROM DRUGALERT_DRUGS "
                + "WHERE IDNUMBER = ? "
                + "AND ENDATE >= ? "
        ;

        mCursor = db.rawQuery(strSQL,new String[]{ idNumber, new SimpleDateFormat("yyyyMMdd").format(myToday) });

        if (  (mCursor!=null) && (mCursor.moveToFirst()) )
        {
            do
            {
                UserDrugs.add(cursor2CM23Drugs(mCursor));
            }
            while (mCursor.moveToNext());
        }
        if (mCursor!=null)
            mCursor.close();

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        return UserDrugs;
    }

    /**
     * strTimeDiv is matched as a substring of TIME; for example, "A" matches a TIME of "BAC", and
     * any % or _ inside it acts as a wildcard. strTimeDiv must be non-null because of the equals
     * call. When it is "S", strPemlafmlid is ignored; otherwise a row must also have exactly that
     * PEMLAFMLID.
     */
    public static ArrayList<CM23Drugs> getDB_UserDrugs(String idNumber,String strTimeDiv, String strPemlafmlid, SQLiteDatabase db )
    {
        CCommonAPI.DLog("[Start]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        String strSQL;
        ArrayList<CM23Drugs> UserDrugs = new ArrayList<CM23Drugs>();
        Cursor mCursor;
        Date myToday = Calendar.getInstance().getTime();
        String myDate = new SimpleDateFormat("yyyyMMdd").format(myToday);
        // The time-of-day filter is bound as a parameter instead of being spliced into the SQL
        String strTimeLike = "%" + strTimeDiv + "%";

        strSQL = "SELECT * "
                + " FROM DRUGALERT_DRUGS "
                + "WHERE IDNUMBER = ? "
                + "AND ENDATE >= ? "
                + "AND TIME LIKE ? "
        ;

        if (strTimeDiv.equals("S"))
            mCursor = db.rawQuery(strSQL,new String[]{idNumber,myDate,strTimeLike });
        else
        {
            // The extra condition is appended after TIME LIKE, so its placeholder is the fourth
            // one and strPemlafmlid must come last in the argument array.
            strSQL = strSQL+"AND PEMLAFMLID = ? ";
            mCursor = db.rawQuery(strSQL,new String[]{ idNumber,myDate,strTimeLike,strPemlafmlid});
        }

        if (  (mCursor!=null) && (mCursor.moveToFirst()) )
        {
            do
            {
                UserDrugs.add(cursor2CM23Drugs(mCursor));
            }
            while (mCursor.moveToNext());
        }
        if (mCursor!=null)
            mCursor.close();

        CCommonAPI.DLog("[End]", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        return UserDrugs;
    }


    /**
     * Reads only the current row and leaves the cursor where it is. getColumnIndexOrThrow throws
     * if a column is absent, which SELECT * on this table avoids. A NULL in a nullable column such
     * as DGNM comes back as null rather than the empty-string default.
     */
    private static CM23Drugs cursor2CM23Drugs(Cursor mCursor)
    {
        CM23Drugs myCM23Drugs = new CM23Drugs();
        myCM23Drugs.OPDNO = mCursor.getString(mCursor.getColumnIndexOrThrow("OPDNO"));
        myCM23Drugs.FRQ = mCursor.getString(mCursor.getColumnIndexOrThrow("FRQ"));
        myCM23Drugs.PEMLAFMLID = mCursor.getString(mCursor.getColumnIndexOrThrow("PEMLAFMLID"));
        myCM23Drugs.FRQDAY = mCursor.getString(mCursor.getColumnIndexOrThrow("FRQDAY"));
        myCM23Drugs.FRQDSGUNNAME = mCursor.getString(mCursor.getColumnIndexOrThrow("FRQDSGUNNAME"));
        myCM23Drugs.TIME = mCursor.getString(mCursor.getColumnIndexOrThrow("TIME"));
        myCM23Drugs.DGNO = mCursor.getString(mCursor.getColumnIndexOrThrow("DGNO"));
        myCM23Drugs.DGNM = mCursor.getString(mCursor.getColumnIndexOrThrow("DGNM"));
        myCM23Drugs.DSG = mCursor.getString(mCursor.getColumnIndexOrThrow("DSG"));
        myCM23Drugs.DSGUN = mCursor.getString(mCursor.getColumnIndexOrThrow("DSGUN"));
        myCM23Drugs.RXNORUT = mCursor.getString(mCursor.getColumnIndexOrThrow("RXNORUT"));
        myCM23Drugs.DYS = mCursor.getString(mCursor.getColumnIndexOrThrow("DYS"));
        myCM23Drugs.TQTY = mCursor.getString(mCursor.getColumnIndexOrThrow("TQTY"));
        myCM23Drugs.STARTDAT = mCursor.getString(mCursor.getColumnIndexOrThrow("STARTDAT"));
        myCM23Drugs.ENDATE = mCursor.getString(mCursor.getColumnIndexOrThrow("ENDATE"));
        myCM23Drugs.URL = mCursor.getString(mCursor.getColumnIndexOrThrow("URL"));

        return myCM23Drugs;
    }

}
