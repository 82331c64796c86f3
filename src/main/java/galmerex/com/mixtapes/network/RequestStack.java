/*
 * Sends Volley requests the way HurlStack does, but merges the ApiSession headers into each one
 * and sends DELETE itself so that its body goes out too. Every method other than DELETE is passed
 * to HurlStack with the merged headers. For DELETE it opens the connection, writes the headers and
 * any body, and turns the reply into an Apache HttpResponse for Volley to parse.
 */
package galmerex.com.mixtapes.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley's HurlStack, plus the ApiSession headers on every request and the body of a DELETE
 * (HurlStack sends a body with POST, PUT and PATCH only; the favourites delete carries its rows).
 */
public class RequestStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // ApiSession hands out a copy, so the putAll below never changes the shared session map.
        Map<String, String> headers = ApiSession.getHeaders();
        // Volley's additional headers go in last, so they win over a session header with the same
        // name.
        headers.putAll(additionalHeaders);
        if (request.getMethod() != Request.Method.DELETE) {
            return super.performRequest(request, headers);
        }

        // createConnection is HurlStack's own hook, so the connection is opened the same way as
        // for the other methods.
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Order of precedence: the request's own headers first, then the session and additional
        // headers, which replace any with the same name.
        Map<String, String> allHeaders = new HashMap<>(request.getHeaders());
        allHeaders.putAll(headers);
        for (Map.Entry<String, String> header : allHeaders.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        connection.setRequestMethod("DELETE");
        byte[] body = request.getBody();
        // A null body writes nothing and sends no Content-Type; setDoOutput is only turned on when
        // there is something to write.
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }

        int code = connection.getResponseCode();
        // HttpURLConnection gives -1 when the reply isn't valid HTTP, so there is no status to
        // report.
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        // 204 and 304 replies carry no body, so the response is left without an entity.
        if (code != HttpURLConnection.HTTP_NO_CONTENT && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            BasicHttpEntity entity = new BasicHttpEntity();
            InputStream in;
            // getInputStream throws on an error status such as 404; the error stream is used then,
            // so Volley still gets the error body.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            entity.setContent(in);
            entity.setContentLength(connection.getContentLength());
            entity.setContentEncoding(connection.getContentEncoding());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
        }
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line, which is not a header; for the rest only the
            // first value of each header is kept.
            if (field.getKey() != null) {
                response.addHeader(new BasicHeader(field.getKey(), field.getValue().get(0)));
            }
        }
        return response;
    }
}
