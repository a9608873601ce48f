/*
 * Models an order's delivery choice, either as soon as possible or an appointed window bounded by
 * two dates, and turns it into the confirmation text shown after ordering. The dt field decides
 * which branch generateAlert takes, and the two setters store one of the static tags there. Dates
 * are read from JSON through fastjson's format pattern and carried between Android components as
 * epoch milliseconds in a Parcel.
 */
package lanretra.com.liangpinhezi.model.good;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class DeliveryTime implements Parcelable {
    /**
     * Tag values compared against dt; generateAlert treats anything other than appointTime as the
     * as-soon-as-possible case.
     */
    public static String ASAP = "ASAP";
    public static String appointTime = "appointTime";
    public String dt;
    @JSONField(format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    public Date startTime;

    /**
     * For appointTime, the text takes month and day from startTime and the hours from both dates,
     * e.g. start March 5 14:00 and end 16:00 give month 3, day 5, hours 14 to 16.
     */
    public static String generateAlert(DeliveryTime time) {
        String alert;
        if (time.dt.equals(DeliveryTime.appointTime)) {
            // Date.getMonth counts from 0, so March yields 2 and the +1 makes it 3.
            String month = String.valueOf(time.startTime.getMonth() + 1);
            String date = String.valueOf(time.startTime.getDate());
            String fromHour = String.valueOf(time.startTime.getHours());
            String toHour = String.valueOf(time.endTime.getHours());
            alert = "恭喜您下单成功,您的订单将会在" + month + "月" + date + "日" + fromHour + "时-" + month + "月" + date + "日" + toHour + "时之间送达,请您耐心等待";
        } else {
            Date now = new Date();
            int hour = now.getHours();
            // Other orders depend on the device's local hour: at 23 or later delivery starts at
            // noon the next day, before 12 it starts at noon today, and from 12 through 22 the
            // text promises arrival within 30 to 60 minutes.
            if (hour >= 23) alert = "恭喜您下单成功,您的订单将会于明天中午12点开始配送,配送时间约为30-60分钟,请您耐心等待";
            else if (hour < 12)
                alert = "恭喜您下单成功,您的订单将会于中午12点开始配送,配送时间约为30-60分钟,请您耐心等待";
            else alert = "恭喜您下单成功,您的货物将会在30-60分钟之间送达";
        }
        return alert;
    }

    public void setInFastTime() {
        this.dt = ASAP;
    }

    @Override
    public String toString() {
        return "DeliveryTime{" +
                "dt='" + dt + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public void setAppointTime() {
        this.dt = appointTime;
    }

    @JSONField(format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    public Date endTime;


    public DeliveryTime() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dt);
        // -1 stands for a null date; the constructor below maps it back to null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side alone
     * scrambles every later field.
     */
    protected DeliveryTime(Parcel in) {
        this.dt = in.readString();
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
    }

    public static final Parcelable.Creator<DeliveryTime> CREATOR = new Parcelable.Creator<DeliveryTime>() {
        @Override
        public DeliveryTime createFromParcel(Parcel source) {
            return new DeliveryTime(source);
        }

        @Override
        public DeliveryTime[] newArray(int size) {
            return new DeliveryTime[size];
        }
    };
}
