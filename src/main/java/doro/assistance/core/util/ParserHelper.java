/*
 * Parses a JSON string with Gson and returns it as a JsonObject. Failures become a
 * JsonMessageException whose error kind separates null input from malformed text.
 */
package doro.assistance.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.exceptions.JsonMessageException.JSON_ERROR;

public class ParserHelper {
	public static JsonObject ParseToJsonObject(String jsonData) throws JsonMessageException{
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement element = jsonParser.parse(jsonData);
			// A valid array or primitive makes getAsJsonObject throw IllegalStateException, which
			// the last catch reports using that exception's message.
			JsonObject jsonObj = element.getAsJsonObject();
			if (jsonObj.isJsonObject()) {
				return jsonObj;
			} else {
				throw new JsonMessageException(JSON_ERROR.UNEXPECTED_JSON_TYPE);
			}
		} catch (NullPointerException npe) {
			throw new JsonMessageException(JSON_ERROR.EXPECTED_FIELD_NULL);
			
		} catch (JsonSyntaxException jse) {
			throw new JsonMessageException(JSON_ERROR.NOT_JSON_TYPE);
			
		}catch (Exception e) {
			throw new JsonMessageException(e.getMessage());
			
		}
	}
}
