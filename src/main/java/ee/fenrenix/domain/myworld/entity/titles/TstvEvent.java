/*
 * Describes one availability window on a channel. Start and end are kept as the raw JSON strings
 * and are parsed with DateUtil.fromISO8601Format on every call. The time checks compare those
 * parsed dates with the current time, and isLiveNow combines the future and ended checks. The
 * channel id is taken from the first listed channel.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.EventCatchUp;
import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class TstvEvent implements EventCatchUp {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("AvailabilityStart")
    public String availabilityStart;

    @Expose
    @SerializedName("AvailabilityEnd")
    public String availabilityEnd;

    @Expose
    @SerializedName("Channels")
    public Channels channels;

    public long getDurationInSeconds() {
        return DateUtil.getDurationInSeconds(availabilityStart, availabilityEnd);
    }

    /**
     * A static wrapper that tolerates null, so a caller holding a possibly null event gets null
     * instead of reaching the private instance method.
     */
    public static String getChannelId(TstvEvent tstvEvent) {
        return tstvEvent != null ? tstvEvent.getChannelId() : null;
    }

    private String getChannelId() {
        // Null when there is no channel list or it is empty; otherwise only the first channel's id
        // counts.
        if (channels == null || channels.channel == null || channels.channel.isEmpty()) {
            return null;
        }
        Channel channel = channels.channel.get(0);
        return channel.id;
    }

    /**
     * @return true if event starts some way into future
     */
    @Override
    public boolean isFutureEvent() {
        Date startTime = getStartTime();
        // The start must be strictly after now; a missing or unparseable start counts as not in
        // the future.
        return startTime != null && startTime.after(new Date());
    }

    public boolean isStartTimeBefore(Date then) {
        Date startTime = getStartTime();
        return startTime != null && then != null && startTime.before(then);
    }

    @Override
    public boolean hasEnded() {
        Date evendEndTime = getEndTime();
        // A missing or unparseable end is treated as already ended, so such an event is never
        // live.
        if (evendEndTime == null) return true;

        long now = DateUtil.now();
        // An event counts as ended from its exact end instant onward, since the comparison uses
        // >=.
        return now >= evendEndTime.getTime();
    }

    @Override
    public boolean isLiveNow() {
        // Live means not ended and not yet to come. An unparseable start with a valid future end
        // therefore counts as live.
        return !hasEnded() && !isFutureEvent();
    }

    @Override
    public Date getStartTime() {
        return DateUtil.fromISO8601Format(availabilityStart);
    }

    private Date getEndTime() {
        return DateUtil.fromISO8601Format(availabilityEnd);
    }

    @Override
    public String toString() {
        return "TstvEvent{" +
                "id='" + id + '\'' +
                ", availabilityStart='" + availabilityStart + '\'' +
                ", availabilityEnd='" + availabilityEnd + '\'' +
                ", channeldId=" + getChannelId() +
                '}';
    }
}
