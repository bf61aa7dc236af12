package doro.assistance.core.exceptions;

public class JsonMessageException extends DoroException
{
	private final JSON_ERROR errorType;

	/**
	 * Free-text errors always carry UNKNOWN_ERROR as their type.
	 */
	public JsonMessageException(String message) { super(message); this.errorType = JSON_ERROR.UNKNOWN_ERROR; }
	/**
	 * The message text is taken from the enum description, so getMessage() and getErrorType()
	 * always agree.
	 */
	public JsonMessageException(JSON_ERROR type)
	{
		super(type.getDescription());
		this.errorType = type;
	}

	public JSON_ERROR getErrorType() { return this.errorType; }

	/**
	 * Callers branch on these values; the descriptions only feed the exception message.
	 */
	public enum JSON_ERROR
	{
		/**
		 * Unknown Error
		 */
		UNKNOWN_ERROR("Unknown Error"),
		
		/**
		 * The message is not a JSON type
		 */
		NOT_JSON_TYPE("The data using parsing is not a JSON type"),

		/**
		 * The JSON type is parsed to null
		 */
		EXPECTED_FIELD_NULL("The data using parsing does not contains the expected field"),

		/**
		 * The expected JSON format is not the one usual
		 */
		UNEXPECTED_JSON_TYPE("The data using parsing is an unexpected JSON Type"),


		/**
		 * Unexpected ACK messagetype returned
		 */
		UNEXPECTED_ACK_TYPE("Unexpected ACK Type"),

		/**
		 * Unexpected onconnection message type returned
		 */
		UNEXPECTED_MESSAGE_TYPE("Unexpected ACK Type"),

		/**
		 * UNEXPECTED_MESSAGE_TYPE shares its description with UNEXPECTED_ACK_TYPE, so only
		 * getErrorType() tells them apart.
		 */
		UNEXPECTED_ACTION_TYPE("Unexpected Action Type");

		private final String description;

		JSON_ERROR(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}
	}
}
