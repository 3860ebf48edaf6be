/*
 * Builds and drives a hospital app's menu. getData opens the hospital and user SQLite databases,
 * loads the active menu rows with their per-user order into myMenuItemList, and sorts that array.
 * MyAdapter draws the array as list rows with an icon per menu id, and gotoForm turns a tapped
 * menu id into activity launches. Both gotoForm and the adapter index myMenuItemList by position,
 * and the reg_query and call_seq branches query db_pd, so getData must run before either is used.
 * Each navigation branch first restarts M01_I03_Hospital_Main with the hospital extras, then
 * starts the target screen, mostly through the static M01_I03_Hospital_Main.mainContext.
 */
package tw.org.renmevik.phonereg;

import tw.org.renmevik.phonereg.M05.M05_i26_Notices_List;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_i07_Reg_Query;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;

import tw.org.renmevik.phonereg.M06.M06_I09_CallDeptList;

import tw.org.renmevik.phonereg.M05.M05_I00_RegRec;
import tw.org.renmevik.phonereg.M00.M00_I00_About;
import tw.org.renmevik.phonereg.M00.M00_I02_MySetting;
import tw.org.renmevik.phonereg.M03_Reg.M03_I06_Reg_Dept_List;
import tw.org.renmevik.phonereg.M06.M06_I00_UserList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import tw.org.renmevik.phonereg.dataclass.CMenuItem;
import tw.org.renmevik.phonereg.myfamily.view.ActivityFamilyList;
import tw.org.renmevik.phonereg.myfamily.view.ActivityMobilePay;

public class CMenu {
	/**
	 * Handle on Hospital.db, the source of the Menu rows (MenuID, MenuName, active, DefaultSeq).
	 * It is null until getData opens it.
	 */
	private SQLiteDatabase db;		
	/**
	 * Handle on Hospital_User.db, which holds the per-user menu order and the REG_RECORD table.
	 * gotoForm reads REG_RECORD through it, so a null handle (getData not yet called) makes those
	 * branches throw NullPointerException.
	 */
	private SQLiteDatabase db_pd;			

	/**
	 * Active menu items in sorted display order, filled by getData. MyAdapter's row positions and
	 * gotoForm's position argument both index this array, so they must come from the same load.
	 */
	public CMenuItem[] myMenuItemList;
	/**
	 * Public slot for the list adapter. It is never assigned in this class, so the caller creates
	 * a MyAdapter and stores it here.
	 */
	public MyAdapter mAdapter;				
	/**
	 * Menu id whose row is drawn with the highlight colour in MyAdapter.getView. Only an exact
	 * string match highlights, so the empty default highlights no row.
	 */
	private String strFunNow = "";

	/**
	 * Menu ids that have no literal in the string branches. toString returns the stored text, and
	 * that text is compared against CMenuItem.MenuID in both gotoForm and getView, so the text
	 * must match the MenuID values in the database.
	 */
	public enum Menu {
		MY_FAMIL ("my_family"),
        MOBILE_PAY ("mobile_pay");

		private String text;

		Menu(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Does no setup. The databases and myMenuItemList stay null until getData is called.
	 */
	public CMenu() 
	{
	}	

	//前往子功能選單
	public void gotoForm (final Context context, String theMenuID, String hospitalID, String hospitalName, final int position) {

		// Dispatches on exact, case-sensitive string equality of theMenuID. The first matching
		// branch runs, and an id matching none falls through to the toast at the end. Every branch
		// restarts M01_I03_Hospital_Main with extras "hospital" and "hospitalName" through the
		// given context before opening its target. The "about" branch launches through context as
		// well; the other branches launch through M01_I03_Hospital_Main.mainContext.
		if (theMenuID.equals("info")) {  //就醫訊息

			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			bundle.putString("hospitalName", hospitalName);
			bundle.putString("type", "info");
			// The title comes from the tapped row, so position must be a valid index into the
			// current myMenuItemList. An index past the end throws ArrayIndexOutOfBoundsException
			// after the main activity has already been started.
			bundle.putString("title", myMenuItemList[position].MenuName);
			bundle.putInt("iLevel", 1);

			// The "info", "intro" and "traffic" branches differ only in the "type" extra.
			// CStaticData receives the hospital under the key "hospitalID", unlike the "hospital"
			// key used for the other screens, plus iLevel 1.
			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, CStaticData.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);	

		} else if (theMenuID.equals("intro")) {    //關於健檢中心
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			bundle.putString("hospitalName", hospitalName);
			bundle.putString("type", "intro");
			bundle.putString("title", myMenuItemList[position].MenuName);
			bundle.putInt("iLevel", 1);

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, CStaticData.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);	

		} else if (theMenuID.equals("traffic")) {    //交通資訊

			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			bundle.putString("hospitalName", hospitalName);
			bundle.putString("type", "traffic");
			bundle.putString("title", myMenuItemList[position].MenuName);
			bundle.putInt("iLevel", 1);

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, CStaticData.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);	


		} else if (theMenuID.equals("reg")) {    //掛號
			// Without a connection, error code Err02 is shown with an empty message and no screen
			// is started, not even the main activity restart. The same guard appears in
			// "reg_query" and "call_seq".
			if (CCommon.haveInternet(context)==false)
			{
				String strErrcode="Err02";
				String strMessage="";
				CCommon.showErrorMessage(context, strErrcode, strMessage,new AlertDialog.Builder(context));
			}
			else
			{
				Bundle bundleAll = new Bundle();  //轉成選單善訊息
				bundleAll.putString("hospital", hospitalID); 
				bundleAll.putString("hospitalName", hospitalName); 
				Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
				intentMainMsg.putExtras(bundleAll);
				context.startActivity(intentMainMsg);

				Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M03_I06_Reg_Dept_List.class);
				// 把資料給需要執行的Activity 
				Bundle bundle = new Bundle();
				bundle.putString("hospital", hospitalID); 
				bundle.putString("hospitalName", hospitalName); 
				intent.putExtras(bundle);
				M01_I03_Hospital_Main.mainContext.startActivity(intent);
			}
		} else if (theMenuID.equals("reg_query")) {    //查詢可掛科別
			if (CCommon.haveInternet(context)==false)
			{
				String strErrcode="Err02";
				String strMessage="";
				CCommon.showErrorMessage(context, strErrcode, strMessage,new AlertDialog.Builder(context));
			}
			else
			{
				Bundle bundleAll = new Bundle();  //轉成選單善訊息
				bundleAll.putString("hospital", hospitalID); 
				bundleAll.putString("hospitalName", hospitalName); 
				Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
				intentMainMsg.putExtras(bundleAll);
				context.startActivity(intentMainMsg);

				// Counts registration records whose ISFIRST is not 'Y'. In SQL a NULL ISFIRST
				// fails the <> test, so such rows are not counted. A non-zero count sends the user
				// to M04_I08_Reg_Query_User and returns. A zero count, a null cursor or an empty
				// result falls through to M04_i07_Reg_Query below.
				Cursor cursorCount=db_pd.rawQuery("Select count(*) RecCount FROM REG_RECORD " + " WHERE ISFIRST<>'Y' ", null);
				if (cursorCount!=null) {  
					if (cursorCount.moveToFirst()){
						if (cursorCount.getInt(cursorCount.getColumnIndex("RecCount"))!=0) 
						{
							//用戶資料存在
							Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M04_I08_Reg_Query_User.class);
							// 把資料給需要執行的Activity 
							Bundle bundle = new Bundle();
							bundle.putString("hospital", hospitalID); 
							bundle.putString("hospitalName", hospitalName); 
							intent.putExtras(bundle);
							M01_I03_Hospital_Main.mainContext.startActivity(intent);
							cursorCount.close();
							// The early return is what keeps the fallback block below from also
							// launching the query screen.
							return;
						}
						else
						{
							cursorCount.close();
						}
					}
				}

				{
					//用戶資料不存在
					Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M04_i07_Reg_Query.class);
					// 把資料給需要執行的Activity 
					Bundle bundle = new Bundle();
					bundle.putString("hospital", hospitalID); 
					bundle.putString("hospitalName", hospitalName); 
					intent.putExtras(bundle);
					M01_I03_Hospital_Main.mainContext.startActivity(intent);
				}

			}

		} else if (theMenuID.equals("reg_record")) {    //掛號記錄

			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity 
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M05_I00_RegRec.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);

		} else if (theMenuID.equals("call_seq")) {    //叫號順位

            if (CCommon.haveInternet(context)==false)
            {
                String strErrcode="Err02";
                String strMessage="";
                CCommon.showErrorMessage(context, strErrcode, strMessage,new AlertDialog.Builder(context));
            }
            else
            {
                //轉成選單善訊息
                Bundle bundleAll = new Bundle();
                bundleAll.putString("hospital", hospitalID);
                bundleAll.putString("hospitalName", hospitalName);
                Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
                intentMainMsg.putExtras(bundleAll);
                context.startActivity(intentMainMsg);

                // Same count and decision as in "reg_query". A non-zero count opens
                // M06_I00_UserList; otherwise the flow reaches M06_I09_CallDeptList.
                Cursor cursorCount=db_pd.rawQuery("Select count(*) RecCount FROM REG_RECORD " + " WHERE ISFIRST<>'Y' ", null);
                if (cursorCount!=null) {
                    if (cursorCount.moveToFirst()){
                        if (cursorCount.getInt(cursorCount.getColumnIndex("RecCount"))!=0)
                        {
                            //用戶資料存在
                            Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M06_I00_UserList.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("hospital", hospitalID);
                            bundle.putString("hospitalName", hospitalName);
                            intent.putExtras(bundle);
                            M01_I03_Hospital_Main.mainContext.startActivity(intent);
                            cursorCount.close();
                            return;
                        }
                        else
                        {
                            cursorCount.close();
                        }
                    }
                }

                {
                    //用戶資料不存在
                    Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M06_I09_CallDeptList.class);
                    // 把資料給需要執行的Activity
                    Bundle bundle = new Bundle();
                    bundle.putString("hospital", hospitalID);
                    bundle.putString("hospitalName", hospitalName);
                    intent.putExtras(bundle);
                    M01_I03_Hospital_Main.mainContext.startActivity(intent);
                }
            }
		} else if (theMenuID.equals("norification")) {    //消息通知
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity 
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M05_i26_Notices_List.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);	

		} else if (theMenuID.equals("news")) {    //最新消息
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 
			// The "news" branch sends newsType "1" to M10_I01_newslist, and the "news2" branch
			// sends "2" to M10_I02_new2List. The two branches are otherwise identical.
			bundle.putString("newsType", "1"); 

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M10_I01_newslist.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);

		} else if (theMenuID.equals("news2")) {    //排隊看診最新消息
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 
			bundle.putString("newsType", "2"); 

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M10_I02_new2List.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);

		} else if (theMenuID.equals("about")) {    //關於
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity 
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 

			// Unlike the neighbouring branches, the About screen is started from the caller's
			// context rather than mainContext.
			Intent intent = new Intent(context, M00_I00_About.class);
			intent.putExtras(bundle);
			context.startActivity(intent);

		} else if (theMenuID.equals("system")) {    //系統設定
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID); 
			bundleAll.putString("hospitalName", hospitalName); 
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity 
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID); 
			bundle.putString("hospitalName", hospitalName); 

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, M00_I02_MySetting.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);

			//my family
		} else if (theMenuID.equals(Menu.MY_FAMIL.toString())) {

			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID);
			bundleAll.putString("hospitalName", hospitalName);
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID);
			bundle.putString("hospitalName", hospitalName);

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext,
                    ActivityFamilyList.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);

		} else if (theMenuID.equals(Menu.MOBILE_PAY.toString())) {
			// Only "hospital" is passed here. Neither the main activity nor ActivityMobilePay
			// receives "hospitalName" from this branch.
			Bundle bundleAll = new Bundle();  //轉成選單善訊息
			bundleAll.putString("hospital", hospitalID);
			Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
			intentMainMsg.putExtras(bundleAll);
			context.startActivity(intentMainMsg);

			// 把資料給需要執行的Activity
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospitalID);

			Intent intent = new Intent(M01_I03_Hospital_Main.mainContext,
                    ActivityMobilePay.class);
			intent.putExtras(bundle);
			M01_I03_Hospital_Main.mainContext.startActivity(intent);
		}
        else if (theMenuID.equals("hexam")) {    //關於健檢中心
					// The current hospital's id and name are the defaults. They stay unchanged if
					// the lookups below find no match.
					String examHospitalID = hospitalID;
					String examHospitalName = hospitalName;
					// hospital_id and hospital_Exam_id are parallel arrays, so the exam id is
					// taken at the index where hospitalID is found. For example, if hospitalID
					// equals sHospitalID[2], examHospitalID becomes sHospitalExamID[2]. The name
					// lookup then searches that exam id in hospital_id and takes hospital_name at
					// the matching index, so hospital_Exam_id must be at least as long as
					// hospital_id.
					String[] sHospitalID=context.getResources().getStringArray(R.array.hospital_id);
					String[] sHospitalExamID=context.getResources().getStringArray(R.array.hospital_Exam_id);
					String[] sHospitalName=context.getResources().getStringArray(R.array.hospital_name);

					//取出健檢院區代碼
					for (int i=0;i<sHospitalID.length;i++) {
						// Stops at the first match, so if hospitalID appears twice in hospital_id,
						// the earlier entry's exam id wins.
						if (hospitalID.equals(sHospitalID[i]))
						{
							examHospitalID=sHospitalExamID[i];
							break;
						}
					}
					//取出健檢院區名稱
					for (int i=0;i<sHospitalID.length;i++) {
						if (examHospitalID.equals(sHospitalID[i]))
						{
							examHospitalName=sHospitalName[i];
							break;
						}
					}


					Bundle bundleAll = new Bundle();  //轉成選單善訊息
					Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);

					bundleAll.putString("hospital", hospitalID);
					intentMainMsg.putExtras(bundleAll);
					context.startActivity(intentMainMsg);

					// When the exam centre belongs to another hospital, the user is first shown a
					// dialog naming that centre. CStaticData opens only after OK is pressed. When
					// the exam centre is the current hospital, CStaticData opens at once in the
					// else branch.
					if (hospitalID.equals(examHospitalID)==false)
					{
						AlertDialog.Builder altdlgbuild ;

						altdlgbuild = new AlertDialog.Builder(M01_I03_Hospital_Main.mainContext); 
						// substring(0,2) takes the first two characters of the exam hospital name.
						// A name shorter than two characters throws
						// StringIndexOutOfBoundsException before the dialog is shown.
						altdlgbuild.setMessage("長庚健診服務院區：桃園、台北、基隆、嘉義、高雄\n"+"即將連結"+examHospitalName.substring(0,2)+"長庚健診中心服務資訊");
						// Final copies are needed so the anonymous OnClickListener can capture the
						// resolved exam id and name.
						final String hospitalExamID=examHospitalID; 
						final String hospitalExamName=examHospitalName; 
						altdlgbuild.setNegativeButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) {
		
								Bundle bundleAll = new Bundle();  //轉成選單善訊息
								bundleAll.putString("hospital", hospitalID);
								bundleAll.putString("hospitalName", hospitalExamID);
								Intent intentMainMsg = new Intent(context, M01_I03_Hospital_Main.class);
								intentMainMsg.putExtras(bundleAll);
								context.startActivity(intentMainMsg);
		
								Bundle bundle = new Bundle();
								bundle.putString("hospitalID", hospitalID);
								bundle.putString("hospitalName", hospitalName);
		
								bundle.putString("hospitalExamID", hospitalExamID);
								bundle.putString("hospitalExamName", hospitalExamName);
		
								bundle.putString("type", "hexam");
		
								// The title is the first four characters of the exam hospital name
								// followed by the tapped menu item's name. A name shorter than
								// four characters throws StringIndexOutOfBoundsException. position
								// is read only when the button is pressed, so it indexes whatever
								// myMenuItemList holds at that moment.
								bundle.putString("title", hospitalExamName.substring(0,4)+myMenuItemList[position].MenuName);
								bundle.putInt("iLevel", 1);
		
								Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, CStaticData.class);
								intent.putExtras(bundle);
								M01_I03_Hospital_Main.mainContext.startActivity(intent);
		
							} //public void onClick(DialogInterface dialog, int whichButton) {
						});
						altdlgbuild.create(); 
						altdlgbuild.show();	

					}
					else
					{
						Bundle bundle = new Bundle();
						// Bundle keeps the last value put for a key, so the hospitalName put two
						// lines below replaces this exam id.
						bundle.putString("hospitalName", examHospitalID);
						bundle.putString("hospitalID", hospitalID);
						bundle.putString("hospitalName", hospitalName);

						bundle.putString("hospitalExamID", examHospitalID);
						bundle.putString("hospitalExamName", examHospitalName);

						bundle.putString("type", "hexam");
						bundle.putString("title", examHospitalName.substring(0,4)+myMenuItemList[position].MenuName);
						bundle.putInt("iLevel", 1);

						Intent intent = new Intent(M01_I03_Hospital_Main.mainContext, CStaticData.class);
						intent.putExtras(bundle);
						M01_I03_Hospital_Main.mainContext.startActivity(intent);	

					}

			}
		else {
			// Any unmatched id shows the tapped item's name with an "in development" notice. This
			// still indexes myMenuItemList, so position must be valid here too.
			Toast.makeText(context, myMenuItemList[position].MenuName+" 開發中...", Toast.LENGTH_LONG).show();
		}


	}
	/**
	 * Reloads the menu from scratch. Existing handles are closed first so repeated calls do not
	 * leave earlier connections open. Both files are opened, and created if absent, under
	 * CgmhActivity.DB_PATH.
	 */
	public void getData()
	{
		if (db != null) db.close();
		if (db_pd != null) db_pd.close();
		db = SQLiteDatabase.openOrCreateDatabase(CgmhActivity.DB_PATH + "Hospital.db", null);
		db_pd = SQLiteDatabase.openOrCreateDatabase(CgmhActivity.DB_PATH + "Hospital_User.db", null);

		//載入選單參數
		Cursor cur=db.rawQuery("select * from Menu Where active='Y' order by DefaultSeq ", null);
		// Reads only rows with active = 'Y', in DefaultSeq order. If the cursor is null or has no
		// rows, myMenuItemList is not reassigned and keeps its previous contents.
		if (cur!=null) {  
			if (cur.moveToFirst()){
				// The array is sized to the active-row count, and every slot is filled by the loop
				// below, since each pass advances the cursor exactly once.
				myMenuItemList = new CMenuItem[cur.getCount()] ;
				// count starts at the number of active rows and is the base for fallback sequence
				// numbers. It is separate from the loop bound, which reads cur.getCount()
				// directly.
				int count=cur.getCount();
				for (int i=0;i<cur.getCount();i++)
				{
					CMenuItem theMenuItem=new CMenuItem();
					theMenuItem.MenuID=cur.getString(cur.getColumnIndex("MenuID"));
					theMenuItem.MenuName=cur.getString(cur.getColumnIndex("MenuName"));
					String theSql="SELECT seq from Menu where MenuID=? ";

					// The user database's own Menu table can hold a saved position per MenuID.
					// When a row exists, its seq string is used as the item's MenuSeq.
					Cursor curSeq=db_pd.rawQuery(theSql, new String[]{String.valueOf(theMenuItem.MenuID)});
					if (curSeq!=null && curSeq.moveToFirst()) {
						//選單順序
						theMenuItem.MenuSeq=curSeq.getString(curSeq.getColumnIndex("seq"));
						curSeq.close();
					}
					else
					{
						if (curSeq!=null) curSeq.close();
						// Items with no saved position get numbers after the row count. With 5
						// active rows, the first such item gets MenuSeq "6" and the next "7", so
						// unsaved items keep their DefaultSeq order relative to each other.
						count++;
						theMenuItem.MenuSeq=Integer.toString(count);

					}
					myMenuItemList[i]=theMenuItem;
					cur.moveToNext();
				}
				cur.close();
			}
			else
			{
				cur.close();
			}
		}
		// Sorts using CMenuItem's natural ordering, so CMenuItem must implement Comparable. The
		// sorted order is what both the adapter and gotoForm see.
		Arrays.sort(myMenuItemList);
	}

	/**
	 * Cached child views of one inflated row. It is stored as the row's tag so recycled rows skip
	 * the findViewById lookups.
	 */
	public final class ViewHolder {
		TextView txtMenu;
		ImageView imgMenu;
		LinearLayout ll_menu;
	}

	/**
	 * Renders myMenuItemList directly. The row count and contents reflect the array at draw time,
	 * so after getData replaces the array the list must be refreshed by the caller.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;


		public MyAdapter(Context context) {

			// The inflater is taken from the context passed in and reused for every new row.
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the array length on every call, so the adapter must not be attached before
			// getData has filled myMenuItemList.
			return myMenuItemList.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the list offers no recycled view. Otherwise the
			// holder saved in the tag is reused.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder = new ViewHolder();
				holder.txtMenu = (TextView) convertView.findViewById(R.id.txt_Menuitem);
				holder.imgMenu = (ImageView) convertView.findViewById(R.id.img_menuitem);
				holder.ll_menu=(LinearLayout)convertView.findViewById(R.id.ll_menu);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtMenu.setText(myMenuItemList[position].MenuName);

			// The plain background is set on every call because a recycled row may still carry the
			// highlight colour from the item it showed before. The highlight is then reapplied
			// only when strFunNow matches this row's id.
			holder.ll_menu.setBackgroundResource(R.color.menuBackround);

			
			// Each known id sets its own icon. The checks are independent ifs rather than an else
			// chain, but the ids are distinct so at most one matches.
			if (myMenuItemList[position].MenuID.equals("info")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_info);
			
				if (strFunNow.equals("info")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}	
			} 
			if (myMenuItemList[position].MenuID.equals("traffic")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_traffic);
				
				if (strFunNow.equals("traffic")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}
			if (myMenuItemList[position].MenuID.equals("intro")) {
				// The "intro" row reuses the info icon.
				holder.imgMenu.setImageResource(R.drawable.img_menu_info);
				if (strFunNow.equals("intro")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}
			// "news" sets no icon, so the row keeps whatever image the inflated layout or the
			// recycled view already had.
			if (myMenuItemList[position].MenuID.equals("news")) {
			}
			if (myMenuItemList[position].MenuID.equals("reg")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_reg);
				
				if (strFunNow.equals("reg")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}
			if (myMenuItemList[position].MenuID.equals("reg_query")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_reg_query);
				if (strFunNow.equals("reg_query")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}
			if (myMenuItemList[position].MenuID.equals("reg_record")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_reg_record);
				if (strFunNow.equals("reg_record")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}

			if (myMenuItemList[position].MenuID.equals("call_seq")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_call_seq);
				if (strFunNow.equals("call_seq")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}

			if (myMenuItemList[position].MenuID.equals("norification")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_notification);
				if (strFunNow.equals("norification")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}
			
			if (myMenuItemList[position].MenuID.equals("system")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_system);
				if (strFunNow.equals("system")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}	
			} 
			if (myMenuItemList[position].MenuID.equals("about")) {
				holder.imgMenu.setImageResource(R.drawable.img_menu_about);
				if (strFunNow.equals("about")) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}

			//add new menu
			if (myMenuItemList[position].MenuID.equals(Menu.MY_FAMIL.toString())) {
				// The family row reuses the registration icon.
				holder.imgMenu.setImageResource(R.drawable.img_menu_reg);
				if (strFunNow.equals(Menu.MY_FAMIL.toString())) {
					holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
				}
			}

            if (myMenuItemList[position].MenuID.equals(Menu.MOBILE_PAY.toString())) {
                holder.imgMenu.setImageResource(R.drawable.menu_pay);
                if (strFunNow.equals(Menu.MOBILE_PAY.toString())) {
                    holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
                }
            }

			 // The health-exam row uses its own drawable and the same strFunNow highlight rule as
			 // the other ids.
			 if (myMenuItemList[position].MenuID.equals("hexam")) {
			       holder.imgMenu.setImageResource(R.drawable.physical_examination_64x64);
					if (strFunNow.equals("hexam")) {
						holder.ll_menu.setBackgroundResource(R.color.menuBackroundThis);
					}
			       }
			// The returned view carries its holder in the tag, which is how the next call can
			// reuse it without repeating the lookups.
			return convertView;
		}

	}
}
