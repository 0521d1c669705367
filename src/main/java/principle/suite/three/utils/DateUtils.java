/*
 * Converts between date strings, Joda-Time DateTime values and epoch milliseconds. Timestamps go
 * through parseBugTime, which picks between a zoned pattern with seven fraction digits and a plain
 * local pattern, falling back to the plain one on failure. isDateExpire and formatDate build on
 * parseBugTime. Time-of-day strings such as "09:30" are split by parseTimeString and turned into
 * milliseconds on the fixed DATE by parseTime. Parse failures either propagate, or, in
 * getDaysDifferenceInDates and isBeforeDateTime, are printed and turned into -1 or false.
 */
package principle.suite.three.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils
{
    /**
     * Fixed anchor day for parseTime, so the values it returns differ only by time of day and can
     * be compared with one another.
     */
    private final static String DATE = "2016-03-29";

    /**
     * Gives the whole days from formDate until now: positive for a past date, negative for a
     * future one. Locale.US means month names must be English, as in "29-Mar-2016 10:00:00".
     */
    public static int getDaysDifferenceInDates(String formDate)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);

        try
        {
            long diffInDays = getDateDiff(format.parse(formDate), new Date(System.currentTimeMillis()),
                    TimeUnit.DAYS);

            // A date 36 hours ago gives 1, because the conversion drops the part-day; a date
            // between one and two days ahead gives -1, the same value as a parse error.
            return (int)diffInDays;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        //if exception returns -1

        return -1;
    }

    private static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit)
    {
        // Positive when date2 is later than date1.
        long diffInMillies = (date2.getTime() - date1.getTime());
        // TimeUnit.convert truncates toward zero, so 47 hours becomes 1 day.
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }


    public static DateTime parseDateTime(String rsltDate) throws Exception
    {
        // Throws if the text does not match the pattern exactly, which needs seven fraction digits
        // and an offset.
        DateTime eventTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ").parseDateTime(rsltDate);

        return eventTime;
    }

    public static String parseCheckDate(String rsltDate) throws Exception
    {
        // We need ticks.

        DateTime eventTime = DateTimeFormat.forPattern("dd-MMM-yyyy").parseDateTime(rsltDate);

        // Returns the epoch milliseconds as a decimal string; the parsed date is midnight in the
        // default time zone.
        return String.valueOf(eventTime.getMillis());
    }

    public static String parseCheckTriggerDate(String rsltDate) throws Exception
    {
        DateTime eventTime = DateTimeFormat.forPattern("dd-MMM-yy").parseDateTime(rsltDate);

        return String.valueOf(eventTime.getMillis());
    }

    public static String formatCheckTriggerDate(long rsltDate) {
        // Formats in the default zone, so millis from parseCheckTriggerDate print back as the same
        // dd-MMM-yy text.
        return DateTimeFormat.forPattern("dd-MMM-yy").print(rsltDate);
    }


    public static DateTime parseInvalidDateTime(String rsltDate) throws Exception
    {
        // The text carries no zone, so toDateTime places it in the default time zone.
        LocalDateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").parseLocalDateTime(rsltDate);
        return dateTime.toDateTime();
    }

    public static DateTime parseBugTime(String rsltDate) throws Exception
    {
        DateTime dateTime;
        try
        {
            // Text such as "2016-03-29T10:15:00" has neither "+" nor ".", so it takes the local
            // pattern; "2016-03-29T10:15:00.1234567+01:00" takes the zoned one.
            if (!rsltDate.contains("+") && !rsltDate.contains("."))
            {
                dateTime = parseInvalidDateTime(rsltDate);
            }
            else
            {
                dateTime = parseDateTime(rsltDate);
            }

        }
        catch (Exception e)
        {
            // Retries with the local pattern; if that also fails, its exception leaves the method.
            e.printStackTrace();
            // In case format miss.
            dateTime = parseInvalidDateTime(rsltDate);
        }

        return dateTime;
    }

    public static boolean isDateExpire(String rsltDate) throws Exception
    {
        DateTime endDateObject;
        try
        {
            endDateObject = parseBugTime(rsltDate);

        }catch(Exception e)
        {
            e.printStackTrace();
            // In case format miss.
            endDateObject = parseInvalidDateTime(rsltDate);
        }

        // True when the parsed moment lies before the current instant.
        boolean hasExpired = endDateObject.isBeforeNow();
        return hasExpired;
    }

    public static String formatDate(String endDate) throws Exception
    {
        DateTime endDateObject = parseBugTime(endDate);

        // The output drops seconds, giving text such as "29-Mar-2016 10:15".
        return DateTimeFormat.forPattern("dd-MMM-yyyy HH:mm").print(endDateObject);
    }

    /*
        * Millis of the fixed DATE plus the given hours (24hours format, 0-23)
        * and minutes. A value of -1 leaves that part out.
        * **/

    public static long parseTime(int hours, int minutes)
    {
        // DATE is parsed to midnight in the default zone; parseTime(9, 30) adds 34,200,000 ms to
        // that.
        DateTime endDateObject = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(DATE);

        if (hours != -1)
        {
            endDateObject = endDateObject.plusHours(hours);
        }

        if (minutes != -1)
        {
            endDateObject = endDateObject.plusMinutes(minutes);
        }

        return endDateObject.getMillis();

    }

    /*
        * Preparing date and time in string
        * for saving it suspend file. Hours and minutes
        * are added to the current date and time;
        * a value of -1 leaves that part out.
        * */

    public static String parseSuspendTime(int hours, int minutes)
    {
        DateTimeFormatter dtfOut = org.joda.time.format.DateTimeFormat.forPattern("dd-MMM-yyyy HH:mm:ss"); // Specify output date format

        // Current time in the default zone; parseSuspendTime(2, -1) prints the time two hours from
        // now.
        DateTime endDateObject = DateTime.now();

        if (hours != -1)
        {
            endDateObject = endDateObject.plusHours(hours);
        }

        if (minutes != -1)
        {
            endDateObject = endDateObject.plusMinutes(minutes);
        }

        return dtfOut.print(endDateObject.getMillis());
    }

    /*
        * This Function gives us
        * an "HH:mm" time in ticks on the
        * fixed date, see @DATE.
        * An empty value is returned unchanged.
        * */

    public static String parseTime(String value)
    {
        // A null value throws NullPointerException here.
        if (value.isEmpty())
            return value;

        // "09:30" gives {9, 30}, which is then passed to parseTime(int, int).
        int[] times = parseTimeString(value);

        return String.valueOf(parseTime(times[0], times[1]));

    }

    /**
     * Splits at the first colon: "7:05" gives {7, 5}. Text with no colon makes substring throw,
     * and "12:30:00" fails because "30:00" is not a number. The -1 starting values are always
     * overwritten or lost to an exception.
     */
    public static int[] parseTimeString(String time)
    {
        int hours = -1;
        int minutes = -1;

        int[] times = new int[]{hours, minutes};

        String hoursValue = time.substring(0, time.indexOf(":"));

        String minuteValue = time.substring(time.indexOf(":") + 1);

        hours = Integer.valueOf(hoursValue);

        minutes = Integer.valueOf(minuteValue);

        times[0] = hours;

        times[1] = minutes;

        return times;
    }


    /* Function to parse date string
    *  and compare it with the current
    * Date
    * */

    public static boolean isBeforeDateTime(String value) {

        // Expects compact text such as "29032016143000" for 29 March 2016 at 14:30:00.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyyHHmmss");

        try {

            DateTime dateTime = formatter.parseDateTime(value);


            // Compare the given Date with current Date

            LocalDate today = DateTime.now().toLocalDate();

            LocalDate date = dateTime.toLocalDate();

            // Compares calendar days only, so it is true when the date is after today and false
            // when it is the same day.
            boolean expired = today.isBefore(date);

            return expired;
        } catch (Exception e) {
            e.printStackTrace();
            // Text that does not match the pattern gives false.
            return false;
        }


    }

}
