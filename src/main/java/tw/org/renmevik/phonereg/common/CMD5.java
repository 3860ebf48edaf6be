/*
 * Builds MD5 keys as hex strings. getAuthKey and getAuthKeywithPrefit add the current time,
 * formatted down to the hour, to a fixed salt or to a caller's prefix, so every call in the same
 * clock hour returns the same uppercase key. getAuthKey2 adds the salt after a caller's value and
 * returns lowercase hex. All three hash through toMd5, which turns the digest into text with
 * toHexString.
 */
package tw.org.renmevik.phonereg.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CMD5 {
	// 每整點產生一組Key
	public static String getAuthKey() {
		// The Calendar's fields are copied one by one into a new Date, which is then formatted
		// below.
		Calendar now_cal = Calendar.getInstance();//當前時間
		Date d = new Date();
		d.setYear(now_cal.get(Calendar.YEAR) - 1900);
		d.setMonth(now_cal.get(Calendar.MONTH));
		d.setDate(now_cal.get(Calendar.DATE));	//1~31
		d.setHours(now_cal.get(Calendar.HOUR_OF_DAY));
		d.setMinutes(now_cal.get(Calendar.MINUTE));
		// The pattern stops at the hour of day (00 to 23), so the minutes copied above never reach
		// the key and the key changes only when the hour changes.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHH");		
		String strAuthKey = toMd5(new String("YOUR_AUTH_SALT" + sf.format(d)).getBytes()).toUpperCase();
		
		return strAuthKey;
	}
	
	// 每整點依前綴產生一組Key
	public static String getAuthKeywithPrefit(String prefit) {
		Calendar now_cal = Calendar.getInstance();//當前時間
		Date d = new Date();
		d.setYear(now_cal.get(Calendar.YEAR) - 1900);
		d.setMonth(now_cal.get(Calendar.MONTH));
		d.setDate(now_cal.get(Calendar.DATE));	//1~31
		d.setHours(now_cal.get(Calendar.HOUR_OF_DAY));
		d.setMinutes(now_cal.get(Calendar.MINUTE));
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHH");		
		// Works the same as getAuthKey, but the caller's prefix takes the place of the salt; a
		// null prefix is joined as the text null.
		String strAuthKey = toMd5(new String(prefit + sf.format(d)).getBytes()).toUpperCase();
		
		return strAuthKey;
	}
	
	/**
	 * * 產生MD5
	 * 
	 * @param strValue 實際值
	 * @return  MD5值
	 */
	public static String getAuthKey2(String strValue) {
		StringBuilder sbtemp = new StringBuilder();
		// Null and empty input both skip the append, so either one hashes the salt alone.
		if (strValue != null && !strValue.equals("")) {
			sbtemp.append(strValue);
		}
		sbtemp.append("YOUR_AUTH_SALT");
		// Lowercase, unlike the uppercase keys above, so any caller that compares keys must use
		// the matching case.
		return toMd5(sbtemp.toString().getBytes()).toLowerCase();
	}
	
	/**
	 * Hashing讓資料看起來像亂碼，附帶一提單向不可逆,每次算出來的結果是一樣的。
	 */
	public static String toMd5(byte[] bytes){
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte[] messageDigest = algorithm.digest();
			return toHexString(messageDigest,"");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this checked failure is
			// rethrown unchecked and not declared.
			throw new RuntimeException(e);
		}
	}
	
	private static String toHexString(byte[] bytes, String separator) {
	    StringBuilder hexString = new StringBuilder();
	    for (byte b : bytes) {
	        // Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes 255 and prints as
	        // ff.
	        int value=(int)b&0xFF;
	        // Values below 16 give one hex digit, so the leading 0 keeps every byte two characters
	        // wide: 10 becomes 0a. A 16-byte MD5 digest therefore yields 32 characters.
	        if(Integer.toHexString(value).length() == 1){
	        	hexString.append("0").
	        		append(Integer.toHexString(value)).append(separator);
	        }else{
	        	hexString.append(Integer.toHexString(value)).append(separator);        	
	        }
	    }
	    return hexString.toString();
	}
}
