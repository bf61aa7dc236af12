/*
 * Keeps a fixed, ordered table of setting tags, each paired with a value pattern, and a
 * per-instance list of RemoteCommand objects. The static table is filled once when the class loads
 * and is shared by every instance. The list belongs to each object and is handed out and replaced
 * by reference. Serialization here yields empty output, and WriteMessage overrides the Doro XML
 * form to turn the list into tagged values.
 */
package doro.assistance.core.objects.dto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ReadWrite implements DoroObject {

	/**
	 * Starts as an empty LinkedList, so WriteMessage sees size 0 and emits nothing until commands
	 * are added through the returned list or a new list is set. It must not be set to null, since
	 * WriteMessage calls size() on it.
	 */
	private List<RemoteCommand> listRemoteSetting = new LinkedList<RemoteCommand>();

	/**
	 * Declared as HashMap but built as LinkedHashMap, so iteration follows the order of the put
	 * calls below. It is public, static and mutable, so every caller shares one map and the same
	 * RemoteCommand instances. A value set on an entry through setSettingValue is seen by all
	 * other users of the map.
	 */
	public static final HashMap<String, RemoteCommand> settingMap = new LinkedHashMap<String, RemoteCommand>();
	
	static {
		// Each key equals the tag given to its RemoteCommand, so
		// settingMap.get(tag).getSettingTag() returns that same tag. Putting an existing key again
		// would replace its command but keep the key's first position in iteration order. Read as
		// a Java regular expression under a full match, "(.+|)" accepts any single line of text,
		// the empty one included: "abc" takes the first branch and "" the empty second branch.
		settingMap.put("bearm", new RemoteCommand("bearm", "(.+|)"));
		settingMap.put("beart", new RemoteCommand("beart", "(.+|)"));
		settingMap.put("ipsirf", new RemoteCommand("ipsirf", "(.+|)"));
		settingMap.put("ipsirf_p", new RemoteCommand("ipsirf_p", "(.+|)"));
		settingMap.put("url1", new RemoteCommand("url1", "(.+|)"));
		settingMap.put("url2", new RemoteCommand("url2", "(.+|)"));
		settingMap.put("ico", new RemoteCommand("ico", "(.+|)"));
		settingMap.put("ambcan", new RemoteCommand("ambcan", "(.+|)"));
		settingMap.put("amber", new RemoteCommand("amber", "(.+|)"));
		settingMap.put("ambnot", new RemoteCommand("ambnot","(.+|)"));
		settingMap.put("ambtim", new RemoteCommand("ambtim", "(.+|)"));
		settingMap.put("ambtxt", new RemoteCommand("ambtxt", "(.+|)"));
		settingMap.put("rukotxt", new RemoteCommand("rukotxt", "(.+|)"));
		settingMap.put("ruokcan", new RemoteCommand("ruokcan", "(.+|)"));
		settingMap.put("ruokdur", new RemoteCommand("ruokdur", "(.+|)"));
		settingMap.put("ruoknot", new RemoteCommand("ruoknot", "(.+|)"));
		settingMap.put("ruokper", new RemoteCommand("ruokper", "(.+|)"));
		settingMap.put("ruoksta", new RemoteCommand("ruoksta", "(.+|)"));
		settingMap.put("ruoktim", new RemoteCommand("ruoktim", "(.+|)"));
		settingMap.put("ruoktxt", new RemoteCommand("ruoktxt", "(.+|)"));
		settingMap.put("press", new RemoteCommand("press", "(.+|)"));
		// Unlike most entries, this pattern is "(.+)" with no empty branch, so under a full match
		// "" fails and a value needs at least one character.
		settingMap.put("anstxt", new RemoteCommand("anstxt", "(.+)"));
		settingMap.put("echfree", new RemoteCommand("echfree", "(.+|)"));
		settingMap.put("emc", new RemoteCommand("emc", "(.+|)"));
		settingMap.put("emcnot", new RemoteCommand("emcnot", "(.+|)"));
		// Like anstxt, this entry uses "(.+)", so an empty value does not match.
		settingMap.put("emctxt", new RemoteCommand("emctxt", "(.+)"));
		settingMap.put("fallsms", new RemoteCommand("fallsms", "(.+|)"));
		settingMap.put("telarc", new RemoteCommand("telarc", "(.+|)"));
		settingMap.put("silentpanic", new RemoteCommand("silentpanic", "(.+|)"));
		settingMap.put("anstim", new RemoteCommand("anstim", "(.+|)"));
		settingMap.put("emp", new RemoteCommand("emp", "(.+|)"));
		settingMap.put("empmic", new RemoteCommand("empmic", "(.+|)"));
		settingMap.put("empnot", new RemoteCommand("empnot", "(.+|)"));
		settingMap.put("empnum", new RemoteCommand("empnum", "(.+|)"));
		settingMap.put("empspk", new RemoteCommand("empspk", "(.+|)"));
		settingMap.put("georepsms", new RemoteCommand("georepsms", "(.+|)"));
		settingMap.put("gpsrep", new RemoteCommand("gpsrep", "(.+|)"));
		settingMap.put("gpsstat", new RemoteCommand("gpsstat", "(.+|)"));
		settingMap.put("report", new RemoteCommand("report", "(.+|)"));
		settingMap.put("utce", new RemoteCommand("utce", "(.+|)"));
		settingMap.put("utcs", new RemoteCommand("utcs", "(.+|)"));
		settingMap.put("datemenu", new RemoteCommand("datemenu", "(.+|)"));
		settingMap.put("gprsout", new RemoteCommand("gprsout", "(.+|)"));
		settingMap.put("gpsmenu", new RemoteCommand("gpsmenu", "(.+|)"));
		settingMap.put("spklev", new RemoteCommand("spklev", "(.+|)"));
		settingMap.put("handsfree", new RemoteCommand("handsfree", "(.+|)"));
		settingMap.put("simlist", new RemoteCommand("simlist", "(.+|)"));
		settingMap.put("smsbkp", new RemoteCommand("smsbkp", "(.+|)"));
		settingMap.put("gpsint", new RemoteCommand("gpsint", "(.+|)"));
		settingMap.put("grace", new RemoteCommand("grace", "(.+|)"));
		settingMap.put("gracetxt", new RemoteCommand("gracetxt", "(.+|)"));
		// The numbered zone keys are distinct strings from zone_1 to zone_20, so a get for "zone"
		// or "zone_21" returns null because no such key is put.
		settingMap.put("zone_1", new RemoteCommand("zone_1", "(.+|)"));
		settingMap.put("zone_2", new RemoteCommand("zone_2", "(.+|)"));
		settingMap.put("zone_3", new RemoteCommand("zone_3", "(.+|)"));
		settingMap.put("zone_4", new RemoteCommand("zone_4", "(.+|)"));
		settingMap.put("zone_5", new RemoteCommand("zone_5", "(.+|)"));
		settingMap.put("zone_6", new RemoteCommand("zone_6", "(.+|)"));
		settingMap.put("zone_7", new RemoteCommand("zone_7", "(.+|)"));
		settingMap.put("zone_8", new RemoteCommand("zone_8", "(.+|)"));
		settingMap.put("zone_9", new RemoteCommand("zone_9", "(.+|)"));
		settingMap.put("zone_10", new RemoteCommand("zone_10", "(.+|)"));
		settingMap.put("zone_11", new RemoteCommand("zone_11", "(.+|)"));
		settingMap.put("zone_12", new RemoteCommand("zone_12", "(.+|)"));
		settingMap.put("zone_13", new RemoteCommand("zone_13", "(.+|)"));
		settingMap.put("zone_14", new RemoteCommand("zone_14", "(.+|)"));
		settingMap.put("zone_15", new RemoteCommand("zone_15", "(.+|)"));
		settingMap.put("zone_16", new RemoteCommand("zone_16", "(.+|)"));
		settingMap.put("zone_17", new RemoteCommand("zone_17", "(.+|)"));
		settingMap.put("zone_18", new RemoteCommand("zone_18", "(.+|)"));
		settingMap.put("zone_19", new RemoteCommand("zone_19", "(.+|)"));
		settingMap.put("zone_20", new RemoteCommand("zone_20", "(.+|)"));
		settingMap.put("zonebr", new RemoteCommand("zonebr", "(.+|)"));
		settingMap.put("zonenot", new RemoteCommand("zonenot", "(.+|)"));
		settingMap.put("zonetxt", new RemoteCommand("zonetxt", "(.+|)"));
		
		settingMap.put("apn_n", new RemoteCommand("apn_n", "(.+|)"));
		settingMap.put("apn_p", new RemoteCommand("apn_p", "(.+|)"));
		settingMap.put("apn_u", new RemoteCommand("apn_u", "(.+|)"));
		settingMap.put("iccid", new RemoteCommand("iccid", "(.+|)"));
		settingMap.put("mapn_n", new RemoteCommand("mapn_n", "(.+|)"));
		settingMap.put("mapn_p", new RemoteCommand("mapn_p", "(.+|)"));
		settingMap.put("mapn_u", new RemoteCommand("mapn_u", "(.+|)"));		
		settingMap.put("mms_c", new RemoteCommand("mms_c", "(.+|)"));
		settingMap.put("mms_pa", new RemoteCommand("mms_pa", "(.+|)"));
		settingMap.put("mms_pp", new RemoteCommand("mms_pp", "(.+|)"));
		settingMap.put("mms_pwd", new RemoteCommand("mms_pwd", "(.+|)"));
		settingMap.put("mms_u", new RemoteCommand("mms_u", "(.+|)"));
		
		settingMap.put("numtelsim", new RemoteCommand("numtelsim", "(.+|)"));
		settingMap.put("pass", new RemoteCommand("pass", "(.+|)"));
		settingMap.put("pineqpass", new RemoteCommand("pineqpass", "(.+|)"));
		settingMap.put("batal", new RemoteCommand("batal", "(.+|)"));
		settingMap.put("batbas", new RemoteCommand("batbas", "(.+|)"));

		settingMap.put("batnot", new RemoteCommand("batnot", "(.+|)"));
		settingMap.put("battxt", new RemoteCommand("battxt", "(.+|)"));
		settingMap.put("batful", new RemoteCommand("batful", "(.+|)"));
		settingMap.put("batout", new RemoteCommand("batout", "(.+|)"));
		settingMap.put("firmver", new RemoteCommand("firmver", "(.+|)"));

		settingMap.put("imei", new RemoteCommand("imei", "(.+|)"));
		settingMap.put("name", new RemoteCommand("name", "(.+|)"));
		settingMap.put("sw", new RemoteCommand("sw", "(.+|)"));
		settingMap.put("trx", new RemoteCommand("trx", "(.+|)"));
		settingMap.put("hbi", new RemoteCommand("hbi", "(.+|)"));
		settingMap.put("smode", new RemoteCommand("smode", "(.+|)"));
		settingMap.put("uismsnot", new RemoteCommand("uismsnot", "(.+|)"));

		// alarm_xxx is stored literally, so a map lookup finds it only by that exact string and
		// not by other names starting with alarm_.
		settingMap.put("alarm_xxx", new RemoteCommand("alarm_xxx", "(.+|)"));
		settingMap.put("statrep", new RemoteCommand("statrep", "(.+|)"));

	}

	/**
	 * Returns the live list, not a copy, so adding to the result changes what WriteMessage
	 * serializes.
	 */
	public List<RemoteCommand> getListRemoteSetting() {
		return listRemoteSetting;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up in
	 * this instance.
	 */
	public void setListRemoteSetting(List<RemoteCommand> listRemoteSetting) {
		this.listRemoteSetting = listRemoteSetting;
	}

	/**
	 * This method and toJsonString give "" while toXmlString gives null, so callers that treat the
	 * three forms alike need a null check. WriteMessage replaces only this method.
	 */
	@Override
	public String toDoroXmlString() {
		return "";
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
