/*
 * Holds PASS, ADDR, APN and action strings and renders the non-empty ones as a Doro XML fragment
 * inside an "<@rtc>" wrapper. The JSON form is "" and toXmlString returns null.
 */
package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class RtConnectionRequest implements DoroObject{

	private String PASS = "";
	private String ADDR = "";
	private String APN = "";
	private String action = "";
	public String getPASS() {
		return PASS;
	}
	public void setPASS(String pASS) {
		PASS = pASS;
	}
	/**
	 * Passes the stored lowercase name straight to valueOf. Before setAction runs the string is
	 * "", and valueOf throws IllegalArgumentException.
	 */
	public IpConnectionRequest.ConnectionRequestType getAction() {
		return IpConnectionRequest.ConnectionRequestType.valueOf(action);
	}
	public void setAction(IpConnectionRequest.ConnectionRequestType action) {
		this.action = action.name().toLowerCase();
	}
	public String getADDR() {
		return ADDR;
	}
	public void setADDR(String aDDR) {
		ADDR = aDDR;
	}
	public String getAPN() {
		return APN;
	}
	public void setAPN(String aPN) {
		APN = aPN;
	}
	@Override
	public String toDoroXmlString() {
		StringBuilder sb = new StringBuilder();
		// Closing tags are written with a backslash, as "<\pass>". With PASS "1234", ADDR and APN
		// empty and action stored as "x", the result is "<@rtc><pass>1234<\pass><x><\x><@\rtc>".
		sb.append(Strings.isEmpty(PASS)?"":String.format("<pass>%s<\\pass>", PASS))
		.append(Strings.isEmpty(ADDR)?"" :String.format("<addr>%s<\\addr>", ADDR))
		.append(Strings.isEmpty(APN)?"": String.format("<apn>%s<\\apn>", APN))
		.append(Strings.isEmpty(action)?"":String.format("<%s><\\%s>", action,action));
		return String.format("<@rtc>%s<@\\rtc>",sb.toString());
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
