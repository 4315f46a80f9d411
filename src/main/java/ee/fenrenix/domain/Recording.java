/*
 * A recording entry linked to a guide event by eventId. It orders by start time, reports
 * completion against the clock, builds an info line that uses the provider for the channel name,
 * and checks its encoding profiles.
 */
package ee.fenrenix.domain;

import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.StringUtil;
import ee.fenrenix.utils.TimeFormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Recording implements Comparable<Recording> {
    public String id;
    public String eventId;
    public String title;
    public String channelId;
    public Date startTime;
    public String seasonEpisode;
    public int durationInSeconds;
    public List<String> encodingProfiles = new ArrayList<>();

    public Recording(String id, String eventId) {
        this.id = id;
        this.eventId = eventId;
    }

    public Recording(String id, String eventId, String channelId, String title, Date startTime, int durationInSeconds) {
        this.id = id;
        this.eventId = eventId;
        this.channelId = channelId;
        this.title = title;
        this.startTime = startTime;
        this.durationInSeconds = durationInSeconds;
    }

    /**
     * Start time first, then id as a tie-breaker, so two recordings compare equal only when both
     * match. EPGProvider.getRecordings uses this to sort.
     */
    @Override
    public int compareTo(Recording o) {
        int result = startTime.compareTo(o.startTime);
        return result == 0 ? id.compareTo(o.id) : result;
    }

    public boolean isCompleted() {
        // The long literal keeps the milliseconds product from overflowing int. Example: 3600
        // seconds adds 3,600,000 ms, and the recording is completed once that end point is in the
        // past.
        return startTime.getTime() + (durationInSeconds * 1000l) < DateUtil.now();
    }

    public String infoString(EPGProvider epgProvider) {
        Channel channel = epgProvider.getChannel(channelId);
        String channelName = channel != null ? channel.name : "";
        String seasonEpisodePart = new StringUtil().isEmpty(seasonEpisode) ? "" : seasonEpisode + "   ";
        // Integer division drops leftover seconds: 5430 seconds becomes 90 minutes.
        String durationPart = TimeFormatHelper.toHoursAndMinutes(durationInSeconds / 60);
        // An unknown channel leaves the name empty, and an empty season/episode leaves out that
        // part and its spacing.
        return seasonEpisodePart + durationPart + "   " + DateUtil.shortFormat(startTime) + "   " + channelName;
    }

    public boolean hasMPEG2Content() {
        // Exact string match against the profile list.
        return encodingProfiles.contains("MPEG2");
    }

    public boolean hasHLSRTContent() {
        return encodingProfiles.contains("HLSRT");
    }
}
