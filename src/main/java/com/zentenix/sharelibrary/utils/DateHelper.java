/*
 * Formats and describes dates for display, backed by one lazily created instance. That instance
 * holds the first Context passed in, plus week and month name arrays read from resources. String
 * inputs go through getDate, which parses yyyy-MM-dd HH:mm:ss and falls back to the current time,
 * so the day, month and week helpers and getRencentTime always receive a Date. getRencentTime
 * turns a timestamp into a relative phrase such as minutes, hours or days ago. The other methods
 * format dates with the three shared formatters or read parts of the current date.
 */
package com.zentenix.sharelibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zentenix.sharelibrary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {

    private static DateHelper mInstance;
    public SimpleDateFormat date_formater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat date_formater2 = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat date_refresh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private Context mContext;
    private String[] mWeeks;
    private String[] mMonths;

    /**
     * The first context passed is kept for the life of the instance; later calls return that same
     * instance whatever context they pass.
     */
    public static DateHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DateHelper(context);
        }
        return mInstance;
    }

    private DateHelper(Context context) {
        mContext = context;
        // Both arrays must cover every index used below: seven week names and twelve month names.
        mWeeks = context.getResources().getStringArray(R.array.weeks);
        mMonths = context.getResources().getStringArray(R.array.month);
    }

    public Date getDate(String sdate) {
        Date date = new Date();
        // Null or empty input returns the current time.
        if (TextUtils.isEmpty(sdate)) {
            return date;
        }
        try {
            // On a ParseException, date keeps its initial value, so unparsable text also yields
            // the current time.
            date = date_formater1.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 格式为yyyy-MM-dd HH:mm:ss
     */
    public String getDataString_1(Date date) {
        // As in the two methods below, a null date formats the current time instead.
        if (date == null) {
            date = new Date();
        }
        return date_formater1.format(date);
    }

    /**
     * 格式为yyyy-MM-dd
     */
    public String getDataString_2(Date date) {
        if (date == null) {
            date = new Date();
        }
        return date_formater2.format(date);
    }

    /**
     * 格式为yyyy/MM/dd HH:mm:ss
     *
     * @return String
     */
    public String getDataString_3(Date date) {
        if (date == null) {
            date = new Date();
        }
        return date_refresh.format(date);
    }

    /**
     * 根据字符串转换成最近时间的描述
     *
     * @param sdate yyyy-MM-dd HH:mm:ss 格式
     */
    public String getRencentTime(String sdate) {
        String stTime;
        Date date = getDate(sdate);
        if (date == null) {
            stTime = mContext.getString(R.string.one_month_ago);
        } else {
            Calendar cal = Calendar.getInstance();
            String curDate = date_formater2.format(cal.getTime());
            String paramDate = date_formater2.format(date);
            if (curDate.equals(paramDate)) {
                // Same calendar day: whole hours elapsed, truncated, so 40 minutes gives hour 0
                // and 130 minutes gives 2.
                int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000);
                if (hour == 0) {
                    // Under an hour the minute count is at least 1, so a gap of 20 seconds formats
                    // 1 into minus_ago.
                    int minuto = (int) Math.max((cal.getTimeInMillis() - date.getTime()) / 60000, 1);
                    stTime = String.format(mContext.getString(R.string.minus_ago), minuto);
                } else
                    stTime = String.format(mContext.getString(R.string.hours_ago), hour);
            } else {
                // Different local dates: days is the difference of epoch-day numbers taken from
                // getTime, which counts UTC days. Near midnight it can therefore differ from the
                // local date difference, and it can even be 0.
                long lt = date.getTime() / 86400000;
                long ct = cal.getTimeInMillis() / 86400000;
                int days = (int) (ct - lt);
                // days 0 repeats the elapsed-time branch, but here 0 minutes yields just_now
                // instead of being raised to 1.
                if (days == 0) {
                    int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000);
                    if (hour == 0) {
                        int minuto = (int) Math.max((cal.getTimeInMillis() - date.getTime()) / 60000, 0);
                        if (minuto == 0) {
                            stTime = mContext.getString(R.string.just_now);
                        } else {
                            stTime = String.format(mContext.getString(R.string.minus_ago), minuto);
                        }
                    } else {
                        stTime = String.format(mContext.getString(R.string.hours_ago), hour);
                    }
                } else if (days == 1) {
                    stTime = mContext.getString(R.string.yesterday);
                } else if (days == 2) {
                    stTime = mContext.getString(R.string.before_yesterday);
                } else if (days > 2 && days <= 10) {
                    stTime = String.format(mContext.getString(R.string.days_ago), days);
                } else {
                    stTime = date_formater2.format(date);
                }

            }
        }
        return stTime;
    }

    /**
     * @param ftype  parse format
     * @param ttype  display format
     * @param result source
     */
    public String stringDateToStringData(String ftype, String ttype, String result) {
        String re = result;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ftype);
        SimpleDateFormat format = new SimpleDateFormat(ttype);
        try {
            // Parses with ftype and re-formats with ttype. For example, ftype "yyyy-MM-dd
            // HH:mm:ss" with ttype "HH:mm" keeps only the time. If parsing fails, result is
            // returned unchanged.
            re = format.format(simpleDateFormat.parse(re));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re;
    }

    public int getMonthLastDay(int year, int month) {
        // 得到指定月的最后一天
        if (month == 0)
            return 0;
        // month is 1-based: 0 returns 0 above, and month - 1 converts to Calendar's 0-based MONTH.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling day 1 back by one wraps to the month's last day without changing the month or
        // year; February of a leap year gives 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    public String getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "";
    }

    public String getDayStr(String sdate) {
        Date date = getDate(sdate);
        Calendar c = Calendar.getInstance();
        // Empty or unparsable input reports today's day, through getDate's fallback.
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH) + "";
    }

    public String getMonthStr(String sdate) {
        Date date = getDate(sdate);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is 0-based, so January reads mMonths[0].
        return mMonths[c.get(Calendar.MONTH)];
    }

    public String getCurrentMonth() {
        Calendar c = Calendar.getInstance();
        return mMonths[c.get(Calendar.MONTH)];
    }

    public String getCurrDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) + "";
    }

    public String getWeekStr(String sdate) {
        Calendar c = Calendar.getInstance();
        Date date = getDate(sdate);
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so mWeeks must start with Sunday.
        return mWeeks[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getCurrWeek() {
        Calendar c = Calendar.getInstance();
        return mWeeks[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * @param calendar
     * @param type:    年月日
     * @param num:     添加倍数
     */
    public String getDayByDate(Calendar calendar, int type, int num) {
        // Moves the caller's calendar itself. type is a Calendar field such as DAY_OF_MONTH, so
        // num -1 returns the time one day earlier and leaves calendar there.
        calendar.add(type, num);
        Date date = calendar.getTime();
        return date_formater1.format(date);
    }

}
