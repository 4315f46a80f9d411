/*
 * Fetches one page of titles in a category from My World. The task's data must be a JSON object
 * with "worldId" and "offset". These fill the category and paging segments of a POST address that
 * also lists the title properties wanted. The XML body narrows the nested relations that come
 * back. The reply is returned unchanged to MyWorldTask for notification.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class MyWorldTitlesTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException {

        // If "worldId" or "offset" is missing, get returns null and the next call throws;
        // executeAuthenticated reports that as a failure.
        final JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        String categoryId = jsonObject.get("worldId").getAsString();
        String offset = jsonObject.get("offset").getAsString();

        // With an offset of "40", the paging segment becomes "Paging/40,20,rc", and the sort is by
        // "~Ordinal" as written.
        HttpPost httpRequest = new HttpPost(
                createMyWorldUri("/my-world/Category/" + categoryId +
                        "/Titles/Sort/~Ordinal/Paging/" + offset + ",20,rc/Props/Name,LongSynopsis," +
                        "MediumSynopsis,ShortSynopsis,Pictures,AllGenres,IsAdult,MinimumAge,Directors," +
                        "Actors,ProductionDate,ProductionLocations,DurationInSeconds,Bookmark,Contents," +
                        "PreviewContents,Categories,Events"));

        StringEntity queryEntity;
        // The StringEntity constructor can throw UnsupportedEncodingException, which is why this
        // method declares it.
        queryEntity = new StringEntity(createQueryBody());
        httpRequest.setEntity(queryEntity);

        return executeRequest(httpRequest);
    }

    /**
     * Each QueryOption applies a filter or property list to one relation path. Contents is kept
     * only where IsViewableOnCPE is true, and its Products only where IsAvailable is true.
     * SeriesCollection and its parent bring only their ordinal and name properties.
     */
    private String createQueryBody() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<SubQueryOptions>\n" +
                "    <QueryOption path=\"Contents\">/Filter/IsViewableOnCPE==true/Props/ProductCount,EntitlementState,EntitlementEnd,PlayInfos,EncodingProfile,IsHD," +
                "Products,OriginalLanguages,CaptionLanguages,Tstv,TstvEvents,FirstAvailability</QueryOption>\n" +
                "    <QueryOption path=\"Contents/Products\">/Filter/IsAvailable==true/Props/Name,EntitlementState,EntitlementEnd,ListPrice,OfferPrice,Currency," +
                "Type,RentalPeriodInMinutes</QueryOption>\n" +
                "    <QueryOption path=\"Contents/TstvEvents\">/Props/Channels,Events,AvailabilityStart,AvailabilityEnd</QueryOption>\n" +
                "    <QueryOption path=\"PreviewContents\">/Filter/IsViewableOnCPE==true/Props/EntitlementState,EntitlementEnd,PlayInfos,EncodingProfile,IsHD" +
                "</QueryOption>\n" +
                "    <QueryOption path=\"SeriesCollection\">/Props/RelationOrdinal,Name</QueryOption>\n" +
                "    <QueryOption path=\"SeriesCollection/ParentSeriesCollection\">/Props/RelationOrdinal</QueryOption>\n" +
                "</SubQueryOptions>";
    }
}
