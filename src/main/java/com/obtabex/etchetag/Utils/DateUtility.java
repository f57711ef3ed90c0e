/*
 * Formats and parses dates, times and durations for the rest of the app, and derives day
 * boundaries, day counts, ages and an hourly four-digit code. Most formatting and parsing runs
 * through shared static SimpleDateFormat instances: each call locks the instance it uses and first
 * applies the zone from getTimeZone(). That zone starts as the JVM default and is replaced only
 * when refreshTimeZone() reads one from the agency record in the database. Timestamps are in
 * milliseconds in some methods and seconds in others, so check each method's unit before passing a
 * value.
 */
package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.Parameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"JniMissingFunction", "UnusedDeclaration", "RedundantIfStatement"})
public final class DateUtility {

    // Layout of most stored date strings: "yyyyMMdd HH:mm" gives an eight-digit date, a space,
    // then hours and minutes, for example 20991231 07:05.
    public final static String strDateFormat = "yyyyMMdd HH:mm";
    public final static String strDateFormatSecond = "yyyyMMdd HH:mm:ss";
    public final static String strDateFormatConstante = "yyyy-MM-dd HH:mm:ss";
    public final static String strDateReadableFormat = "dd/MM/yyyy";
    public final static String strDateReadableShortFormat = "EEE dd/MM";
    // The quoted h is literal text, so 8:30 prints as "08h30"; getCalendarFromTimeString expects
    // input in this same shape.
    public final static String strTimeReadableFormat = "HH'h'mm";
    public final static String strDatetimeReadableFormat = "dd/MM/yyyy HH:mm";
    public final static String strTimeReadableFormatNew = "HH:mm";

    public static final String strDayDateTimeFormat = "EEE dd/MM/yyyy HH:mm";

    // SimpleDateFormat prints the full year for three y letters, because only a count of exactly
    // two truncates it.
    public final static String strDomeDateFormat = "yyy-MM-dd'T'HH:mm:ss";
    public static final String strCurrentDateTime = "h:mm EEE MMM dd";
    public static final String strDateOnlyFormat = "yyyyMMdd";
    public static final String strTimeDateReadableFormat = "EEE dd/MM/yyyy";
    public static final String strDayAndShortMonth = "dd MMM";
    public static final String strFrenchDate = "EEEE dd MMMM";
    // SECONDS_PER_DAY is 24 * 3600; SECONDS_PER_MONTH is 30 of those days (30 * 86400 = 2592000),
    // not a calendar month.
    public static final Long SECONDS_PER_DAY = 86400L;
    public static final Long SECONDS_PER_MONTH = 2592000L;

    // Lock the shared formatter because SimpleDateFormat keeps mutable state and is not
    // thread-safe; the zone is set inside the lock, so a refreshed zone applies to the very next
    // call.
    public static String getStrDayDateTimeFormat(Date date) {
        synchronized (dayDateTimeFormat) {
            dayDateTimeFormat.setTimeZone(DateUtility.getTimeZone());
            return dayDateTimeFormat.format(date);
        }
    }

    // From API 24 the configuration holds a locale list and the first entry is taken; older
    // releases expose only the single deprecated locale field.
    public static Locale getCurrentLocale(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }


    // These formatters are built with the default locale, so weekday and month names follow the
    // device language. Every method that uses one of them locks that same instance.
    public static final SimpleDateFormat dayoftheweek = new SimpleDateFormat("EEE");
    public static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(strDateOnlyFormat);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
    public static final SimpleDateFormat dateFormatSecond = new SimpleDateFormat(strDateFormatSecond);

    public static final SimpleDateFormat readableDateFormat = new SimpleDateFormat(strDateReadableFormat);
    // Same pattern as readableDateFormat but a separate instance, so callers of the TimeZone
    // variants never wait on the readableDateFormat lock.
    public static final SimpleDateFormat readableDateFormatZone = new SimpleDateFormat(strDateReadableFormat);
    public static final SimpleDateFormat readableShortFormat = new SimpleDateFormat(strDateReadableShortFormat);
    public static final SimpleDateFormat readableDatetimeFormat = new SimpleDateFormat(strDatetimeReadableFormat);
    public static final SimpleDateFormat dayDateTimeFormat = new SimpleDateFormat(strDayDateTimeFormat);

    public static final SimpleDateFormat readableTimeDateFormat = new SimpleDateFormat(strTimeDateReadableFormat);
    public static final SimpleDateFormat readableTimeFormatNew = new SimpleDateFormat(strTimeReadableFormatNew);
    public static final SimpleDateFormat readableTimeFormat = new SimpleDateFormat(strTimeReadableFormat);
    public static final SimpleDateFormat readableDayAndShortMonthFormat = new SimpleDateFormat(strDayAndShortMonth);
    public static final SimpleDateFormat formatconstante = new SimpleDateFormat(strDateFormatConstante);
    public static final SimpleDateFormat formatDome = new SimpleDateFormat(strDomeDateFormat);
    public static final SimpleDateFormat formatCurrent = new SimpleDateFormat(strCurrentDateTime);
    public static final SimpleDateFormat formatFrenchDate = new SimpleDateFormat(strFrenchDate);


    // Prefix for the verbose logs written by refreshTimeZone and getTimeZoneFromDB.
    private static final String LOG_TAG = DateUtility.class.getSimpleName();

    // Takes milliseconds and returns the "yyyy-MM-dd HH:mm:ss" form in the app zone;
    // getTimestampFromConstanteTimeString parses that form back.
    public static String getConstanteFormatFromTimestamp(long vTimestamp) {
        Date lResultDate = new Date(vTimestamp);
        synchronized (formatconstante) {
            formatconstante.setTimeZone(DateUtility.getTimeZone());
            return formatconstante.format(lResultDate);
        }
    }

    public static String getDayAndShortMonthFromTimestamp(long vTimestamp) {
        Date lResultDate = new Date(vTimestamp);
        synchronized (readableDayAndShortMonthFormat) {
            readableDayAndShortMonthFormat.setTimeZone(DateUtility.getTimeZone());
            return readableDayAndShortMonthFormat.format(lResultDate);
        }
    }

    // Returns the abbreviated weekday name in the default locale, with the day chosen in the app
    // zone.
    public static String getDayOftheWeek(Date vDate) {
        synchronized (dayoftheweek) {
            dayoftheweek.setTimeZone(DateUtility.getTimeZone());
            return dayoftheweek.format(vDate);
        }
    }


    // getRawOffset excludes daylight saving, so for a UTC+1 default zone this adds 3600000 ms all
    // year round.
    public static long convertTimeZoneToLocal(long vTimeStampUTC) {
        long gmtOffset = TimeZone.getDefault().getRawOffset(); // in ms
        return vTimeStampUTC + gmtOffset;
    }

    // Returns the current time in dateFormat's layout; getNowStringInsertUpdateRequest produces
    // the identical string.
    @NonNull
    public static String getNowString() {
        Date d = new Date();
        synchronized (dateFormat) {
            dateFormat.setTimeZone(DateUtility.getTimeZone());
            return dateFormat.format(d);
        }

    }

    public static String getNowStringInsertUpdateRequest() {
        Date d = new Date();
        synchronized (dateFormat) {
            dateFormat.setTimeZone(DateUtility.getTimeZone());
            return dateFormat.format(d);
        }
    }

    public static String getDateOnlyString(Date date) {

        synchronized (dateOnlyFormat) {
            dateOnlyFormat.setTimeZone(DateUtility.getTimeZone());
            return dateOnlyFormat.format(date);
        }
    }

    // Returns seconds, the unit expected by the methods here that multiply their argument by 1000.
    public static long getNowTimestamp() {
        return System.currentTimeMillis() / 1000;
    }


    // The calendar carries the app zone, so get(HOUR_OF_DAY) and similar fields read local time
    // there rather than in the device zone.
    public static GregorianCalendar getNowCalendar(){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(DateUtility.getTimeZone());
        cal.setTimeInMillis(getNowTimestampMs());
        return  cal;
    }


    // Same result as getNowTimestamp: whole seconds since the epoch.
    public static long getNowTimestampNew() {
        return System.currentTimeMillis() / 1000;
    }


    public static long getNowTimestampMs() {
        return System.currentTimeMillis();
    }

    // Parses dateFormat's layout in the app zone and returns milliseconds; any failure, including
    // null input, returns -1, so -1 cannot be told apart from one millisecond before the epoch.
    public static long getTimestampFromString(String vStringDate) {
        synchronized (dateFormat) {
            try {
                dateFormat.setTimeZone(DateUtility.getTimeZone());
                return dateFormat.parse(vStringDate).getTime();
            } catch (Exception e) {
                return -1;
            }
        }

    }

    // Parses the "yyyy-MM-dd HH:mm:ss" form in the app zone and returns milliseconds, or -1 on any
    // failure.
    public static long getTimestampFromConstanteTimeString(String vIso8601Date) {
        synchronized (formatconstante) {
            try {
                formatconstante.setTimeZone(DateUtility.getTimeZone());
                return formatconstante.parse(vIso8601Date).getTime();
            } catch (Exception e) {
                return -1;
            }
        }

    }

    @NonNull
    public static String getReadableDatetimeFormatFromTimestamp(long vTimestamp) {
        Date lResultDate = new Date(vTimestamp);
        synchronized (readableDatetimeFormat) {
            readableDatetimeFormat.setTimeZone(DateUtility.getTimeZone());
            return readableDatetimeFormat.format(lResultDate);
        }
    }

    public static String getReadableTimeDateFormatFromTimestamp(long vTimestamp) {
        Date lResultDate = new Date(vTimestamp);
        synchronized (readableTimeDateFormat) {
            readableTimeDateFormat.setTimeZone(DateUtility.getTimeZone());
            return readableTimeDateFormat.format(lResultDate);
        }
    }

    @NonNull
    public static String getDateStringFromTimestamp(long vTimestamp) {
        Date lResultDate = new Date(vTimestamp);
        synchronized (dateFormat) {
            dateFormat.setTimeZone(DateUtility.getTimeZone());
            return dateFormat.format(lResultDate);
        }

    }

    // The null check still runs despite the annotation, so a null Date gives "" instead of an
    // exception; the sibling methods follow the same rule.
    @NonNull
    public static String getStringFromDate(@NonNull Date d) {
        if (d == null) return "";
        synchronized (dateFormat) {
            dateFormat.setTimeZone(DateUtility.getTimeZone());
            return dateFormat.format(d);
        }

    }

    // Builds a fresh formatter on each call, so no lock is needed. An invalid pattern throws
    // inside the try and yields "".
    @NonNull
    public static String getStringFromDateAndFormat(@NonNull Date d, @NonNull String format) {
        if (d == null || format == null) return "";
        try {
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setTimeZone(DateUtility.getTimeZone());
            return df.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static String getReadableDatetimeStringFromDate(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableDatetimeFormat) {
            readableDatetimeFormat.setTimeZone(DateUtility.getTimeZone());
            return readableDatetimeFormat.format(d);
        }
    }

    @NonNull
    public static String getReadableDateStringFromDate(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableDateFormat) {
            readableDateFormat.setTimeZone(DateUtility.getTimeZone());
            return readableDateFormat.format(d);
        }
    }

    // Takes seconds: 1000 seconds becomes 1000000 ms before formatting as "dd/MM/yyyy" in the app
    // zone.
    public static String getReadableDateStringFromTimestamp(long timestampSec) {
        Date date = new Date(timestampSec * 1000);
        return getReadableDateStringFromDate(date);
    }

    @NonNull
    public static String getReadableDateStringFromDateTimeZone(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableDateFormatZone) {
            readableDateFormatZone.setTimeZone(DateUtility.getTimeZone());
            return readableDateFormatZone.format(d);
        }
    }

    // Same conversion as getReadableDateStringFromTimestamp, but it formats through
    // readableDateFormatZone.
    public static String getReadableDateStringFromTimestampTimeZone(long timestampSec) {
        Date date = new Date(timestampSec * 1000);
        return getReadableDateStringFromDateTimeZone(date);
    }

    @NonNull
    public static String getReadableShortStringFromDate(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableShortFormat) {
            readableShortFormat.setTimeZone(DateUtility.getTimeZone());
            return readableShortFormat.format(d);
        }
    }


    // Takes seconds, unlike getReadableShortStringFromDate's Date, and prints the short weekday
    // plus "dd/MM".
    @NonNull
    public static String getReadableShortStringFromTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000);
        synchronized (readableShortFormat) {
            readableShortFormat.setTimeZone(DateUtility.getTimeZone());
            return readableShortFormat.format(date);
        }
    }

    @NonNull
    public static String getReadableTimeStringFromDate(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableTimeFormat) {
            readableTimeFormat.setTimeZone(DateUtility.getTimeZone());
            return readableTimeFormat.format(d);
        }
    }

    @NonNull
    public static String getReadableTimeStringFromDateNew(@NonNull Date d) {
        if (d == null) return "";
        synchronized (readableTimeFormatNew) {
            readableTimeFormatNew.setTimeZone(DateUtility.getTimeZone());
            return readableTimeFormatNew.format(d);
        }
    }

    // Takes milliseconds. The FRANCE locale affects only the Calendar; the printed hour comes from
    // readableTimeFormat's zone.
    @NonNull
    public static String getReadableTimeStringFromTimestamp(long timestap) {
        Calendar cal = Calendar.getInstance(Locale.FRANCE);
        cal.setTimeInMillis(timestap);
        synchronized (readableTimeFormat) {
            readableTimeFormat.setTimeZone(DateUtility.getTimeZone());
            return readableTimeFormat.format(cal.getTime());
        }

    }

    public static Calendar getCalendarFromDateString(String date) {
        Calendar cal = Calendar.getInstance();
        return cal;
    }

    // Accepts the "08h30" shape. Only hour and minute come from the input, and any parse failure
    // prints the stack trace and returns null.
    public static Calendar getCalendarFromTimeString(String time) {

        Calendar cal = Calendar.getInstance();
        synchronized (readableTimeFormat) {
            readableTimeFormat.setTimeZone(DateUtility.getTimeZone());
            Date d;
            try {
                d = readableTimeFormat.parse(time);
                cal.setTime(d);
            } catch (ParseException e) {

                e.printStackTrace();
                return null;
            }

            return cal;
        }
    }

    // Takes milliseconds and uses Android's DateFormat, which formats in the device default zone,
    // not getTimeZone().
    public static String getDate(long time) {
        Date d = new Date();
        d.setTime(time);

        return DateFormat.format("HH:mm", d).toString();

    }

    // The input is in seconds. The default zone's offset at that instant is added before
    // formatting "HH:mm", and any exception yields "".
    public static String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date currenTimeZone = calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    // Works on clones so the caller's calendars are not moved. The count goes up one day at a
    // time, so a partial day counts as a full day.
    public static long daysBetween(Calendar vSDate, Calendar vEDate) {
        Calendar sDate = (Calendar) vSDate.clone();
        Calendar eDate = (Calendar) vEDate.clone();
        long daysBetween = 0;
        // Example: a start at 10:00 on day 1 and an end at 09:00 on day 3 takes two steps (day 2
        // 10:00, then day 3 10:00, which is no longer before the end), so the result is 2. An end
        // not after the start gives 0.
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }


    // synchronized on the class, so this and geEndOfTheDayFromTimestamp never run together. Takes
    // milliseconds and sets only hour, minute and second, leaving MILLISECOND as it was.
    public synchronized static Calendar getBeginOfTheDayFromTimestamp(long vTimestamp) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(vTimestamp);
        // Shifts the instant by the app zone's offset at that moment; the hour fields are then
        // reset in the calendar's own default zone.
        calendar.add(Calendar.MILLISECOND, DateUtility.getTimeZone().getOffset(calendar.getTimeInMillis()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    // Same shift as getBeginOfTheDayFromTimestamp, then moves to 23:59:59 while keeping the
    // existing milliseconds.
    public synchronized static Calendar geEndOfTheDayFromTimestamp(long vTimestamp) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(vTimestamp);
        calendar.add(Calendar.MILLISECOND, DateUtility.getTimeZone().getOffset(calendar.getTimeInMillis()));

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    // Uses the JVM default zone, not getTimeZone(), and clears milliseconds, returning the epoch
    // milliseconds of today's midnight there.
    public static long getTimestampBeginOfToday() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // The day ends at 23:59:59.000 in the default zone, so the last second's milliseconds fall
    // outside the range.
    public static long getTimestampEndOfToday() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    @NonNull
    public static String getStringFromGregorianCalendar(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getStringFromDate(cal.getTime());
    }

    // Returns whole seconds as a string; integer division drops the milliseconds, so 1500 ms gives
    // "1".
    @NonNull
    public static String getTimestampStringFromDate(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        long seconds = cal.getTimeInMillis() / 1000;
        return (seconds + "");
    }

    @NonNull
    public static String getStringFromGregorianCalendarAndFormat(@NonNull GregorianCalendar cal, @NonNull String format) {
        if (cal == null || format == null) return "";
        return getStringFromDateAndFormat(cal.getTime(), format);
    }

    @NonNull
    public static String getReadableShortDateStringFromGregorianCalendar(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getReadableShortStringFromDate(cal.getTime());
    }

    @NonNull
    public static String getReadableDateStringFromGregorianCalendar(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getReadableDateStringFromDate(cal.getTime());
    }

    @NonNull
    public static String getReadableDatetimeStringFromGregorianCalendar(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getReadableDatetimeStringFromDate(cal.getTime());
    }

    @NonNull
    public static String getReadableTimeStringFromGregorianCalendar(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getReadableTimeStringFromDate(cal.getTime());
    }

    @NonNull
    public static String getReadableTimeStringFromGregorianCalendarNew(@NonNull GregorianCalendar cal) {
        if (cal == null) return "";
        return getReadableTimeStringFromDateNew(cal.getTime());
    }


    // Parses the seconds layout "yyyyMMdd HH:mm:ss" in the app zone; a failure returns null.
    @Nullable
    public static Date getDateSecondFromString(@NonNull String strDate) {
        synchronized (dateFormat) {
            try {
                dateFormat.setTimeZone(DateUtility.getTimeZone());
                dateFormatSecond.setTimeZone(DateUtility.getTimeZone());
                return dateFormatSecond.parse(strDate);
            } catch (Exception e) {
                return null;
            }
        }

    }

    public static long getTimestampSecondFromString(@NonNull String strDate) {
        synchronized (dateFormat) {
            try {
                dateFormat.setTimeZone(DateUtility.getTimeZone());
                dateFormatSecond.setTimeZone(DateUtility.getTimeZone());
                return dateFormatSecond.parse(strDate).getTime();
            } catch (Exception e) {
                return -1;
            }
        }

    }

    @Nullable
    public static Date getDateFromString(@NonNull String strDate) {
        synchronized (dateFormat) {
            try {
                dateFormat.setTimeZone(DateUtility.getTimeZone());
                return dateFormat.parse(strDate);
            } catch (Exception e) {
                return null;
            }
        }

    }

    @Nullable
    public static Date getDateFromStringSec(@NonNull String strDate) {
        synchronized (dateFormatSecond) {
            try {
                dateFormatSecond.setTimeZone(DateUtility.getTimeZone());
                return dateFormatSecond.parse(strDate);
            } catch (Exception e) {
                return null;
            }
        }


    }

    // Builds a new formatter per call. Any failure, including a bad pattern, is swallowed and null
    // is returned.
    @Nullable
    public static Date getDateFromStringAndFormat(@NonNull String strDate, @NonNull String format) {
        Date d = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setTimeZone(DateUtility.getTimeZone());
            d = df.parse(strDate);
        } catch (Exception e) {
        }
        return d;
    }

    // Returns epoch milliseconds, or -1 when parsing or the pattern fails.
    public static long getTimestampFromStringWithFormat(@NonNull String strDate, @NonNull String format) {
        Date d = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setTimeZone(DateUtility.getTimeZone());
            d = df.parse(strDate);
        } catch (Exception e) {
        }
        if (d == null) return -1;
        return d.getTime();
    }

    // The Date is parsed in the app zone, but the new GregorianCalendar uses the default zone, so
    // its field values read in default-zone time.
    @Nullable
    public static GregorianCalendar getGregorianCalendarSecondFromString(@NonNull String strDate) {
        Date d = DateUtility.getDateSecondFromString(strDate);
        GregorianCalendar cal = null;
        if (d != null) {
            cal = new GregorianCalendar();
            cal.setTime(d);
        }
        return cal;
    }

    @Nullable
    public static GregorianCalendar getGregorianCalendarFromStringSec(@NonNull String strDate) {
        Date d = DateUtility.getDateFromStringSec(strDate);
        GregorianCalendar cal = null;
        if (d != null) {
            cal = new GregorianCalendar();
            cal.setTime(d);
        }
        return cal;
    }

    @Nullable
    public static GregorianCalendar getGregorianCalendarFromString(@NonNull String strDate) {
        Date d = DateUtility.getDateFromString(strDate);
        GregorianCalendar cal = null;
        if (d != null) {
            cal = new GregorianCalendar();
            cal.setTime(d);
        }
        return cal;
    }

    @Nullable
    public static GregorianCalendar getGregorianCalendarFromStringAndFormat(@NonNull String strDate, @NonNull String format) {
        Date d = DateUtility.getDateFromStringAndFormat(strDate, format);
        GregorianCalendar calendar = null;
        if (d != null) {
            calendar = new GregorianCalendar();
            calendar.setTime(d);
        }
        return calendar;
    }


    // Takes seconds and multiplies by 1000; the calendar uses the default zone.
    public static GregorianCalendar getGregorianCalendarFromTimeStamp(long timestamp) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp * 1000);

        return cal;
    }

    // Example: 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 3725%60 = 5 seconds, so "01h
    // 02m 05s". Past 99 hours the hour field widens, and a negative input returns "".
    @NonNull
    public static String convertSecondToHHMMSSString(int seconds) {

        if (seconds < 0) {
            return "";
        }

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int restSeconds = seconds % 60;

        return String.format(Locale.FRANCE, "%02dh %02dm %02ds", hours, minutes, restSeconds);
    }


    // Same split as convertSecondToHHMMSSString without the seconds; 3725 gives "01h 02m "
    // including the trailing space.
    @NonNull
    public static String convertSecondToHHMMtring(int seconds) {

        if (seconds < 0) {
            return "";
        }

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        return String.format(Locale.FRANCE, "%02dh %02dm ", hours, minutes);
    }


    // Builds a four-digit code that changes every hour. The app-zone date, read as a yyyyMMdd
    // number, plus the ackId from Parameters seeds getRandNumber. The current hour plus one sets
    // how many steps it runs.
    @NonNull
    public static String getCurrentMasterCodeDeverouillage() {
        Parameters parameters = Parameters.getInstance();
        int ackId = parameters.getAckId();
        String strA;
        String strB;
        String strYYYYMMDD = "yyyyMMdd";
        String strHH = "HH";
        long codeVal;
        Date d = new Date();
        SimpleDateFormat dfA = new SimpleDateFormat(strYYYYMMDD);
        dfA.setTimeZone(DateUtility.getTimeZone());
        SimpleDateFormat dfB = new SimpleDateFormat(strHH);
        dfB.setTimeZone(DateUtility.getTimeZone());
        strA = dfA.format(d);
        strB = dfB.format(d);
        long dateCode = 0;
        long hour = 0;
        try {
            // Both strings hold only digits from fixed numeric patterns. The catch logs and
            // returns "" if either parse fails.
            dateCode = Long.parseLong(strA) + ackId;
            hour = Long.parseLong(strB);
        } catch (Exception e) {
            Log.e("etchetag", "getCurrentCodeDeverouillage error computation");
            return "";
        }

        // HH runs 0 to 23, so the step count runs 1 to 24, which stays under getRandNumber's cap
        // of 25; at 09:xx the generator runs 10 times.
        hour += 1;
        long n = hour;
        codeVal = getRandNumber(dateCode, n);
        // %04d pads with zeros, so a value of 42 becomes "0042".
        return (String.format(Locale.FRANCE, "%04d", codeVal));
    }


    // Linear congruential generator iterated at most 25 times, reduced to 4 digits
    private static long getRandNumber(long initialValue, long n) {
        final long a = 1664525;
        final long c = 1013904223;
        final long m = (long) Math.pow(2, 32);
        long x = initialValue;
        // A count of zero or below skips the loop, and the seed itself is then reduced modulo
        // 10000.
        int nFinal = Math.min((int) n, 25);
        for (long i = 1; i <= nFinal; i++) {
            // Each step stays below 2^32, and a times such a value stays well inside long range.
            // An input seed below 2^32 therefore never overflows here.
            x = (a * x + c) % m;
        }

        // Keeps the last four decimal digits, giving 0 to 9999.
        x = x % 10000;
        return x;
    }

    // Compares year and day of year, each read in its own calendar's zone; a null argument gives
    // false.
    public static boolean areSameDays(@NonNull GregorianCalendar gc1, @NonNull GregorianCalendar gc2) {
        if (gc1 == null || gc2 == null)
            return false;
        else if (gc1.get(GregorianCalendar.YEAR) == gc2.get(GregorianCalendar.YEAR) && gc1.get(GregorianCalendar.DAY_OF_YEAR) == gc2.get(GregorianCalendar.DAY_OF_YEAR))
            return true;
        return false;
    }

    // Divides each instant by 86400000 ms, which numbers UTC days. The result is gc1's day minus
    // gc2's day and is negative when gc1 is earlier. A null argument returns 0.
    public static long getGregorianCalendarDaysBetween(@NonNull GregorianCalendar gc1, @NonNull GregorianCalendar gc2) {
        if (gc1 != null && gc2 != null) {
            long nbDays1 = gc1.getTimeInMillis() / 86400000;
            long nbDays2 = gc2.getTimeInMillis() / 86400000;
            return nbDays1 - nbDays2;
        }
        return 0;
    }

    // Expects "<number> <unit>" with whitespace between them. For example "5 min" gives 5 * 1000 *
    // 60 = 300000. An unknown unit or a non-numeric count leaves 0.
    public static long getMillisecondeFromDuration(@NonNull String vDuration) {
        long lResult = 0;
        String lSplited[] = (vDuration).split("\\s+");

        try {
            switch (lSplited[1]) {
                case "second":
                case "sec":
                case "secondes":

                    lResult = Long.parseLong(lSplited[0]) * 1000;
                    break;
                case "minute":
                case "minutes":
                case "min":

                    lResult = Long.parseLong(lSplited[0]) * 1000 * 60;
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
        }


        return lResult;
    }

    // Produces strings that getMillisecondeFromDuration reads back. For example 120000 gives "2
    // minutes", 60000 gives "1 minute", 90000 gives "90 secondes", and zero or less gives "0".
    public static String getDurationStringFromMilliseconde(long vMilliSecond) {

        String lDuration;
        if (vMilliSecond <= 0) {
            lDuration = "0";
        } else {
            long lSec = vMilliSecond / 1000;
            // Minutes are used only when the seconds are a whole number of minutes; otherwise the
            // full seconds count is printed.
            if ((lSec % 60) != 0) {
                lDuration = lSec + " secondes";
            } else {
                long lMinute = lSec / 60;
                if (lMinute > 1) {
                    lDuration = lMinute + " minutes";
                } else {
                    lDuration = lMinute + " minute";
                }
            }
        }
        return lDuration;
    }


    // Concatenates the numbers into dateFormat's layout, parses the result in the app zone and
    // returns it in milliseconds.
    public static long getTimeStampByDate(int year, int month, int day, int hours, int minute) {
        Date date = null;
        try {
            dateFormat.setTimeZone(DateUtility.getTimeZone());
            date = dateFormat.parse("" + year + month + day + " " + hours + ":" + minute);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }


    // Both Dates are instants and the difference is divided by 365-day years, truncated. With no
    // second date it measures up to now, and with no first date it returns -1.
    public static long calculateAgeFromTwoDate(Date naissance, Date deces) {
        if (naissance == null) {
            return -1;
        }

        if (deces != null) {
            return ((deces.getTime() - naissance.getTime()) / 365 / 24 / 60 / 60 / 1000);
        } else {
            return ((DateUtility.getNowTimestampMs() - naissance.getTime()) / 365 / 24 / 60 / 60 / 1000);
        }
    }


    // Takes seconds and subtracts day-of-year values only, in the default zone. A timestamp on day
    // 35 read on day 40 of the same year gives 5.
    public static int hasBeenDays(long timestamp) {
        Calendar cal1 = (Calendar) Calendar.getInstance().clone();
        Calendar cal2 = (Calendar) Calendar.getInstance().clone();
        cal2.setTime(new Date((timestamp * 1000)));
        return cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR);
    }

    // Takes seconds. The year difference drops by one when today's day of year is still before the
    // birth's day of year.
    public static int getAgeFromBirthdayTimestamp(long dateNaissance) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTimeInMillis(dateNaissance * 1000);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }


    // Counts the calendar rows, Monday first, that a month of nbDays days spans when it begins on
    // firstDayOfMonth.
    public static int getNbWeekOfMonth(int nbDays, GregorianCalendar firstDayOfMonth) {//Donne le nombre de semaines dans le mois

        // Maps Monday to 1 through Saturday to 6. Java's remainder of -1 is -1, so Sunday maps to
        // 0.
        int dayOfWeek = ((firstDayOfMonth.get(GregorianCalendar.DAY_OF_WEEK) - 2) % 7) + 1;

        // Day of the month of the first Monday. Monday gives 1, Wednesday (3) gives (5 % 7) + 1 =
        // 6, and Sunday (0) gives 2.
        int firstMonday = ((8 - dayOfWeek) % 7) + 1;
        int daysFromFirstMonday = nbDays - firstMonday + 1;

        // Example: a 30-day month starting on Wednesday has 30 - 6 + 1 = 25 days from its first
        // Monday, and ceil(25 / 7.0) = 4 full or partial weeks.
        int nbWeek = (int) Math.ceil(daysFromFirstMonday / 7.0);

        // A month not starting on Monday adds one row for the days before its first Monday, so the
        // example above gives 5.
        if (dayOfWeek != 1) {
            nbWeek += 1;
        }

        return nbWeek;
    }

    // Compares year and day of year in each calendar's own zone; a null argument gives false.
    public static boolean areInTheSameDay(@Nullable Calendar c1, @Nullable Calendar c2) {
        if (c1 == null || c2 == null) return false;
        boolean sameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        boolean sameDays = c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        return sameYear && sameDays;
    }

    // Takes milliseconds and compares both instants as "yyyyMMdd" strings in the app zone, so the
    // test follows that zone's day boundaries.
    public static boolean areInTheSameDay(long ts, long ts2) {
        Date date1 = new Date(ts);
        Date date2 = new Date(ts2);
        synchronized (dateOnlyFormat) {
            dateOnlyFormat.setTimeZone(DateUtility.getTimeZone());
            String sdf1 = dateOnlyFormat.format(date1);
            String sdf2 = dateOnlyFormat.format(date2);

            return sdf1.equals(sdf2);
        }

    }


    // Formats a Date in the ISO-like "yyy-MM-dd'T'HH:mm:ss" layout in the app zone.
    public static String getDomeDate(Date date) {
        synchronized (strDateFormat) {
            formatDome.setTimeZone(DateUtility.getTimeZone());
            return formatDome.format(date);
        }

    }

    // Matches day of month and month while ignoring the year; adding 1 to both months does not
    // change the comparison.
    public static boolean isBirthday(GregorianCalendar birthdayDate, GregorianCalendar interventionDate) {

        return birthdayDate.get(GregorianCalendar.DAY_OF_MONTH) == interventionDate.get(GregorianCalendar.DAY_OF_MONTH) && (birthdayDate.get(GregorianCalendar.MONTH) + 1) == (interventionDate.get(GregorianCalendar.MONTH) + 1);

    }


    // Sets HOUR_OF_DAY last so that Calendar resolves the time from the 24-hour field; the
    // calendar passed in is modified in place.
    public static void setGregorianDateToMidnite(GregorianCalendar date) {

        date.set(GregorianCalendar.HOUR, 0);
        date.set(GregorianCalendar.MINUTE, 0);
        date.set(GregorianCalendar.SECOND, 0);
        date.set(GregorianCalendar.MILLISECOND, 0);
        date.set(GregorianCalendar.HOUR_OF_DAY, 0);
    }

    // compareTo compares epoch milliseconds only, so two calendars in different zones at the same
    // instant count as equal.
    public static boolean isGregorianDatesEquals(GregorianCalendar date1, GregorianCalendar date2) {

        int res = date1.compareTo(date2);
        if (res == 0) {
            return true;
        }

        return false;
    }

    // Formats today as "yyyyMMdd" using whatever zone dateOnlyFormat last received.
    public static String getCurrentDayString() {
        synchronized (dateOnlyFormat) {
            return dateOnlyFormat.format(new Date());
        }
    }

    // volatile so that a zone swapped by refreshTimeZone is seen by the next reader on any thread
    // without locking.
    private static volatile TimeZone timeZone = TimeZone.getDefault();

    public static TimeZone getTimeZone() {
        return timeZone;
    }

    // Replaces the app zone with the one read from the database. Formatters pick it up on their
    // next call because each call sets the zone again.
    public static void refreshTimeZone() {
        TimeZone tz = getTimeZoneFromDB();
        if (tz != null) {
            Log.v("etchetag", LOG_TAG + " timeZone not null, refresh");
            timeZone = tz;
        }
    }

    // Opens the agency data source, reads the agency and closes it, then builds a zone from its
    // stored zone id. Any exception falls back to the default zone.
    private static TimeZone getTimeZoneFromDB() {
        String time_zone = null;
        try {
            ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
            agenceDataSource.open();
            ClassAgence myAgence = agenceDataSource.getMyAgence();
            agenceDataSource.close();

            if (myAgence != null) {
                time_zone = myAgence.getTimeZone();
            }
            Log.v("etchetag", LOG_TAG + " actual read from db ");
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad stored id
            // gives GMT rather than an exception.
            return TimeZone.getTimeZone(time_zone);
        } catch (Exception e) {
            Log.v("etchetag", LOG_TAG + " actual read from db and error ");
            return TimeZone.getDefault();
        }
    }

    // Counts whole days from the later of the first Date and the current minute up to the second
    // Date, compared on date fields only.
    public static int getCountOfDays(Date currentDateString, Date endDateString) {

        Date createdConvertedDate = currentDateString;
        Date expireCovertedDate = endDateString;
        Date todayWithZeroTime = null;
        try {
            Date today = new Date();
            // The format and parse round trip through dateFormat drops seconds and milliseconds
            // from now.
            todayWithZeroTime = dateFormat.parse(dateFormat.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int cYear = 0, cMonth = 0, cDay = 0;

        // A first Date in the past is replaced by now, so the count never starts before the
        // current day.
        if (createdConvertedDate.after(todayWithZeroTime)) {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(createdConvertedDate);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);

        } else {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(todayWithZeroTime);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);
        }

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(expireCovertedDate);

        int eYear = eCal.get(Calendar.YEAR);
        int eMonth = eCal.get(Calendar.MONTH);
        int eDay = eCal.get(Calendar.DAY_OF_MONTH);

        // clear() zeroes the time fields, so both calendars sit at midnight and only the dates
        // differ; for example day 10 to day 13 gives 3.
        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date1.clear();
        date1.set(cYear, cMonth, cDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // Float division followed by an int cast truncates toward zero.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);


        return (int) dayCount;
    }


    // Example: 125 minutes gives "2:05". The minutes are padded to two digits, but the hours are
    // not.
    public static String formatHoursAndMinutes(int totalMinutes) {
        String minutes = Integer.toString(totalMinutes % 60);
        minutes = minutes.length() == 1 ? "0" + minutes : minutes;
        return (totalMinutes / 60) + ":" + minutes;
    }


    // Takes seconds and formats "dd-MM-yyyy" through Android's DateFormat in the device default
    // zone.
    public static String getDateNew(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        return DateFormat.format("dd-MM-yyyy", cal).toString();

    }


    // Parses "dd-MM-yyyy" and returns whole years, or 0 when the parse fails.
    public static int getAge(String date) {
        int age = 0;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = dateFormat.parse(date);


            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date1);
            // This exception is not a ParseException, so the catch below does not handle it and it
            // reaches the caller.
            if (dob.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            int year1 = now.get(Calendar.YEAR);
            int year2 = dob.get(Calendar.YEAR);
            age = year1 - year2;
            int month1 = now.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            // Subtracts a year when the birth month is still ahead, or when it is the same month
            // and the birth day is still ahead. For example, a birth on day 20 checked on day 15
            // of that month loses one year.
            if (month2 > month1) {
                age--;
            } else if (month1 == month2) {
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1) {
                    age--;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    // Joins the time as "14h05" with the full weekday, day and month name, in the default locale
    // and the app zone. Each part is formatted under its own formatter's lock.
    public static String getCurrentFrenchTimeAndDate() {
        formatCurrent.setTimeZone(DateUtility.getTimeZone());
        Date today = Calendar.getInstance().getTime();

        String result;
        synchronized (readableTimeFormat){
            readableTimeFormat.setTimeZone(DateUtility.getTimeZone());
            result = readableTimeFormat.format(today);
        }

        synchronized (formatFrenchDate){
            formatFrenchDate.setTimeZone(DateUtility.getTimeZone());
            result = result + " " + formatFrenchDate.format(today);
        }

        return result;
    }

}
