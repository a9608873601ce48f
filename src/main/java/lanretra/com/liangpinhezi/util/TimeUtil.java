/*
 * Parses server UTC timestamps and formats time spans and dates for display. Three shared
 * formatters are configured once in the static block: the parser runs in UTC, and the two display
 * formats use the device's default zone.
 */
package lanretra.com.liangpinhezi.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtil {
    /**
     * Expects milliseconds and a literal Z suffix; setting the zone to UTC below is what gives
     * that Z its meaning.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final SimpleDateFormat showFormat = new SimpleDateFormat("MM/dd/yyyy");
    private static final SimpleDateFormat refreshTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

    static {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        showFormat.setTimeZone(TimeZone.getDefault());
        refreshTimeFormat.setTimeZone(TimeZone.getDefault());
    }

    private TimeUtil() {}

    public
    static Date getDateByUTCTime(String time) {
        Date result = null;
        if (time != null) {
            try {
                // A null or unparsable string yields null, so callers must check the result.
                result = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String leftTime(final Date curTime, final Date endTime) {
        // Takes whole seconds until endTime and buckets them by integer division, e.g. 7250 s
        // gives 2 hours and 90 s gives 1 minute; a past endTime lands in the seconds branch with a
        // negative count.
        long t = (endTime.getTime() - curTime.getTime()) / 1000;
        if (t < 60) {
            return "距离报名还有" + t + "秒";
        } else if (t < 3600){
            return "距离报名还有" + t / 60 + "分钟";
        } else if(t < 86400) {
            return "距离报名还有" + t / 3600 + "小时";
        } else {
            return "距离报名还有" + t / 86400 + "天";
        }
    }

    public static String beforeTime(Date time, @Nullable SimpleDateFormat timeFormat) {
        if (time == null) {
            return "未知";
        }
        long t = (new Date().getTime() - time.getTime()) / 1000;
        String result;
        if (t < 60) {
            result = t + "秒前";
        } else if (t < 3600) {
            result = t / 60 + "分钟前";
        } else if (t < 86400) {
            result = t / 3600 + "小时前";
        } else {
            // Anything a day or older is shown as a date, using refreshTimeFormat unless the
            // caller passes a format.
            result = (timeFormat == null) ? refreshTimeFormat.format(time) : timeFormat.format(time);
        }
        return result;
    }

    public static String getRefreshTime() {
        return refreshTimeFormat.format(new Date()) ;
    }
}
