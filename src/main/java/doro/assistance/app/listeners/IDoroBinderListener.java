/*
 * Callbacks for kill-timer control, stopping the DTMF listener, assistance-key alarms, RUOK timing
 * and service startup.
 */
package doro.assistance.app.listeners;

public interface IDoroBinderListener {
	void stopKillTimer();
	void startKillTimer();
	void stopDtmfListener();
	void onAssistanceKeyTrigger(int alarmCode);
	void onRuokStartTimer();
	void onStartUpService();
}
