/*
 * Two callbacks that report network connectivity going on or off.
 */
package doro.assistance.app.listeners;

public interface IManageNetworkListener {
	void networkOn();
	void networkOff();
}
