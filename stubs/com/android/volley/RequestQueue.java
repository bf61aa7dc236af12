// Stand-in for Volley's RequestQueue (the library is not served by the registries here): runs each request with HttpURLConnection on a worker thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Performs each added request on a worker thread and delivers the result or the error on the main
 * looper. No cache and no retries; cancelled requests deliver nothing.
 */
public class RequestQueue {

    /**
     * The queue keeps no cache, so clearing it has nothing to drop.
     */
    public static class Cache {
        /**
         * Empties nothing, unlike Volley, where clear() on a disk cache deletes the stored
         * responses.
         */
        public void clear() {
        }
    }

    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Cache cache = new Cache();
    // Idle workers end after a minute; daemon threads do not keep a process alive.
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RequestQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Each request goes straight to the network on the executor, whereas Volley first serves a
     * cached response when the request allows caching.
     */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /**
     * Cancels every queued or running request whose tag equals the given one.
     */
    public void cancelAll(Object tag) {
        synchronized (currentRequests) {
            for (Request<?> request : new ArrayList<Request<?>>(currentRequests)) {
                // A null tag cancels nothing here, unlike Volley, which throws
                // IllegalArgumentException.
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    public Cache getCache() {
        return cache;
    }

    private <T> void perform(final Request<T> request) {
        T result = null;
        VolleyError error = null;
        if (!request.isCanceled()) {
            try {
                result = request.parseResponse(execute(request));
            } catch (VolleyError e) {
                error = e;
            }
        }
        final T finalResult = result;
        final VolleyError finalError = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (currentRequests) {
                    currentRequests.remove(request);
                }
                if (request.isCanceled()) {
                    return;
                }
                if (finalError != null) {
                    request.deliverError(finalError);
                } else {
                    request.deliverResponse(finalResult);
                }
            }
        });
    }

    /**
     * Sends the request and returns the response body as UTF-8 text.
     */
    private String execute(Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                // Every status of 400 or more becomes a plain VolleyError with no retry, where
                // Volley raises status-specific subclasses such as AuthFailureError and retries
                // under the request's policy.
                throw new VolleyError("HTTP " + status + " for " + request.getUrl());
            }
            return readAll(connection.getInputStream());
        } catch (SocketTimeoutException e) {
            throw new TimeoutError("Timed out: " + request.getUrl(), e);
        } catch (IOException e) {
            throw new VolleyError(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
