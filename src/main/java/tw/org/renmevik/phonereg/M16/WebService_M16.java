/*
 * Sends SOAP 1.2 requests to a .NET-style web service: WS75 uploads a photo as a Base64 string,
 * and WSEP01 looks up a useridno from an account and password. Both methods clear the inherited
 * error fields, build a SoapObject in the tempuri.org namespace with an auth key, and call the
 * service. Each then reads the reply's first property as JSON and branches on its isSuccess value.
 * WS75 sends through MyHttpTransportSE, which writes the body in chunks, reports each chunk to an
 * IProgressListener, and leaves the reply for WS75 to report through onComplete. setEnvelope
 * serializes the same properties WS75 sends and returns the byte count of that request.
 */
package tw.org.renmevik.phonereg.M16;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.M16_Presenter.IProgressListener;
import tw.org.renmevik.phonereg.dataclass.CWSEP01;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.MyCrashLog;

public class WebService_M16
	extends CCallWebServices
{
	private long mFileLength = 0;
	private Context mContext = null;
	/**
	 * Timeout handed to the upload transport; ksoap2 counts it in milliseconds, so 30 seconds.
	 */
	protected static final int TimeOut_M16 = 30000;

	public WebService_M16(Context context)
	{
		this.mContext = context;
	}

	// WebService name 常數字串
	public static final String WS75 = "WS75";

	/**
	 * 取得上傳圖片的請求資料長度
	 *
	 * @param context
	 * @param WS_NAME
	 * @param HospitalID
	 * @param userid
	 * @param bedno
	 * @param file
	 * @param ptcomment
	 * @return
	 */
	public static int setEnvelope(Context context, String WS_NAME, String HospitalID, String userid, String bedno, String file, String ptcomment)
	{
		String ns = "http://tempuri.org/"; // Soap namespace
		String charset = "UTF-8"; // 編碼方式

		// A null or empty Base64 string yields 0 without building an envelope, the same value
		// returned when serialization fails, so 0 means no size is known.
		if (file == null || file.equals(""))
		{
			return 0;
		}

		SoapObject rpc = new SoapObject(ns, WS_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		envelope.dotNet = true;
		rpc.addProperty("hospitalID", HospitalID);
		rpc.addProperty("language", mLanguage);
		rpc.addProperty("useridno", userid);
		rpc.addProperty("ptchtno", bedno);
		rpc.addProperty("pictcom", file);
		rpc.addProperty("authKey", CMD5.getAuthKey());

		envelope.setOutputSoapObject(rpc);

		int l = 0;

		try
		{
			// Uses the static helper because this static method has no transport instance whose
			// createRequestData it could call.
			byte[] postData = myCreateRequestData(envelope, charset);
			l = postData.length;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return 0;
		}

		return l;
	}

	private static byte[] myCreateRequestData(SoapEnvelope envelope, String enc) throws IOException
	{
		// Starts at 256 KiB because the body carries the whole Base64 photo; the stream grows past
		// that if needed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(262144);

		bos.write("".getBytes());

		KXmlSerializer xw = new KXmlSerializer();

		xw.setOutput(bos, enc);

		envelope.write(xw);

		xw.flush();
		// The request ends with CRLF after the XML, so the returned length includes these two
		// bytes.
		bos.write('\r');
		bos.write('\n');
		bos.flush();

		return bos.toByteArray();
	}


	/**
	 * Writes each byte it receives to the debug log under the tag tagtag and keeps nothing.
	 */
	class MyOutputStream extends OutputStream
	{
		@Override
		public void write(int oneByte) throws IOException
		{
			LogUtils.debug("tagtag", String.valueOf(oneByte));
		}
	};

	/**
	 * 將照片轉換成 Base64 後上傳
	 *
	 * @param HospitalID
	 * @param userid
	 * @param bedno
	 * @param filePath
	 * @param uploadPosition
	 * @param taskName
	 * @param listener
	 * @return 上傳是否成功
	 */
	public Boolean WS75(String HospitalID, String userid, String bedno, String filePath, int uploadPosition, String taskName, IProgressListener listener)
	{
		// The URL is fetched on every call, so a changed setting applies to the next upload.
		String WebServicesURL = getWebServicesURL(""); //取得 WebService 的網址 (為動態取得)
		final String ns = "http://tempuri.org/"; // Soap namespace
		// Resets the inherited outcome fields so values from an earlier call do not linger; after
		// return they describe only this call.
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// Carries the inputs back to the listener so it can tell which upload finished;
		// uploadPosition is stored as flag.
		UploadResult result = new UploadResult();
		result.hospitalID = HospitalID;
		result.ptchtno = bedno;
		result.useridno = userid;
		result.filePath = filePath;
		result.flag = uploadPosition;

		// 1.建立要存取 WebService Method 的 SoapObject
		final SoapObject rpc = new SoapObject(ns, WS75); // 準備要存取 WS75

		// 2.建立 SoapSerializationEnvelope 物件，並指定 SOAP 版本
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 3.設定對 .NET 送出 XML 時的選項
		envelope.dotNet = true;

		// 4.將照片轉換成 Base64
		String file;
		try
		{
			// A failed encode is logged and recorded through MyCrashLog, then treated as an empty
			// string so it takes the same failure exit below.
			file = CCommon.base64Picture(filePath, 1024, false);
		}
		catch (Exception e)
		{
			LogUtils.debug("WS75_ERROR", e.toString());
			e.printStackTrace();
			MyCrashLog.setBase64Event(e.toString(), filePath);
			file = "";
		}

		// Every exit from this method calls listener.onComplete once before returning; here no
		// request is sent.
		if (file == null || file.equals(""))
		{
			result.isOK = false;
			result.msg = "file is null";
			listener.onComplete(result);
			// file is null
			LogUtils.debug("WS75_ERROR", "file is null");
			return false;
		}

		// 5.將使用者資料設定到 rpc 中
		if (ConfigUtils.getIsDebug())
		{
			// With the debug config on, the photo is still encoded but nothing is uploaded, and
			// the result is reported as failed with an empty message.
			result.isOK = false;
			result.msg = "";
			listener.onComplete(result);
			return false;
		}

		rpc.addProperty("hospitalID", HospitalID);
		rpc.addProperty("language", mLanguage);
		rpc.addProperty("useridno", userid);
		rpc.addProperty("ptchtno", bedno); // userid 及 bedno 共同決定病人
		rpc.addProperty("pictcom", file);
		rpc.addProperty("authKey", CMD5.getAuthKey());

		// 6.將 SoapObject 設定為 envelope
		envelope.setOutputSoapObject(rpc);

		// 7.建立 HttpTransportSE 物件
		MyHttpTransportSE ht = new MyHttpTransportSE(WebServicesURL, TimeOut_M16, taskName, listener);

		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		// Caller headers are applied after the transport's own defaults, so this value is the one
		// that is sent.
		headerList.add(new HeaderProperty("Connection", "close"));

		try
		{
			// 使用 call 方法呼叫 WebService 方法
			LogUtils.debug(WS75, "TRY");
			// MyHttpTransportSE.call streams the body, calling listener.onUpdate once per chunk,
			// then parses the reply into envelope.bodyIn.
			ht.call(ns + WS75, envelope, headerList);
			// 以 SoapObject 接收 Web Services 傳回來的資料
			SoapObject result1 = (SoapObject) envelope.bodyIn;

			LogUtils.debug(WS75, result1.toString());
			// The first property holds a JSON string; any isSuccess value other than Y is treated
			// as a server rejection.
			String jsonString = result1.getProperty(0).toString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String isSuccess = (String) getObjectFromJson(jsonObject, "isSuccess");
			if (isSuccess.equals("Y"))
			{
				result.isOK = true;
				result.msg = "";

				listener.onComplete(result);
				return true;
			}
			else
			{
				strErrorID = "ErrUser";
				// A rejection sets ErrUser with the server's Message text and falls through to the
				// shared failure report at the end.
				strErrMsg = jsonObject.getString("Message");
			}
		}
		catch (SocketTimeoutException ex)
		{
			// 例外處理
			strErrorID = "Err03";
			// Err03 marks a socket timeout; any other exception, including a non-200 status thrown
			// by the transport or bad JSON, becomes Err01.
			strErrMsg = "System Error 1\n" + ex.toString();
		}
		catch (Exception ex)
		{
			// 例外處理
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + ex.toString();
		}

		// Shared failure exit: the message is whichever strErrMsg the branches above set.
		result.isOK = false;
		result.msg = strErrMsg;
		listener.onComplete(result);

		return false;
	}

	/**
	 * 以帳號密碼查詢 useridno
	 *
	 * @param HospitalID
	 * @param userid
	 * @param password
	 * @return CWSEP01
	 */
	public CWSEP01 WSEP01(String HospitalID, String userid, String password)
	{
		String WebServicesURL; // Soap site
		CWSEP01 cwsep01 = null;

		// 0.以 Utility 檢查是否有網路存在，若無，則不動作。
		if (!isOnline())
		{
			// With no network, returns null at once with Err02 and an empty message; the outcome
			// fields are not otherwise reset and no request is made.
			strErrMsg = "";
			strErrorID = "Err02";
			return cwsep01;
		}

		// Uses the auth service URL, not the one WS75 uploads to.
		WebServicesURL = getAuthWebServicesURL(); //取得 WebService 的網址 (為動態取得)
		String ns = "http://tempuri.org/"; // Soap namespace
		strErrorID = "";
		strErrMsg = "";
		strNotices = "";

		// 1.建立要存取 WebService Method 的 SoapObject
		SoapObject rpc = new SoapObject(ns, "WSEP01"); // 準備要存取 WSEP01

		// 2.建立 SoapSerializationEnvelope 物件，並指定 SOAP 版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 3.設定對 .NET 送出 XML 時的選項
		envelope.dotNet = true;

		// 4.將使用者代號設定到 rpc 中 - start
		rpc.addProperty("hospitalID", HospitalID);
		rpc.addProperty("language", mLanguage);
		rpc.addProperty("account", userid);
		rpc.addProperty("password", password);
		rpc.addProperty("authKey", CMD5.getAuthKey());

		// 5.將 SoapObject 設定為 envelope
		envelope.setOutputSoapObject(rpc);

		// 6.建立 HttpTransportSE 物件
		HttpTransportSE ht = new HttpTransportSE(WebServicesURL);
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		headerList.add(new HeaderProperty("Connection", "close"));

		try
		{
			// 使用 call 方法呼叫 WebService 方法
			LogUtils.debug("WSEP01", "TRY");

			if (!ConfigUtils.getIsDebug())
			{
				new JSONObject("{\"isSuccess\":\"Y\",\"Message\":\"正確(測試使用)\",\"resultList\":[{\"useridno\":\"A123456789\"}]}");
			}

			// A plain HttpTransportSE with the library's default timeout, so this lookup has no
			// progress reporting and no 30-second limit.
			ht.call(ns + "WSEP01", envelope, headerList);

			// 以 SoapObject 接收 Web Services 傳回來的資料
			SoapObject result1 = (SoapObject) envelope.bodyIn;

			LogUtils.debug("WSEP01", result1.toString());

			String jsonString = result1.getProperty(0).toString();
			JSONObject jsonObject = new JSONObject(jsonString);
			String isSuccess = (String) getObjectFromJson(jsonObject, "isSuccess");

			if (isSuccess.equals("Y"))
			{
				JSONArray resultList = (JSONArray) getObjectFromJson(jsonObject, "resultList");
				// Only the first entry is read; an empty or missing list leaves the result null
				// with Err01 and an empty message.
				if (resultList != null && resultList.length() > 0)
				{
					JSONObject obj1 = resultList.getJSONObject(0);

					cwsep01 = new CWSEP01();
					cwsep01.useridno = (String) getObjectFromJson(obj1, "useridno");
				}
				else
				{
					strErrorID = "Err01";
				}
			}
			else
			{
				strErrorID = "ErrUser";
				strErrMsg = jsonObject.getString("Message");
			}
		}
		catch (SocketTimeoutException ex)
		{
			// 例外處理
			strErrorID = "Err03";
			strErrMsg = "System Error 1\n" + ex.toString();
		}
		catch (Exception ex)
		{
			// 例外處理
			strErrorID = "Err01";
			strErrMsg = "System Error 2\n" + ex.toString();
		}

		// Null on every failure path; the caller tells the cases apart through strErrorID and
		// strErrMsg.
		return cwsep01;
	}

	private static final int DEFAULT_BUFFER_SIZE = 2048;

	/**
	 * Builds the same POST that HttpTransportSE would, but writes the body piece by piece so
	 * upload progress can be reported.
	 */
	class MyHttpTransportSE extends HttpTransportSE
	{
		private IProgressListener mListener;
		private String mTaskName;

		public MyHttpTransportSE(String url, String taskName, IProgressListener listener)
		{
			super(url);
			mTaskName = taskName;
			mListener = listener;
		}

		public MyHttpTransportSE(Proxy proxy, String url)
		{
			super(proxy, url);
		}


		/**
		 * call invokes mListener for every chunk, and only this constructor and the
		 * url-taskName-listener one set it.
		 */
		public MyHttpTransportSE(String url, int timeout, String taskName, IProgressListener listener)
		{
			super(url, timeout);
			mTaskName = taskName;
			mListener = listener;

		}

		public MyHttpTransportSE(Proxy proxy, String url, int timeout)
		{
			super(proxy, url, timeout);
		}

		public MyHttpTransportSE(String url, int timeout, int contentLength)
		{
			super(url, timeout, contentLength);
		}

		public MyHttpTransportSE(Proxy proxy, String url, int timeout, int contentLength)
		{
			super(proxy, url, timeout, contentLength);
		}

		/**
		 * 將請求資料分段寫出，每寫出一段就通知 listener 上傳進度
		 */
		@Override
		public List call(String soapAction, SoapEnvelope envelope, List requestHeaders, File outputFile)
				throws IOException, XmlPullParserException
		{

			// The SOAP action is only sent as a header for versions other than 1.2, so for WS75
			// this default never leaves the device.
			if (soapAction == null)
			{
				soapAction = "\"\"";
			}



			// The whole request, Base64 photo included, is built in memory before any byte is
			// sent.
			byte[] requestData = createRequestData(envelope, "UTF-8");

			requestDump = debug ? new String(requestData) : null;
			responseDump = null;
			ServiceConnection connection = getServiceConnection();
			connection.setRequestProperty("User-Agent",
					"ksoap2-android/2.6.0+");

			if (envelope.version != SoapSerializationEnvelope.VER12)
			{
				connection.setRequestProperty("SOAPAction", soapAction);
			}

			if (envelope.version == SoapSerializationEnvelope.VER12)
			{
				connection.setRequestProperty("Content-Type",
						"application/soap+xml;charset=utf-8");
			}
			else
			{
				connection.setRequestProperty("Content-Type",
						"text/xml;charset=utf-8");
			}

			connection.setRequestProperty("Connection", "close");

			// HTTP compression
			connection.setRequestProperty("Accept-Encoding", "gzip");

			connection.setRequestProperty("Content-Length", "" + requestData.length);
			// Fixed-length streaming makes the connection send the body as it is written instead
			// of collecting it first, so the chunk loop reflects real transfer; the bytes written
			// must total exactly requestData.length.
			connection.setFixedLengthStreamingMode(requestData.length);

			if (requestHeaders != null)
			{
				// Caller headers come last, so they replace any default set above under the same
				// name.
				for (int i = 0; i < requestHeaders.size(); i++)
				{
					HeaderProperty hp = (HeaderProperty) requestHeaders.get(i);
					connection.setRequestProperty(hp.getKey(), hp.getValue());
				}
			}
			connection.setRequestMethod("POST");

			OutputStream os = connection.openOutputStream();

		Long tStart = CCommon.setStartTime();

		// Chunk size for the progress loop: a 300000-byte request is written as 131070, 131070 and
		// 37860 bytes.
		final int bufSize = 131070;
		final byte[] buf = new byte[bufSize];
		int position = 0;

		ByteArrayInputStream inputStream = new ByteArrayInputStream(requestData);

		LogUtils.debug("requestData.length", "mTaskName : " + mTaskName + "--" + String.valueOf(requestData.length));

		int size;

		try
		{
		while ((size = inputStream.read(buf)) != -1)
		{
			position += size;
			os.write(buf, 0, size);

			LogUtils.debug("TOTAL", "mTaskName : " + mTaskName + "--" + String.valueOf(position));

			LogUtils.debug("Upload progress", "mTaskName : " + mTaskName + "--" + String.valueOf(position * 100 / requestData.length));

			// onUpdate receives the chunk's byte count, not the running total; for the 300000-byte
			// example it gets 131070, 131070, 37860 while the log shows 43, 87 and 100 percent.
			mListener.onUpdate(size);
		}

			CCommon.getMethodTime("write", tStart);

			os.flush();
			os.close();
		}
		catch (IOException e)
		{
			// On a write failure the stream and connection are both closed before the exception is
			// rethrown to WS75.
			try
			{
				os.close();
			}
			catch (IOException ignored)
			{
			}
			connection.disconnect();
			throw e;
		}
			inputStream.close();

			List retHeaders = null;
			InputStream is;

			// HTTP compression
			boolean isGZip = false;
			// Buffer size used for the reply when no parsable Content-Length header arrives.
			int contentLength = 8192;

			try
			{
				int retCode = connection.getResponseCode();

				// Thrown inside this try so the catch below opens the error body before
				// rethrowing.
				if (retCode != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("HTTP request failed, HTTP status: "
							+ retCode);
				}

				retHeaders = connection.getResponseProperties();
				// The loop stops at a gzip Content-Encoding header, so a Content-Length listed
				// after it is not read and the 8192 default stays.
				for (int i = 0; i < retHeaders.size(); i++)
				{
					HeaderProperty hp = (HeaderProperty) retHeaders.get(i);
					if (hp.getKey() != null)
					{
						if (hp.getKey().equalsIgnoreCase("content-length") && hp.getValue() != null)
						{
							try
							{
								contentLength = Integer.parseInt(hp.getValue());
							} catch (NumberFormatException nfe)
							{
								contentLength = 8192;
							}
						}
						if (hp.getKey().equalsIgnoreCase("Content-Encoding"))
						{
							if (hp.getValue().equalsIgnoreCase("gzip"))
							{
								isGZip = true;
								break;
							}
						}
					}
				}

				if (isGZip)
				{
					is = getUnZippedInputStream(
							new BufferedInputStream(connection.openInputStream(),
									contentLength)
					);
				}
				else
				{
					is = new BufferedInputStream(connection.openInputStream(),
							contentLength);
				}

			}
			catch (IOException e)
			{
				// Opens the server's error body with the same gzip handling as a normal reply.
				if (isGZip)
				{
					is = getUnZippedInputStream(
							new BufferedInputStream(connection.getErrorStream(),
									contentLength)
					);
				}
				else
				{
					is = new BufferedInputStream(connection.getErrorStream(),
							contentLength);
				}

				if (debug && is != null)
				{
					is = readDebug(is, contentLength, outputFile);

				}

				// The exception is rethrown after the connection is closed, so the error body is
				// only captured into responseDump when debug is on.
				connection.disconnect();
				throw e;
			}

			// In debug mode the body is copied so responseDump can hold it while the copy is still
			// parsed.
			if (debug)
			{
				is = readDebug(is, contentLength, outputFile);
			}

			// Fills envelope.bodyIn, which WS75 and WSEP01 read right after call returns.
			parseResponse(envelope, is);
			return retHeaders;
		}


		/**
		 * Reads the whole stream, stores it as text in responseDump, closes the original, and
		 * returns a fresh stream over the bytes so parsing can still read them.
		 */
		private InputStream readDebug(InputStream is, int contentLength, File outputFile) throws IOException
		{
			// Writes to outputFile when one is given; otherwise buffers in memory sized from
			// contentLength, or 256 KiB when that is zero or negative.
			OutputStream bos = outputFile != null ? new FileOutputStream(outputFile) : new ByteArrayOutputStream(
					contentLength > 0 ? contentLength : 262144);
			int len;
			byte[] buffer = new byte[256];

			while ((len = is.read(buffer, 0, buffer.length)) != -1)
			{
				bos.write(buffer, 0, len);
			}
			bos.flush();

			if (bos instanceof ByteArrayOutputStream)
			{
				buffer = ((ByteArrayOutputStream) bos).toByteArray();
			}

			responseDump = new String(buffer);
			is.close();
			is = new ByteArrayInputStream(buffer);

			return is;
		}

		/**
		 * Returns the stream unchanged if it is already a GZIPInputStream, and otherwise wraps it
		 * in one.
		 */
		private InputStream getUnZippedInputStream(InputStream inputStream) throws IOException
		{
			GZIPInputStream gzipInputStream;

			try
			{
				gzipInputStream = (GZIPInputStream) inputStream;
			}
			catch (ClassCastException e)
			{
				gzipInputStream = new GZIPInputStream(inputStream);
			}

			return gzipInputStream;
		}
	}

}
