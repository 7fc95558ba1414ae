package com.garmetor.utils;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

/**
 * ClassName:CronUtil
 * PackageName:com.garmetor.utils
 */
public class CronUtil {

    /**
     * Separate from java.util.concurrent.TimeUnit, so callers must pass CronUtil.TimeUnit.
     */
    public enum TimeUnit {
        DAY,HOUR,MINUTE
    }

    /**
     * 创建触发器的cron表达式
     * @param jobTime 任务执行时间
     */
    public static String createCron(Date jobTime) {
        // Fields are read in the JVM default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(jobTime);
        // Calendar months are 0-based, hence +1. Day-of-week is "?" because day-of-month is fixed,
        // and the year pins a single run, e.g. 08:30:00 on day 5 of month 6 gives "0 30 8 5 6 ? "
        // plus the year.
        return createCron(calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.MONTH) + 1,
                "?",
                calendar.get(Calendar.YEAR));
    }

    /**
     * 创建触发器的cron表达式
     * @param jobBeginTime 任务开始时间
     * @param interval 间隔
     * @param intervalUnit 间隔单位为天、时、分
     */
    public static String createCron(Date jobBeginTime, int interval, TimeUnit intervalUnit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(jobBeginTime);
        // The intervalUnit field becomes "start/interval", the fields below it stay at the start
        // time and the fields above it are "*", so the job recurs. The year is empty and leaves a
        // trailing space: 08:30:00 on day 5 of month 6 with 15 MINUTE gives "0 30/15 * * * ? ".
        return createCron(calendar.get(Calendar.SECOND),
                intervalUnit == TimeUnit.MINUTE ? calendar.get(Calendar.MINUTE) + "/" + interval : calendar.get(Calendar.MINUTE),
                intervalUnit == TimeUnit.HOUR ? calendar.get(Calendar.HOUR_OF_DAY) + "/" + interval : intervalUnit == TimeUnit.MINUTE ? "*" : calendar.get(Calendar.HOUR_OF_DAY),
                intervalUnit == TimeUnit.DAY ? calendar.get(Calendar.DATE) + "/" + interval : "*",
                "*",
                "?",
                "");
    }

    /**
     * 创建触发器的cron表达式
     * @param jobTime 任务执行时间
     */
    public static String createCron(LocalDateTime jobTime) {
        // LocalDateTime months are already 1-based, so no +1 here, and no time zone is applied.
        return createCron(jobTime.getSecond(),
                jobTime.getMinute(),
                jobTime.getHour(),
                jobTime.getDayOfMonth(),
                jobTime.getMonth().getValue(),
                "?",
                jobTime.getYear());
    }

    /**
     * 创建触发器的cron表达式
     * @param jobBeginTime 任务开始时间
     * @param interval 间隔
     * @param intervalUnit 间隔单位为天、时、分
     */
    public static String createCron(LocalDateTime jobBeginTime, int interval, TimeUnit intervalUnit) {
        // As for Date: the fields above intervalUnit are "*".
        return createCron(jobBeginTime.getSecond(),
                intervalUnit == TimeUnit.MINUTE ? jobBeginTime.getMinute() + "/" + interval : jobBeginTime.getMinute(),
                intervalUnit == TimeUnit.HOUR ? jobBeginTime.getHour() + "/" + interval : intervalUnit == TimeUnit.MINUTE ? "*" : jobBeginTime.getHour(),
                intervalUnit == TimeUnit.DAY ? jobBeginTime.getDayOfMonth() + "/" + interval : "*",
                "*",
                "?",
                "");
    }


    /**
     * 创建触发器的cron表达式
     * 字段顺序: Seconds(秒) Minutes(分) Hours(时) Day_of_month(日) Month(月) Day_of_week(周) Year(年)
     * 特殊字符含义：
     * 1. 通配符 （*） 表示所有值. 例如, “*”在 Minutes 字段意味着“每一分钟”
     * 2. 问号（?） 表示不特定的值, 通常在 Date-of-Month or Day-of-Week字段. 例如, 如果你希望触发器在“每月的 2 号”，不管是哪一天，你可以在 Date-of-Month 字段放入 “2”，在 Day-of-Week 字段放入 “？”
     * 3. 中线（-） 表示一个值范围. 例如"10-12"在 hour 字段意味着“一天的10点，11点，12点”
     * 4. 逗号（,） 用于分割开的列表 例如，"MON，WED，FRI" 在五天星期字段意味着“星期一、三和五”
     * 5. 斜线（/） 表示增量 例如“0-11 /3”在 hour字段意味着“从上午 0点开始每 3小时”
     * @param second
     * @param minute
     * @param hour
     * @param day
     * @param month
     * @param week
     * @param year
     * @return
     */
    private static String createCron(Object second, Object minute, Object hour, Object day, Object month, Object week, Object year) {
        // Object parameters accept either numbers or "start/step" strings. Fields are always
        // joined by single spaces, seconds first and year last.
        return String.format("%s %s %s %s %s %s %s", second, minute, hour, day, month, week, year);
    }

}
