/*
 * Builds a Volley POST whose body is a multipart/form-data stream of the files registered through
 * addFile. Each part is named by its key and framed by a boundary chosen at random for each
 * instance. Callers set the credentials and add files before the request is queued. Volley then
 * reads getHeaders, getBodyContentType and getBody to send it, and parseResponse and
 * deliverResponse pass the raw text to the listener. The Content-Type header and every delimiter
 * in the body use the one boundary field, so the two always match.
 */
package doro.assistance.app.services;

import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import doro.assistance.app.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST that uploads files as multipart/form-data with Basic credentials, plus device headers when
 * settings are loaded. The response text is handed to the listener as it is.
 */
public class MultiPartRequest
        extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> listener;
    /**
     * Random for each instance, so it is unlikely to appear inside file contents. The leading
     * dashes are part of the boundary value itself, and each delimiter adds two more.
     */
    private final String boundary = "----" + UUID.randomUUID().toString();
    // Part name -> file path, sent in the order added.
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    private String userName;
    private String password;

    public MultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void addFile(String partName, String filePath) {
        files.put(partName, filePath);
    }

    /**
     * Basic authentication header plus the setting headers when available, as in
     * DoroJsonObjectRequest.
     */
    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Encodes "user:password" with NO_WRAP so no line break gets into the header value. If a
        // setter was never called, String.format writes "null" for that side.
        String basicAuthValue = "Basic " + Base64.encodeToString(String.format("%s:%s", userName, password).getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", basicAuthValue);
        try {
            if (Constant.SETTING_OBJECT != null) {
                headers.put("x-dsip-trx", Constant.SETTING_OBJECT.getTrx());
                headers.put("x-dsip-imei", Constant.SETTING_OBJECT.getImei());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * One file part per added file, then the closing boundary. A file that cannot be read fails
     * the request.
     */
    @Override
    public byte[] getBody() throws VolleyError {
        Charset utf8 = Charset.forName("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> part : files.entrySet()) {
                File file = new File(part.getValue());
                // Guesses the MIME type from the file name's extension, for example image/jpeg for
                // photo.jpg. An extension it does not know falls back to the generic binary type.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                // Part header: the delimiter line, then the disposition with the part name and the
                // bare file name without directories, then the content type, then an empty line
                // before the bytes.
                body.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + contentType + LINE_END
                        + LINE_END).getBytes(utf8));
                // Copies the file in 4 KB chunks into the in-memory body, so memory use grows with
                // the total file size. The finally block closes the stream even when a read fails.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the part's data so the next delimiter starts on its own line.
                body.write(LINE_END.getBytes(utf8));
            }
            // The closing delimiter has two trailing dashes. With no files added, the body is only
            // this line.
            body.write(("--" + boundary + "--" + LINE_END).getBytes(utf8));
        } catch (IOException e) {
            // Any IOException, including a missing file reported by FileInputStream, becomes a
            // VolleyError, so the request fails rather than sending a partial body.
            throw new VolleyError("Cannot read upload file: " + e.getMessage(), e);
        }
        return body.toByteArray();
    }

    @Override
    protected String parseResponse(String responseText) {
        return responseText;
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
