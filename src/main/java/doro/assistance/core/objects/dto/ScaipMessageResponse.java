package doro.assistance.core.objects.dto;

import android.text.TextUtils;

import org.json.JSONException;

/**
 * Writes its non-empty fields in declaration order inside a "<mrs>" element, with values left
 * unescaped. The other two serializers return null.
 */
public class ScaipMessageResponse implements DoroObject {
	public String ref ;
	public String snu ;
	public String ste ;
	public String cve ;
	public String mre ;
	public String cre ;
	public String tnu ;
	public String hbi ;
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
		sb.append(TextUtils.isEmpty(snu)?"":String.format("<snu>%s</snu>", snu));
		sb.append(TextUtils.isEmpty(ste)?"":String.format("<ste>%s</ste>", ste));
		sb.append(TextUtils.isEmpty(cve)?"":String.format("<cve>%s</cve>", cve));
		sb.append(TextUtils.isEmpty(mre)?"":String.format("<mre>%s</mre>", mre));
		sb.append(TextUtils.isEmpty(tnu)?"":String.format("<tnu>%s</tnu>", tnu));
		sb.append(TextUtils.isEmpty(hbi)?"":String.format("<hbi>%s</hbi>", hbi));
		
		String text = sb.toString().trim();
		if(!TextUtils.isEmpty(text))
			return String.format("<mrs>%s</mrs>", text);
		// When every field is empty the result is an empty string, not an empty "<mrs>" element.
		return "";
	}

	

	
	

}
