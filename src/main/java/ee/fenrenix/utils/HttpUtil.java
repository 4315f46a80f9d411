/*
 * Turns Apache HTTP responses into text or Gson JSON. toJson goes through toJsonElement, which
 * reads the gzip-aware entity stream as UTF-8 and parses it, while toString reads the raw entity
 * bytes without unzipping them.
 */
package ee.fenrenix.utils;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class HttpUtil {

    public String toString(HttpResponse response) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        response.getEntity().writeTo(output);
        return output.toString("utf-8");
    }

    public JsonObject toJson(HttpResponse response) throws IOException {
        JsonElement jsonElement = toJsonElement(response);
        // A body that parses to JSON null becomes an empty object; any non-object top-level value
        // makes getAsJsonObject throw.
        return jsonElement.isJsonNull() ? new JsonObject() : jsonElement.getAsJsonObject();
    }

    public JsonElement toJsonElement(HttpResponse response) throws IOException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(getUnzippedContent(response), "utf-8");
            return new JsonParser().parse(reader);
        } catch (EOFException e) {
            Log.i("Elisa Elamus", "Failed to ungzip content. Possible Apache mod_deflate bug that returns invalid empty body instead of gzipped 'empty body'");
            return new JsonObject();
        } finally {
            // The reader is null only if opening the content or building the reader failed, in
            // which case there is nothing to close.
            if (reader != null) {
                reader.close();
            }
        }
    }

    public InputStream getUnzippedContent(HttpResponse response) throws IOException {
        return AndroidHttpClient.getUngzippedContent(response.getEntity());
    }
}
