/*
 * Fetches one thumbnail image for a link by posting form data to the ultrasonic service URL with
 * "ThumbNail" appended. The reply is JSON whose isSuccess must be the text "true". The image
 * string goes into a new CThumbNail that is returned. Error fields are set on the calling
 * instance, while the returned object's image stays "" on failure.
 */
package tw.org.renmevik.phonereg.M22.baseclass;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import tw.org.renmevik.phonereg.CgmhActivity;
import tw.org.renmevik.phonereg.M22.Common.CHttpPostFormData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMD5;

public class CThumbNail
{

    public String strErrorID;
	public String strErrMsg;
	public String strNotices;
    public static final String strWSCode = "WS022005"; // 取得影像縮圖
    
    public String image;
    
	/**
	 * 取得影像縮圖
	 * @param strLink (連結路徑)
	 * @return: 影像縮圖 ; image="" (取得失敗)
	 */
	public CThumbNail getWSThumbNail(String strLink){
		// Logs this class and method name, taken from the enclosing class and method of anonymous
		// classes.
		CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName()
                + "." + new Object() {}.getClass().getEnclosingMethod().getName());

		CThumbNail item = new CThumbNail();
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";
		item.image = "";
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("link", strLink);
		map.put("authkey", CMD5.getAuthKeywithPrefit("YOUR_AUTH_PREFIX"));
		
		// The post runs before the try block, so only JSON parsing failures reach the catch below.
		String strResult = CHttpPostFormData.httpConnectionPost(CgmhActivity.getContext().getString(R.string.url_m22_ultrasonic) + "ThumbNail", map);
		
		try
		{
			JSONObject jsObj = new JSONObject(strResult);
			CCommonAPI.DLog("isSuccess", jsObj.getString("isSuccess"));
			// This service reports success as "true" and puts its error text under "Message".
			if (jsObj.getString("isSuccess").equals("true")) {
				item.image = jsObj.getString("image");
			}else{
				strErrorID 	= 	"ErrUser";
				strErrMsg = "[H][022-005]" + jsObj.getString("Message");
			}
		}catch (Exception ex){
			CCommonAPI.DLog("CThumbNailList[2]", ex.toString());
			ex.printStackTrace();
			strErrorID 	= 	"Err01";
	        strErrMsg = "[022-005]System Error\n" + ex.toString();
		}
	
		return item;
	} 
}
