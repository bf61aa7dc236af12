/*
 * Maps a JSON object with "pass", "addr" and "action" strings onto an IpConnectionRequest,
 * translating the action code through getConnectionRequestType.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.IpConnectionRequest;

public class JsonIpcParser extends JsonBaseParser{

	public JsonIpcParser() {}

	@Override
	public DoroObject parse(JsonObject reader) throws JsonMessageException {
		IpConnectionRequest ipConnReq = new IpConnectionRequest();
		ipConnReq.setPASS(reader.get("pass").getAsString());
		ipConnReq.setADDR(reader.get("addr").getAsString());
		ipConnReq.setAction(getConnectionRequestType(reader.get("action").getAsString()));
		return ipConnReq;
	}
	
	private IpConnectionRequest.ConnectionRequestType getConnectionRequestType(String ct) throws JsonMessageException
	{
		// Matching is exact and case-sensitive: "T" maps to t, but "t" or "act" falls to the
		// default and raises UNEXPECTED_ACTION_TYPE; a missing "action" member fails earlier, at
		// getAsString.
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
