package com.mitetra.autowakeup;

import java.util.Calendar;

/**
 * Class to get Time Stamp
 * and get other timeRelated information
 */
public class TimeStampUtil {
    String TAG = "TimeStampUtil";

    // Date
    public int mYear = 0;
    public int mMonth = 0;
    public int mDay = 0;
    // Time
    public int mHour = 0;
    public int mMinute = 0;
    public int mSecond = 0;
    // Extra information
    public int mWeekDay = -1; // SUNDAY = 1;

    // Get now time and date and store to memberVal
    public boolean getNowTime(){
        boolean retVal = true;
        Calendar c = Calendar.getInstance();
        if(c != null) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH) + 1; // MONTH starts at 0, Therefore + 1
            mDay = c.get(Calendar.DATE); // dayOfMonth
            // Calendar.HOUR runs 0 to 11, so adding 12 on PM gives a 0 to 23 hour; for example 3
            // PM reads as 3 and is stored as 15.
            mHour = c.get(Calendar.HOUR);
            int amPm = c.get(Calendar.AM_PM);
            if(mHour < 12 && amPm == Calendar.PM)
                mHour += 12;
            else if(mHour > 12 && amPm == Calendar.AM)
                mHour -= 12;
            mMinute = c.get(Calendar.MINUTE);
            mSecond = c.get(Calendar.SECOND);
            // Sunday is 1 and Saturday is 7 here, following the Calendar constants.
            mWeekDay = c.get(Calendar.DAY_OF_WEEK);
        }
        else{
            retVal = false;
        }
        return retVal;
    }

    // Store time to class's membervalue
    public boolean parseTime(String timeStr){
        boolean retVal = false;
        if(timeStr == null){
            return retVal;
        }
        // Get date
        String[] yyyymmdd_hhmmss = timeStr.split(" ");
        if(yyyymmdd_hhmmss == null || yyyymmdd_hhmmss.length != 2){
            return retVal;
        }
        String[] yyyymmdd = yyyymmdd_hhmmss[0].split("-");
        String[] hhmmss = yyyymmdd_hhmmss[1].split(":");
        if(yyyymmdd == null || yyyymmdd.length != 3 || hhmmss == null || hhmmss.length != 3){
            return retVal;
        }
        // A non-numeric part throws NumberFormatException, and any fields assigned before it are
        // already overwritten.
        mYear = Integer.valueOf(yyyymmdd[0]);
        mMonth = Integer.valueOf(yyyymmdd[1]);
        mDay = Integer.valueOf(yyyymmdd[2]);
        mHour = Integer.valueOf(hhmmss[0]);
        mMinute = Integer.valueOf(hhmmss[1]);
        mSecond = Integer.valueOf(hhmmss[2]);
        retVal = true;
        return retVal;
    }

    // Function to get minutes past from TIME to NOW
    public long minutesFromTimeToNow(String time){
        // Get now date and time
        getNowTime();
        // Get date and time from now
        Calendar nowTime = Calendar.getInstance();
        // Now must be copied out before parseTime, because parseTime overwrites the same member
        // fields.
        nowTime.set(mYear, mMonth - 1, mDay, mHour, mMinute); // Set now_time
        // || Store input time to timeStampUtil
        parseTime(time);
        // Get time differ class object
        Calendar in = Calendar.getInstance();
        in.set(mYear, mMonth - 1, mDay, mHour, mMinute); // set intput_time
        // Get Diffrerence (now_time - input_time)
        long diff = nowTime.getTimeInMillis() - in.getTimeInMillis();  // Convert to ms
        long MilliSecPerMinute = 60*1000;   // (60s) * (1000ms)
        // Seconds are dropped, and the division truncates toward zero; for example -90 s gives -1
        // and 90 s gives 1.
        return diff / (MilliSecPerMinute);
    }

    // Function to get minutes differ from NOW to TIME
    public long minutesFromNowToTime(String time){
        // Get now date and time
        getNowTime();
        // Get date and time from now
        Calendar nowTime = Calendar.getInstance();
        nowTime.set(mYear, mMonth - 1, mDay, mHour, mMinute); // Set now_time
        // || Store input time to timeStampUtil
        parseTime(time);
        // Get time differ class object
        Calendar in = Calendar.getInstance();
        in.set(mYear, mMonth - 1, mDay, mHour, mMinute); // set intput_time
        // Get Diffrerence (input_time - now_time)
        long diff =  in.getTimeInMillis()- nowTime.getTimeInMillis(); // Convert to ms
        long MilliSecPerMinute = 60*1000;   // (60s) * (1000ms)
        return diff / (MilliSecPerMinute);
    }

    // Function to get delta time with days
    // (uses the date and time already stored in the member values)
    public long minutesToTime(int interval_days, String time){
        if(time == null)
            return -1;
        String[] hhmm = time.split(":");
        if(hhmm == null || hhmm.length != 2)
            return -1;
        int hour = Integer.valueOf(hhmm[0]);
        int minute = Integer.valueOf(hhmm[1]);
        // Get now time
        Calendar nowTime = Calendar.getInstance();
        nowTime.set(mYear, mMonth - 1, mDay, mHour, mMinute); // Set now_time
        // Get time differ class object
        Calendar in = Calendar.getInstance();
        in.set(mYear, mMonth - 1, mDay, hour, minute); // set intput_time
        // Get Diffrerence (input_time - now_time)
        long diff =  in.getTimeInMillis()- nowTime.getTimeInMillis() // Total period from now
                        + interval_days*24L*60*60*1000;             // Plus interval days in MilliSec
        // Convert to minutes
        long MilliSecPerMinute = 60*1000;   // (60s) * (1000ms)
        return diff / (MilliSecPerMinute);
    }

    // usage [static] Get minutes from now
    public static long getMinutesFromNow(String when, String time){
        TimeStampUtil ts = new TimeStampUtil();
        ts.getNowTime();
        // Parse When (date)
        String[] yyyymmdd = when.split("-");
        // Parse in Time (time)
        String[] hhmm = time.split(":");

        if(yyyymmdd == null || yyyymmdd.length < 3 || hhmm == null || hhmm.length < 2)
            return -1;

        int target_year = Integer.valueOf(yyyymmdd[0]);
        int target_month = Integer.valueOf(yyyymmdd[1]);
        int target_day = Integer.valueOf(yyyymmdd[2]);
        int target_hour = Integer.valueOf(hhmm[0]);
        int target_minute = Integer.valueOf(hhmm[1]);

        Calendar target_time = Calendar.getInstance();
        target_time.set(target_year, target_month - 1, target_day, target_hour, target_minute);
        Calendar now_time = Calendar.getInstance();
        now_time.set(ts.mYear, ts.mMonth - 1, ts.mDay, ts.mHour, ts.mMinute);
        long diff =  target_time.getTimeInMillis() - now_time.getTimeInMillis();    // Millisecond
        long MilliSecPerMinute = 60*1000;
        long min_diff = diff / (MilliSecPerMinute);
        // A target in the past returns -1, the same value as malformed input.
        if(min_diff < 0){
            min_diff = -1;
        }
        return min_diff;
    }

    // Get minutes from the beginning of the week to a week day and time
    public static int getMinutesFromBeginingOfWeek(int weekday, String time){
        if(weekday < 0 || weekday > 6 || time == null)
            return -1;

        String[] hhmm = time.split(":");
        if(hhmm == null || hhmm.length < 2)
            return -1;
        int hour = Integer.valueOf(hhmm[0]);
        int minute = Integer.valueOf(hhmm[1]);

        return weekday * 24*60 + hour*60 + minute;
    }

    public static int getMinutesFromBeginingOfWeekUntilNow(){
        TimeStampUtil ts = new TimeStampUtil();
        ts.getNowTime();
        // mWeekDay follows Calendar (Sunday is 1); getMinutesFromBeginingOfWeek counts from 0.
        return (ts.mWeekDay - 1) * 24*60 + ts.mHour*60 + ts.mMinute;
    }

    // week day int -> string
    public static String getWeekDayFromInt(int weekday){
        String dayName;
        switch (weekday){
            case Calendar.SUNDAY:
                dayName = "sunday";
                break;
            case Calendar.MONDAY:
                dayName = "monday";
                break;
            case Calendar.TUESDAY:
                dayName = "tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "friday";
                break;
            case Calendar.SATURDAY:
                dayName = "saturday";
                break;
            default:
                dayName = "";
                break;
        }
        return dayName;
    }

    public static int getWeekDayFromString(String weekday){
        int dayNumber = -1;
        // Matching ignores case, and a null argument throws NullPointerException.
        String dayName = weekday.toLowerCase();
        switch (dayName){
            case "sunday":
                dayNumber = Calendar.SUNDAY;
                break;
            case "monday":
                dayNumber = Calendar.MONDAY;
                break;
            case "tuesday":
                dayNumber = Calendar.TUESDAY;
                break;
            case "wednesday":
                dayNumber = Calendar.WEDNESDAY;
                break;
            case "thursday":
                dayNumber = Calendar.THURSDAY;
                break;
            case "friday":
                dayNumber = Calendar.FRIDAY;
                break;
            case "saturday":
                dayNumber = Calendar.SATURDAY;
                break;
            default:
                dayNumber = -1;
                break;
        }
        return dayNumber;
    }

}
