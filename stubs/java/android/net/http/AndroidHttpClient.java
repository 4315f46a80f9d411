// Stand-in for the platform's legacy android.net.http.AndroidHttpClient, absent from android-all:
// runs each request over java.net.HttpURLConnection and answers with an org.apache.http response.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
    private final HttpParams params = new BasicHttpParams();
    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Redirects are off and both timeouts are 60 s until the caller changes the params. */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient(userAgent);
        HttpConnectionParams.setConnectionTimeout(client.params, 60000);
        HttpConnectionParams.setSoTimeout(client.params, 60000);
        HttpClientParams.setRedirecting(client.params, false);
        return client;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
        conn.setRequestMethod(request.getMethod());
        // Of the params, only the two timeouts and the redirect flag are read here, while the
        // platform client applies its other HttpParams as well.
        conn.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params));
        conn.setReadTimeout(HttpConnectionParams.getSoTimeout(params));
        conn.setInstanceFollowRedirects(HttpClientParams.isRedirecting(params));
        // The user agent comes from the field, but the platform stores it in the params, so
        // changing it there later takes effect on the platform and has none in this stub.
        conn.setRequestProperty("User-Agent", userAgent);
        for (Header h : request.getAllHeaders()) {
            conn.addRequestProperty(h.getName(), h.getValue());
        }
        HttpEntity body = request instanceof HttpEntityEnclosingRequest
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
        if (body != null) {
            // Request headers win over the entity's own type, as in the Apache client.
            if (body.getContentType() != null && !request.containsHeader("Content-Type")) {
                conn.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            if (body.getContentEncoding() != null && !request.containsHeader("Content-Encoding")) {
                conn.setRequestProperty("Content-Encoding", body.getContentEncoding().getValue());
            }
            // The JDK's HttpURLConnection accepts an output body on DELETE as well as POST/PUT.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out);
            }
        }
        int code = conn.getResponseCode();
        // The version is always HTTP/1.1 here, while the platform client reports the one in the
        // server's status line.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
                code, conn.getResponseMessage() == null ? "" : conn.getResponseMessage()));
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    response.addHeader(e.getKey(), v);
                }
            }
        }
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        byte[] bytes = new byte[0];
        if (in != null) {
            try (InputStream s = in) {
                bytes = s.readAllBytes();
            }
        }
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        entity.setContentType(conn.getContentType());
        entity.setContentEncoding(conn.getContentEncoding());
        response.setEntity(entity);
        return response;
    }

    /** Each response is read in full inside execute, so nothing stays open here. */
    public void close() {
    }

    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (in != null && encoding != null && encoding.getValue().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
