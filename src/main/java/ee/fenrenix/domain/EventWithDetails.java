/*
 * An event carrying channel id and short and long synopsis, which reminders and the detail query
 * use. It can be passed between Android components as a Parcelable. It changes two base rules: a
 * missing start time is not future, and such an event has an empty duration string.
 */
package ee.fenrenix.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

public class EventWithDetails extends Event implements Parcelable {
    public String longSynopsis;
    public String shortSynopsis;
    public String channelId;

    public EventWithDetails(String id, String title, Date startTime, Date endTime, String channelId, String shortSynopsis, String longSynopsis) {
        super(id, title, startTime, endTime);
        this.channelId = channelId;
        this.longSynopsis = longSynopsis;
        this.shortSynopsis = shortSynopsis;
    }

    public EventWithDetails(Channel channel, Event event, String shortSynopsis, String longSynopsis) {
        this(event.id, event.title, event.startTime, event.endTime, channel.id, shortSynopsis, longSynopsis);
    }

    /**
     * Unlike Event, a missing start time means not future, so isReminderSet is false for such an
     * event.
     */
    @Override
    public boolean isFutureEvent() {
        return startTime != null && startTime.after(new Date());
    }

    @Override
    public String shortDurationString() {
        // Empty instead of a bare "-" when there is no start time.
        return TextUtils.isEmpty(startTimeString()) ? "" : super.shortDurationString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly.
        dest.writeString(this.channelId);
        dest.writeString(this.longSynopsis);
        dest.writeString(this.shortSynopsis);
        dest.writeString(this.id);
        dest.writeString(this.title);
        // -1 encodes a null date and is read back as null; a real time of exactly -1 ms would also
        // come back as null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
    }

    protected EventWithDetails(Parcel in) {
        this.channelId = in.readString();
        this.longSynopsis = in.readString();
        this.shortSynopsis = in.readString();
        this.id = in.readString();
        this.title = in.readString();
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
    }

    /**
     * Android uses this field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<EventWithDetails> CREATOR = new Parcelable.Creator<EventWithDetails>() {
        @Override
        public EventWithDetails createFromParcel(Parcel source) {
            return new EventWithDetails(source);
        }

        @Override
        public EventWithDetails[] newArray(int size) {
            return new EventWithDetails[size];
        }
    };
}
