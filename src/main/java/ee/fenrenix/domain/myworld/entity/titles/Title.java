/*
 * Models one title record as Gson maps it from JSON keys, and derives display values from its
 * nested collections. The accessors fall back to null, an empty list or the bare name when a
 * nested object is missing, so callers can use them on partial records. Episode and season both
 * come from the first series entry. The episode is that entry's relation ordinal, and the season
 * is the ordinal of the first entry in that entry's parent collection. getSeasonEpisodeString
 * joins the two into a short label.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.MinimumAge;
import ee.fenrenix.domain.myworld.entity.Pictures;

import java.util.Collections;
import java.util.List;

public class Title {

    public static final String ENCODING_PROFILE_MPEG2 = "MPEG2";

    public static final String ENCODING_PROFILE_HLSRT = "HLSRT";

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("Contents")
    public Contents contents;

    @Expose
    @SerializedName("Events")
    public Events events;

    @Expose
    @SerializedName("SeriesCollection")
    public SeriesCollection seriesCollection;

    @Expose
    @SerializedName("ShortName")
    public String shortName;

    @Expose
    @SerializedName("LongSynopsis")
    public String longSynopsis;

    @Expose
    @SerializedName("MediumSynopsis")
    public String mediumSynopsis;

    @Expose
    @SerializedName("ShortSynopsis")
    public String shortSynopsis;

    @Expose
    @SerializedName("ProductionDate")
    public String productionDate;

    @Expose
    @SerializedName("Bookmark")
    public Integer bookmark;

    @Expose
    @SerializedName("DurationInSeconds")
    public Integer durationInSeconds;

    @Expose
    @SerializedName("Actors")
    public Actors actors;

    @Expose
    @SerializedName("Directors")
    public Directors directors;

    @Expose
    @SerializedName("IsAdult")
    public Boolean isAdult;

    @Expose
    @SerializedName("ProductionLocations")
    public ProductionLocations productionLocations;

    @Expose
    @SerializedName("AllGenres")
    public AllGenres allGenres;

    @Expose
    @SerializedName("PreviewContents")
    public PreviewContents previewContents;

    @Expose
    @SerializedName("Pictures")
    public Pictures pictures;

    @Expose
    @SerializedName("Categories")
    public Categories categories;

    @Expose
    @SerializedName("MinimumAge")
    public MinimumAge minimumAge;

    public Contents getContents() {
        return contents;
    }

    /**
     * Returns an empty immutable list instead of null when contents is absent, so callers can
     * iterate without a check; otherwise it returns whatever list Contents holds.
     */
    public List<Content> getContentList() {
        if (contents == null) {
            return Collections.emptyList();
        }
        return contents.getContent();
    }

    /**
     * Only the first event's id is used; a missing events object or an empty or missing list gives
     * null rather than an exception.
     */
    public String getEventId() {
        if (events == null) {
            return null;
        }

        if (events.eventList == null || events.eventList.size() == 0) {
            return null;
        }

        return events.eventList.get(0).id;
    }

    /**
     * Tags the name with the first series entry's ordinal, e.g. name "News" with ordinal 5 gives
     * "News E5"; with no ordinal the plain name is returned.
     */
    public String getNameWithEpisodesIfAvailable() {
        if (seriesCollection == null || seriesCollection.series.isEmpty() || seriesCollection.series.get(0).relationOrdinal == null) {
            return name;
        }

        return String.format("%s E%s", name, seriesCollection.series.get(0).relationOrdinal);
    }

    /**
     * Shared by getEpisode and getSeason; it reads the ordinal of the first series in whichever
     * collection is passed, and gives null when that collection is null or empty.
     */
    protected Integer getSeriesCollectionRelationOrdinal(SeriesCollection seriesCollection) {
        if (seriesCollection == null || seriesCollection.series.isEmpty()) {
            return null;
        }
        return seriesCollection.series.get(0).relationOrdinal;
    }

    public Integer getEpisode() {
        return getSeriesCollectionRelationOrdinal(seriesCollection);
    }

    /**
     * The season sits one level above the episode: this title's first series, then that series'
     * parent collection, then the parent's first ordinal. A gap at any level yields null.
     */
    public Integer getSeason() {
        if (seriesCollection == null || seriesCollection.series.isEmpty()) {
            return null;
        }

        if (seriesCollection.series.get(0).parentSeriesCollection == null) {
            return null;
        }

        return getSeriesCollectionRelationOrdinal(seriesCollection.series.get(0).parentSeriesCollection);
    }

    /**
     * Example: season 2 and episode 7 give "S2/E7", season only gives "S2", episode only gives
     * "E7", and neither gives an empty string; the slash appears only when both parts exist.
     */
    public String getSeasonEpisodeString() {
        Integer season = getSeason();
        Integer episode = getEpisode();
        StringBuilder seasonEpisode = new StringBuilder();

        if (season != null) {
            seasonEpisode.append("S");
            seasonEpisode.append(season);
        }

        if (episode != null) {
            if (season != null) {
                seasonEpisode.append("/");
            }
            seasonEpisode.append("E");
            seasonEpisode.append(episode);
        }

        return seasonEpisode.toString();
    }


}
