/*
 * Adds family members to the Family table of the encrypted user database and checks for existing
 * entries. Each public method first calls getDB to refill the shared static db field from MyDB,
 * then works on it. IDType arrives as a one-based string and is stored minus one. Type 1 is keyed
 * by patient number, and any other type by the ID column.
 */
package tw.org.renmevik.phonereg.common;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

public class CMyFamily {
	private static String id;
	private static SQLiteDatabase db;
	
	/**
	 * Must run before any use of db; both public methods call it first, so db always reflects the
	 * current MyDB database.
	 */
	private static void getDB() {
		MyKey key=MyKey.getInstance(CgmhActivity.getContext());
		MyDB myDB=MyDB.getInstance(key.key, CgmhActivity.getContext());
		db = myDB.userDB;
	}
	
	/**
	 * Uppercases the static id only when type is "2"; a null type or any other type returns it
	 * unchanged.
	 */
	private static String getID(String type) {
		return type != null && type.equals("2") ? id.toUpperCase() : id;
	}

	public static long addFamily(String IDType, String idNumber, String name, String Birthday) {
		getDB();
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		CCommonAPI.DLog("IDType", IDType);
		CCommonAPI.DLog("idNumber", idNumber);
		CCommonAPI.DLog("name", name);
		CCommonAPI.DLog("Birthday", Birthday);
		long retId = 0;
    	ContentValues cVal = new ContentValues();
    	
    	// An empty name is replaced by a masked idNumber that keeps the first and last characters,
    	// so "A123456789" becomes "A********9". An idNumber of two characters or fewer is used
    	// whole. A null name throws here.
    	if (name.equals("")) {
        	if (idNumber.length() > 2) {
        		String strPrefit = idNumber.substring(0, 1);
        		String strPostfit = idNumber.substring(idNumber.length() - 1);
        		String st = "";
        		st = "*".repeat(idNumber.length() - 2);
        		CCommonAPI.DLog("strPrefit", strPrefit);
        		CCommonAPI.DLog("strPostfit", strPostfit);
        		name = strPrefit + st + strPostfit;
        	} else {
        		name = idNumber;
        	}
    	}
    	CCommonAPI.DLog("name", name);
    	cVal.put(FamilyTableColumn.NAME.getName(),name);
    	cVal.put(FamilyTableColumn.BIRTHDAY.getName(), Birthday);
    	// IDType must parse as an integer, or NumberFormatException is thrown. "1" stores the
    	// number as a patient number and any other value stores it in the ID column; both are
    	// uppercased.
    	if (Integer.valueOf(IDType) - 1 == 0)
    		cVal.put(FamilyTableColumn.PATIENT_NUMBER.getName(), idNumber.toUpperCase());
    	else
    		cVal.put(FamilyTableColumn.ID.getName(), idNumber.toUpperCase());
    	cVal.put(FamilyTableColumn.IDTYPE.getName(),Integer.valueOf(IDType) - 1);
    	cVal.put(FamilyTableColumn.PUSH.getName(),"Y");
    	// Returns the new row id, or -1 if the insert fails.
    	retId = db.insert("Family", null, cVal);

		return retId;		
	}
	public static boolean checkNoSameDataInMyFamily(String IDType, String idNumber) {		
		getDB();
    	// The type is compared in its stored zero-based form, so "2" is matched against 1.
    	String strIDType = String.valueOf(Integer.valueOf(IDType) - 1);
    	String strSQL = FamilyTableColumn.ID.getName() + "=?";
    	if (IDType.equals("1"))
    		strSQL = FamilyTableColumn.PATIENT_NUMBER.getName() + "=?";        		
    	// COLLATE NOCASE lets a lowercase idNumber match the uppercased value that addFamily
    	// stored.
    	strSQL = "SELECT " + FamilyTableColumn.ID.getName() + " FROM Family "
    			+ "WHERE " + strSQL + " COLLATE NOCASE  AND "
    			+ FamilyTableColumn.IDTYPE.getName() + "=?";
    	CCommonAPI.DLog("strSQL", strSQL);
		Cursor cursor = db.rawQuery(strSQL, new String[] { String.valueOf(idNumber), strIDType });
    	final int size = cursor.getCount();
    	cursor.close();
    	CCommonAPI.DLog("Found", String.valueOf(size));
    	// True when at least one matching row exists.
    	return (size > 0);
	}
}
