// Stand-in for Volley's Request (the library is not served by the registries here): only what the app and this RequestQueue use.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request run by {@link RequestQueue}: url, method, headers, body and how the response
 * text becomes a result for the listener.
 */
public abstract class Request<T> {

    /**
     * The HTTP methods the app uses.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 0, 1.0F);
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Accepted for the callers; the queue here keeps no cache, so every request reaches the
     * server whatever is set.
     */
    public void setShouldCache(boolean shouldCache) {
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * Bytes sent as the body of a POST, or null for none.
     */
    public byte[] getBody() throws VolleyError {
        return null;
    }

    /**
     * Null here, where Volley's Request defaults to form-urlencoded with UTF-8.
     */
    public String getBodyContentType() {
        return null;
    }

    /**
     * Turns the response text into the result handed to {@link #deliverResponse}.
     */
    protected abstract T parseResponse(String responseText) throws VolleyError;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
