/*
 * Holds one record of settings as a mutable bean: an int id plus a long list of text values, each
 * reached only through its own getter and setter pair. The class has no logic of its own, so
 * values go in through setters unchanged and come back through getters as the same reference, with
 * no checks, parsing, defaults or links between fields. A caller builds an instance with the empty
 * constructor and fills it field by field, and anything never set reads back as null, or 0 for the
 * id.
 */
package doro.assistance.core.objects.dao;

/**
 * Neither equals, hashCode nor toString is overridden, so two instances holding identical values
 * compare as different objects and print in the default class-name-and-hash form.
 */
public class SettingObject {
	/**
	 * The only non-text value, it stays 0 until setId is called, so a record that was never given
	 * an id cannot be told apart from one whose id really is 0.
	 */
	private int id;
	private String ambcan; //3.Annulation d'un appel d'urgence par ambulance
	private String amber; //3.Anomalie sur l'amb
	private String ambnot; //3.Notification Arientée SMS => tel
	/**
	 * The value is kept as text even though its comment describes a wait, so any timing arithmetic
	 * needs the caller to parse it first, and a standard parse such as Integer.parseInt throws on
	 * null or non-digit text.
	 */
	private String ambtim; //3.attent sonnerie appel amb
	private String report; //3.Moyen de reporting
	private String ambtxt; //3.text d'accompagnement appel amb
	private String anstim; //3.attent sonnerie appel ass
	private String anstxt; //3.text d'accompagnement appel ass
	/**
	 * The apn_, mapn_ and mms_ groups are loose fields with no shared object, so a caller must set
	 * each member of a group on its own, and a half-filled group is not detected anywhere in this
	 * class.
	 */
	private String apn_n; //3.apn_n
	private String apn_p; //3.apn mot de passe
	private String apn_u; //3.apn user
	private String batal; //3.batte alarme
	private String batbas; //3.batte bas
	/**
	 * ambnot, batnot, emcnot and empnot share the same comment but are four separate fields with
	 * their own accessors, and setting one leaves the other three untouched.
	 */
	private String batnot; //3.Notification Arientée SMS => tel
	private String battxt; //3.Texte battery
	private String bearm; //3.benne alarme
	private String beart;
	private String datemenu; //3.date Menu
	private String echfree; //3.Echange sur mains libre
	private String emc; //3.Appel via bouton d'urgence
	private String emcnot; //3.Notification Arientée SMS => tel
	private String emctxt; //3.Texte Appel emergence
	private String emp; //3.Détection d’absence de mouvement
	private String empmic; //3.Micro empty
	private String empnot; //3.Notification Arientée SMS => tel
	private String empnum;
	private String empspk;
	private String fallsms;
	private String firmver;
	private String georepsms;
	private String gprsout;
	private String gpsint;
	private String gpsmenu;
	private String gpsrep;
	private String gpsstat;
	private String grace;
	private String gracetxt;
	private String handsfree;
	private String hbi;
	private String iccid;
	private String ico;
	private String imei;
	private String ipsirf_p;
	private String ipsirf;
	private String mapn_n;
	private String mapn_p;
	private String mapn_u;
	private String mms_c;
	private String mms_pa;
	private String mms_pp;
	private String mms_pwd;
	private String mms_u;
	private String name;
	private String numtelsim;
	private String pass;
	private String pineqpass;
	/**
	 * Spelled rukotxt, unlike the ruok prefix of the seven fields after it, and it is distinct
	 * from ruoktxt below, so getRukotxt and getRuoktxt read two different values.
	 */
	private String rukotxt;
	private String ruokcan;
	private String ruokdur;
	private String ruoknot;
	private String ruokper;
	private String ruoksta;
	private String ruoktim;
	private String ruoktxt;
	private String silentpanic;
	private String simlist;
	private String smsbkp; //3.SMS SOS
	private String spklev;
	private String sw;
	private String telarc;
	private String trx;
	private String uismsnot;
	private String url1;
	private String url2;
	private String utce;
	private String utcs;
	/**
	 * The twenty zone fields are declared, and their accessors written, in text order rather than
	 * numeric order: zone_1 is followed by zone_10 through zone_19, then zone_2, zone_20 and
	 * zone_3 to zone_9. Each is an independent field, so code that walks all zones has to name all
	 * twenty accessors itself.
	 */
	private String zone_1;
	private String zone_10;
	private String zone_11;
	private String zone_12;
	private String zone_13;
	private String zone_14;
	private String zone_15;
	private String zone_16;
	private String zone_17;
	private String zone_18;
	private String zone_19;
	private String zone_2;
	private String zone_20;
	private String zone_3;
	private String zone_4;
	private String zone_5;
	private String zone_6;
	private String zone_7;
	private String zone_8;
	private String zone_9;
	private String zonebr;
	private String zonenot;
	private String zonetxt;
	private String smode; //3.Mode
	private String alarm_xxx;
	private String press;
	private String statrep;
	private String batout; //3.Pas d'alim sur secteur
	private String batful; //3.Batterie chargée
	
	/**
	 * Leaves every field at its Java default, so a fresh instance has id 0 and every String null
	 * until the setters run. The no-argument form lets a caller create the object first and fill
	 * it in afterwards.
	 */
	public SettingObject() {
		
	}
	
	
    //getter et setter
	public int getId() {
		return id;
	}

	/**
	 * Accepts any int, including zero and negatives, and nothing here checks that the id is unique
	 * across instances.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Like every getter below, returns whatever the matching setter last stored, or null if that
	 * setter was never called.
	 */
	public String getAmbcan() {
		return ambcan;
	}
	/**
	 * Like every setter below, stores the argument as given: null, empty or untrimmed text is
	 * accepted, and a later call simply overwrites the earlier value.
	 */
	public void setAmbcan(String ambcan) {
		this.ambcan = ambcan;
	}
	public String getAmber() {
		return amber;
	}
	public void setAmber(String amber) {
		this.amber = amber;
	}
	public String getAmbnot() {
		return ambnot;
	}
	public void setAmbnot(String ambnot) {
		this.ambnot = ambnot;
	}
	public String getAmbtim() {
		return ambtim;
	}
	public void setAmbtim(String ambtim) {
		this.ambtim = ambtim;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public String getAmbtxt() {
		return ambtxt;
	}
	public void setAmbtxt(String ambtxt) {
		this.ambtxt = ambtxt;
	}
	public String getAnstim() {
		return anstim;
	}
	public void setAnstim(String anstim) {
		this.anstim = anstim;
	}
	public String getAnstxt() {
		return anstxt;
	}
	public void setAnstxt(String anstxt) {
		this.anstxt = anstxt;
	}
	
	/**
	 * For fields with an underscore, the accessor name keeps it, so a tool that derives property
	 * names from get and set prefixes sees apn_n, not apnN. The same holds for the mapn_, mms_,
	 * ipsirf_p, zone_ and alarm_xxx accessors.
	 */
	public String getApn_n() {
		return apn_n;
	}


	public void setApn_n(String apn_n) {
		this.apn_n = apn_n;
	}


	public String getApn_p() {
		return apn_p;
	}


	public void setApn_p(String apn_p) {
		this.apn_p = apn_p;
	}


	public String getApn_u() {
		return apn_u;
	}


	public void setApn_u(String apn_u) {
		this.apn_u = apn_u;
	}


	public String getBatal() {
		return batal;
	}


	public void setBatal(String batal) {
		this.batal = batal;
	}


	public String getBatbas() {
		return batbas;
	}


	public void setBatbas(String batbas) {
		this.batbas = batbas;
	}


	public String getBatnot() {
		return batnot;
	}


	public void setBatnot(String batnot) {
		this.batnot = batnot;
	}


	public String getBattxt() {
		return battxt;
	}


	public void setBattxt(String battxt) {
		this.battxt = battxt;
	}


	public String getBearm() {
		return bearm;
	}


	public void setBearm(String bearm) {
		this.bearm = bearm;
	}


	public String getBeart() {
		return beart;
	}


	public void setBeart(String beart) {
		this.beart = beart;
	}


	public String getDatemenu() {
		return datemenu;
	}


	public void setDatemenu(String datemenu) {
		this.datemenu = datemenu;
	}


	public String getEchfree() {
		return echfree;
	}


	public void setEchfree(String echfree) {
		this.echfree = echfree;
	}


	public String getEmc() {
		return emc;
	}


	public void setEmc(String emc) {
		this.emc = emc;
	}


	public String getEmcnot() {
		return emcnot;
	}


	public void setEmcnot(String emcnot) {
		this.emcnot = emcnot;
	}


	public String getEmctxt() {
		return emctxt;
	}


	public void setEmctxt(String emctxt) {
		this.emctxt = emctxt;
	}


	public String getEmp() {
		return emp;
	}


	public void setEmp(String emp) {
		this.emp = emp;
	}


	public String getEmpmic() {
		return empmic;
	}


	public void setEmpmic(String empmic) {
		this.empmic = empmic;
	}


	public String getEmpnot() {
		return empnot;
	}


	public void setEmpnot(String empnot) {
		this.empnot = empnot;
	}


	public String getEmpnum() {
		return empnum;
	}


	public void setEmpnum(String empnum) {
		this.empnum = empnum;
	}


	public String getEmpspk() {
		return empspk;
	}


	public void setEmpspk(String empspk) {
		this.empspk = empspk;
	}


	public String getFallsms() {
		return fallsms;
	}


	public void setFallsms(String fallsms) {
		this.fallsms = fallsms;
	}


	public String getFirmver() {
		return firmver;
	}


	public void setFirmver(String firmver) {
		this.firmver = firmver;
	}


	public String getGeorepsms() {
		return georepsms;
	}


	public void setGeorepsms(String georepsms) {
		this.georepsms = georepsms;
	}


	public String getGprsout() {
		return gprsout;
	}


	public void setGprsout(String gprsout) {
		this.gprsout = gprsout;
	}


	public String getGpsint() {
		return gpsint;
	}


	public void setGpsint(String gpsint) {
		this.gpsint = gpsint;
	}


	public String getGpsmenu() {
		return gpsmenu;
	}


	public void setGpsmenu(String gpsmenu) {
		this.gpsmenu = gpsmenu;
	}


	public String getGpsrep() {
		return gpsrep;
	}


	public void setGpsrep(String gpsrep) {
		this.gpsrep = gpsrep;
	}


	public String getGpsstat() {
		return gpsstat;
	}


	public void setGpsstat(String gpsstat) {
		this.gpsstat = gpsstat;
	}


	public String getGrace() {
		return grace;
	}


	public void setGrace(String grace) {
		this.grace = grace;
	}


	public String getGracetxt() {
		return gracetxt;
	}


	public void setGracetxt(String gracetxt) {
		this.gracetxt = gracetxt;
	}


	public String getHandsfree() {
		return handsfree;
	}


	public void setHandsfree(String handsfree) {
		this.handsfree = handsfree;
	}


	public String getHbi() {
		return hbi;
	}


	public void setHbi(String hbi) {
		this.hbi = hbi;
	}


	public String getIccid() {
		return iccid;
	}


	public void setIccid(String iccid) {
		this.iccid = iccid;
	}


	public String getIco() {
		return ico;
	}


	public void setIco(String ico) {
		this.ico = ico;
	}


	public String getImei() {
		return imei;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}


	/**
	 * ipsirf_p and ipsirf are two unrelated fields as far as this class goes, and setting one does
	 * not change the other.
	 */
	public String getIpsirf_p() {
		return ipsirf_p;
	}


	public void setIpsirf_p(String ipsirf_p) {
		this.ipsirf_p = ipsirf_p;
	}


	public String getIpsirf() {
		return ipsirf;
	}


	public void setIpsirf(String ipsirf) {
		this.ipsirf = ipsirf;
	}


	public String getMapn_n() {
		return mapn_n;
	}


	public void setMapn_n(String mapn_n) {
		this.mapn_n = mapn_n;
	}


	public String getMapn_p() {
		return mapn_p;
	}


	public void setMapn_p(String mapn_p) {
		this.mapn_p = mapn_p;
	}


	public String getMapn_u() {
		return mapn_u;
	}


	public void setMapn_u(String mapn_u) {
		this.mapn_u = mapn_u;
	}


	public String getMms_c() {
		return mms_c;
	}


	public void setMms_c(String mms_c) {
		this.mms_c = mms_c;
	}


	public String getMms_pa() {
		return mms_pa;
	}


	public void setMms_pa(String mms_pa) {
		this.mms_pa = mms_pa;
	}


	public String getMms_pp() {
		return mms_pp;
	}


	public void setMms_pp(String mms_pp) {
		this.mms_pp = mms_pp;
	}


	public String getMms_pwd() {
		return mms_pwd;
	}


	public void setMms_pwd(String mms_pwd) {
		this.mms_pwd = mms_pwd;
	}


	public String getMms_u() {
		return mms_u;
	}


	public void setMms_u(String mms_u) {
		this.mms_u = mms_u;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getNumtelsim() {
		return numtelsim;
	}


	public void setNumtelsim(String numtelsim) {
		this.numtelsim = numtelsim;
	}


	/**
	 * Returns the stored text exactly as it was set, because the class applies no masking or
	 * encoding to this or any other value.
	 */
	public String getPass() {
		return pass;
	}


	public void setPass(String pass) {
		this.pass = pass;
	}


	public String getPineqpass() {
		return pineqpass;
	}


	public void setPineqpass(String pineqpass) {
		this.pineqpass = pineqpass;
	}



	public String getRukotxt() {
		return rukotxt;
	}


	public void setRukotxt(String rukotxt) {
		this.rukotxt = rukotxt;
	}


	public String getRuokcan() {
		return ruokcan;
	}


	public void setRuokcan(String ruokcan) {
		this.ruokcan = ruokcan;
	}


	public String getRuokdur() {
		return ruokdur;
	}


	public void setRuokdur(String ruokdur) {
		this.ruokdur = ruokdur;
	}


	public String getRuoknot() {
		return ruoknot;
	}


	public void setRuoknot(String ruoknot) {
		this.ruoknot = ruoknot;
	}


	public String getRuokper() {
		return ruokper;
	}


	public void setRuokper(String ruokper) {
		this.ruokper = ruokper;
	}


	public String getRuoksta() {
		return ruoksta;
	}


	public void setRuoksta(String ruoksta) {
		this.ruoksta = ruoksta;
	}


	public String getRuoktim() {
		return ruoktim;
	}


	public void setRuoktim(String ruoktim) {
		this.ruoktim = ruoktim;
	}


	public String getRuoktxt() {
		return ruoktxt;
	}


	public void setRuoktxt(String ruoktxt) {
		this.ruoktxt = ruoktxt;
	}


	public String getSilentpanic() {
		return silentpanic;
	}


	public void setSilentpanic(String silentpanic) {
		this.silentpanic = silentpanic;
	}


	public String getSimlist() {
		return simlist;
	}


	public void setSimlist(String simlist) {
		this.simlist = simlist;
	}


	public String getSmsbkp() {
		return smsbkp;
	}


	public void setSmsbkp(String smsbkp) {
		this.smsbkp = smsbkp;
	}


	public String getSpklev() {
		return spklev;
	}


	public void setSpklev(String spklev) {
		this.spklev = spklev;
	}


	public String getSw() {
		return sw;
	}


	public void setSw(String sw) {
		this.sw = sw;
	}


	public String getTelarc() {
		return telarc;
	}


	public void setTelarc(String telarc) {
		this.telarc = telarc;
	}


	public String getTrx() {
		return trx;
	}


	public void setTrx(String trx) {
		this.trx = trx;
	}


	public String getUismsnot() {
		return uismsnot;
	}


	public void setUismsnot(String uismsnot) {
		this.uismsnot = uismsnot;
	}


	/**
	 * url1 and url2 are plain Strings, and no URL parsing or format check happens when they are
	 * set or read.
	 */
	public String getUrl1() {
		return url1;
	}


	public void setUrl1(String url1) {
		this.url1 = url1;
	}


	public String getUrl2() {
		return url2;
	}


	public void setUrl2(String url2) {
		this.url2 = url2;
	}


	public String getUtce() {
		return utce;
	}


	public void setUtce(String utce) {
		this.utce = utce;
	}


	public String getUtcs() {
		return utcs;
	}


	public void setUtcs(String utcs) {
		this.utcs = utcs;
	}


	public String getZone_1() {
		return zone_1;
	}


	public void setZone_1(String zone_1) {
		this.zone_1 = zone_1;
	}


	public String getZone_10() {
		return zone_10;
	}


	public void setZone_10(String zone_10) {
		this.zone_10 = zone_10;
	}


	public String getZone_11() {
		return zone_11;
	}


	public void setZone_11(String zone_11) {
		this.zone_11 = zone_11;
	}


	public String getZone_12() {
		return zone_12;
	}


	public void setZone_12(String zone_12) {
		this.zone_12 = zone_12;
	}


	public String getZone_13() {
		return zone_13;
	}


	public void setZone_13(String zone_13) {
		this.zone_13 = zone_13;
	}


	public String getZone_14() {
		return zone_14;
	}


	public void setZone_14(String zone_14) {
		this.zone_14 = zone_14;
	}


	public String getZone_15() {
		return zone_15;
	}


	public void setZone_15(String zone_15) {
		this.zone_15 = zone_15;
	}


	public String getZone_16() {
		return zone_16;
	}


	public void setZone_16(String zone_16) {
		this.zone_16 = zone_16;
	}


	public String getZone_17() {
		return zone_17;
	}


	public void setZone_17(String zone_17) {
		this.zone_17 = zone_17;
	}


	public String getZone_18() {
		return zone_18;
	}


	public void setZone_18(String zone_18) {
		this.zone_18 = zone_18;
	}


	public String getZone_19() {
		return zone_19;
	}


	public void setZone_19(String zone_19) {
		this.zone_19 = zone_19;
	}


	public String getZone_2() {
		return zone_2;
	}


	public void setZone_2(String zone_2) {
		this.zone_2 = zone_2;
	}


	public String getZone_20() {
		return zone_20;
	}


	public void setZone_20(String zone_20) {
		this.zone_20 = zone_20;
	}


	public String getZone_3() {
		return zone_3;
	}


	public void setZone_3(String zone_3) {
		this.zone_3 = zone_3;
	}


	public String getZone_4() {
		return zone_4;
	}


	public void setZone_4(String zone_4) {
		this.zone_4 = zone_4;
	}


	public String getZone_5() {
		return zone_5;
	}


	public void setZone_5(String zone_5) {
		this.zone_5 = zone_5;
	}


	public String getZone_6() {
		return zone_6;
	}


	public void setZone_6(String zone_6) {
		this.zone_6 = zone_6;
	}


	public String getZone_7() {
		return zone_7;
	}


	public void setZone_7(String zone_7) {
		this.zone_7 = zone_7;
	}


	public String getZone_8() {
		return zone_8;
	}


	public void setZone_8(String zone_8) {
		this.zone_8 = zone_8;
	}


	public String getZone_9() {
		return zone_9;
	}


	public void setZone_9(String zone_9) {
		this.zone_9 = zone_9;
	}


	public String getZonebr() {
		return zonebr;
	}


	public void setZonebr(String zonebr) {
		this.zonebr = zonebr;
	}


	public String getZonenot() {
		return zonenot;
	}


	public void setZonenot(String zonenot) {
		this.zonenot = zonenot;
	}


	public String getZonetxt() {
		return zonetxt;
	}


	public void setZonetxt(String zonetxt) {
		this.zonetxt = zonetxt;
	}


	public String getSmode() {
		return smode;
	}


	public void setSmode(String smode) {
		this.smode = smode;
	}


	public String getAlarm_xxx() {
		return alarm_xxx;
	}


	public void setAlarm_xxx(String alarm_xxx) {
		this.alarm_xxx = alarm_xxx;
	}


	public String getPress() {
		return press;
	}


	public void setPress(String press) {
		this.press = press;
	}


	public String getStatrep() {
		return statrep;
	}


	public void setStatrep(String statrep) {
		this.statrep = statrep;
	}


	public String getBatout() {
		return batout;
	}


	public void setBatout(String batout) {
		this.batout = batout;
	}


	/**
	 * Like every other field except id, this is text rather than a number or boolean, so callers
	 * comparing it must use equals, since == on Strings compares references.
	 */
	public String getBatful() {
		return batful;
	}


	public void setBatful(String batful) {
		this.batful = batful;
	}

}
