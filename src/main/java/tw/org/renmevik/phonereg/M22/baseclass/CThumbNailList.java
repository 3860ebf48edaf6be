/*
 * Fetches the list of thumbnail links for an accession number by posting form data to the
 * ultrasonic service URL with "ThumbNailList" appended. The reply is JSON with an isSuccess of
 * "true" and a resultList string holding an array of link strings. Each link becomes one
 * CThumbNailList entry whose myThumbNail is left null. Error fields are set on the calling
 * instance and the array stays empty on failure.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M22.Common.CHttpPostFormData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMD5;

public class CThumbNailList
{

    public String strErrorID;
	public String strErrMsg;
	public String strNotices;
    public static final String strWSCode = "WS022006"; // 取得影像縮圖顯示列表

    public String link;
	/**
	 * Always null on entries returned by getWSThumbNailList.
	 */
	public CThumbNail myThumbNail;
	
	/**
	 * 取得影像縮圖顯示列表
	 * @param strAccessionNo (影像識別碼)
	 * @return: array (影像縮圖顯示列表) ; 空陣列 (查詢失敗)
	 */
	public CThumbNailList[] getWSThumbNailList(String strAccessionNo){
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName()
                + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		CThumbNailList[] items = new CThumbNailList[]{};	
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AccessionNo", strAccessionNo);
		map.put("authkey", CMD5.getAuthKeywithPrefit("YOUR_AUTH_PREFIX"));
		
		// The post runs outside the try block, so exceptions it throws propagate to the caller.
		String strResult = CHttpPostFormData.httpConnectionPost(CgmhActivity.getContext().getString(R.string.url_m22_ultrasonic) + "ThumbNailList", map);
		
		try
		{
			JSONObject jsObj = new JSONObject(strResult);
			CCommonAPI.DLog("isSuccess", jsObj.getString("isSuccess"));
			if (jsObj.getString("isSuccess").equals("true")) {
				// resultList is JSON text holding an array of plain strings, not objects.
				String strList = jsObj.getString("resultList");
				JSONArray rsList = new JSONArray(strList);		
				// items is replaced before the loop. If getString fails partway, the returned
				// array keeps its full length with null slots after the last filled entry.
				items = new CThumbNailList[rsList.length()];
				CThumbNailList tmp;
				
				for (int i=0; i < rsList.length(); i++) {
					tmp = new CThumbNailList();
					tmp.link = rsList.getString(i);
					CCommonAPI.DLog("link", rsList.getString(i));
					tmp.myThumbNail = null;
					items[i] = tmp;
				}
			}else{
				strErrorID 	= 	"ErrUser";
				// Service errors are prefixed "[H][022-006]", and the text is read from the
				// capitalised "Message" key.
				strErrMsg = "[H][022-006]" + jsObj.getString("Message");
			}
		}catch (Exception ex){
			CCommonAPI.DLog("CThumbNailList[2]", ex.toString());
			ex.printStackTrace();
			// Parse failures, including a missing isSuccess key, set "Err01" with the exception
			// text.
			strErrorID 	= 	"Err01";
	        strErrMsg = "[022-006]System Error\n" + ex.toString();
		}
	
		return items;
	} 
	
	
}
