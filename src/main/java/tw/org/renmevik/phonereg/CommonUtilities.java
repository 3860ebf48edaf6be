package tw.org.renmevik.phonereg;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared constants and helpers for GCM messaging and date parsing.
 */
public final class CommonUtilities {
	
	// server side setting
	static final String SERVER_URL = null;
	
	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION =
			"tw.org.renmevik.phonereg.DISPLAY_MESSAGE";
	
	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
		// extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	// 將日期字串,轉換為日期物件
	public static Calendar p_Ctrans_Date(String dateString) {
		// Expects text like "yyyy/MM/dd". A new formatter is made per call because
		// SimpleDateFormat is not thread-safe. If parsing fails, the stack trace is printed and
		// the returned calendar still holds the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar selectCal = Calendar.getInstance();
		try {
			Date date = sdf.parse(dateString);
			selectCal.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return selectCal;
	}
}
