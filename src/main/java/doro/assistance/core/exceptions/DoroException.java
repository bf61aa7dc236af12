/*
 * Checked base exception that the message handlers' unpack methods declare or extend.
 */
package doro.assistance.core.exceptions;

public class DoroException extends Exception
{
	DoroException() { super(); }
	DoroException(String message) { super(message); }
}
