/*
 * Carries an ackID string, a list of names to read and a ListFactoryJsonObject to write, through
 * plain getters and setters. It serializes to nothing: "" for JSON and null for both XML forms.
 */
package doro.assistance.core.objects.dto;

import java.util.List;

import org.json.JSONException;

public class RemoteJsonObject implements DoroObject{

	/**
	 * All three fields stay null until their setters run, and the setters keep the passed
	 * references as given.
	 */
	private String ackID;
	private List<String> read;
	private ListFactoryJsonObject write;
	
	public String getAckID() {
		return ackID;
	}
	public void setAckID(String ackID) {
		this.ackID = ackID;
	}
	public List<String> getRead() {
		return read;
	}
	public void setRead(List<String> read) {
		this.read = read;
	}
	public ListFactoryJsonObject getWrite() {
		return write;
	}
	public void setWrite(ListFactoryJsonObject write) {
		this.write = write;
	}
	
	@Override
	public String toDoroXmlString() {
		return null;
	}
	@Override
	public String toJsonString() throws JSONException {
		return "";
	}
	
	@Override
	public String toXmlString() {
		return null;
	}
	
}
