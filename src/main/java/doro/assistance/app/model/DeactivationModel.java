/*
 * Read-only holder of a command string and a password; nothing in this class assigns either field.
 */
package doro.assistance.app.model;

public class DeactivationModel {
	private String cmd;

	private String pass;

	public String getCmd() {
		return cmd;
	}

	public String getPass() {
		return pass;
	}

}
