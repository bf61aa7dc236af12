/*
 * Singleton that owns one Volley request queue and sends the app's REST calls: token registration,
 * remote configuration fetch and acknowledgement, alarms, service requests, status checks, and
 * multipart uploads of logs and images. Each public method builds a JSON body or multipart form,
 * gets a request from getRequest or getRequestRead or configures a MultiPartRequest directly, and
 * adds it only if the queue exists. Every request authenticates with the device IMEI as user name
 * and a password derived from it, both computed once in the constructor. Results return through
 * IDoroRestListener with an integer http type, a URL and the AlarmMessage passed in.
 */
package doro.assistance.app.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;

import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.util.CoreConstant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoroRestHandler {

    private static final String TAG = DoroRestHandler.class.getSimpleName();

    /**
     * Created lazily by getInstance. Later calls ignore their context argument and return the
     * first instance, which keeps the first context it was given.
     */
    private static DoroRestHandler INSTANCE;

    private Context context;
    private RequestQueue requestQueue;
    private String password;
    private String imei;

    public static DoroRestHandler getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DoroRestHandler(context);
        }
        return INSTANCE;
    }

    private DoroRestHandler(Context context) {
        this.context = context;
        // An OutOfMemoryError while creating the queue is printed and swallowed, leaving
        // requestQueue null. Every send method then skips adding its request, and no listener
        // callback fires.
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            } else {
                requestQueue.getCache().clear();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // IMEI and password are fixed for the life of the singleton and are reused as the Basic
        // credentials on every request.
        imei = CommonUtils.getIMEI(context);
        password = CommonUtils.generatePASS(imei);
    }

    /**
     * register GCM token.
     */
    public void registerTokenGCM(String url, String token, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // A JSONException here is rethrown unchecked, whereas postServiceRequestData only
            // prints it and still sends.
            jsonRequest.put("RegistrationToken", token);
            jsonRequest.put("IMEI", imei);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The literal 107 is passed through unchanged as the http type the listener receives for
        // this call.
        DoroJsonObjectRequest jsonObjectRequest = getRequest(107, Request.Method.POST, String.format("%s/RegistrationToken", url), jsonRequest,
                "TAG_REGISTER_TOKEN_GCM", listener, alarmMessage);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Get a base config test from WEB service.
     */
    public void getDefaultRemoteConfiguration(final String url, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        // With base url "base", the GET goes to base/config/remote/requestdefaulttemplate, while
        // listener.onResponse receives just "base" as its url argument.
        DoroJsonObjectRequest jsonObjectRequest = getRequestRead(CoreConstant.HTTP_TYPE.DEFAULT_REMOTE_CONFIGURATION, Request.Method.GET,
                String.format("%s/config/remote/requestdefaulttemplate", url), url, null,
                "TAG_DEFAULT_REMOTE_CONFIGURATION", listener, alarmMessage);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Get a config test from WEB service.
     */
    public void getRemoteConfiguration(final String url, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        // Same pattern as the default template fetch, but the path is /config/remote/requests and
        // the http type is REMOTE_CONFIGURATION.
        DoroJsonObjectRequest jsonObjectRequest = getRequestRead(CoreConstant.HTTP_TYPE.REMOTE_CONFIGURATION, Request.Method.GET,
                String.format("%s/config/remote/requests", url), url, null,
                "TAG_REMOTE_CONFIGURATION", listener, alarmMessage);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Post result after read config getting from server.
     */
    public void postRemoteConfiguration(String url, final IDoroRestListener listener, String id, JSONObject jsonRequest) {
        // The id becomes the last path segment; for example, id "42" gives
        // url/config/remote/ack/42. No AlarmMessage is attached, so the listener receives null for
        // it.
        DoroJsonObjectRequest jsonObjectRequest = getRequest(CoreConstant.HTTP_TYPE.REMOTE_CONFIGURATION_ACK, Request.Method.POST,
                String.format("%s/config/remote/ack/%s", url, id), jsonRequest,
                "TAG_REMOTE_READ_CONFIGURATON", listener, null);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Upload event log file.
     */
    public void postEventLog(final int httpType, final String url, String logFile, HashMap<String, String> params, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        // Bypasses getRequest: the server reply arrives as a String and is parsed here. A body
        // that is not a JSON object goes to onError instead of onResponse. This path does not
        // touch Constant.IS_SENDING_ALARM, call onVolleyError, or cancel other requests by tag.
        MultiPartRequest multipartRequest = new MultiPartRequest(String.format("%s/productlog", url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (listener != null) {
                        listener.onResponse(jsonObject, httpType, String.format("%s/productlog", url), alarmMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(httpType, alarmMessage);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(httpType, alarmMessage);
                }
            }
        });

        // The log file path is attached under the multipart field name "log".
        multipartRequest.addFile("log", logFile);
        multipartRequest.setTag("TAG_POST_EVENT_LOG");
        multipartRequest.setUserName(imei);
        multipartRequest.setPassword(password);
        // 10 s timeout with zero retries. The backoff multiplier only scales the timeout between
        // retries, so the 0.0 value has no effect.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        if (requestQueue != null) {
            requestQueue.add(multipartRequest);
        }
    }

    /**
     * Send an alarm to the service.
     */
    public void postSendingAlarm(String url, AlarmMessage alarmMessage, final IDoroRestListener listener) {
        // If alarmMessage is null, toJsonString throws, or its output is not a JSON object, the
        // error is printed and jsonRequest stays null. The POST is still queued, just without a
        // JSON body.
        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject(alarmMessage.toJsonString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DoroJsonObjectRequest jsonObjectRequest = getRequest(CoreConstant.HTTP_TYPE.SENDING_ALARM, Request.Method.POST, String.format("%s/alarm", url), jsonRequest,
                "TAG_SENDING_ALARM", listener, alarmMessage);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * GET with no body. The listener receives http type 0, the full checkStatus URL and a null
     * AlarmMessage.
     */
    public void getCheckStatus(String url, final IDoroRestListener listener) {
        Log.d(TAG, "Checking registration status via URL " + url);
        DoroJsonObjectRequest jsonObjectRequest = getRequest(0, Request.Method.GET, String.format("%s/serviceRequest/checkStatus", url), null,
                "TAG_CHECK_STATUS", listener, null);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Send Service Request Data.
     */
    public void postServiceRequestData(String url, String firstName, String lastName,
                                       String phone, String email, String address,
                                       final IDoroRestListener listener) {
        // JSONObject.put with a null value removes the key, so any null field is simply left out
        // of the body.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("FirstName", firstName);
            jsonRequest.put("LastName", lastName);
            jsonRequest.put("Phone", phone);
            jsonRequest.put("Email", email);
            jsonRequest.put("Address", address);
            jsonRequest.put("IMEI", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DoroJsonObjectRequest jsonObjectRequest = getRequest(0, Request.Method.POST, String.format("%s/serviceRequest", url), jsonRequest,
                "TAG_SERVICE_REQUEST", listener, null);
        if (requestQueue != null) {
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Upload Service Request image.
     */
    public void postServiceRequestImage(String url, String requestId, String imgPath, final IDoroRestListener listener) {

        // Both success and failure report http type 0, an empty url and a null AlarmMessage, so
        // the listener cannot tell this reply apart from others by those arguments.
        MultiPartRequest multipartRequest = new MultiPartRequest(String.format("%s/serviceRequest/%s/uploadImage", url, requestId), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (listener != null) {
                        listener.onResponse(jsonObject, 0, "", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(0, null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(0, null);
                }
            }
        });

        // The image path is attached under the multipart field name "image".
        multipartRequest.addFile("image", imgPath);
        multipartRequest.setTag("TAG_SERVICE_REQUEST_IAMGE");
        multipartRequest.setUserName(imei);
        multipartRequest.setPassword(password);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        if (requestQueue != null) {
            requestQueue.add(multipartRequest);
        }
    }

    /**
     * Build common request with payload.
     */
    private DoroJsonObjectRequest getRequest(final int httpType, int method, final String url, JSONObject jsonRequest,
                                             final String tagRequest, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        // Success and error callbacks both call listener only when it is non-null, then cancel any
        // still-queued requests with the same tag. A cancelled request delivers no callback, so
        // only the first reply for a tag reaches the listener.
        DoroJsonObjectRequest jsonObjectRequest = new DoroJsonObjectRequest(method, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The check runs on the compact toString text, so a "type" of "r" or "s"
                        // anywhere, even in a nested object, keeps Constant.IS_SENDING_ALARM as it
                        // is. For example, {"type":"x"} or a reply with no "type" key clears the
                        // flag.
                        if (!jsonObject.toString().contains("\"type\":\"r\"") && !jsonObject.toString().contains("\"type\":\"s\"")) {
                            Constant.IS_SENDING_ALARM = false;
                        }
                        if (listener != null) {
                            listener.onResponse(jsonObject, httpType, url, alarmMessage);
                        }
                        if (requestQueue != null)
                            requestQueue.cancelAll(tagRequest);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure clears the sending-alarm flag and then calls onError before
                // onVolleyError.
                Constant.IS_SENDING_ALARM = false;
                if (listener != null) {
                    listener.onError(httpType, alarmMessage);
                    listener.onVolleyError(error);
                }

                if (requestQueue != null)
                    requestQueue.cancelAll(tagRequest);
            }
        });
        jsonObjectRequest.setTag(tagRequest);
        jsonObjectRequest.setUserName(imei);
        jsonObjectRequest.setPassword(password);
        // Responses are never cached, and each request gets a 10 s timeout with zero retries. The
        // 1.0 multiplier never applies because nothing is retried.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        return jsonObjectRequest;
    }

    /**
     * Build common read request; the listener receives addr instead of the request url.
     */
    private DoroJsonObjectRequest getRequestRead(final int httpType, int method, String url, final String addr, JSONObject jsonRequest,
                                                 final String tagRequest, final IDoroRestListener listener, final AlarmMessage alarmMessage) {
        // Unlike getRequest, this neither reads nor clears Constant.IS_SENDING_ALARM, and on error
        // it calls only onError, not onVolleyError.
        DoroJsonObjectRequest jsonObjectRequest = new DoroJsonObjectRequest(method, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onResponse(jsonObject, httpType, addr, alarmMessage);
                        }

                        if (requestQueue != null)
                            requestQueue.cancelAll(tagRequest);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(httpType, alarmMessage);
                }
                if (requestQueue != null)
                    requestQueue.cancelAll(tagRequest);
            }
        });
        jsonObjectRequest.setTag(tagRequest);
        jsonObjectRequest.setUserName(imei);
        jsonObjectRequest.setPassword(password);
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        return jsonObjectRequest;
    }

    /**
     * May return null if queue creation failed in the constructor, so callers must check before
     * using it.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
