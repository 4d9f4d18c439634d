/*
 * Formats epoch milliseconds as local-time strings through one private helper, and parses the
 * seconds format back into milliseconds. The year, month and day getters cut fixed positions out
 * of a yyyy-MM-dd string.
 */
package elvarix.com.ysfcgms.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间的格式化与解析，均使用本地时区。日期字符串的格式为 yyyy-MM-dd。
 */
public class DateTimeUtil {

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is made on each call because a shared instance is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * @param time
     * @return 如 "2017-03-09"
     */
    public static String getyyyyMMdd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * @param time
     * @return 如 "2017-03-09 08:05"
     */
    public static String getyyyyMMddHHmm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * @param time
     * @return 如 "2017-03-09 08:05:30"
     */
    public static String getyyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * @param time
     * @return 如 "2017-03-09 08:05:30.123"
     */
    public static String getyyyyMMddHHmmss_ms(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /**
     * @param time
     * @return 如 "08:05"
     */
    public static String getHHmmFromTime(long time) {
        return format("HH:mm", time);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"
     *
     * @param str
     * @return 毫秒数，格式不对时为0
     */
    public static long parseTimeFromyyyyMMddHHmmss(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // The 0 returned on a parse failure is the epoch itself, so callers cannot tell it
            // apart from a real time of 0.
            return 0;
        }
    }

    public static int getYearFromYYYYMMDD(String yyyyMMdd) {
        // The positions are fixed. For "2017-03-09", 0..4 gives 2017, 5..7 gives 3 and 8..10 gives
        // 9. A shorter string throws StringIndexOutOfBoundsException.
        return Integer.parseInt(yyyyMMdd.substring(0, 4));
    }

    /**
     * @return 月份，1-12
     */
    public static int getMonthFromYYYYMMDD(String yyyyMMdd) {
        return Integer.parseInt(yyyyMMdd.substring(5, 7));
    }

    public static int getDateFromYYYYMMDD(String yyyyMMdd) {
        return Integer.parseInt(yyyyMMdd.substring(8, 10));
    }

    /**
     * 比较两个 yyyy-MM-dd 日期
     *
     * @return 小于0：d1在前；0：同一天；大于0：d1在后
     */
    public static int comareYYYYMMDDs(String d1, String d2) {
        // A plain string comparison works because the fields are zero-padded and ordered year,
        // month, day. For "2017-03-09" against "2017-10-01", the first difference is '0' against
        // '1' at index 5, which gives a negative result. The size of the result is a character
        // difference, not a number of days.
        return d1.compareTo(d2);
    }
}
