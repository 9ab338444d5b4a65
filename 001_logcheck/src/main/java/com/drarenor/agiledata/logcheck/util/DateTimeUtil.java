/*
 * Static helpers that parse, format, compare and shift dates and datetimes using fixed text
 * patterns, mostly on java.time, with a few methods on java.util Date, SimpleDateFormat and
 * Commons DateUtils. The three parse methods turn null or blank text into LocalDateTime.MIN or
 * LocalDate.MIN instead of failing. Most comparison and display methods go through them, so blank
 * input acts as the earliest possible date. Methods that read "now" use the system clock and
 * default time zone. The month-boundary helpers build a yyyy-MM-dd string and feed it back through
 * getFirstDayOfMonth or getLastDayOfMonth.
 */
package com.drarenor.agiledata.logcheck.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期时间格式化工具类
 */
public final class DateTimeUtil {

    public final static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    public final static DateTimeFormatter DEFAULT_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_PATTERN);

    public final static String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * DateTimeFormatter is immutable, so these shared static formatters can be used from any
     * thread.
     */
    public final static DateTimeFormatter DEFAULT_DATETIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATETIME_PATTERN);

    public final static String DEFAULT_DATETIME_PATTERN_MILL = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Parsing with this formatter needs exactly three fraction digits after the seconds.
     */
    public final static DateTimeFormatter DEFAULT_DATETIME_FORMATTER_MILL = DateTimeFormatter.ofPattern(DEFAULT_DATETIME_PATTERN_MILL);

    /**
     * 初始的最小日期用年月日即可，用不需要到达时分秒的事件默认值进行处理
     */
    public final static String MIN_DATETIME_USE_DEFAULT_PATTERN = "1970-01-01 00:00:00";

    public final static String MOBILE_SHOW_DEFAULT_DATE_PATTERN = "yyyy.MM.dd";

    public final static DateTimeFormatter MOBILE_SHOW_DEFAULT_DATE_FORMATTER = DateTimeFormatter.ofPattern(MOBILE_SHOW_DEFAULT_DATE_PATTERN);


    /**
     * Null or whitespace-only text yields LocalDateTime.MIN. Any other text must match yyyy-MM-dd
     * HH:mm:ss.SSS in full, or LocalDateTime.parse throws DateTimeParseException.
     */
    public static LocalDateTime parseUseDefaultPatternMILL(final String dateTime) {
        if (null == dateTime || dateTime.trim().isEmpty()) {
            return LocalDateTime.MIN;
        }
        return LocalDateTime.parse(dateTime, DEFAULT_DATETIME_FORMATTER_MILL);
    }

    /**
     * Same blank-to-MIN rule, with no fraction part; a date-only string throws
     * DateTimeParseException here.
     */
    public static LocalDateTime parseUseDefaultPattern(final String dateTime) {
        if (null == dateTime || dateTime.trim().isEmpty()) {
            return LocalDateTime.MIN;
        }
        return LocalDateTime.parse(dateTime, DEFAULT_DATETIME_FORMATTER);
    }

    /**
     * Blank text yields LocalDate.MIN. A string with a time part throws, because the whole text
     * must match yyyy-MM-dd.
     */
    public static LocalDate parseLocalDateUseDefaultPattern(final String date) {
        if (null == date || date.trim().isEmpty()) {
            return LocalDate.MIN;
        }
        return LocalDate.parse(date, DEFAULT_DATE_FORMATTER);
    }

    /**
     * A negative hours value moves back in time. The result is formatted through parseDateToString
     * in the default time zone.
     */
    public static String addHours(final Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, hours);
        return parseDateToString(calendar.getTime());
    }

    public static String parseDateToString(final Date date) {
        // A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe
        // class is shared.
        SimpleDateFormat ft = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN);
        return ft.format(date);
    }


    /**
     * 获取当前日期的文本，默认格式是yyyy.MM.dd
     *
     * @return
     */
    public static String getTodayDateTextInMobileShowDefaultPattern() {
        LocalDate localDate = LocalDate.now();
        // Year is printed unpadded via %s, while month and day are zero-padded to two digits, e.g.
        // month 3 day 5 gives Y.03.05.
        return String.format("%s.%s.%s", localDate.getYear(), getFullMonth(localDate.getMonthValue()), getFullDate(localDate.getDayOfMonth()));
    }


    /**
     * 获取指定日期的文本，默认格式是yyyy.MM.dd
     *
     * @return
     */
    public static String getDateTextInMobileShowDefaultPattern(final String defaultDatePatternText) {
        // Only null or empty returns "". Whitespace-only text reaches LocalDate.parse and throws.
        if (null == defaultDatePatternText || defaultDatePatternText.isEmpty()) {
            return "";
        }
        LocalDate localDate = LocalDate.parse(defaultDatePatternText, DEFAULT_DATE_FORMATTER);
        return String.format("%s.%s.%s", localDate.getYear(), getFullMonth(localDate.getMonthValue()), getFullDate(localDate.getDayOfMonth()));
    }


    /**
     * 获取默认的日期时间文本描述，日期部分默认是时分秒全部为零的
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getTimeDistanceFromStartToEnd(final String startTime, final String endTime) {
        LocalDateTime start = parseUseDefaultPattern(startTime);
        LocalDateTime end = parseUseDefaultPattern(endTime);
        final String dateThisYearFormat = "%s.%s";
        final String dateNotThisYearFormat = "%s.%s.%s";
        LocalDate startDate = start.toLocalDate();
        LocalDate endDate = end.toLocalDate();
        LocalDate today = LocalDate.now();
        // The year is dropped when it equals the current year. For example, start month 3 day 5
        // and end month 3 day 7 in this year give "03.05-03.07", while an earlier year gives
        // "Y.03.05".
        String startDateString = startDate.getYear() == today.getYear()
                ? String.format(dateThisYearFormat, getFullMonth(startDate.getMonthValue()), getFullDate(startDate.getDayOfMonth()))
                : String.format(dateNotThisYearFormat, startDate.getYear(), getFullMonth(startDate.getMonthValue()), getFullDate(startDate.getDayOfMonth()));
        String endDateString = endDate.getYear() == today.getYear()
                ? String.format(dateThisYearFormat, getFullMonth(endDate.getMonthValue()), getFullDate(endDate.getDayOfMonth()))
                : String.format(dateNotThisYearFormat, endDate.getYear(), getFullMonth(endDate.getMonthValue()), getFullDate(endDate.getDayOfMonth()));
        // A range that collapses to one day yields a single date, e.g. "03.05" instead of
        // "03.05-03.05". The time of day never affects the result.
        if (startDateString.trim().equalsIgnoreCase(endDateString.trim())) {
            return startDateString;
        }
        return String.format("%s-%s", startDateString, endDateString);
    }


    /**
     * 传递过来的日期不到时分秒就赋值日期就可以使用了
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String getDateDistanceFromStartToEnd(final String startDate, final String endDate) {
        // Appends midnight so yyyy-MM-dd input fits the datetime pattern; full datetimes passed
        // here would gain a second time part and fail to parse.
        return getTimeDistanceFromStartToEnd(startDate + " " + "00:00:00", endDate + " " + "00:00:00");
    }


    /**
     * 获取完整的年，不足部分0补齐
     *
     * @param year
     * @return
     */
    public static String getFullYear(final Integer year) {
        // Pads to four digits, e.g. 25 becomes "0025"; longer years print unchanged.
        return String.format("%04d", year);
    }


    /**
     * 获取完整的月，不足部分0补齐
     *
     * @param month
     * @return
     */
    public static String getFullMonth(final Integer month) {
        return String.format("%02d", month);
    }


    /**
     * 获取完整的天，不足部分0补齐
     *
     * @param day
     * @return
     */
    public static String getFullDate(final Integer day) {
        return String.format("%02d", day);
    }


    /**
     * 获取完整的小时，不足部分0补齐
     *
     * @param hour
     * @return
     */
    public static String getFullHour(final Integer hour) {
        return String.format("%02d", hour);
    }


    /**
     * 获取完整的分钟，不足部分0补齐
     *
     * @param minute
     * @return
     */
    public static String getFullMinute(final Integer minute) {
        return String.format("%02d", minute);
    }


    /**
     * 判断日期是否是今天
     *
     * @param otherTimeStringUseDefaultPattern
     * @return
     */
    public static Boolean isTodayTime(final String otherTimeStringUseDefaultPattern) {
        // Blank input parses to LocalDateTime.MIN, so it is never today and returns false.
        LocalDateTime otherTime = DateTimeUtil.parseUseDefaultPattern(otherTimeStringUseDefaultPattern);
        LocalDate otherDate = otherTime.toLocalDate();
        return otherDate.equals(LocalDate.now());
    }


    /**
     * 判断日期是否在当前日期之前
     *
     * @param otherDateTimeStr
     * @return
     */
    public static Boolean isBeforeNowDateTime(final String otherDateTimeStr) {
        LocalDateTime localDateTime = DateTimeUtil.parseUseDefaultPattern(otherDateTimeStr);
        // Blank input becomes LocalDateTime.MIN and therefore returns true.
        return localDateTime.isBefore(LocalDateTime.now());
    }


    /**
     * 判断时间是否在当前时间之后
     *
     * @param otherDateTimeStr
     * @return
     */
    public static Boolean isAfterNowDatetime(final String otherDateTimeStr) {
        LocalDateTime localDateTime = parseUseDefaultPattern(otherDateTimeStr);
        return localDateTime.isAfter(LocalDateTime.now());
    }


    /**
     * 判断日期时间等于当前日期时间
     *
     * @param otherDateTimeStr
     * @return
     */
    public static Boolean isEqualNowDatetime(final String otherDateTimeStr) {
        LocalDateTime localDateTime = parseUseDefaultPattern(otherDateTimeStr);
        // withNano(0) drops fractional seconds from now, so a match is only possible during the
        // same wall-clock second as the given value.
        return localDateTime.isEqual(LocalDateTime.now().withNano(0));
    }


    /**
     * 判断日期是否在当前日期之前
     *
     * @param otherDateStr
     * @return
     */
    public static Boolean isBeforeNowDate(final String otherDateStr) {
        LocalDate otherDate = DateTimeUtil.parseLocalDateUseDefaultPattern(otherDateStr);
        // Blank input becomes LocalDate.MIN and therefore counts as before today.
        return otherDate.isBefore(LocalDate.now());
    }


    /**
     * 判断日期时间是否在当前日期之后
     *
     * @param otherDateStr
     * @return
     */
    public static Boolean isAfterNowDate(final String otherDateStr) {
        LocalDate otherDate = DateTimeUtil.parseLocalDateUseDefaultPattern(otherDateStr);
        return otherDate.isAfter(LocalDate.now());
    }


    /**
     * 判断日期时间是否在当前日期想等
     *
     * @param otherDateStr
     * @return
     */
    public static Boolean isEqualNowDate(final String otherDateStr) {
        LocalDate otherDate = DateTimeUtil.parseLocalDateUseDefaultPattern(otherDateStr);
        return otherDate.isEqual(LocalDate.now());
    }


    /**
     * 获取时间中的月．日信息
     *
     * @param otherTimeStringUseDefaultPattern
     * @return
     */
    public static String getMonthDateOfTime(final String otherTimeStringUseDefaultPattern) {
        LocalDateTime localDateTime = DateTimeUtil.parseUseDefaultPattern(otherTimeStringUseDefaultPattern);
        return String.format("%s.%s", getFullMonth(localDateTime.getMonthValue()), getFullDate(localDateTime.getDayOfMonth()));
    }


    /**
     * 获取时间中的年-月
     *
     * @param otherTimeStringUseDefaultPattern
     * @return
     */
    public static String getYearMonthOfTime(final String otherTimeStringUseDefaultPattern) {
        LocalDateTime localDateTime = DateTimeUtil.parseUseDefaultPattern(otherTimeStringUseDefaultPattern);
        // getFullDate pads to two digits, which leaves a four-digit year unchanged, giving
        // YYYY-MM.
        return String.format("%s-%s", getFullDate(localDateTime.getYear()), getFullDate(localDateTime.getMonthValue()));
    }


    /**
     * 获取　时间的年_月
     *
     * @param otherTimeStringUseDefaultPattern
     * @return
     */
    public static String getYear_MonthOfTimeBy(final String otherTimeStringUseDefaultPattern) {
        LocalDateTime localDateTime = DateTimeUtil.parseUseDefaultPattern(otherTimeStringUseDefaultPattern);
        return String.format("%s_%s", getFullDate(localDateTime.getYear()), getFullDate(localDateTime.getMonthValue()));
    }


    /**
     * 获取今天的日期，按照指定的模式
     *
     * @param pattern
     * @return
     */
    public static String getTodayUseSpecifiedPattern(final String pattern) {
        // No blank-pattern default here. A pattern with time fields such as HH throws when applied
        // to a LocalDate.
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        return LocalDate.now().format(dateFormatter);
    }


    /**
     * 获取今天的日期　日期模式是默认模式(yyyy-MM-dd HH:mm:ss)
     *
     * @return
     */
    public static String getTodayTimeUseDefaultPattern() {
        return LocalDateTime.now().format(DEFAULT_DATETIME_FORMATTER);
    }

    /**
     * 获取今天的日期　日期模式是默认模式(yyyy-MM-dd)
     *
     * @return
     */
    public static String getTodayUseDefaultPattern() {
        return LocalDate.now().format(DEFAULT_DATE_FORMATTER);
    }



    /**
     * 返回指定日期格式的日期字符串
     *
     * @param pattern
     * @return
     */
    public static String getTodayByPattern(String pattern) {
        if (StringUtils.isBlank(pattern)) {
            pattern = DEFAULT_DATE_PATTERN;
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        // A blank pattern falls back to yyyy-MM-dd. Time fields in the pattern throw, as the value
        // is a LocalDate.
        return LocalDate.now().format(dateFormatter);
    }

    /**
     * 判断字符串日期是否符合默认的　日期模式
     *
     * @param dateToTest
     * @return
     */
    public static boolean isDateUseDefaultPattern(final String dateToTest) {
        // The year alternatives reject 0000. Months with 31, 30 and 28/29 days get separate day
        // ranges, and February accepts 29 regardless of leap years.
        Pattern p = Pattern.compile("([0-9]{3}[1-9]|[0-9]{2}[1-9][0-9]{1}|[0-9]{1}[1-9][0-9]{2}|[1-9][0-9]{3})-(((0[13578]|1[02])-(0[1-9]|[12][0-9]|3[01]))|((0[469]|11)-(0[1-9]|[12][0-9]|30))|(02-(0[1-9]|[1][0-9]|2[0-9])))");
        // find() looks for a match anywhere in the text, so a full datetime such as "Y-MM-DD
        // HH:mm:ss" with a valid date part also passes.
        return dateToTest != null && p.matcher(dateToTest).find();
    }


    /**
     * 查询日期段内的间隔
     *
     * @param startDateStringUseDefaultPattern
     * @param endDateStringUseDefaultPattern
     * @return
     */
    public static long getDatePeriod(final String startDateStringUseDefaultPattern, final String endDateStringUseDefaultPattern) {
        final int errorResult = -1;
        // Because find() allows trailing text, a datetime string passes this check but then throws
        // in parseLocalDateUseDefaultPattern, which needs the exact date-only form.
        if (!isDateUseDefaultPattern(startDateStringUseDefaultPattern) || !isDateUseDefaultPattern(endDateStringUseDefaultPattern)) {
            return errorResult;
        }
        if (StringUtil.isEmpty(startDateStringUseDefaultPattern) || StringUtil.isEmpty(endDateStringUseDefaultPattern)) {
            return errorResult;
        }
        LocalDate startDate = parseLocalDateUseDefaultPattern(startDateStringUseDefaultPattern);
        LocalDate endDate = parseLocalDateUseDefaultPattern(endDateStringUseDefaultPattern);
        // The absolute value makes argument order irrelevant, e.g. day 5 to day 1 of the same
        // month gives 4.
        return Math.abs(endDate.toEpochDay() - startDate.toEpochDay());
    }


    /**
     * 比较两个日期之前谁在前面
     *
     * @param dateTimeStr1
     * @param dateTimeStr2
     * @return
     */
    public static Boolean compareTime(final String dateTimeStr1, final String dateTimeStr2) {
        // Invalid input returns false. A date-only string passes the regex but throws in
        // parseUseDefaultPattern, so callers must pass full yyyy-MM-dd HH:mm:ss values.
        if (!isDateUseDefaultPattern(dateTimeStr1) || !isDateUseDefaultPattern(dateTimeStr2)) {
            return false;
        }
        LocalDateTime dateTime1 = parseUseDefaultPattern(dateTimeStr1);
        LocalDateTime dateTime2 = parseUseDefaultPattern(dateTimeStr2);
        return dateTime1.isBefore(dateTime2);
    }

    /**
     * 比较两个日期之前谁在前面
     *
     * @param dateTimeStr1
     * @param dateTimeStr2
     * @return
     */
    public static Boolean compareTimeAfterByMil(final String dateTimeStr1, final String dateTimeStr2) {

        LocalDateTime dateTime1 = parseUseDefaultPatternMILL(dateTimeStr1);
        LocalDateTime dateTime2 = parseUseDefaultPatternMILL(dateTimeStr2);
        // True when the first value is at or after the second. Blank text becomes MIN, so a blank
        // first value is true only if the second is blank too.
        return dateTime1.isAfter(dateTime2) || dateTime1.isEqual(dateTime2);
    }

    /**
     * 比较两个日期之前谁在前面
     *
     * @param dateTimeStr1
     * @param dateTimeStr2
     * @return
     */
    public static Boolean compareTimeAfterByDefault(final String dateTimeStr1, final String dateTimeStr2) {

        LocalDateTime dateTime1 = parseUseDefaultPattern(dateTimeStr1);
        LocalDateTime dateTime2 = parseUseDefaultPattern(dateTimeStr2);
        // Same at-or-after test at second precision. Text with milliseconds throws here.
        return dateTime1.isAfter(dateTime2) || dateTime1.isEqual(dateTime2);
    }


    /**
     * 计算两个日期相差多少天呢?
     *
     * @param startDateTimeStr
     * @param endDateTimeStr
     * @return
     */
    public static int getDateTimePeriod(final String startDateTimeStr, final String endDateTimeStr) {
        // Returns 0 both for text without a valid date and when start is after end, so 0 does not
        // separate errors from same-day input.
        if (!isDateUseDefaultPattern(startDateTimeStr) || !isDateUseDefaultPattern(endDateTimeStr)) {
            return 0;
        }
        LocalDateTime startDateTime = parseUseDefaultPattern(startDateTimeStr);
        LocalDateTime endDateTime = parseUseDefaultPattern(endDateTimeStr);
        if (startDateTime.isAfter(endDateTime)) {
            return 0;
        }
        // The same +8 offset is applied to both sides, so it cancels out and only the elapsed
        // seconds matter.
        final long secondPeriod = endDateTime.toEpochSecond(ZoneOffset.of("+8")) - startDateTime.toEpochSecond(ZoneOffset.of("+8"));
        // Integer division floors to whole days, e.g. 47 hours is 169200 seconds, and 169200 /
        // 86400 gives 1.
        return (int) (secondPeriod / 60 / 60 / 24);
    }

    /**
     * 当前时间加上指定天数，日期模式是默认模式(yyyy-MM-dd HH:mm:ss)
     *
     * @param days
     * @return
     */
    public static String getNowPlusDaysToString(int days) {
        return LocalDateTime.now().plusDays(days).format(DEFAULT_DATETIME_FORMATTER);
    }

    /**
     * 获取七天后的日期
     *
     * @param pattern
     * @return
     */
    public static String getSevthDate(String pattern) {
        if (StringUtils.isBlank(pattern)) {
            pattern = DEFAULT_DATE_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Adds seven calendar days to the current instant, formatted with the given or default
        // pattern.
        Date date = DateUtils.addDays(new Date(), 7);
        return sdf.format(date);
    }

    /**
     * 获取三十天后的日期
     *
     * @param pattern
     * @return
     */
    public static String getOneMonthDate(String pattern) {
        if (StringUtils.isBlank(pattern)) {
            pattern = DEFAULT_DATE_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Adds a fixed 30 days, not one calendar month, so the result can land on a different day
        // of the month.
        Date date = DateUtils.addDays(new Date(), 30);
        return sdf.format(date);
    }

    /**
     * 获取几年之后/之前的日期
     *
     * @param pattern
     * @param years
     * @return
     */
    public static String currentDateAddYears(String pattern, int years) {
        if (StringUtils.isBlank(pattern)) {
            pattern = DEFAULT_DATE_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Negative years move back. DateUtils follows Calendar rules, so a leap-day start lands on
        // the 28th in a non-leap year.
        Date date = DateUtils.addYears(new Date(), years);
        return sdf.format(date);
    }

    /**
     * 获取前n个月第一天的开始时间
     *
     * @param pattern
     * @param monthsToSubtract 前n个月 ： 0 -越大 代表越往前
     * @return
     */
    public static String firstDayOfPreviousMonth(String pattern, int monthsToSubtract) {
        LocalDate date = null;
        // minusMonths(0) would give the same date, so both branches agree for 0. A negative count
        // moves forward.
        if (monthsToSubtract == 0) {
            date = LocalDate.now();
        } else {
            date = LocalDate.now().minusMonths(monthsToSubtract);
        }
        LocalDate firstDay = LocalDate.of(date.getYear(), date.getMonth(), 1);
        LocalDateTime startTime = LocalDateTime.of(firstDay, LocalTime.MIN);
        // The pattern has no default here; it must be non-null and may include time fields, which
        // show midnight from LocalTime.MIN.
        return startTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 时间转换，把yyyy.MM.dd转成yyyy-MM-dd
     *
     * @param time
     * @param defaultDatePattern yyyy-MM-dd
     * @return
     */
    public static String convert(String time, String defaultDatePattern) {
        StringBuffer newTime = new StringBuffer();
        // Text without a dot is returned unchanged. Dotted text needs at least three parts, or
        // indexing times[2] throws; any parts after the third are dropped, e.g. "a.b.c" becomes
        // "a-b-c".
        if (time.contains(".")) {
            String[] times = time.split("\\.");
            newTime.append(times[0]).append("-").append(times[1]).append("-").append(times[2]);
            return newTime.toString();
        }
        return time;
    }

    /**
     * 获取当前日期的年，月，日
     * @return
     */
    public static Map<String,Object> getNowDateMap(){
        Map<String,Object> dateMap = new HashMap<>(3);
        LocalDate localDate = LocalDate.now();
        // Values are unpadded strings, e.g. month 3 is stored as "3", not "03".
        dateMap.put("year",String.valueOf(localDate.getYear()));
        dateMap.put("month",String.valueOf(localDate.getMonthValue()));
        dateMap.put("date",String.valueOf(localDate.getDayOfMonth()));
        return dateMap;
    }


    /**
     * 获取一个月的第一天
     * @param pattern
     * @param firstDay
     * @return
     */
    public static String getFirstDayOfMonth(String pattern, String firstDay){
        if(StringUtils.isBlank(pattern)){
            pattern = DEFAULT_DATETIME_PATTERN;
        }
        // A date-only value (10 characters, the length of yyyy-MM-dd) gets midnight appended so it
        // parses as a datetime. A null firstDay throws here.
        if(DEFAULT_DATE_PATTERN.length() == firstDay.length()){
            firstDay = firstDay + " 00:00:00";
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        LocalDateTime firstDateTime = DateTimeUtil.parseUseDefaultPattern(firstDay);
        // Moves to day 1 and resets the clock to 00:00:00. Nanos are already 0 because the parse
        // pattern stops at seconds.
        return firstDateTime.with(TemporalAdjusters.firstDayOfMonth()).withHour(0).withMinute(0).withSecond(0).format(dateFormatter);
    }

    /**
     * 获取一个月的最后一天
     * @param pattern
     * @param lastDay
     * @return
     */
    public static String getLastDayOfMonth(String pattern, String lastDay){
        if(StringUtils.isBlank(pattern)){
            pattern = DEFAULT_DATETIME_PATTERN;
        }
        if(DEFAULT_DATE_PATTERN.length() == lastDay.length()){
            lastDay = lastDay + " 23:59:59";
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
        LocalDateTime lastDateTime = DateTimeUtil.parseUseDefaultPattern(lastDay);
        // lastDayOfMonth follows the month's real length, e.g. February in a leap year ends on the
        // 29th, and the time is set to 23:59:59.
        return lastDateTime.with(TemporalAdjusters.lastDayOfMonth()).withHour(23).withMinute(59).withSecond(59).format(dateFormatter);
    }

    /**
     * 获取一年前的月的第一天
     * @param pattern
     * @return
     */
    public static String firstDayOfMonthYearAgo(String pattern){
        if(StringUtils.isBlank(pattern)){
            pattern = DEFAULT_DATETIME_PATTERN;
        }
        LocalDate currentDate = LocalDate.now();
        // minusYears(1) clamps an invalid leap day to the 28th, which stays in the same month, so
        // the first-day result is unaffected.
        LocalDate yearAgoDate = currentDate.minusYears(1);
        return getFirstDayOfMonth(pattern, yearAgoDate.format(DEFAULT_DATE_FORMATTER));
    }

    /**
     * 获取上个月的最后一天
     * @param pattern
     * @return
     */
    public static String getLastDayOfLastMonth(String pattern){
        if(StringUtils.isBlank(pattern)){
            pattern = DEFAULT_DATETIME_PATTERN;
        }
        LocalDate currentDate = LocalDate.now();
        // minusMonths(1) clamps the day, e.g. day 31 becomes the last day of the shorter previous
        // month, so the month is always the previous calendar month.
        LocalDate lastMonthDate = currentDate.minusMonths(1);
        return getLastDayOfMonth(pattern, lastMonthDate.format(DEFAULT_DATE_FORMATTER));
    }

    /**
     * 获取上个月的第一天
     * @param pattern
     * @return
     */
    public static String getfirstDayOfLastMonth(String pattern){
        if(StringUtils.isBlank(pattern)){
            pattern = DEFAULT_DATETIME_PATTERN;
        }
        LocalDate currentDate = LocalDate.now();
        // Any day of the previous month is enough, since getFirstDayOfMonth moves to day 1 anyway.
        LocalDate lastMonthDate = currentDate.minusMonths(1);
        return getFirstDayOfMonth(pattern, lastMonthDate.format(DEFAULT_DATE_FORMATTER));
    }

}
