/*
 * Lists six remote command kinds, with no behavior attached.
 */
package doro.assistance.core.objects.dto;

public enum RemoteCommandType {
	IPC,
	RUOK,
	BATOFF,
	GPSREQ,
	RESET,
	MSG
}
