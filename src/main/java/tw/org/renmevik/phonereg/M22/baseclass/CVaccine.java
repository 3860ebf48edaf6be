/*
 * Keeps a per-record vaccination checklist in an SQLCipher table, with one row per NBRNCHTNO and
 * one text column per entry of aryVaccine. create_Vaccine_Table must run first to build the table
 * and its columns. insertVaccineData then adds a row whose columns start as 'N', get_DBVaccine
 * reads that row back, and updateVaccine writes one column. Column names come from the array
 * index, so column VaccineN belongs to aryVaccine[N].
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M22.CM22I01_Prenatal_Main;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CVaccine {
	/**
	 * Each row holds a number string, the doses and the schedule text. The row's position, not its
	 * first element, names the table column: rows 6 and 7 both start with "12" yet map to Vaccine6
	 * and Vaccine7. Reordering or inserting rows changes which column holds which dose record.
	 */
	public static final String[][] aryVaccine = {
			{"0" ,"B型肝炎免疫球蛋白一劑\n\nB型肝炎遺傳工程疫苗第一劑","出生 24 小時內儘速接種"},
			{"1","B型肝炎遺傳工程疫苗第二劑","出生滿 1 個月"},
			{"2","五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第一劑\n13價結合型肺炎鏈球菌疫苗第一劑","出生滿 2 個月"},
			{"4","五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第二劑\n13價結合型肺炎鏈球菌疫苗第二劑","出生滿 4 個月"},
			{"5","卡介苗一劑","出生滿 5 個月"},
			{"6","B型肝炎遺傳工程疫苗第三劑\n\n五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第三劑","出生滿 6 個月"},
			{"12","13價結合型肺炎鏈球菌疫苗第三劑\n\nA型肝炎疫苗第一劑","出生滿 12~15 個月"},
			{"12","麻疹腮腺炎德國麻疹混合疫苗第一劑\n\n水痘疫苗一劑","出生滿 12 個月"},
			{"15","日本腦炎疫苗第一劑","出生滿 15 個月"},
			{"18","五合一疫苗(白喉破傷風非細胞性百日咳、b型嗜血桿菌及不活化小兒麻痺混合疫苗)第四劑\n\nA型肝炎疫苗第二劑","出生滿 18~21 個月"},
			{"27","日本腦炎疫苗第二劑","出生滿 27 個月"},
			{"60","麻疹腮腺炎德國麻疹混合疫苗第二劑\n\n白喉破傷風非細胞性百日咳及不活化小兒麻痺混合疫苗一劑","滿 5 歲至入小學前"},
	};

	public String NBRNCHTNO = "";
	public String CHECKED = "";

	public static void create_Vaccine_Table(SQLiteDatabase mSQLite) {
		CCommonAPI.DLog("[Start]", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
		mSQLite.execSQL("CREATE TABLE IF NOT EXISTS Vaccine(" +
		"NBRNCHTNO text NOT NULL," +
		"PRIMARY KEY (NBRNCHTNO)" +
		");");
		// Add one column per vaccine entry; failures (column already exists) are only logged
		for(int i =0;i < aryVaccine.length;i++){
			// With 12 rows this issues Vaccine0 through Vaccine11. On later runs the existing
			// columns make ALTER fail and are skipped, while a row appended to the array gets a
			// new column.
			String strSQL = "ALTER TABLE Vaccine ADD Vaccine"+ String.valueOf(i)+" text DEFAULT 'N' ";
			
			CCommonAPI.DLog("Add Field", strSQL);
			try {
				mSQLite.execSQL(strSQL);
				CCommonAPI.DLog("Add Field", "OK");
			} catch (Exception e) {
				CCommonAPI.DLog("DB", strSQL);				
			}			
		}
		CCommonAPI.DLog("[ End ]", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
	}
	
	public static void insertVaccineData(String NBRNCHTNO, SQLiteDatabase mSQLite) {
		CCommonAPI.DLog("[Start]", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
		
		// OR IGNORE leaves an existing row with the same key untouched, so calling this twice does
		// not reset its values.
		String strSQL = "INSERT OR IGNORE INTO Vaccine("+
							" NBRNCHTNO " +
						" ) VALUES ( " +
							" ? "+
						" ) ";

		try {
			mSQLite.execSQL(strSQL, new String[]{NBRNCHTNO});
		} catch (Exception e) {
			CCommonAPI.ELog("Error", e.toString());
			CCommonAPI.DLog("[strSQL]", strSQL);
		}

		CCommonAPI.DLog("[End]", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
	}
	
	
	// 取得接種疫苗紀錄
	public static Cursor get_DBVaccine(String NBRNCHTNO, SQLiteDatabase mSQLite) {
		Cursor cursor = null;
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());

		CCommonAPI.DLog("User", NBRNCHTNO);

		String strSQL = "SELECT * FROM Vaccine WHERE NBRNCHTNO = ? ";
		// The cursor is returned open and positioned before the first row, so the caller must move
		// it and close it. At most one row matches, since NBRNCHTNO is the primary key.
		cursor = mSQLite.rawQuery(strSQL, new String[]{NBRNCHTNO});

		CCommonAPI.DLog("SQL ", strSQL);
		CCommonAPI.DLog("cursor count ", String.valueOf(cursor.getCount()));
		CCommonAPI.DLog("Field count ", String.valueOf(cursor.getColumnCount()));

		CCommonAPI.DLog("-- End --", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
		return cursor;
	}
	
	// 更新接種疫苗紀錄
	public static void updateVaccine(String NBRNCHTNO, String vaccine, String vaccinecontent)
	{
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());

		// The column name cannot be bound as a parameter, so it is quoted as an identifier
		String strSQL = "UPDATE Vaccine Set "+
							"\"" + String.valueOf(vaccine).replace("\"", "\"\"") + "\"" +"= ? "+
						"WHERE " +
							"NBRNCHTNO = ? " ;
		CCommonAPI.DLog("SQL", strSQL);
			// This runs on the static database handle of CM22I01_Prenatal_Main rather than on a
			// passed one, so that handle must already be open. An unknown column makes execSQL
			// throw to the caller, since nothing here catches it.
			CM22I01_Prenatal_Main.mSQLite.execSQL(strSQL, new String[]{
				vaccinecontent,
				NBRNCHTNO});
		CCommonAPI.DLog("-- End --", new Object() {}.getClass().getName() + "."
				+ new Object() {}.getClass().getEnclosingMethod().getName());
	}
}
