/*
 * Builds a Ruok object from the "pass" string alone; other members are ignored, and a missing
 * "pass" throws a NullPointerException.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.Ruok;

public class JsonRuokParser extends JsonBaseParser {

	@Override
	public DoroObject parse(JsonObject jsonObject) throws JsonMessageException {
		Ruok rk = new Ruok();
		rk.setPass(jsonObject.get("pass").getAsString());
		return rk;
	}
}
