/*
 * Plain record for one exam-schedule entry from the WS73A query, every field public text, filled
 * in by CWS73_ExamScheduleQry.
 */
package tw.org.renmevik.phonereg.m18.Common;

public class CWS73_Result
{
    public String SourceID;					              /**資料來源識別碼**/
    public String SourceName;					          /**資料來源名稱**/
    public String SimpleMedicalInstitutionsName;		/**簡易院所名稱**/
    public String ExamineDate;				            /**日期**/
    public String ExamineTime;				            /**時間**/
    public String DepartmentName;				          /**科別**/
    public String ExamineItemNo;				            /**檢查項目代碼**/
    public String ExamineItemName;			            /**檢查項目名稱**/

    /**
     * Starts every field as an empty string, so a key missing from the service reply reads as ""
     * rather than null.
     */
    public CWS73_Result()
    {
        SourceID = "";
        SourceName = "";
        SimpleMedicalInstitutionsName = "";
        ExamineDate = "";
        ExamineTime = "";
        DepartmentName = "";
        ExamineItemNo = "";
        ExamineItemName = "";
    }
}
