/*
 * Wraps a single pass value in RUOK tags for the Doro XML form. The JSON form is "" and
 * toXmlString returns null.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class Ruok implements DoroObject {

	private String pass;

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	@Override
	public String toDoroXmlString() {
		// An empty pass yields "" rather than an empty wrapper. Pass "42" gives
		// "<@RUOK><PASS>42<\PASS><@\RUOK>".
		if(Strings.isEmpty(pass)) return "";
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<PASS>%s<\\PASS>", pass));
		return String.format("<@RUOK>%s<@\\RUOK>",sb.toString());
	}

	@Override
	public String toJsonString() throws JSONException {
		return "";
	}

	@Override
	public String toXmlString() {
		return null;
		
	}
}
