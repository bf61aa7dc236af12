/*
 * Callbacks a UI host receives from the terms, info and service-provider screens, position
 * sharing, assistance alerts and the safety timer. Alarm codes, exit codes and times arrive as
 * plain numbers.
 */
package doro.assistance.app.listeners;

public interface IDoroEventListener {
	void onTermsAgreeButtonClick();
	void onInfoAboutContinue(boolean isSave);
	void onInfoOKButtonClick();
	void onServiceProviderClose();
	void onPositionSharingSaveButtonClick();
	void onHomeAssistanceAlertButtonClick();
	void onAssistanceAlertCancelButtonClick(int alarmCode);
	void onAssistanceAlertFinish(int exitCode);
	void onHomeSafetyTimerButtonClick();
	void onSafetyTimerAlarmButtonClick();
	void onSafetyTimerAssistanceAlertButtonClick();
	void onSafetyTimerStopButtonClick();
	void onUpdateDisplaytimer(long timeLeft);
	void onSafetyTimerStartButtonClick(long time);
}
