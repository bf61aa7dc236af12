/*
 * Turns DoroObjects into the box's DSIP text and back. pack relies on the object's own Doro XML
 * rendering. unpack classifies the text by its leading tag through the inherited getType, creates
 * the matching parser and returns that parser's result. Text with no known prefix, or with a type
 * that has no case here, yields null instead of an exception.
 */
package doro.assistance.core.messages;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.parsers.DoroXmlAckParser;
import doro.assistance.core.parsers.DoroXmlActivationParser;
import doro.assistance.core.parsers.DoroXmlConnectionRequestParser;
import doro.assistance.core.parsers.DoroXmlDeactivationParser;
import doro.assistance.core.parsers.DoroXmlGpsRequestParser;
import doro.assistance.core.parsers.DoroXmlParser;
import doro.assistance.core.parsers.DoroXmlReadWriteParser;
import doro.assistance.core.parsers.DoroXmlRtConnectionParser;
import doro.assistance.core.parsers.DoroXmlRuokParser;

/***
 * The Doro XML message handler
 */
public class DoroXmlMessageHandler extends DaMessageHandler
{
	@Override
	public String pack(DoroObject object)
	{
		return object.toDoroXmlString();
	}

	@Override
	public DoroObject unpack(String data) throws DoroXmlException
	{
		//check the message type
		DsipMessageType type = this.getType(data);
		// For example, "<@XYZ>..." matches no prefix, so callers must check for null rather than
		// catch. A null data string throws NullPointerException inside getType.
		if(type == null)
			return null;

		DoroXmlParser parser;

		switch (type)
		{
			// A new parser is created for each call, so no parser state carries over from one
			// message to the next.
			case ACK: parser = new DoroXmlAckParser(); break;
			case READ_WRITE: parser = new DoroXmlReadWriteParser(); break;
			case ACTIVATE: parser = new DoroXmlActivationParser(); break;
			case DEACTIVATE: parser = new DoroXmlDeactivationParser(); break;
			case RTC: parser = new DoroXmlRtConnectionParser(); break;
			case REMOTE_COMMAND: parser = new DoroXmlConnectionRequestParser(); break;
			case RUOK: parser = new DoroXmlRuokParser(); break;
			case GPS_REQUEST: parser = new DoroXmlGpsRequestParser(); break;

			// END_CONNECTION is never returned by getType, so it and any other unlisted type end
			// up here and give null.
			default: 
				parser = null;
				break;
		}
		
		//parse the message
		if(parser != null)
			return parser.parse(data);

		return null;
	}


}
