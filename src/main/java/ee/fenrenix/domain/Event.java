/*
 * A guide entry with id, title and start and end time, plus display strings and time-based states
 * (future, live, ended, progress) measured against the current clock. Null times are allowed and
 * handled by each method. Equality uses all four fields.
 */
package ee.fenrenix.domain;

import android.net.Uri;

import ee.fenrenix.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Event implements EventCatchUp {
	/**
	 * A SimpleDateFormat is not thread-safe, so every use of this shared instance locks on it.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Shared placeholder with empty id and title and no times; it counts as a future event and as
     * ended.
     */
    public static Event NO_EVENT = new Event("", "", null, null);

    public String id;
	public String title;
	public Date startTime;
    public Date endTime;

	public Event(String id, String title, Date startTime, Date endTime) {
		this.id = id;
		this.title = title;
		this.startTime = startTime;
        this.endTime = endTime;
	}

    public Event() {
    }

    public String startTimeString() {
        synchronized (TIME_FORMAT) {
            return startTime != null ? TIME_FORMAT.format(startTime) : "";
        }
    }

    public String endTimeString() {
        synchronized (TIME_FORMAT) {
            return endTime != null ? TIME_FORMAT.format(endTime) : "";
        }
    }

    public String durationString() {
        return shortDurationString() + "  " + DateUtil.shortFormat(startTime);
    }

    public String shortDurationString() {
        return startTimeString() + "-" + endTimeString();
    }

    public int durationInSeconds() {
        // Zero when either time is missing. Example: 20:00 to 21:30 gives 5,400,000 ms, so 5400
        // seconds.
        return startTime == null || endTime == null ? 0 : (int) (endTime.getTime() - startTime.getTime()) / 1000;
    }

    @Override
	public String toString() {
		return "Event: " + startTimeString() + " " + title;
	}

    @Override
    public boolean isFutureEvent() {
        // A missing start time counts as future, so such an event is never live.
        return this.startTime == null || this.startTime.after(new Date());
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public boolean hasEnded() {
        // A missing end time counts as ended.
        return this.endTime == null || DateUtil.now() >= endTime.getTime();
    }

    @Override
    public boolean isLiveNow() {
        return !hasEnded() && !isFutureEvent();
    }

	public Uri getUri() {
		// Used as the intent data for reminder alarms, which makes each event's alarm distinct.
		return Uri.parse("event:" + id);
	}

	public double getProgress() {
		if (startTime == null || endTime == null)
			return 0;

		double duration = endTime.getTime() - startTime.getTime();
        double elapsed = DateUtil.now() - startTime.getTime();
		// Elapsed share clamped to 0..1. Example: 20:00 to 21:00 at 20:15 gives 0.25; before the
		// start it gives 0, after the end 1.
		return Math.max(0, Math.min(elapsed / duration, 1));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Event event = (Event) o;

		if (id != null ? !id.equals(event.id) : event.id != null) return false;
		if (title != null ? !title.equals(event.title) : event.title != null) return false;
		if (startTime != null ? !startTime.equals(event.startTime) : event.startTime != null)
			return false;
		return endTime != null ? endTime.equals(event.endTime) : event.endTime == null;

	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		return result;
	}
}
