/*
 * Checked DoroException with only a text message, thrown when XML unpacking fails.
 */
package doro.assistance.core.exceptions;

public class XmlMessageException extends DoroException
{
	public XmlMessageException(String message)
	{
		super(message);
	}
}
