/*
 * Converts a JSON array of name/value configuration entries into a ListFactoryJsonObject through
 * parseList; the inherited parse always returns null, so callers must use parseList.
 */
package doro.assistance.core.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import doro.assistance.core.exceptions.JsonMessageException;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.FactoryJsonObject;
import doro.assistance.core.objects.dto.ListFactoryJsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonDeviceConfigurationParser extends JsonBaseParser{
	
	public JsonDeviceConfigurationParser()
	{}

	public DoroObject parseList(JsonArray jsonArray)
	{
		DoroObject dom = new ListFactoryJsonObject();
		List<FactoryJsonObject> list =new ArrayList<FactoryJsonObject>();;
		JsonArray json=jsonArray.getAsJsonArray();
		for(int count=0;count<json.size();count++)
		{
			FactoryJsonObject obj=new FactoryJsonObject();
			obj.setName(json.get(count).getAsJsonObject().get("name").getAsString());
			obj.setValue(json.get(count).getAsJsonObject().get("value").getAsString());
			// "last-modified" is optional; when it is absent the field is left unset rather than
			// set to an empty string.
			if(json.get(count).getAsJsonObject().has("last-modified")){obj.setLast_Modified(json.get(count).getAsJsonObject().get("last-modified").getAsString());}
			list.add(obj);
		}
		// For an empty array the list is never attached, so the returned object keeps whatever
		// default ListFactoryJsonObject has.
		if(list.size()>0)
		((ListFactoryJsonObject)dom).setFactoryJsonObjectList(list);
		
		return dom;
	}
	@Override
	public DoroObject parse(JsonObject reader)
			throws JsonMessageException {
		return null;
	}
}
