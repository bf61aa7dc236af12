/*
 * Holds one setting as a tag, a regular expression for its value and a mutable value. Tag and
 * pattern are fixed once built, while the value can be changed later.
 */
package doro.assistance.core.objects.dto;

public class RemoteCommand {
	private String settingTag ;
	private String settingRE ;
	private String settingValue ;
	
	/**
	 * Starts with a null value, so the command carries only its tag and pattern until
	 * setSettingValue is called.
	 */
	public RemoteCommand(String settingTag,String settingRE){
		this.settingTag = settingTag;
		this.settingRE = settingRE ;
		this.settingValue = null;
	}

	public RemoteCommand(String settingTag,String settingRE,String settingValue){
		this.settingTag = settingTag;
		this.settingRE = settingRE;
		this.settingValue = settingValue;
	}
	
	public String getSettingRE() {
		return settingRE;
	}


	public String getSettingTag() {
		return settingTag;
	}


	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}
}
