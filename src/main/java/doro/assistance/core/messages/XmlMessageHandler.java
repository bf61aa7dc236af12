/*
 * Handles alarm traffic. pack casts to ScaipAlarmMessage and returns its XML, so any other
 * DoroObject throws ClassCastException. unpack parses the reply with a SAX reader created for that
 * call. External entities are off and namespace processing is on. Events go to a new
 * ScaipMessageResponseXmlMessageHandler, and the object it holds is returned. I/O, SAX and
 * configuration errors become XmlMessageException with the original message.
 */
package doro.assistance.core.messages;

import doro.assistance.core.exceptions.XmlMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.ScaipAlarmMessage;
import doro.assistance.core.objects.dto.ScaipMessageResponse;
import doro.assistance.core.parsers.ScaipMessageResponseXmlMessageHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/***
 * XMl message handler for the Doro Assistance Core module
 */
public class XmlMessageHandler extends DaMessageHandler
{
	@Override
	public String pack(DoroObject object)
	{
		return ((ScaipAlarmMessage) object).toXmlString();
	}

	@Override
	public DoroObject unpack(String data) throws XmlMessageException
	{
		ScaipMessageResponseXmlMessageHandler handler = new ScaipMessageResponseXmlMessageHandler();
		InputSource source = new InputSource(new StringReader(data));
		
		try
		{
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// no external entities from received data
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// the handler matches on localName, which a parser without namespaces leaves empty
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			xmlReader.setContentHandler(handler);
			// Parsing is synchronous, so the handler has seen the whole document before
			// getXMLObject is read.
			xmlReader.parse(source);
			
			// A result that is not a ScaipMessageResponse throws a ClassCastException that the
			// catch below does not handle.
			return (ScaipMessageResponse) handler.getXMLObject();
		}
		catch (IOException | SAXException | ParserConfigurationException e)
		{
			throw new XmlMessageException(e.getMessage());
		}
	}
}
