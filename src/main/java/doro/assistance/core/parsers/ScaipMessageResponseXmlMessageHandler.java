/*
 * SAX handler that fills a ScaipMessageResponse from an XML message. The object is created when an
 * "mrs" element opens, and the text of each known child element is copied into the matching field
 * when that element closes. getXMLObject returns the result once parsing is done.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.objects.dto.ScaipMessageResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScaipMessageResponseXmlMessageHandler extends 	ScaipXmlMessageHandler {

	private ScaipMessageResponse scaipMessageResponse;
	private StringBuilder builder;

	@Override
	public Object getXMLObject() {
		return scaipMessageResponse;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is reset at every opening tag, so at a closing tag it holds only the text
		// seen since the latest start, which for a leaf element is its own text.
		builder = new StringBuilder();
		if (localName.equalsIgnoreCase("mrs")) {
			scaipMessageResponse = new ScaipMessageResponse();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Names are matched case-insensitively on localName; an "mrs" element must have opened
		// first, otherwise scaipMessageResponse is null here.
		if (localName.equalsIgnoreCase("ref")) {
			scaipMessageResponse.ref = builder.toString();
		} else if (localName.equalsIgnoreCase("snu")) {
			scaipMessageResponse.snu = builder.toString();
		} else if (localName.equalsIgnoreCase("ste")) {
			scaipMessageResponse.ste = builder.toString();
		} else if (localName.equalsIgnoreCase("cve")) {
			scaipMessageResponse.cve = builder.toString();
		} else if (localName.equalsIgnoreCase("mre")) {
			scaipMessageResponse.mre = builder.toString();
		} else if (localName.equalsIgnoreCase("cre")) {
			scaipMessageResponse.cre = builder.toString();

		} else if (localName.equalsIgnoreCase("tnu")) {
			scaipMessageResponse.tnu = builder.toString();
		} else if (localName.equalsIgnoreCase("hbi")) {
			scaipMessageResponse.hbi = builder.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// characters may be called several times for one text node, so the chunks are appended
		// rather than assigned.
		String str = new String(ch, start, length);
		builder.append(str);
	}
}
