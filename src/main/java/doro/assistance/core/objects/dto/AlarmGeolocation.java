/*
 * Holds one position fix and writes it as a <Geo> XML element, a JSON object or a slash-separated
 * SMS fragment. It can be filled from an Android Location or through setters. Time is kept as
 * epoch milliseconds in text, and each writer calls getTime to turn it into a UTC yyMMddHHmmss
 * string. Numbers in all three forms go through the same DecimalFormat pattern, giving at most six
 * decimals, no trailing zeros and a dot as the separator.
 */
package doro.assistance.core.objects.dto;

import android.location.Location;

import doro.assistance.core.util.Strings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmGeolocation {
    private long id;
    private double latitude;
    private double longitude;
    /**
     * Epoch milliseconds as text; getTime parses it with Long.parseLong, so any other non-null
     * text makes the writers throw NumberFormatException.
     */
    private String time;
    /**
     * Stays null when the Location extras lack "num_satellites"; that leaves Sat out of the XML
     * and SMS forms and writes "" in JSON.
     */
    private String satellite;
    private double altitude;
    private double direction;
    private double speed;

    public AlarmGeolocation() {
    }

    /**
     * A null location leaves every field at its default: zero numbers, and null time and
     * satellite.
     */
    public AlarmGeolocation(Location location) {
        if (location != null) {
            latitude    = location.getLatitude();
            longitude   = location.getLongitude();
            time        = String.valueOf((location.getTime()));
            if (location.getExtras() != null && location.getExtras().containsKey("num_satellites")) {
                satellite = String.valueOf(location.getExtras().getInt("num_satellites"));
            }
            altitude    = location.getAltitude();
            // Bearing and speed arrive as float and are widened to double.
            direction   = location.getBearing();
            speed       = location.getSpeed();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        // An unset time gives "", which every writer treats as absent.
        if (time == null) return "";

        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        // UTC is fixed so the result does not depend on the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(time));
        return format.format(calendar.getTime());
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSatellite() {
        return satellite;
    }

    public void setSatellite(String satellite) {
        this.satellite = satellite;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Builds the <Geo> element with Lat, Lon, Time, Sat, Alt, Dir and Spe; Time and Sat only when set.
     */
    public String toDoroXMLString() {
        StringBuilder geoLocString = new StringBuilder();
        String time = getTime();
        // ENGLISH symbols keep "." as the decimal separator in every locale. Example: 0.1234567
        // gives "0.123457" and 12.0 gives "12".
        DecimalFormat format = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));

        geoLocString.append(String.format("<Lat>%s<\\Lat>", format.format(latitude)));
        geoLocString.append(String.format("<Lon>%s<\\Lon>", format.format(longitude)));
        // Uses the formatted local time, which hides the field of the same name.
        geoLocString.append(Strings.isEmpty(time) ? "" : String.format("<Time>%s<\\Time>", time));
        geoLocString.append(Strings.isEmpty(satellite) ? "" : String.format("<Sat>%s<\\Sat>", this.satellite));
        geoLocString.append(String.format("<Alt>%s<\\Alt>", format.format(altitude)));
        geoLocString.append(String.format("<Dir>%s<\\Dir>", format.format(direction)));
        geoLocString.append(String.format("<Spe>%s<\\Spe>", format.format(speed)));

        // Lat, Lon, Alt, Dir and Spe are always written, so an instance that was never filled
        // still yields them with value 0.
        return String.format("<Geo>%s<\\Geo>", geoLocString.toString());
    }

    public JSONObject toJSONObject() throws JSONException {
        String time = getTime();
        JSONObject geoObj = new JSONObject();
        DecimalFormat format = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));
        geoObj.put("lat", format.format(latitude));
        geoObj.put("lon", format.format(longitude));
        // Unlike the XML form, time and sat are always present as keys, empty when unset, and
        // numbers are stored as formatted strings, not JSON numbers.
        geoObj.put("time", Strings.isEmpty(time) ? "" : time);
        geoObj.put("sat", Strings.isEmpty(satellite) ? "" : satellite);
        geoObj.put("alt", format.format(altitude));
        geoObj.put("dir", format.format(direction));
        geoObj.put("spe", format.format(speed));

        return geoObj;
    }

    /**
     * <Geo>lat/lon/alt/dir/spe/sat/time
     */
    public String toSmsMessage() {
        String time = getTime();
        DecimalFormat format = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));

        StringBuilder locString = new StringBuilder();
        locString.append("<Geo>");
        // String.valueOf of a double is never empty, so latitude through speed are always written
        // and only satellite and time can drop out; the fragment has no closing tag.
        locString.append(Strings.isEmpty(String.valueOf(latitude)) ? "" : String.valueOf(format.format(latitude)));
        locString.append(Strings.isEmpty(String.valueOf(longitude)) ? "" : "/" + format.format(longitude));
        locString.append(Strings.isEmpty(String.valueOf(altitude)) ? "" : "/" + format.format(altitude));
        locString.append(Strings.isEmpty(String.valueOf(direction)) ? "" : "/" + format.format(direction));
        locString.append(Strings.isEmpty(String.valueOf(speed)) ? "" : "/" + format.format(speed));
        locString.append(Strings.isEmpty(satellite) ? "" : "/" + satellite);
        // time here is the getTime result, "" when unset, so the last segment is left out rather
        // than written as "null".
        locString.append(Strings.isEmpty(String.valueOf(time)) ? "" : "/" + time);

        return locString.toString();
    }
}
