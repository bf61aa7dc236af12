package doro.assistance.core.objects.dto;

import android.text.TextUtils;

import doro.assistance.app.utils.Constant;
import doro.assistance.core.util.Strings;

import org.json.JSONException;

public class ScaipAlarmMessage extends AlarmMessage implements DoroObject{
	/**
	 * TextUtils.isEmpty treats null and "" alike, so either leaves a field out. A value made of
	 * spaces is not empty and is written as is.
	 */
	public String ref ;
	public String ver ;
	public String sco ; 
	public String cha ; 
	public String mty ; 
	public String hbo ; 
	public String cid ; 
	public String dty ;
	public String did ;
	public String dco ;
	public String dte ;
	public String stc ;
	public String crd ;
	public String stt ;
	public String pri ;
	public String lco ;
	public String lva ;
	/**
	 * A null lge, or one whose three parts are all empty, adds no lge element.
	 */
	public ScaipLocationGeo lge ;
	public String lte ;
	public String ico ;
	public String ite ;
	public String ame ;
	
	@Override
	public String toDoroXmlString() {
		
		return null;
	}
	@Override
	public String toJsonString() throws JSONException {
		
		return null;
	}
	@Override
	public String toXmlString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(TextUtils.isEmpty(ref)?"":String.format("<ref>%s</ref>", ref));
		sb.append(TextUtils.isEmpty(ver)?"":String.format("<ver>%s</ver>", ver));
		sb.append(TextUtils.isEmpty(sco)?"":String.format("<sco>%s</sco>", sco));
		sb.append(TextUtils.isEmpty(cha)?"":String.format("<cha>%s</cha>", cha));
		sb.append(TextUtils.isEmpty(mty)?"":String.format("<mty>%s</mty>", mty));
		sb.append(TextUtils.isEmpty(hbo)?"":String.format("<hbo>%s</hbo>", hbo));
		sb.append(TextUtils.isEmpty(cid)?"":String.format("<cid>%s</cid>", cid));
		sb.append(TextUtils.isEmpty(dty)?"":String.format("<dty>%s</dty>", dty));
		sb.append(TextUtils.isEmpty(did)?"":String.format("<did>%s</did>", did));
		sb.append(TextUtils.isEmpty(dco)?"":String.format("<dco>%s</dco>", dco));
		sb.append(TextUtils.isEmpty(dte)?"":String.format("<dte>%s</dte>", dte));
		sb.append(TextUtils.isEmpty(stc)?"":String.format("<stc>%s</stc>", stc));
		sb.append(TextUtils.isEmpty(crd)?"":String.format("<crd>%s</crd>", crd));
		sb.append(TextUtils.isEmpty(stt)?"":String.format("<stt>%s</stt>", stt));
		sb.append(TextUtils.isEmpty(pri)?"":String.format("<pri>%s</pri>", pri));
		sb.append(TextUtils.isEmpty(lco)?"":String.format("<lco>%s</lco>", lco));
		sb.append(TextUtils.isEmpty(lva)?"":String.format("<lva>%s</lva>", lva));
		
		if(lge != null){
			// With only tim set to "120000", this yields "<lge><tim>120000</tim></lge>".
			String lgetext = new StringBuilder()
				.append(TextUtils.isEmpty(lge.geo)? "" : String.format("<geo>%s</geo>", lge.geo))
				.append(TextUtils.isEmpty(lge.tim)?"" : String.format("<tim>%s</tim>", lge.tim))
				.append(TextUtils.isEmpty(lge.gga)?"" : String.format("<gga>%s</gga>", lge.gga))
				.toString().trim();
			
			if(!TextUtils.isEmpty(lgetext))
				sb.append(String.format("<lge>%s</lge>", lgetext));
			else{
				sb.append("");
			}
		}else{
			sb.append("");
		}
		
		sb.append(TextUtils.isEmpty(lte)?"":String.format("<lte>%s</lte>", lte));
		sb.append(TextUtils.isEmpty(ico)?"":String.format("<ico>%s</ico>", ico));
		sb.append(TextUtils.isEmpty(ite)?"":String.format("<ite>%s</ite>", ite));
		sb.append(TextUtils.isEmpty(ame)?"":String.format("<ame>%s</ame>", ame));
		
		// Each appended piece begins with '<' and ends with '>', so trim cannot change a non-empty
		// result. The check only decides between "" and a "<mrq>" wrapper.
		String xmlString = sb.toString().trim();
		if(!TextUtils.isEmpty(xmlString))
			return  String.format("<mrq>%s</mrq>",xmlString);
		
		return "" ;
	}
	@Override
	public String toSmsMessage() {
		StringBuilder sb = new StringBuilder();
		// These tags have no closing form. With cid "7", dty "2" and an empty url1 the result is
		// "V3<Trx>7<1>2", and the output starts with "V3" even when every part is empty.
		sb.append("V3");
		sb.append(Strings.isEmpty(cid)?"":String.format("<Trx>%s", cid));
		sb.append(Strings.isEmpty(dty)?"":String.format("<1>%s", dty));
		// Reads url1 from the global setting object twice, once to test it and once to format it.
		sb.append(Strings.isEmpty(Constant.SETTING_OBJECT.getUrl1())?"" : String.format("<IP>%s", Constant.SETTING_OBJECT.getUrl1()));
		return sb.toString();
	}


}
