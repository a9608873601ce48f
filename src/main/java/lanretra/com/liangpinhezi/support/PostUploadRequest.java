/*
 * Sends one FormImage to the server as a multipart/form-data POST and passes the answer's text to
 * a listener. Volley calls getHeaders to add the bearer token of the given User and
 * getBodyContentType to declare the fixed boundary. getBody puts the image's JPEG bytes between
 * that boundary's opening and closing lines. parseNetworkResponse decodes the answer as UTF-8, and
 * deliverResponse hands it to the listener.
 */
package lanretra.com.liangpinhezi.support;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import lanretra.com.liangpinhezi.model.support.User;

/**
 * Multipart POST of one image with the user's bearer token; the response body is the result.
 */
public class PostUploadRequest extends Request<String> {
    /**
     * The boundary separates the parts of the body, so this string must not appear inside the JPEG
     * bytes written between the delimiters.
     */
    private static final String BOUNDARY = "----UploadImageBoundary";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final FormImage image;
    private final Response.Listener<String> listener;
    private final User user;

    public PostUploadRequest(String url, FormImage image, Response.Listener<String> listener,
                             Response.ErrorListener errorListener, User user) {
        super(Method.POST, url, errorListener);
        this.image = image;
        this.listener = listener;
        this.user = user;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // A null user throws here when Volley asks for the headers, so every caller must pass a
        // logged-in User.
        headers.put("Authorization", "Bearer " + user.token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + image.name + "\"; filename=\"" + image.fileName + "\"\r\n"
                    + "Content-Type: " + image.mime + "\r\n\r\n").getBytes(UTF8));
            bos.write(image.getValue());
            // The leading CRLF ends the image part, and the trailing "--" marks the closing
            // delimiter, which ends the whole body.
            bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The answer is decoded as UTF-8 whatever charset its headers declare, and the cache entry
        // is built from its headers.
        return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
