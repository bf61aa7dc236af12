package doro.assistance.core.events;

/**
 * Interface for SIP messages from DA
 */

public interface DaSipTransportListener {
    /**
     * Event on process SMS success
     *
     * @param recipient, phone number
     * @param message,   process message
     */
    void onProcessMessage(String recipient, String message);

    /**
     * Event on process SMS error
     */
    void onProcessError(String message);

    /**
     * Carries informational messages that are neither a result nor an error.
     */
    void onProcessInfo(String message);
}
