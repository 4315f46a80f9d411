/*
 * Base for background jobs: the runner sets application and data, then doExecute checks
 * shouldExecute and runs execute on the current thread at minimum priority. It also holds the
 * shared HTTP plumbing. createUri builds endpoint URLs with JSON output and the UI language.
 * executeHttpRequestReturnJsonElement sends with retries and backoff, while
 * executeMyWorldHttpRequestReturnJsonElement sends once with timeouts. Both turn 403, 404 and 500
 * into HttpErrorRequestException, and each request uses its own AndroidHttpClient, closed when the
 * call ends.
 */
package ee.fenrenix.tasks;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.tasks.multiscreen.EventCreateStreamSession;
import ee.fenrenix.utils.HttpUtil;
import ee.fenrenix.utils.IOUtil;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.Util;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class Task {
    /**
     * Set by TaskRunnerService before doExecute; code that reaches application assumes it is
     * non-null. taskId is set only by runMyWorldTaskImmediately.
     */
    public MainApplication application;
    public String data;
    public long taskId;

    public HttpUtil httpUtil = new HttpUtil();
    public Util util = new Util();
    public IOUtil io = new IOUtil();

    public void doExecute() {
        if (shouldExecute()) {
            startExecute();
        } else {
            Log.i("Elisa Elamus", "skipping task: " + getClass().getSimpleName());
        }
    }

    void startExecute() {
        // The lowered priority stays on whichever thread runs the task, including the
        // IntentService worker that runs later tasks.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        execute();
    }

    protected String createUri(String endPoint) {
        return "https://mobile.tvprovider.example/traxis" + endPoint + "?output=json" + "&language=" + language();
    }

    protected String language() {
        Locale locale = Preferences.preferences.getLocale();
        // With no locale chosen in Preferences, the language defaults to et.
        return locale == null ? "et" : locale.getLanguage();
    }

    /**
     * The client is closed in finally even when function throws, so the consumer must finish
     * reading the response inside accept.
     */
    protected void withHttpClient(Consumer<AndroidHttpClient> function) throws IOException {
        AndroidHttpClient httpClient = getHttpClient();
        try {
            function.accept(httpClient);
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    public JsonObject executeHttpRequest(HttpUriRequest request) {
        JsonElement e = executeHttpRequestReturnJsonElement(request);
        // A JSON null body becomes an empty object, while a non-object such as an array makes
        // getAsJsonObject throw.
        return e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
    }

        public JsonElement executeMyWorldHttpRequestReturnJsonElement(HttpUriRequest request) {
            Logger.d("MY_WORLD_TASK", "Class: " + this.getClass().getSimpleName() + "\n" +
                    "API_URL: " + request.getURI());
            AndroidHttpClient httpClient = null;
            try {
                httpClient = getHttpClient();
                HttpParams httpParams = httpClient.getParams();
                // Allows 20 s to connect and 10 s per socket read, and unlike the retrying variant
                // it tries only once.
                HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClientParams.setRedirecting(httpClient.getParams(), true);
                modifyRequestToAcceptGzipResponse(request);
                HttpResponse response = httpClient.execute(request);
                throwExceptionIfForbiddenOrMissing(response);

                if (!isValidResponse(response)) {
                    // Any other status, such as 503, and any IOException both yield null, so
                    // callers must handle null.
                    return null;
                }

                return httpUtil.toJsonElement(response);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }
    }

    public JsonElement executeHttpRequestReturnJsonElement(HttpUriRequest request) {
        int attempts = 1;
        while (true) {
            Logger.d("TASK", "Class: " + this.getClass().getSimpleName() + "\n" +
                             "API_URL: " + request.getURI());
            AndroidHttpClient httpClient = null;
            try {
                httpClient = getHttpClient();
                HttpClientParams.setRedirecting(httpClient.getParams(), true);
                modifyRequestToAcceptGzipResponse(request);
                HttpResponse response = httpClient.execute(request);
                // HttpErrorRequestException is a RuntimeException, so it escapes the IOException
                // catch and ends the loop after finally closes the client.
                throwExceptionIfForbiddenOrMissing(response);

                // an invalid response is retried like a failed request
                if (isValidResponse(response)) {
                    return httpUtil.toJsonElement(response);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }

            // Only EventCreateStreamSession is capped: its first and second failures wait 1 s and
            // 4 s, and the third throws. Every other task retries until it gets a valid response
            // or an error status.
            if (this instanceof EventCreateStreamSession) {
                if (attempts > 2) {
                    throw new IllegalStateException("Unable to connect to " + request.getURI());
                }
            }
            waitBeforeRetry(getWaitTimeInMillis(attempts));
            attempts++;
        }
    }

    protected boolean shouldExecute() {
        return true;
    }

    public void modifyRequestToAcceptGzipResponse(HttpUriRequest request) {
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
    }

    public AndroidHttpClient getHttpClient() {
        return AndroidHttpClient.newInstance("Android");
    }

    void throwExceptionIfForbiddenOrMissing(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_FORBIDDEN
                || statusCode == HttpStatus.SC_NOT_FOUND
                || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR
                ) {
            throw new HttpErrorRequestException(response);
        }
    }

    /**
     * Carries the status code and the body text, or Error when the body cannot be read. getMessage
     * reports only the code.
     */
    public static class HttpErrorRequestException extends RuntimeException {
        int errorCode;
        public String body;

        HttpErrorRequestException(HttpResponse response) {
            errorCode = response.getStatusLine().getStatusCode();
            body = getResponseBody(response);
        }

        private String getResponseBody(HttpResponse response) {
            String body = "Error";
            try {
                body = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                // no-op
            }
            return body;
        }

        @Override
        public String getMessage() {
            return "Http error: " + errorCode;
        }
    }

    protected abstract void execute();

    boolean isValidResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode == HttpStatus.SC_OK
                // valid server response, content parsing will be needed
                || statusCode == HttpStatus.SC_BAD_REQUEST
                ;
    }

    void waitBeforeRetry(int time) {
        try {
            Log.w("Elisa Elamus", getClass().getSimpleName() + ". HTTP request failed. Waiting " + time + " ms before retrying");
            // An interrupt cuts the wait short, and the caller's loop goes straight to the next
            // try.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            //sure, retry then
        }
    }

    int getWaitTimeInMillis(int attempts) {
        // Seconds grow as the square of the attempt count, capped at 3600. Attempt 1 waits 1000
        // ms, 2 waits 4000 ms and 3 waits 9000 ms, and from attempt 60 on each wait is one hour.
        int exp = (int) Math.min(Math.pow(attempts, 2), 3600);
        return exp * 1000;
    }

}
