package doro.assistance.core.events;

import doro.assistance.core.objects.dao.SettingObject;

/**
 * Interface used to process from DA
 */

public interface DaTransportListener {

    /**
     * Event when received success from DA
     */
    void onReceivedSuccess(String recipient);

    /**
     * Event when received remote success from DA
     */
    void onRemoteSuccess();

    /**
     * Event when started update settings
     */
    void onUpdateSetting(SettingObject settingObject);

    /**
     * Event on cannot connect to DA
     *
     * @param recipient, phone number
     */
    void onError(String recipient);
}
