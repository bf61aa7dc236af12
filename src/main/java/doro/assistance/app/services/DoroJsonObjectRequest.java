/*
 * Volley JSON request that sends HTTP Basic authentication from a settable user name and password.
 * When Constant.SETTING_OBJECT is set, it also sends two device headers. Callers build it with
 * either constructor, then call setUserName and setPassword before queueing it, because getHeaders
 * reads both fields when Volley prepares the request.
 */
package doro.assistance.app.services;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.JsonObjectRequest;

import doro.assistance.app.utils.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoroJsonObjectRequest
        extends JsonObjectRequest {

    private static final String TAG = "DoroJsonObjectRequest";

    /**
     * Both credentials start as null; if they are never set, String.format turns them into the
     * text "null:null" before encoding.
     */
    private String userName;
    private String password;

    public DoroJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public DoroJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    /**
     * Basic authentication header plus the setting headers when available.
     */
    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Example: user "abc" and password "xyz" form "abc:xyz", which Base64 encodes without line
        // breaks to give "Basic YWJjOnh5eg==".
        String basicAuthValue = "Basic " + Base64.encodeToString(String.format("%s:%s", userName, password).getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", basicAuthValue);
        try {
            // Any NullPointerException from the getters is printed and swallowed. Headers already
            // added, including Authorization and possibly x-dsip-trx, are still returned.
            if (Constant.SETTING_OBJECT != null) {
                headers.put("x-dsip-trx", Constant.SETTING_OBJECT.getTrx());
                headers.put("x-dsip-imei", Constant.SETTING_OBJECT.getImei());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return headers;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
