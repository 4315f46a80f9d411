/*
 * Sends a reference number, card id and secret as a form-encoded POST and reports the outcome
 * through AuthenticationReferenceNumberBase.Callbacks. execute builds the post and runs it inside
 * withHttpClient, and handleResponse picks success or error by status. An IOException anywhere on
 * that path also ends in error. Both outcomes reach the callbacks through
 * application.runInUIThread, so application must be set before execute, and the constructor
 * arguments mean the task is run as an instance.
 */
package ee.fenrenix.tasks;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import ee.fenrenix.activities.AuthenticationReferenceNumberBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ZTVEActivation extends Task {

    String referenceNumber;
    String cardId;
    String secret;
    AuthenticationReferenceNumberBase.Callbacks callbacks;

    public ZTVEActivation(String referenceNumber, String cardId, String secret, AuthenticationReferenceNumberBase.Callbacks callbacks) {
        this.referenceNumber = referenceNumber;
        this.cardId = cardId;
        this.secret = secret;
        this.callbacks = callbacks;
    }

    @Override
    protected void execute() {
        final HttpPost post;
        try {
            post = createPost();
            initParameters(post);
            withHttpClient(new Consumer<AndroidHttpClient>() {
                @Override
                public void accept(AndroidHttpClient httpClient) throws IOException {
                    HttpResponse execute = httpClient.execute(post);
                    handleResponse(execute);
                }
            });
        } catch (IOException e) {
            onError();
            Log.w("Elisa Elamus", "Failed to activate ZTVE", e);
        }
    }

    void handleResponse(HttpResponse response) throws IOException {
        // The body is read before the status check, while withHttpClient still holds the client
        // open. A read failure goes to the IOException handler in execute.
        String result = httpUtil.toString(response);
        // Only 200 counts as success; every other status, 403 and 500 included, calls error, since
        // this path skips throwExceptionIfForbiddenOrMissing.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            onSuccess(result);
        } else {
            onError();
        }
    }

    public void onError() {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                callbacks.error();
            }
        });
    }

    public void onSuccess(final String result) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                callbacks.success(result);
            }
        });
    }

    HttpPost createPost() {
        return new HttpPost("https://mobile.tvprovider.example/api/ztve/activate");
    }

    void initParameters(HttpPost post) throws UnsupportedEncodingException {
        List<BasicNameValuePair> parameters = Arrays.asList(
                new BasicNameValuePair("refid", referenceNumber),
                new BasicNameValuePair("smartcardid", cardId),
                new BasicNameValuePair("secret", secret)
        );
        post.setEntity(new UrlEncodedFormEntity(parameters));
    }

}
