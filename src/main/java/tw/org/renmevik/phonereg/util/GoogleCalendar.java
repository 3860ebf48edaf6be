/*
 * Adds events to and deletes events from the device calendar through the CalendarContract content
 * provider, and only while ConfigUtils' calendar setting is on. addEvent asks for the calendar
 * permissions if they are missing, checks hasEvent, picks a writable calendar with the primary one
 * first, inserts the event, and then calls syncCalendar so that calendar syncs and is visible.
 * delEvent removes rows that match all five event fields. Exceptions inside these methods are
 * caught and logged rather than thrown.
 */
package tw.org.renmevik.phonereg.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class GoogleCalendar {
    private static GoogleCalendar mGoogleCalendar = null;
    private static final String TAG = "GoogleCalendar";

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static GoogleCalendar getInstance() {
        if (mGoogleCalendar == null) {
            mGoogleCalendar = new GoogleCalendar();
        }
        return mGoogleCalendar;
    }

    /**
     * Returns at once when the calendar setting is off. Otherwise any failure along the way is
     * logged by the outer catch and no event is added.
     */
    public void addEvent(Activity mActivity, Calendar beginTime, Calendar endTime, String title, String description, String location) {
        CCommonAPI.DLog(TAG, "addEvent");
        if (!ConfigUtils.getCalendarSetting()) {
            CCommonAPI.DLog(TAG, "no Setting");
            return;
        }

        try {
            CCommonAPI.DLog(TAG, "checkSelfPermission");

            // requestPermissions is asynchronous and does not wait for an answer, so when access
            // is not yet granted the provider calls below can throw, and the catch logs it.
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
            }

            // addEvent has already returned when the setting is off, so hasEvent returns false
            // here and the insert goes ahead.
            if (hasEvent(mActivity, beginTime, endTime, title, description, location)) {
                CCommonAPI.DLog(TAG, "hasEvent");
                return;
            }

            CCommonAPI.DLog(TAG, "Ready 2 Add");

            ContentResolver cr = mActivity.getContentResolver();
            // The device's first calendar that takes events, its primary one first
            long calendarId;
            // Keeps only calendars the app may write to (access level contributor or higher), with
            // primary calendars first. When none match, moveToFirst fails and getLong throws,
            // which skips the insert.
            try (Cursor calendars = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                    CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
                calendars.moveToFirst();
                calendarId = calendars.getLong(0);
            }
            ContentValues normalEvent = new ContentValues();
            normalEvent.put(Events.DTSTART, beginTime.getTimeInMillis());
            CCommonAPI.DLog("beginTime", String.valueOf(beginTime));
            normalEvent.put(Events.DTEND, endTime.getTimeInMillis());
            CCommonAPI.DLog("endTime", String.valueOf(endTime));
            normalEvent.put(Events.TITLE, title);
            normalEvent.put(Events.DESCRIPTION, description);
            normalEvent.put(Events.EVENT_LOCATION, location);
            normalEvent.put(Events.CALENDAR_ID, calendarId);
            // The time zone id comes from beginTime's own Calendar, so start and end are read in
            // that zone.
            normalEvent.put(Events.EVENT_TIMEZONE, beginTime.getTimeZone().getID());
            Uri uri = cr.insert(Events.CONTENT_URI, normalEvent);
            // get the event ID that is the last element in the Uri
            long eventID = Long.parseLong(uri.getLastPathSegment());
            CCommonAPI.DLog("eventID", String.valueOf(eventID));


            // Passes the calendar's row ID, as a string, to syncCalendar, which parses it back to
            // a long.
            syncCalendar(mActivity.getApplicationContext(), String.valueOf(normalEvent.getAsLong(Events.CALENDAR_ID)));
        } catch (Exception e) {
            CCommonAPI.DLog(TAG, "@@@@ Exception = " + e.getMessage());
        }
    }

    /**
     * Sets SYNC_EVENTS and VISIBLE to 1 on the Calendars row whose ID is parsed from the string. A
     * non-numeric string throws NumberFormatException, which is printed and ignored.
     */
    public static void syncCalendar(Context context, String eventId) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues calendarUpdateMap = new ContentValues();
            calendarUpdateMap.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            calendarUpdateMap.put(CalendarContract.Calendars.VISIBLE, 1);
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, Long.parseLong(eventId));
            resolver.update(updateUri, calendarUpdateMap, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the calendar setting is off. On every other path, including
     * exceptions, it returns false, so it never finds a match.
     */
    private boolean hasEvent(Activity act, Calendar beginTime, Calendar endTime, String title, String description, String location) {
        if (!ConfigUtils.getCalendarSetting()) return true;

        CCommonAPI.DLog(TAG, "beginTime=" + beginTime
                + ", endTime=" + endTime
                + ", TITLE=" + title
                + ", DESCRIPTION=" + description
                + ", LOCATION=" + location
        );

        try {
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
            }

            String taskKey = String.valueOf(beginTime.getTimeInMillis()) + String.valueOf(endTime.getTimeInMillis())
                    + title + location;

            ContentResolver cr = act.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, beginTime.getTimeInMillis());
            values.put(Events.DTEND, endTime.getTimeInMillis());

            values.put(Events.TITLE, title);
            values.put(Events.DESCRIPTION, description);
            values.put(Events.CALENDAR_ID, 1);
            values.put(Events.EVENT_TIMEZONE, "Taiwan/Taipei");
            values.put(Events.EVENT_LOCATION, location);

            String tmpStart = String.valueOf(beginTime.getTimeInMillis());
            String tmpEnd = String.valueOf(endTime.getTimeInMillis());
        } catch (Exception e) {
            CCommonAPI.DLog(TAG, "Exception = " + e.getMessage());
        }

        return false;
    }

    /**
     * Deletes nothing when the setting is off. The match must hold on all five fields at once; any
     * difference, such as another description, leaves the event in place.
     */
    public void delEvent(Activity act, Calendar beginTime, Calendar endTime, String title, String description, String location) {
        if (!ConfigUtils.getCalendarSetting()) return;
        CCommonAPI.DLog(TAG, "beginTime=" + beginTime
                + ", endTime=" + endTime
                + ", TITLE=" + title
                + ", DESCRIPTION=" + description
                + ", LOCATION=" + location
        );

        try {
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
            }

            ContentResolver cr = act.getContentResolver();

            StringBuilder sb = new StringBuilder();
            // These literals are the provider's column names for Events.DTSTART, DTEND, TITLE,
            // DESCRIPTION and EVENT_LOCATION, and each ? is bound in order from selectionArgs
            // below.
            sb.append("dtstart = ? ");
            sb.append("and dtend = ? ");
            sb.append("and title = ? ");
            sb.append("and description = ? ");
            sb.append("and eventLocation = ? ");
            String[] selectionArgs = new String[]{
                    String.valueOf(beginTime.getTimeInMillis()),
                    String.valueOf(endTime.getTimeInMillis()),
                    title, description, location
            };

            // The provider returns the number of rows it deleted, so 0 means no event matched.
            int count = cr.delete(Events.CONTENT_URI, sb.toString(), selectionArgs);
            CCommonAPI.DLog(TAG, "del Count = " + count);
        } catch (Exception e) {
            CCommonAPI.DLog(TAG, "Exception = " + e.getMessage());
        }
    }

}
