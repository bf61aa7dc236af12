package doro.assistance.core.messages;

/***
 * The DSIP message type for the box.
 *
 */
public enum DsipMessageType
{
	/**
	 * The XML handler detects these from string prefixes and the JSON handler from the "cmd"
	 * field; END_CONNECTION is detected by neither.
	 */
	READ_WRITE,
	ACK,
	END_CONNECTION,
	REMOTE_COMMAND,
	ACTIVATE,
	DEACTIVATE,
	RUOK,
	GPS_REQUEST,
	RTC,
}
