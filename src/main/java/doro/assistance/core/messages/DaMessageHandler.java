package doro.assistance.core.messages;

import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.objects.dto.DoroObject;

/**
 * Splits each wire format into pack for outgoing objects and unpack for received strings.
 */
public abstract class DaMessageHandler
{

	/***
	 * Pack an object in a string ready to be send to the box.
	 * @param object The object to be pack
	 * @return The string with the object represented
	 */
	public abstract String pack(DoroObject object);

	/***
	 * Unpack data String (received from the box) in a object
	 * @param data The data received as String not formatted.
	 * @return The data object with the information
	 */
	public abstract DoroObject unpack(String data) throws DoroException;


	/***
	 * Checks the message type
	 */
	DsipMessageType getType(String message)
	{
		// Matching is by exact, case-sensitive prefix; leading whitespace or any other prefix
		// yields null, and a null message throws NullPointerException. END_CONNECTION is never
		// returned from here.
		if(message.startsWith("<ACK>"))
			return DsipMessageType.ACK;
		else if(message.startsWith("<@R>") || message.startsWith("<@W>"))
			return DsipMessageType.READ_WRITE;
		else if(message.startsWith("<@IPC>"))
			return DsipMessageType.REMOTE_COMMAND;
		else if(message.startsWith("<@ACT>"))
			return DsipMessageType.ACTIVATE;
		else if(message.startsWith("<@DEACT>"))
			return DsipMessageType.DEACTIVATE;
		else if(message.startsWith("<@RUOK>"))
			return DsipMessageType.RUOK;
		else if(message.startsWith("<@GPSREQ>"))
			return DsipMessageType.GPS_REQUEST;
		else if(message.startsWith("<@RTC>"))
			return DsipMessageType.RTC;
		else
			return null;
	}

}
