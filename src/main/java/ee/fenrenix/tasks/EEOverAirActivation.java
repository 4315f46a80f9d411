/*
 * Sends an account activation request and reports the result to the given callbacks on the UI
 * thread. The constructor formats the MAC address for the API. execute builds a POST with a
 * URL-encoded form holding the reference number, MAC and secret, sends it through withHttpClient,
 * and handleResponse turns status 200 into success with the response body and any other status
 * into error. An IOException while building the form or sending the request also ends in error.
 */
package ee.fenrenix.tasks;

import android.net.http.AndroidHttpClient;
import android.support.annotation.NonNull;
import android.util.Log;

import ee.fenrenix.activities.AuthenticationReferenceNumberBase;
import ee.fenrenix.utils.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * A background task to perform an attempt to activate account.
 */
public class EEOverAirActivation extends Task {

    String referenceNumber;
    String macAddress;
    String secret;
    AuthenticationReferenceNumberBase.Callbacks callbacks;

    public EEOverAirActivation(String referenceNumber, @NonNull String macAddress, String secret, AuthenticationReferenceNumberBase.Callbacks callbacks) {
        this.referenceNumber = referenceNumber;
        this.macAddress = StringUtil.formatMacForAPI(macAddress);
        this.secret = secret;
        this.callbacks = callbacks;
    }

    protected void execute() {
        try {
            final HttpPost post = createPost();
            initParameters(post);

            withHttpClient(new Consumer<AndroidHttpClient>() {
                @Override
                public void accept(AndroidHttpClient client) throws IOException {
                    HttpResponse response = client.execute(post);
                    handleResponse(response);
                }
            });
        } catch (IOException e) {
            // Also reached when initParameters fails, because UnsupportedEncodingException is an
            // IOException.
            onError();
            Log.w("Acme TV", "Failed to activate Acme TV Over Air", e);
        }
    }

    void handleResponse(HttpResponse response) throws IOException {
        // The body is read for every status but passed on only with 200; a 201 or a 403, for
        // example, both end in callbacks.error().
        final String body = httpUtil.toString(response);
        if (response.getStatusLine().getStatusCode() == 200) {
            onSuccess(body);
        } else {
            onError();
        }
    }

    public void onError() {
        // The callback runs through runInUIThread rather than on the calling thread.
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                callbacks.error();
            }
        });
    }

    public void onSuccess(final String body) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                callbacks.success(body);
            }
        });
    }

    /**
     * Create the HttpPost for sending parameters
     *
     * @return HttpPost
     */
    HttpPost createPost() {
        return new HttpPost("https://activation.example/api/ztve/activate");
    }

    /**
     * Initialize the parameters to be sent
     *
     * @throws UnsupportedEncodingException
     */
    void initParameters(HttpPost post) throws UnsupportedEncodingException {
        // Form fields: refid carries the reference number, smartcardid the formatted MAC, and
        // secret the secret.
        List<BasicNameValuePair> params = Arrays.asList(
                new BasicNameValuePair("refid", referenceNumber),
                new BasicNameValuePair("smartcardid", macAddress),
                new BasicNameValuePair("secret", secret)
        );
        post.setEntity(new UrlEncodedFormEntity(params));
    }
}
