/*
 * Fills an RtConnectionRequest from "pass", "addr" and "action" with the same action mapping as
 * the IP connection parser; the action still uses IpConnectionRequest's ConnectionRequestType
 * enum.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.IpConnectionRequest;
import doro.assistance.core.objects.dto.RtConnectionRequest;

public class JsonRtcParser extends JsonBaseParser{

	public JsonRtcParser() {}

	@Override
	public DoroObject parse(JsonObject reader) throws JsonMessageException {
		RtConnectionRequest rtConnReq = new RtConnectionRequest();
		rtConnReq.setPASS(reader.get("pass").getAsString());
		rtConnReq.setADDR(reader.get("addr").getAsString());
		rtConnReq.setAction(getConnectionRequestType(reader.get("action").getAsString()));
		return rtConnReq;
	}
	
	private IpConnectionRequest.ConnectionRequestType getConnectionRequestType(String ct) throws JsonMessageException
	{
		// Accepts only the exact upper-case codes J, T, F, U and ACT; anything else, such as "j"
		// or "Act", raises UNEXPECTED_ACTION_TYPE as a JsonMessageException.
		switch(ct)
		{
			case "J":return IpConnectionRequest.ConnectionRequestType.j;
			case "T":return IpConnectionRequest.ConnectionRequestType.t;
			case "F":return IpConnectionRequest.ConnectionRequestType.f;
			case "U":return IpConnectionRequest.ConnectionRequestType.u;
			case "ACT":return IpConnectionRequest.ConnectionRequestType.act;
			default:throw new JsonMessageException(JsonMessageException.JSON_ERROR.UNEXPECTED_ACTION_TYPE);
		
		}		
	}
}
