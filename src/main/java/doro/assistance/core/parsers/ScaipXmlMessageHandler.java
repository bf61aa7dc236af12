package doro.assistance.core.parsers;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for SAX handlers whose parsed result is fetched after parsing through getXMLObject.
 */
public abstract class ScaipXmlMessageHandler extends DefaultHandler {

    // Used to return XML object data
    public abstract Object getXMLObject();
    
}
