package doro.assistance.core.events;

import doro.assistance.core.objects.dto.DoroObject;

/**
 * Interface for commands sent from DA
 */
public interface MessageCommandListener {

    /**
     * The port reported here is the Doro or TLS port given on activation.
     */
    void onActivateSuccess(String recipient, int portDoroOrTls);

    void onError(String recipient);

    /**
     * Event on receiving GPS request
     */
    void onGpsRequestCommand();

    /**
     * Event on receiving write command received
     */
    void onWriteCommand(DoroObject rp);

    /**
     * Event on receiving event log request
     */
    void onReadCommand(String responsePacket, String recipient);

    /**
     * Called when the DA sends an are-you-OK check.
     */
    void onRUOKCommand();

    /**
     * Event on receiving deactivate request
     */
    void onDeactivateSuccess();
}
