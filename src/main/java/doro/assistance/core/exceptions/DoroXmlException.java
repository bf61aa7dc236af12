package doro.assistance.core.exceptions;

/**
 * Thrown by the DSIP XML parsers when a message does not match the expected syntax or carries
 * invalid data.
 */
public class DoroXmlException extends DoroException
{
	public DoroXmlException(String message)
	{
		// Only the message is kept; there is no cause.
		super(message);
	}
}
