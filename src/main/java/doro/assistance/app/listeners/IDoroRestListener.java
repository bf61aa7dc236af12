/*
 * Result callbacks for a REST request: a JSON response with status code and message, a Volley
 * error, or an integer error type. The first and last also carry an AlarmMessage.
 */
package doro.assistance.app.listeners;

import com.android.volley.error.VolleyError;

import doro.assistance.core.objects.dto.AlarmMessage;

import org.json.JSONObject;

public interface IDoroRestListener {
	void onResponse(JSONObject response, int statusCode, String message, AlarmMessage alarmMessage);

	void onVolleyError(VolleyError volleyError);

	void onError(int errorType, AlarmMessage alarmMessage);
}
