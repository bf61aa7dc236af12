/*
 * Groups an alarm's message, data items and geolocations and turns them into XML fragments, an SMS
 * fragment or JSON arrays. Each list method loops over its list and joins or collects what each
 * item's own method returns: AlarmGeolocation for positions and the inner AlarmData for data. For
 * a null or empty list the string forms return "" but the JSON forms return null, so callers of
 * the JSON forms must check for null.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm {
    private long id;
    private String alarmMessage = "";
    private List<AlarmData> data = new LinkedList<>();
    private List<AlarmGeolocation> geoLocations = new LinkedList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public void setAlarmMessage(String alarmMessage) {
        this.alarmMessage = alarmMessage;
    }

    public List<AlarmData> getData() {
        return data;
    }

    public void setData(List<AlarmData> data) {
        this.data = data;
    }

    public List<AlarmGeolocation> getGeoLocations() {
        return geoLocations;
    }

    public void setGeoLocations(List<AlarmGeolocation> geoLocations) {
        this.geoLocations = geoLocations;
    }

    /**
     * Concatenates each geolocation's <Geo> element in list order, with no separator.
     */
    public String toGeoString() {
        if (geoLocations == null || geoLocations.size() == 0) return "";

        String geoStringToSend = "";
        for (AlarmGeolocation geo : geoLocations) {
            geoStringToSend += geo.toDoroXMLString();
        }

        return geoStringToSend;
    }

    /**
     * Only the first geolocation in the list goes into the SMS text; the rest are ignored.
     */
    public String toSmsMessage() {
        if (geoLocations == null || geoLocations.size() == 0) return "";

        return geoLocations.get(0).toSmsMessage();
    }

    public JSONArray toGeoJSONArray() throws JSONException {
        JSONArray geoArray = new JSONArray();
        // The array is built before this check but then discarded, so an empty list yields null
        // rather than an empty array.
        if (geoLocations == null || geoLocations.size() == 0) return null;

        for (AlarmGeolocation geo : geoLocations) {
            JSONObject geoJson = geo.toJSONObject();

            geoArray.put(geoJson);
        }
        return geoArray;
    }

    public String toAlarmDataString() {
        if (data == null || data.size() == 0) return "";

        String alarmDataStringToSend = "";
        // Items missing info or content return "" and so add nothing.
        for (AlarmData alData : data) {
            alarmDataStringToSend += alData.toDoroXMLString();
        }

        return alarmDataStringToSend;
    }

    public JSONArray toAlarmDataJSONArray() throws JSONException {
        JSONArray alarmDataArray = new JSONArray();
        if (data == null || data.size() == 0) return null;

        for (AlarmData alData : data) {
            JSONObject alDataJson = alData.toJSONObject();
            // AlarmData returns null when info or content is empty, so such items are skipped; if
            // every item is skipped the result is an empty array, not null.
            if (alDataJson != null) alarmDataArray.put(alDataJson);
        }
        return alarmDataArray;
    }

    /**
     * <Data Info="a">text<\Data>
     */
    public class AlarmData {
        private String info;
        private String content;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String toDoroXMLString() {
            if (Strings.isEmpty(info) || Strings.isEmpty(content)) return "";
            return String.format("<Data Info=\"%s\">%s<\\Data>", info, content);
        }

        /**
         * Returns null unless both info and content are non-empty, which toAlarmDataJSONArray
         * relies on to skip the item.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject alDataObj = new JSONObject();
            if (Strings.isEmpty(info) || Strings.isEmpty(content)) return null;
            alDataObj.put("info", Strings.isEmpty(info) ? "" : info);
            alDataObj.put("content", Strings.isEmpty(content) ? "" : content);

            return alDataObj;
        }
    }
}
