/*
 * Sends POST requests to the consent web API and returns the raw response text.
 * getPostResultRowJson turns the parameter map into a string with the inherited element2jsonstr.
 * It then passes that string and the header map to httpConnectionPost. That method sets the
 * headers, writes the body as UTF-8, and reads either the normal stream or the error stream.
 * Exceptions are logged, not thrown, so callers receive whatever text was read, possibly an empty
 * string.
 */
package tw.org.renmevik.phonereg.M25_Consent.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebPostBase;

public class CConsentWebPostBase extends CWebPostBase {

	protected static String getPostResultRowJson(String strURL, Map<String, String> params, Map<String, String> headers) {
		final String strFunctionName = (new Object() {
		}.getClass().getName())
				+ "." + new Object() {
		}.getClass().getEnclosingMethod().getName();
		CCommonAPI.DLog("--Start--", strFunctionName);

		final String strPostData = element2jsonstr(params);
		CCommonAPI.DLog("strURL", strURL);
		final String strReturn = httpConnectionPost(strURL, strPostData, headers);
		CCommonAPI.DLog("strReturn", strReturn);

		CCommonAPI.DLog("--End--", strFunctionName);

		return strReturn;

	}

	/**
	 * Returns the response body for any status code, so callers cannot tell success from an HTTP
	 * error by the return value alone.
	 */
	protected static String httpConnectionPost(String strURL, String postData, Map<String, String> headers) {
		final String strFunctionName = (new Object() {
		}.getClass().getName())
				+ "." + new Object() {
		}.getClass().getEnclosingMethod().getName();
		CCommonAPI.DLog("--Start--", strFunctionName);

		final String strPostData = postData;
		CCommonAPI.DLog("strPostData", strPostData);
		HttpURLConnection conn = null;
		StringBuilder sbReponse = new StringBuilder();

		try {
			URL url = new URL(strURL);

			conn = (HttpURLConnection) url.openConnection();

			// The headers map must be non-null; a null map throws inside the try block, and the
			// method returns an empty string.
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
				CCommonAPI.DLog(entry.getKey(), entry.getValue());
			}

			conn.setRequestMethod("POST");

			// Both connecting and reading time out after 10 seconds.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);

			// 是否讀取資料
			conn.setDoInput(true);
			// 是否輸出資料
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			for (Map.Entry<String, List<String>> entry : conn.getRequestProperties().entrySet()) {
				String strLog = "";
				for (String value : entry.getValue()) {
					strLog += value + ",";
				}
				CCommonAPI.DLog("Request", entry.getKey() + " - " + strLog);
			}

			byte[] dataByte = strPostData.getBytes("UTF-8");
			// 輸出資料到伺服器端
			conn.getOutputStream().write(dataByte);

			// 確認HTTP Response Code
			int code = conn.getResponseCode();
			CCommonAPI.DLog("code", String.valueOf(code));

			InputStream is = null;
			// Only 200 and 201 read the normal stream; for other codes the error stream is read,
			// and if it is null the reader throws and the text read so far is returned.
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
				is = conn.getInputStream();
			}else{
				is = conn.getErrorStream();
			}

			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				sbReponse.append(line);
				// Each line ends with a carriage return, so server lines "a" and "b" come back as
				// "a\rb\r".
				sbReponse.append('\r');
			}
			CCommonAPI.DLog("response", sbReponse.toString());
			rd.close();

		} catch (Exception e) {
			CCommonAPI.ELog("Error", e.toString());
			e.printStackTrace();

		} finally {
			// Runs on success and failure alike, so the connection is released even when reading
			// throws.
			if (conn != null) {
				conn.disconnect();
			}
		}

		CCommonAPI.DLog("response", sbReponse.toString());
		return sbReponse.toString();
	}

}
