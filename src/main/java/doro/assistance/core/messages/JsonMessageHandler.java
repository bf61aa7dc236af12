/*
 * Converts DoroObjects to JSON text and dispatches incoming JSON on its "cmd" field. unpack turns
 * the string into a Gson JsonObject with ParserHelper and maps "cmd" to a DsipMessageType through
 * getMessageType. It then gives the same JsonObject to a new parser for that type. An unknown
 * command becomes JsonMessageException UNEXPECTED_MESSAGE_TYPE, and a missing "cmd" becomes
 * EXPECTED_FIELD_NULL.
 */
package doro.assistance.core.messages;

import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.parsers.JsonAckParser;
import doro.assistance.core.parsers.JsonBaseParser;
import doro.assistance.core.parsers.JsonGpsRequestParser;
import doro.assistance.core.parsers.JsonIpcParser;
import doro.assistance.core.parsers.JsonRtcParser;
import doro.assistance.core.parsers.JsonRuokParser;
import doro.assistance.core.util.ParserHelper;

import org.json.JSONException;

/***
 * JSON Messager handler
 */
public class JsonMessageHandler extends DaMessageHandler
{
	@Override
	public String pack(DoroObject object)
	{
		try
		{
			return object.toJsonString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A JSONException is printed and swallowed, so callers see a failed pack only as an
			// empty string.
			return "";
		}
	}

	@Override
	public DoroObject unpack(String data) throws DoroException
	{
		DoroObject object;
		JsonBaseParser parser;
		JsonObject jsonObject = ParserHelper.ParseToJsonObject(data);

		DsipMessageType type = this.getMessageType(jsonObject);
		// For example, {"cmd":"FOO"} maps to null and is rejected here.
		if (type == null)
			throw new JsonMessageException(JsonMessageException.JSON_ERROR.UNEXPECTED_MESSAGE_TYPE);

		switch (type)
		{
			case ACK: parser = new JsonAckParser(); break;
			case RUOK: parser = new JsonRuokParser(); break;
			case GPS_REQUEST: parser = new JsonGpsRequestParser(); break;
			case REMOTE_COMMAND: parser = new JsonIpcParser(); break;
			case RTC: parser = new JsonRtcParser(); break;

			// A type with no parser here fails the same way as an unknown command.
			default: throw new JsonMessageException(JsonMessageException.JSON_ERROR.UNEXPECTED_MESSAGE_TYPE);
		}

		object = parser.parse(jsonObject);

		return object;
	}

	/***
	 * Verifies the message type base on the "cmd" field.
	 * @param json The Json without any parsing
	 * @return The Dsip message type
	 */
	public DsipMessageType getMessageType(JsonObject json) throws JsonMessageException
	{
		try
		{
			// Gson's get returns null for an absent field, so getAsString throws
			// NullPointerException. That exception is mapped to EXPECTED_FIELD_NULL below. The
			// match is case-sensitive, so "ack" returns null.
			switch (json.get("cmd").getAsString())
			{
				case "ACK": return DsipMessageType.ACK;
				case "RUOK": return DsipMessageType.RUOK;
				case "GPSREQ": return DsipMessageType.GPS_REQUEST;
				case "IPC": return DsipMessageType.REMOTE_COMMAND;
				case "RTC": return DsipMessageType.RTC;

				default: return null;
			}
		}
		catch (NullPointerException e) { throw new JsonMessageException(JsonMessageException.JSON_ERROR.EXPECTED_FIELD_NULL); }
	}
}
