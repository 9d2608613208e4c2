/*
 * Static helpers that convert between Date, epoch milliseconds and patterned strings, derive year
 * numbers, test the time of day, match calendar days, and render minute counts as day, hour and
 * minute text. Each call builds its own SimpleDateFormat, so no formatter is shared between calls
 * or threads. Patterns are read in the device's default time zone, and only format(Date, String)
 * fixes the locale, to Locale.CHINA.
 */
package com.galriro.maitexi.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static Date parse(String s , String format){
        // Input that TextUtil.isEmpty rejects and text the pattern cannot parse both yield null; a
        // parse failure also prints its stack trace.
        if (TextUtil.isEmpty(s)){
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(s);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String format(Date date , String format){
        if (date!=null){
            // Locale.CHINA fixes month and weekday names, and a null date gives "" instead of an
            // exception.
            SimpleDateFormat sdf =new SimpleDateFormat(format , Locale.CHINA);
            return sdf.format(date);
        }else {
            return "";
        }

    }

    public static String format(long time , String format){
        Date date = new Date(time);
        SimpleDateFormat sdf =   new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String format2Year(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(format.format(date));
        // Java evaluates this left to right, so year + 2 is integer addition before the string
        // join: a yyyy value of 2000 returns "2002", not "20002".
        return year + 2 + "";
    }

    public static int format30Year(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yy");
        // "yy" keeps only the last two digits, so a year printed as 05 gives 35; formatJCB30Year
        // uses all four digits instead.
        int year = Integer.parseInt(format.format(date));
        return year + 30;
    }

    public static int formatJCB30Year(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(format.format(date));
        return year + 30;
    }

    public static int currentYear(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yy");
        return Integer.parseInt(format.format(date));
    }

    public static int currentJCBYear(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return Integer.parseInt(format.format(date));
    }


    public static boolean inTime(String begin) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date beginDate = null;
        try {
            beginDate = formatter.parse(begin);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(beginDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 0 through 6 count, so 06:59 is in range and 07:00 is not; an unparseable
            // string returns false.
            if (hour>=0&&hour<=6){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getUTCTimeStr() {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        //1、取得本地时间：
        Calendar cal = Calendar.getInstance();
        //2、取得时间偏移量：
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        //3、从本地时间里扣除时区偏移量：
        cal.add(java.util.Calendar.MILLISECOND, -zoneOffset);
        // Only ZONE_OFFSET is subtracted from the local time before it is formatted as
        // yyyyMMddHHmmss in the default zone.
        return format.format(cal.getTime());
    }
    public static boolean isSameDate(Date date , String begin) {
        boolean issame = false;
        try {
            Calendar  now_date = Calendar.getInstance();
            now_date.setTime(date);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date beginDate = formatter.parse(begin);
            Calendar  others_data = Calendar.getInstance();
            others_data.setTime(beginDate);
            // Year, month and day are compared in turn, and each is checked only if the one before
            // it matched; the hour and minute of begin are ignored, and a parse failure leaves the
            // result false.
            boolean isSameYear = now_date.get(Calendar.YEAR) == (others_data.get(Calendar.YEAR));
            boolean isSameMonth = isSameYear && now_date.get(Calendar.MONTH) == (others_data.get(Calendar.MONTH));
            boolean isSameDate = isSameMonth && now_date.get(Calendar.DAY_OF_MONTH) == others_data.get(Calendar.DAY_OF_MONTH);
            issame = isSameDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return issame;
    }
    public static String formatMin(long min){
        String time="";
        // Under 60 the result is plain minutes, so 45 gives "45m".
        time = min+"m";
        if (min>=60){
            long m = min%60;
            long h = min/60;
            time = h+"h";
            // A zero remainder is left out, so 120 gives "2h" and 90 gives "1h30m".
            if (m!=0){
                time+=m+"m";
            }
            if (h>=24){
                long d = h%24;
                // Once hours reach 24, the text is rebuilt from days and leftover hours and the
                // minutes are dropped: 1500 gives h=25 and so "1d1h", and 1440 gives "1d".
                time = h/24+"d";
                if (d!=0){
                    time+=d+"h";
                }
            }
        }
        return time;
    }
}
