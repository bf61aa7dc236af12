/*
 * Builds a GpsRequest holding only the "pass" string; a missing "pass" member makes getAsString
 * fail with a NullPointerException.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.GpsRequest;

public class JsonGpsRequestParser extends JsonBaseParser {

	public JsonGpsRequestParser() {

	}

	@Override
	public DoroObject parse(JsonObject jsonObject) throws JsonMessageException {
		GpsRequest gr = new GpsRequest();
		gr.setPass(jsonObject.get("pass").getAsString());
		return gr;
	}
}
