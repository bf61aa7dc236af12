/*
 * Subclasses each turn one Gson JsonObject into a DoroObject, reporting bad input as
 * JsonMessageException.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;

public abstract class JsonBaseParser {
	
	public abstract DoroObject parse(JsonObject reader) throws JsonMessageException;
}
