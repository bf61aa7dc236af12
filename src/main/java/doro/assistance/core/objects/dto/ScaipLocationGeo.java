/*
 * Holds the geo, tim and gga strings that ScaipAlarmMessage nests inside its lge element.
 */
package doro.assistance.core.objects.dto;

public class ScaipLocationGeo {
	public String geo ;
	public String tim ;
	public String gga ;
}
