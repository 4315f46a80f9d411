/*
 * Looks up the name, actors, directors and parent series of a title. The task's data is either a
 * plain event id or the JSON built by toJsonData, which carries a title id. The matching XML
 * Request is POSTed, and the reply is returned for MyWorldTask to notify. The nested static
 * classes model that reply for Gson: TitleKeywords holds Titles, which holds a list of Title, and
 * Title offers null-tolerant getters for the lists and the parent series id.
 */
package ee.fenrenix.tasks.myworld;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.titles.Actors;
import ee.fenrenix.domain.myworld.entity.titles.Directors;
import ee.fenrenix.domain.myworld.entity.titles.SeriesCollection;
import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TitleKeywordsByEventIdTask extends MyWorldTask {

    /**
     * This string is both the JSON key written by toJsonData and the marker that
     * executeMyWorldAuthenticated looks for in data.
     */
    static final String TITLE_ID = "TITLE_ID";

    /**
     * Queries the title by its id when data carries a TITLE_ID, otherwise by the event id in data.
     */
    @Override
    protected JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException {
        final HttpPost httpRequest = new HttpPost(createUri("/"));
        String body;

        // The check is a plain substring test on the raw data. Data from toJsonData always takes
        // the title branch, and any other data is sent whole as the event id.
        if (data.contains(TITLE_ID)) {
            JsonParser jsonParser = new JsonParser();
            final JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
            JsonElement id = jsonObject.get(TITLE_ID);
            body = createQueryTitleBody(id.getAsString());
        } else {
            body = createQueryBody(data);
        }
        StringEntity queryEntity = new StringEntity(body);
        httpRequest.setEntity(queryEntity);
        final JsonElement jsonElement = executeRequest(httpRequest);
        Logger.d(this.getClass().getSimpleName(), "response: " + jsonElement);
        return jsonElement;
    }

    /**
     * For example, "abc" becomes {"TITLE_ID":"abc"}, which executeMyWorldAuthenticated then reads
     * back.
     */
    public static String toJsonData(String titleId) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty(TITLE_ID, titleId);
        return jsonData.toString();
    }

    /**
     * Asks for the Event resource and, through its Titles relation, each title's Actors, Directors
     * and Name, plus that title's SeriesCollection with ParentSeriesCollection. htmlEncode escapes
     * quotes and ampersands, so the id cannot break out of the attribute.
     */
    private String createQueryBody(String eventId) {
        String body = "<Request xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                "    <ResourceQuery resourceType=\"Event\" resourceId=\""+ TextUtils.htmlEncode(eventId) + "\">\n" +
                "        <SubQueries>\n" +
                "            <SubQuery relationName=\"Titles\">\n" +
                "                <Options>\n" +
                "                    <Option type=\"props\">Actors,Directors,Name</Option>\n" +
                "                </Options>\n" +
                "                <SubQueries>\n" +
                "                    <SubQuery relationName=\"SeriesCollection\">\n" +
                "                        <Options>\n" +
                "                            <Option type=\"props\">ParentSeriesCollection</Option>\n" +
                "                        </Options>\n" +
                "                    </SubQuery>\n" +
                "                </SubQueries>\n" +
                "            </SubQuery>\n" +
                "        </SubQueries>\n" +
                "    </ResourceQuery>\n" +
                "</Request>";
        Logger.d(this.getClass().getSimpleName(), "body: " + body);
        return body;
    }

    /**
     * Requests the same properties and SeriesCollection subquery as the event form, but directly
     * on the Title resource, so the Titles level is left out.
     */
    private String createQueryTitleBody(String titleId) {
        String body = "<Request xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                "    <ResourceQuery resourceType=\"Title\" resourceId=\"" + TextUtils.htmlEncode(titleId) + "\">\n" +
                "        <Options>\n" +
                "            <Option type=\"props\">Actors,Directors,Name</Option>\n" +
                "        </Options>\n" +
                "        <SubQueries>\n" +
                "            <SubQuery relationName=\"SeriesCollection\">\n" +
                "                <Options>\n" +
                "                    <Option type=\"props\">ParentSeriesCollection</Option>\n" +
                "                </Options>\n" +
                "            </SubQuery>\n" +
                "        </SubQueries>\n" +
                "    </ResourceQuery>\n" +
                "</Request>";
        Logger.d(this.getClass().getSimpleName(), "body: " + body);
        return body;
    }

    /**
     * Top-level reply object. The constructor gives titles an empty Titles, so getTitle returns
     * null rather than throwing when the reply has no "Titles" key.
     */
    public static class TitleKeywords {
        @Expose
        @SerializedName("Titles")
        public Titles titles;

        public TitleKeywords() {
            titles = new Titles();
        }

        /**
         * Returns the first title, or null when titles, its list, or the list's contents are
         * absent.
         */
        public Title getTitle() {
            if (titles != null && titles.title != null && titles.title.size() > 0) {
                return titles.title.get(0);
            }
            return null;
        }
    }

    /**
     * title stays null when the reply has no "Title" key; getTitle checks for that.
     */
    public static class Titles {
        @Expose
        @SerializedName("Title")
        public List<Title> title = null;
        @Expose
        @SerializedName("resultCount")
        public Integer resultCount;
    }

    /**
     * Actors, Directors and SeriesCollection start as empty objects, so they are null only when
     * the JSON sets them to null explicitly. The getters treat that case as empty.
     */
    public static class Title {
        @Expose
        @SerializedName("Actors")
        private Actors actors = new Actors();

        @Expose
        @SerializedName("Directors")
        private Directors directors = new Directors();

        public SeriesCollection getSeriesCollection() {
            return seriesCollection;
        }

        @Expose
        @SerializedName("SeriesCollection")
        private SeriesCollection seriesCollection = new SeriesCollection();

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("Name")
        public String name;

        public List<String> getActors() {
            if (actors == null) {
                return Collections.emptyList();
            }
            return actors.actor;
        }

        public List<String> getDirectors() {
            if (directors == null) {
                return Collections.emptyList();
            }
            return directors.director;
        }

        public void setActorsList(List<String> actorsList) {
            actors.actor = actorsList;
        }

        public void setDirectorsList(List<String> directorList) {
            directors.director = directorList;
        }

        /**
         * Follows seriesCollection.series[0].parentSeriesCollection.series[0].id and returns null
         * as soon as any link is null or empty.
         */
        public String getParentSeriesCollectionId() {
            // id of the parent of the first series this title belongs to
            if (seriesCollection == null || seriesCollection.series == null || seriesCollection.series.size() == 0) {
                return null;
            }
            SeriesCollection parentSeriesCollection = seriesCollection.series.get(0).parentSeriesCollection;
            if (parentSeriesCollection == null || parentSeriesCollection.series == null || parentSeriesCollection.series.size() <= 0) {
                return null;
            }
            return parentSeriesCollection.series.get(0).id;
        }
    }
}
