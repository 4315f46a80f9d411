/*
 * Fetches the recordings list from the createUri endpoint and hands it to epgProvider.
 * executeAuthenticated builds a POST whose XML body names the recording properties plus the
 * Contents and Titles sub-relations. It sends the POST through executeHttpRequest with
 * authentication data added, and parseRecordings turns the JSON into Recording objects with the
 * helpers below. Any exception on that path is logged, and the provider keeps the recordings it
 * had before. The keys read while parsing match the properties requested in createQueryBody and
 * LOADED_RECORDING_PROPERTIES, so the two must change together.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import ee.fenrenix.domain.Recording;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.domain.myworld.entity.titles.TitleResponse;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class LoadRecordingsTask extends RecordingTask {

    @Override
    protected void executeAuthenticated() {
        // The retrying request only returns or throws, so this catch covers 403, 404 and 500
        // responses (HttpErrorRequestException) and missing JSON keys. A JSON null response
        // becomes an empty object, which also fails here on the missing Recordings key.
        try {
            HttpPost query = createQuery();
            JsonObject jsonObject = executeHttpRequest(withAuthenticationData(query));

            List<Recording> recordings = parseRecordings(jsonObject);
            sendToEpgProvider(recordings);
        } catch (Exception e) {
            Log.w("Elisa Elamus", "Failed to load recordings: " + e);
        }
    }

    HttpPost createQuery() throws UnsupportedEncodingException {
        // An empty endpoint posts to the base URL, with output=json and the current language as
        // query parameters.
        HttpPost httpPost = new HttpPost(createUri(""));
        StringEntity entity = new StringEntity(createQueryBody());
        httpPost.setEntity(entity);
        return httpPost;
    }

    void sendToEpgProvider(final List<Recording> recordings) {
        // The list is passed on through runInUIThread, the same route the other tasks here use to
        // reach epgProvider and UI callbacks.
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setRecordings(recordings);
            }
        });
    }

    List<Recording> parseRecordings(JsonObject jsonObject) {
        List<Recording> recordings = new ArrayList<>();

        // Expects Recordings.Recording to be an array. A missing key makes get return null and the
        // chain throw, and one bad element aborts the whole list instead of being skipped.
        JsonArray recs = jsonObject.get("Recordings").getAsJsonObject().get("Recording").getAsJsonArray();
        for (JsonElement recElem : recs) {
            recordings.add(parseRecording(recElem));
        }

        return recordings;
    }

    static Recording parseRecording(JsonElement recElem) {
        JsonObject recording = recElem.getAsJsonObject();
        String id = recording.get("id").getAsString();
        // eventId stays null when Events is absent or empty, and only the first event's id is
        // kept.
        String eventId = null;
        if (recording.has("Events")) {
            JsonArray events = recording.getAsJsonObject("Events").getAsJsonArray("Event");
            if (events.size() > 0) {
                eventId = events.get(0).getAsJsonObject().get("id").getAsString();
            }
        }
        // These four keys are read unconditionally, so a recording lacking any of them throws.
        int duration = recording.get("DurationInSeconds").getAsInt();
        String channel = recording.get("ChannelId").getAsString();
        String name = recording.get("Name").getAsString();
        Date startTime = DateUtil.fromISOFormat(recording.get("AvailabilityStart").getAsString(), null);

        // When the Titles data yields a title, its name and season/episode string replace the
        // recording's own Name. Otherwise Name is used and seasonEpisode is left unset.
        Title title = getTitleFromJsonElement(recording);
        Recording rec;
        if (title != null) {
            rec = new Recording(id, eventId, channel, title.name, startTime, duration);
            rec.seasonEpisode = title.getSeasonEpisodeString();
        } else {
            rec = new Recording(id, eventId, channel, name, startTime, duration);
        }
        rec.encodingProfiles.addAll(parseContents(recElem));
        return rec;
    }

    /**
     * Maps the whole recording object onto TitleResponse with the shared Gson and returns the
     * first title. It returns null when there is no data or the JSON does not fit the type.
     */
    private static Title getTitleFromJsonElement(JsonObject jsonObject) {
        Gson gson = GsonHelper.getGson();
        try {
            TitleResponse response = gson.fromJson(jsonObject, TitleResponse.class);
            if (response != null && response.getData() != null) {
                return response.getDataList().get(0);
            }
        } catch (JsonSyntaxException e) {
            return null;
        }

        return null;
    }

    private static List<String> parseContents(JsonElement recEl) {
        List<String> encodingProfiles = new ArrayList<>();
        JsonObject recObj = recEl.getAsJsonObject();
        // A recording without Contents gets an empty profile list.
        if (!recObj.has("Contents")) {
            return encodingProfiles;
        }
        Iterator<JsonElement> iterator = recObj.getAsJsonObject("Contents").getAsJsonArray("Content").iterator();
        while (iterator.hasNext()) {
            JsonObject cont = iterator.next().getAsJsonObject();
            // The state must equal Entitled exactly. For two contents in states Entitled and any
            // other, only the first one's EncodingProfile is kept.
            if (cont.get("EntitlementState").getAsString().equals("Entitled")) {
                encodingProfiles.add(cont.get("EncodingProfile").getAsString());
            }
        }
        return encodingProfiles;
    }

    String createQueryBody() {
        // Formatting with %s returns the text unchanged. The Contents sub-query asks for the two
        // fields parseContents reads, and the nested Titles and SeriesCollection sub-queries
        // supply what getTitleFromJsonElement maps.
        return String.format("%s",
                "<Request xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                        "    <RootRelationQuery relationName=\"Recordings\" >\n" +
                        "        <Options>\n" +
                        "            <Option type=\"props\">" + LOADED_RECORDING_PROPERTIES + "</Option>\n" +
                        "        </Options>\n" +
                        "        <SubQueries>\n" +
                        "            <SubQuery relationName=\"Contents\">\n" +
                        "                <Options>\n" +
                        "                    <Option type=\"props\">EncodingProfile,EntitlementState</Option>\n" +
                        "                </Options>\n" +
                        "            </SubQuery>\n" +
                        "            <SubQuery relationName=\"Titles\">\n" +
                        "                <Options>\n" +
                        "                    <Option type=\"props\">SeriesCollection,Name</Option>\n" +
                        "                </Options>\n" +
                        "                <SubQueries>\n" +
                        "                    <SubQuery relationName=\"SeriesCollection\">\n" +
                        "                        <Options>\n" +
                        "                            <Option type=\"props\">ParentSeriesCollection,RelationOrdinal</Option>\n" +
                        "                        </Options>\n" +
                        "                        <SubQueries>\n" +
                        "                            <SubQuery relationName=\"ParentSeriesCollection\">\n" +
                        "                                <Options>\n" +
                        "                                    <Option type=\"props\">ParentSeriesCollection,RelationOrdinal</Option>\n" +
                        "                                </Options>\n" +
                        "                            </SubQuery>\n" +
                        "                        </SubQueries>\n" +
                        "                    </SubQuery>\n" +
                        "                </SubQueries>\n" +
                        "            </SubQuery>\n" +
                        "        </SubQueries>\n" +
                        "    </RootRelationQuery>\n" +
                        "</Request>");
    }

}
