package ee.fenrenix.recordings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: another device of the signed-in account. It talks to the stand-in server directly,
 * behind the app's back, to change what the app finds there.
 */
final class OtherDevice {
    private OtherDevice() {
    }

    /** Records the event; returns the HTTP status (400 when it doesn't fit in the quota). */
    static int record(String eventId) throws IOException {
        return request("PUT", "/Event/" + eventId + "/Props/Name/Record").getResponseCode();
    }

    static int cancel(String recordingId) throws IOException {
        return request("DELETE", "/Recording/" + recordingId).getResponseCode();
    }

    /** NpvrQuotaRemaining, in minutes. */
    static int quotaRemaining() throws IOException {
        JsonObject customer = json(request("GET", "/Customers/Props/NpvrQuota,NpvrQuotaRemaining"))
                .getAsJsonObject("Customers").getAsJsonArray("Customer").get(0).getAsJsonObject();
        return customer.get("NpvrQuotaRemaining").getAsInt();
    }

    private static HttpURLConnection request(String method, String path) throws IOException {
        HttpURLConnection sso = (HttpURLConnection) new URL("https://auth.example/sso/LoginSTB?appid=android-other&smartcardid="
                + App.CARD + "&chipid=" + App.CHIP + "&secret=" + App.SECRET).openConnection();
        String session = json(sso).get("jsessionid").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL("https://mobile.tvprovider.example/traxis" + path + "?output=json").openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        return c;
    }

    private static JsonObject json(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
