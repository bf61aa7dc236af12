package doro.assistance.core.events;

/**
 * Commands are single letters: A, W, R, Q and G go to onResponseReceived, while we and wr have
 * their own callbacks.
 */
public interface DoroHubListener {
    /**
     * Event on receive message from DA
     * called when command is A (Activate), W (Write), R (Read), Q (EventLog), G (GPS)
     *
     * @param object a string message received from DA
     */
    void onResponseReceived(Object object);

    /**
     * Event on receive message from DA is we (Remote settings)
     *
     * @param info a string message received from DA
     */
    void onInfoResponseReceived(String info);

    /**
     * Event on receive message from DA is wr (Remote success)
     */
    void onRemoteSuccess();

    /**
     * Event when update settings command received from DA
     */
    void onUpdateSetting(Object object);

    /**
     * Event when there is an error during processing request to DA
     *
     * @param message error message
     */
    void onError(String message);
}
